/*
 * Describes one 主题 together with its owner and manager, location, media, prices, counters, task
 * totals, coupon and time span, and moves it between Android components as a Parcelable. Nearly
 * every number and flag is a boxed Integer, Double or Boolean, so a value that was never set stays
 * null instead of 0 or false. writeToParcel writes the fields in one fixed order, and the
 * protected Topic_1(Parcel) constructor, reached through CREATOR, reads them back in that order.
 * The nested User, LatLng, MyFile and Coupon objects are flattened by their own Parcelable code,
 * and clone makes a copy of the object.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * 主题: a topic (goods, reward, donation, live room...) shown on the map and in lists.
 */
public class Topic_1 implements Parcelable, Cloneable {

    private String id;
    private String uId;
    /**
     * Both an id string and a User object are kept for the manager; they are separate fields, and
     * nothing here keeps them in step.
     */
    private String managerId;
    private User manager;
    /**
     * type and status are boxed Integer codes whose meanings are not defined in this class; null
     * stands for unset.
     */
    private Integer type;
    private Integer status;
    private String title;
    private String content;
    private String extra;
    private String address;
    private LatLng location;
    private List<String> pictures;
    private String video;
    private String videoCover;
    private List<MyFile> myFileList;
    /**
     * Prices, auction fields and the deposit are Doubles, so amounts are binary floating point,
     * and null means not set.
     */
    private Double price;
    private Double auctionPrice;
    /**
     * bidIncrement is stored next to auctionPrice, but nothing in this class applies it to the
     * price.
     */
    private Double bidIncrement;
    private Double deposit;
    private Integer sales;
    private Integer progress;
    private Integer commentSize;
    private Integer praiseSize;
    /**
     * The counters and the hadPraise and hadReceive flags are boxed. Unboxing a null Boolean in a
     * condition throws NullPointerException, so check it before use.
     */
    private Boolean hadPraise;
    private Boolean hadReceive;
    private Integer forwardSize;
    /**
     * donationSize, donationBalance and donationReceived are separate Doubles; nothing here
     * derives one from the others.
     */
    private Double donationSize;
    private Double donationBalance;
    private Double donationReceived;
    private Integer rewardStatus;
    /**
     * Four task counters are kept side by side; nothing in this class checks that they add up or
     * that one stays below another.
     */
    private Integer taskSize;
    private Integer receiveTaskSize;
    private Integer confirmTaskSize;
    private Integer finishTaskSize;
    private Boolean autoConfirm;
    private Coupon coupon;
    /**
     * startTime and stopTime are Date objects here, while Topic keeps its start time as a String.
     */
    private Date startTime;
    private Date stopTime;
    private Date updated;
    private Date created;

    public Topic_1() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public List<MyFile> getMyFileList() {
        return myFileList;
    }

    public void setMyFileList(List<MyFile> myFileList) {
        this.myFileList = myFileList;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getAuctionPrice() {
        return auctionPrice;
    }

    public void setAuctionPrice(Double auctionPrice) {
        this.auctionPrice = auctionPrice;
    }

    public Double getBidIncrement() {
        return bidIncrement;
    }

    public void setBidIncrement(Double bidIncrement) {
        this.bidIncrement = bidIncrement;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getCommentSize() {
        return commentSize;
    }

    public void setCommentSize(Integer commentSize) {
        this.commentSize = commentSize;
    }

    public Integer getPraiseSize() {
        return praiseSize;
    }

    public void setPraiseSize(Integer praiseSize) {
        this.praiseSize = praiseSize;
    }

    public Boolean getHadPraise() {
        return hadPraise;
    }

    public void setHadPraise(Boolean hadPraise) {
        this.hadPraise = hadPraise;
    }

    public Boolean isHadReceive() {
        return hadReceive;
    }

    public void setHadReceive(Boolean hadReceive) {
        this.hadReceive = hadReceive;
    }

    public Integer getForwardSize() {
        return forwardSize;
    }

    public void setForwardSize(Integer forwardSize) {
        this.forwardSize = forwardSize;
    }

    public Double getDonationSize() {
        return donationSize;
    }

    public void setDonationSize(Double donationSize) {
        this.donationSize = donationSize;
    }

    public Double getDonationBalance() {
        return donationBalance;
    }

    public void setDonationBalance(Double donationBalance) {
        this.donationBalance = donationBalance;
    }

    public Double getDonationReceived() {
        return donationReceived;
    }

    public void setDonationReceived(Double donationReceived) {
        this.donationReceived = donationReceived;
    }

    public Integer getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(Integer rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public Integer getTaskSize() {
        return taskSize;
    }

    public void setTaskSize(Integer taskSize) {
        this.taskSize = taskSize;
    }

    public Integer getReceiveTaskSize() {
        return receiveTaskSize;
    }

    public void setReceiveTaskSize(Integer receiveTaskSize) {
        this.receiveTaskSize = receiveTaskSize;
    }

    public Integer getConfirmTaskSize() {
        return confirmTaskSize;
    }

    public void setConfirmTaskSize(Integer confirmTaskSize) {
        this.confirmTaskSize = confirmTaskSize;
    }

    public Integer getFinishTaskSize() {
        return finishTaskSize;
    }

    public void setFinishTaskSize(Integer finishTaskSize) {
        this.finishTaskSize = finishTaskSize;
    }

    public Boolean getAutoConfirm() {
        return autoConfirm;
    }

    public void setAutoConfirm(Boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * A shallow copy: lists, users and the location are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone copies every field and does not
        // throw here. The caller must cast the Object result to Topic_1.
        return super.clone();
    }

    /**
     * Android reads this public static field to rebuild a Topic_1, including the one Task
     * unparcels as its target topic.
     */
    public static final Creator<Topic_1> CREATOR = new Creator<Topic_1>() {
        @Override
        public Topic_1 createFromParcel(Parcel source) {
            return new Topic_1(source);
        }

        @Override
        public Topic_1[] newArray(int size) {
            return new Topic_1[size];
        }
    };

    /**
     * Returning 0 means no file descriptors are among the written fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Topic_1(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.managerId);
        // Parcelable members are written with their class name and come back through the reader's
        // class loader; a null member reads back as null.
        dest.writeParcelable(this.manager, flags);
        // Each boxed value is written with writeValue, which stores a type tag and so lets null
        // come back as null.
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.extra);
        dest.writeString(this.address);
        dest.writeParcelable(this.location, flags);
        // A null pictures list is written as size -1 and read back as null, not as an empty list.
        dest.writeStringList(this.pictures);
        dest.writeString(this.video);
        dest.writeString(this.videoCover);
        // Written without class names, so the reader must use MyFile.CREATOR to rebuild each
        // entry.
        dest.writeTypedList(this.myFileList);
        dest.writeValue(this.price);
        dest.writeValue(this.auctionPrice);
        dest.writeValue(this.bidIncrement);
        dest.writeValue(this.deposit);
        dest.writeValue(this.sales);
        dest.writeValue(this.progress);
        dest.writeValue(this.commentSize);
        dest.writeValue(this.praiseSize);
        // Through writeValue, the two flags keep three states (true, false and null), where a
        // plain boolean would lose null.
        dest.writeValue(this.hadPraise);
        dest.writeValue(this.hadReceive);
        dest.writeValue(this.forwardSize);
        dest.writeValue(this.donationSize);
        dest.writeValue(this.donationBalance);
        dest.writeValue(this.donationReceived);
        dest.writeValue(this.rewardStatus);
        // The task counters are written in the order taskSize, receive, confirm, finish and must
        // be read back in that same order.
        dest.writeValue(this.taskSize);
        dest.writeValue(this.receiveTaskSize);
        dest.writeValue(this.confirmTaskSize);
        dest.writeValue(this.finishTaskSize);
        dest.writeValue(this.autoConfirm);
        dest.writeParcelable(this.coupon, flags);
        // Dates are sent as epoch milliseconds with -1 for null. For example, a null stopTime
        // becomes -1, and the constructor turns it back into null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.stopTime != null ? this.stopTime.getTime() : -1);
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    protected Topic_1(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.managerId = in.readString();
        // Uses User's class loader to resolve the class name written by writeParcelable.
        this.manager = in.readParcelable(User.class.getClassLoader());
        // The cast trusts the type tag written by writeValue; a mismatched order would show up
        // here as a ClassCastException.
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.extra = in.readString();
        this.address = in.readString();
        // location is rebuilt as a new LatLng object through LatLng's class loader.
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.pictures = in.createStringArrayList();
        this.video = in.readString();
        this.videoCover = in.readString();
        this.myFileList = in.createTypedArrayList(MyFile.CREATOR);
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.auctionPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.bidIncrement = (Double) in.readValue(Double.class.getClassLoader());
        this.deposit = (Double) in.readValue(Double.class.getClassLoader());
        this.sales = (Integer) in.readValue(Integer.class.getClassLoader());
        this.progress = (Integer) in.readValue(Integer.class.getClassLoader());
        this.commentSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.praiseSize = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null written by writeValue comes back as null, so hadPraise may still be unset after
        // unparcelling.
        this.hadPraise = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hadReceive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.forwardSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.donationSize = (Double) in.readValue(Double.class.getClassLoader());
        this.donationBalance = (Double) in.readValue(Double.class.getClassLoader());
        this.donationReceived = (Double) in.readValue(Double.class.getClassLoader());
        this.rewardStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.taskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.receiveTaskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.confirmTaskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.finishTaskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.autoConfirm = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Coupon is resolved through its own class loader, the same way as manager and location.
        this.coupon = in.readParcelable(Coupon.class.getClassLoader());
        // Four dates follow in write order: start, stop, updated, created.
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpStopTime = in.readLong();
        this.stopTime = tmpStopTime == -1 ? null : new Date(tmpStopTime);
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
    }
}
