/*
 * Carries one order with buyer, seller, item and ad ids, money amounts, delivery and shipping
 * details, refund data, nested topic, advertisement and user objects, and three timestamps. Four
 * public fields without accessors take the keys created_at, total_amount, extra and from, and
 * fastjson fills whichever keys appear in the input, leaving the rest null. Numeric fields are
 * boxed, so absent values stay null. Instances cross component boundaries as a Parcelable:
 * writeToParcel emits every field in a fixed sequence, the protected Parcel constructor reads them
 * back in that same sequence, and dates travel as epoch milliseconds.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单; also a row of the asset detail list (createdAt, extra, from, totalAmount).
 */
public class Orders implements Parcelable {

    private String id;
    private String uId;//买家
    private String sellerId;
    private String tId;//商品主题
    private String aId;//广告
    private String name;
    /**
     * type, status, sendStatus and refundStatus are Integer codes that this class never
     * interprets; null means absent.
     */
    private Integer type;
    private Integer status;
    /**
     * Money values are boxed Doubles; null means no amount was supplied, and unboxing a null one
     * throws NullPointerException.
     */
    private Double amount;
    private Double deposit;
    private Integer offerCount;
    private String contact;
    private String phone;
    private String address;
    private String expressId;
    private String expressName;
    private Integer sendStatus;
    private Double refund;
    private Integer refundCount;
    private Integer refundStatus;
    /**
     * Null until setReasons or addReason gives it a list.
     */
    private List<String> reasons;
    /**
     * Nested objects go through writeParcelable, so Topic_1, Advertisement and User must each
     * implement Parcelable.
     */
    private Topic_1 topic;
    private Advertisement advertisement;
    private User user;
    /**
     * The parcel code maps each of these three dates to a long, with -1 standing for null.
     */
    private Date expiryDate;
    private Date updated;
    private Date created;
    /**
     * fastjson binds the JSON key created_at here, so this String is separate from the Date field
     * created, which uses its own key.
     */
    @JSONField(name = "created_at")
    public String createdAt;//资产明细
    public String extra;
    public String from;
    /**
     * Bound to the JSON key total_amount; as a Long it holds whole numbers only, and it is null
     * when the key is absent.
     */
    @JSONField(name = "total_amount")
    public Long totalAmount;

    public Orders() {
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

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(Integer offerCount) {
        this.offerCount = offerCount;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Double getRefund() {
        return refund;
    }

    public void setRefund(Double refund) {
        this.refund = refund;
    }

    public Integer getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(Integer refundCount) {
        this.refundCount = refundCount;
    }

    public Integer getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(Integer refundStatus) {
        this.refundStatus = refundStatus;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this order.
     */
    public List<String> getReasons() {
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    public Topic_1 getTopic() {
        return topic;
    }

    public void setTopic(Topic_1 topic) {
        this.topic = topic;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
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
     * Creates an ArrayList on first use, so addReason works on a fresh order; duplicates and null
     * reasons are appended without checks. If setReasons stored a fixed-size list such as one from
     * Arrays.asList, the add throws UnsupportedOperationException.
     */
    public void addReason(String reason) {
        if (reasons == null) {
            reasons = new ArrayList<>();
        }
        reasons.add(reason);
    }

    /**
     * Platform hook that turns a Parcel back into an Orders through the protected constructor and
     * sizes typed arrays for bulk unmarshalling.
     */
    public static final Creator<Orders> CREATOR = new Creator<Orders>() {
        @Override
        public Orders createFromParcel(Parcel source) {
            return new Orders(source);
        }

        @Override
        public Orders[] newArray(int size) {
            return new Orders[size];
        }
    };

    /**
     * 0 declares no special objects, such as file descriptors, inside the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Orders(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.uId);
        dest.writeString(this.sellerId);
        dest.writeString(this.tId);
        dest.writeString(this.aId);
        dest.writeString(this.name);
        dest.writeValue(this.type);
        dest.writeValue(this.status);
        // writeValue tags each boxed value with its type and allows null, which matches the casts
        // to Integer, Double or Long when it is read.
        dest.writeValue(this.amount);
        dest.writeValue(this.deposit);
        dest.writeValue(this.offerCount);
        dest.writeString(this.contact);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.expressId);
        dest.writeString(this.expressName);
        dest.writeValue(this.sendStatus);
        dest.writeValue(this.refund);
        dest.writeValue(this.refundCount);
        dest.writeValue(this.refundStatus);
        // writeStringList accepts a null list; createStringArrayList then returns null, or else a
        // new ArrayList with the same strings.
        dest.writeStringList(this.reasons);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.advertisement, flags);
        dest.writeParcelable(this.user, flags);
        // A date becomes its getTime value and null becomes -1; for example, created at 1500 ms is
        // written as 1500 and read back as new Date(1500), while null is written as -1 and read
        // back as null. A date whose time is exactly -1 ms also reads back as null.
        dest.writeLong(this.expiryDate != null ? this.expiryDate.getTime() : -1);
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeString(this.createdAt);
        dest.writeString(this.extra);
        dest.writeString(this.from);
        dest.writeValue(this.totalAmount);
    }

    /**
     * Reads in the same sequence writeToParcel writes; changing a field on one side only shifts
     * every later read and corrupts the unmarshalling or makes it fail.
     */
    protected Orders(Parcel in) {
        this.id = in.readString();
        this.uId = in.readString();
        this.sellerId = in.readString();
        this.tId = in.readString();
        this.aId = in.readString();
        this.name = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.deposit = (Double) in.readValue(Double.class.getClassLoader());
        this.offerCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.contact = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.expressId = in.readString();
        this.expressName = in.readString();
        this.sendStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refund = (Double) in.readValue(Double.class.getClassLoader());
        this.refundCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.refundStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        // Yields null when a null list was written, so reasons may still be null after
        // unmarshalling.
        this.reasons = in.createStringArrayList();
        // Each nested object is read with its own class's loader so that the platform can find its
        // CREATOR.
        this.topic = in.readParcelable(Topic_1.class.getClassLoader());
        this.advertisement = in.readParcelable(Advertisement.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        // -1 is the null marker written by writeToParcel; any other value becomes a new Date.
        long tmpExpiryDate = in.readLong();
        this.expiryDate = tmpExpiryDate == -1 ? null : new Date(tmpExpiryDate);
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.createdAt = in.readString();
        this.extra = in.readString();
        this.from = in.readString();
        this.totalAmount = (Long) in.readValue(Long.class.getClassLoader());
    }
}
