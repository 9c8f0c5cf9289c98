/*
 * Describes one live room: several ids, title, cover and video references, a status code, the
 * anchor and the current live record, an advertisement, one coupon plus a coupon list, and an
 * attached goods topic. Apart from accessors, its code is the Parcelable pair writeToParcel and
 * LiveRoom(Parcel), which must handle the seventeen fields in one shared order. Nested objects are
 * written through their own Parcelable implementations, so User, LiveRecord, Advertisement, Coupon
 * and Topic_1 must all stay parcel-compatible for a LiveRoom to round-trip.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 直播间.
 */
public class LiveRoom implements Parcelable {

    private String id;
    private String rId;//当前流水id
    private String liveId;
    private String chatId;
    private String title;
    private String cover;
    private String video;
    private Integer status;
    private String managerId;
    private String anchorId;//主播id
    private User anchor;
    private Integer audienceSize;
    private LiveRecord liveRecord;
    private Advertisement advertisement;
    private Coupon coupon;
    private List<Coupon> coupons;
    private Topic_1 goods;

    public LiveRoom() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getanchorId() {
        return anchorId;
    }

    public void setanchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public User getAnchor() {
        return anchor;
    }

    public void setAnchor(User anchor) {
        this.anchor = anchor;
    }

    public Integer getAudienceSize() {
        return audienceSize;
    }

    public void setAudienceSize(Integer audienceSize) {
        this.audienceSize = audienceSize;
    }

    public LiveRecord getLiveRecord() {
        return liveRecord;
    }

    public void setLiveRecord(LiveRecord liveRecord) {
        this.liveRecord = liveRecord;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public Topic_1 getGoods() {
        return goods;
    }

    public void setGoods(Topic_1 goods) {
        this.goods = goods;
    }

    /**
     * Static entry point that Android uses to rebuild a LiveRoom; it delegates to the protected
     * constructor.
     */
    public static final Creator<LiveRoom> CREATOR = new Creator<LiveRoom>() {
        @Override
        public LiveRoom createFromParcel(Parcel source) {
            return new LiveRoom(source);
        }

        @Override
        public LiveRoom[] newArray(int size) {
            return new LiveRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match LiveRoom(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.rId);
        dest.writeString(this.liveId);
        dest.writeString(this.chatId);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.video);
        // status and audienceSize are boxed and tagged by writeValue, so null survives; the
        // strings around them carry their own null marker.
        dest.writeValue(this.status);
        dest.writeString(this.managerId);
        dest.writeString(this.anchorId);
        // writeParcelable writes the class name ahead of the User data so the reader can find
        // User's CREATOR; a null anchor writes only a null name.
        dest.writeParcelable(this.anchor, flags);
        dest.writeValue(this.audienceSize);
        dest.writeParcelable(this.liveRecord, flags);
        dest.writeParcelable(this.advertisement, flags);
        dest.writeParcelable(this.coupon, flags);
        // coupons goes as a typed list without per-item class names, so each element must be a
        // Coupon; a null list reads back as null.
        dest.writeTypedList(this.coupons);
        dest.writeParcelable(this.goods, flags);
    }

    /**
     * Reads the seventeen fields in writeToParcel's order; the class loaders passed to
     * readParcelable locate the nested classes' CREATORs.
     */
    protected LiveRoom(Parcel in) {
        this.id = in.readString();
        this.rId = in.readString();
        this.liveId = in.readString();
        this.chatId = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.video = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.managerId = in.readString();
        this.anchorId = in.readString();
        this.anchor = in.readParcelable(User.class.getClassLoader());
        this.audienceSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.liveRecord = in.readParcelable(LiveRecord.class.getClassLoader());
        this.advertisement = in.readParcelable(Advertisement.class.getClassLoader());
        this.coupon = in.readParcelable(Coupon.class.getClassLoader());
        // Uses Coupon.CREATOR directly to match writeTypedList, which stored no class names.
        this.coupons = in.createTypedArrayList(Coupon.CREATOR);
        this.goods = in.readParcelable(Topic_1.class.getClassLoader());
    }
}
