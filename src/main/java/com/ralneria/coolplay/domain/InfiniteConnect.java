/*
 * Holds one link of a contact's connect chain: its own id, the owning contact id, a key, a layer
 * number and an authority string. Each id has two getter/setter pairs that differ only in
 * capitalisation and use the same field, so a change made through one spelling is seen through the
 * other. Parcelable support writes and reads the five fields in one fixed order. toString prints
 * all five for logging.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link of a contact's "infinite connect" chain, stored through greenDAO (table
 * "INFINITE_CONNECT", key iId) and resolved as the to-many relation Contact.getInfiniteConnects
 * by cId.
 */
public class InfiniteConnect implements Parcelable {

    private String iId;
    private String cId;
    private String connectKey;
    private Integer layer;
    private String authority;

    public InfiniteConnect() {
    }

    /**
     * Full constructor taking every column; the arguments are stored as given, with no null
     * checks.
     */
    public InfiniteConnect(String iId, String cId, String connectKey, Integer layer, String authority) {
        this.iId = iId;
        this.cId = cId;
        this.connectKey = connectKey;
        this.layer = layer;
        this.authority = authority;
    }

    protected InfiniteConnect(Parcel in) {
        iId = in.readString();
        cId = in.readString();
        connectKey = in.readString();
        // layer is boxed and read through readValue, so a null layer survives the parcel instead
        // of becoming 0.
        layer = (Integer) in.readValue(Integer.class.getClassLoader());
        authority = in.readString();
    }

    public static final Creator<InfiniteConnect> CREATOR = new Creator<InfiniteConnect>() {
        @Override
        public InfiniteConnect createFromParcel(Parcel in) {
            return new InfiniteConnect(in);
        }

        @Override
        public InfiniteConnect[] newArray(int size) {
            return new InfiniteConnect[size];
        }
    };

    /**
     * getiId/getIId and getcId/getCId are two spellings for the same fields.
     */
    public String getiId() {
        return iId;
    }

    public void setiId(String iId) {
        this.iId = iId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getIId() {
        return this.iId;
    }

    public void setIId(String iId) {
        this.iId = iId;
    }

    public String getCId() {
        return this.cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getConnectKey() {
        return this.connectKey;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public Integer getLayer() {
        return this.layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }

    public String getAuthority() {
        return this.authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        dest.writeString(iId);
        dest.writeString(cId);
        dest.writeString(connectKey);
        dest.writeValue(layer);
        dest.writeString(authority);
    }

    /**
     * The string fields are quoted, so a null id prints as 'null' inside quotes and an empty one
     * as ''; layer is printed bare.
     */
    @Override
    public String toString() {
        return "InfiniteConnect{" +
                "iId='" + iId + '\'' +
                ", cId='" + cId + '\'' +
                ", connectKey='" + connectKey + '\'' +
                ", layer=" + layer +
                ", authority='" + authority + '\'' +
                '}';
    }
}
