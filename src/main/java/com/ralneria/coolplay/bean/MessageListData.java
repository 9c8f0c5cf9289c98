/*
 * Carries a list of messages, a next string and a count, and can pass through an Android Parcel.
 * writeToParcel writes the list, then next, then count. Both the protected constructor and
 * readFromParcel read them back in that same order, so any change to one must be copied to the
 * others.
 */
package com.ralneria.coolplay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralneria.coolplay.domain.Message;

import java.util.List;

/**
 * 消息列表
 */
public class MessageListData implements Parcelable {

    public List<Message> list;
    public String next;
    public int count;

    public MessageListData() {
    }

    protected MessageListData(Parcel in) {
        this.list = in.createTypedArrayList(Message.CREATOR);
        this.next = in.readString();
        this.count = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when it unparcels this type.
     */
    public static final Creator<MessageListData> CREATOR = new Creator<MessageListData>() {
        @Override
        public MessageListData createFromParcel(Parcel source) {
            return new MessageListData(source);
        }

        @Override
        public MessageListData[] newArray(int size) {
            return new MessageListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeString(this.next);
        dest.writeInt(this.count);
    }

    public void readFromParcel(Parcel source) {
        this.list = source.createTypedArrayList(Message.CREATOR);
        this.next = source.readString();
        this.count = source.readInt();
    }
}
