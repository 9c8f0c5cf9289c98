/*
 * Carries one user's profile, account, wallet and social data as a bean that fastjson maps to and
 * from JSON. It also passes between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in one identical order, because CREATOR rebuilds a User by
 * reading the stream back in that sequence. The nested AliPayInfo and LatLng go through their own
 * Parcelable code, and the receive-address list travels as a JSON string. @JSONField annotations
 * keep the duplicate uId accessors, getId and the highlight word out of JSON.
 */
package com.ralneria.coolplay.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * User entity: the login user (kept in preferences as JSON), users sent by the backend and the
 * contacts' target users stored through greenDAO (table "USER", key uId). Only uId, username,
 * nickname, avatar, phone, area, gender, type, status and createdAt are stored in the table; the
 * others travel as JSON and Parcelable only.
 */
public class User implements Parcelable {

    /**
     * Key of the user; getuId, getUId and getId all read this one field, and setuId and setUId
     * both write it.
     */
    private String uId;
    private String username;
    private String nickname;
    private String avatar;
    private String phone;
    private String area;
    private Integer gender;
    private Integer type;
    private Integer status;
    private Date createdAt;

    private String password;
    private String payPassword;
    private String token;
    private String aliAccount;
    private String aliUid;
    private AliPayInfo aliPayInfo;
    /**
     * Money and count fields are boxed, so a value the backend left out stays null rather than 0,
     * both through JSON and through the Parcel.
     */
    private Double balance;
    private Double deposit;
    private Integer payLimit;
    private Double donationAmount;
    private Long fans;
    private Long attentionSize;
    /**
     * Primitive booleans default to false when JSON omits them and are parcelled as one byte each;
     * verify is a Boolean, so it can also be null.
     */
    private boolean attention;
    private Boolean verify;
    private boolean liveRoomSupperManager;
    private LatLng latLng;
    private List<OrderReceiveInfo> orderReceiveInfoList;

    /** Search key word to highlight in lists; never stored or sent. */
    @JSONField(serialize = false, deserialize = false)
    private String highlightKeyWord;

    public User() {
    }

    /**
     * Builds a User that holds only its key, with every other field null or false.
     */
    public User(String uId) {
        this.uId = uId;
    }

    /** Used by UserDao.readEntity; the column order of the "USER" table. */
    public User(String uId, String username, String nickname, String avatar, String phone,
            String area, Integer gender, Integer type, Integer status, Date createdAt) {
        this.uId = uId;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.phone = phone;
        this.area = area;
        this.gender = gender;
        this.type = type;
        this.status = status;
        this.createdAt = createdAt;
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them; reading one out of place
     * shifts every later field, so both methods must be changed together.
     */
    protected User(Parcel in) {
        uId = in.readString();
        username = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        phone = in.readString();
        area = in.readString();
        // readValue returns the boxed value or null, matching the writeValue calls in
        // writeToParcel.
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        // -1 is the marker writeToParcel uses for a null createdAt.
        long created = in.readLong();
        createdAt = created == -1 ? null : new Date(created);
        password = in.readString();
        payPassword = in.readString();
        token = in.readString();
        aliAccount = in.readString();
        aliUid = in.readString();
        // A null aliPayInfo or latLng was written as a null marker and reads back as null.
        aliPayInfo = in.readParcelable(AliPayInfo.class.getClassLoader());
        balance = (Double) in.readValue(Double.class.getClassLoader());
        deposit = (Double) in.readValue(Double.class.getClassLoader());
        payLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        donationAmount = (Double) in.readValue(Double.class.getClassLoader());
        fans = (Long) in.readValue(Long.class.getClassLoader());
        attentionSize = (Long) in.readValue(Long.class.getClassLoader());
        // A non-zero byte means true, matching the 1 or 0 written for attention and
        // liveRoomSupperManager.
        attention = in.readByte() != 0;
        verify = (Boolean) in.readValue(Boolean.class.getClassLoader());
        liveRoomSupperManager = in.readByte() != 0;
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        // The receive addresses travel as a JSON string, so OrderReceiveInfo need not be
        // Parcelable; null stays null.
        String receiveInfo = in.readString();
        // For example, the text of a two-object JSON array becomes a two-element list, and an
        // empty array gives an empty list.
        orderReceiveInfoList = receiveInfo == null ? null : JSON.parseArray(receiveInfo, OrderReceiveInfo.class);
        highlightKeyWord = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        dest.writeString(uId);
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(phone);
        dest.writeString(area);
        dest.writeValue(gender);
        dest.writeValue(type);
        dest.writeValue(status);
        // Epoch milliseconds, or -1 when createdAt is null.
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
        dest.writeString(password);
        dest.writeString(payPassword);
        dest.writeString(token);
        dest.writeString(aliAccount);
        dest.writeString(aliUid);
        dest.writeParcelable(aliPayInfo, flags);
        dest.writeValue(balance);
        dest.writeValue(deposit);
        dest.writeValue(payLimit);
        dest.writeValue(donationAmount);
        dest.writeValue(fans);
        dest.writeValue(attentionSize);
        dest.writeByte((byte) (attention ? 1 : 0));
        dest.writeValue(verify);
        dest.writeByte((byte) (liveRoomSupperManager ? 1 : 0));
        dest.writeParcelable(latLng, flags);
        // Serialised with fastjson so the list needs no Parcelable code of its own; the
        // constructor parses it back with JSON.parseArray.
        dest.writeString(orderReceiveInfoList == null ? null : JSON.toJSONString(orderReceiveInfoList));
        dest.writeString(highlightKeyWord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild a User, including the targetUser nested
     * inside a Transfer.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * getuId/getUId and setuId/setUId are two spellings for the same field; getId is the entity
     * key (the same uId) used by the Contact relation.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Hidden from fastjson in both directions, so JSON text carries the key only once, through
     * getuId and setuId.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getUId() {
        return uId;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setUId(String uId) {
        this.uId = uId;
    }

    /**
     * Not written to JSON, so a serialised user has no separate id key; there is no setter, so it
     * is read-only.
     */
    @JSONField(serialize = false)
    public String getId() {
        return uId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public String getAliUid() {
        return aliUid;
    }

    public void setAliUid(String aliUid) {
        this.aliUid = aliUid;
    }

    public AliPayInfo getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(AliPayInfo aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getPayLimit() {
        return payLimit;
    }

    public void setPayLimit(Integer payLimit) {
        this.payLimit = payLimit;
    }

    public Double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(Double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public Long getFans() {
        return fans;
    }

    public void setFans(Long fans) {
        this.fans = fans;
    }

    public Long getAttentionSize() {
        return attentionSize;
    }

    public void setAttentionSize(Long attentionSize) {
        this.attentionSize = attentionSize;
    }

    /**
     * Uses the is- form on a primitive boolean, so fastjson names the property attention.
     */
    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public Boolean getVerify() {
        return verify;
    }

    public void setVerify(Boolean verify) {
        this.verify = verify;
    }

    /**
     * Uses get- rather than is- on a primitive boolean; fastjson accepts either form as the getter
     * of liveRoomSupperManager.
     */
    public boolean getLiveRoomSupperManager() {
        return liveRoomSupperManager;
    }

    public void setLiveRoomSupperManager(boolean liveRoomSupperManager) {
        this.liveRoomSupperManager = liveRoomSupperManager;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public List<OrderReceiveInfo> getOrderReceiveInfoList() {
        return orderReceiveInfoList;
    }

    public void setOrderReceiveInfoList(List<OrderReceiveInfo> orderReceiveInfoList) {
        this.orderReceiveInfoList = orderReceiveInfoList;
    }

    /**
     * Excluded from JSON in both directions, like the field itself; the Parcel still carries it,
     * so a user handed to another screen keeps its key word.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getHighlightKeyWord() {
        return highlightKeyWord;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setHighlightKeyWord(String highlightKeyWord) {
        this.highlightKeyWord = highlightKeyWord;
    }

    @Override
    public String toString() {
        // Prints only the ten table columns, so password, payPassword, token and the wallet fields
        // never appear in text built from toString.
        return "User{" +
                "uId='" + uId + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", area='" + area + '\'' +
                ", gender=" + gender +
                ", type=" + type +
                ", status=" + status +
                ", createdAt=" + createdAt +
                '}';
    }

    /**
     * The Alipay account bound to the user, as the backend sends it ("user_id", "nickname").
     */
    public static class AliPayInfo implements Parcelable {
        private String user_id;
        private String nickname;

        public AliPayInfo() {
        }

        /**
         * Reads user_id and then nickname, the order writeToParcel writes them.
         */
        protected AliPayInfo(Parcel in) {
            user_id = in.readString();
            nickname = in.readString();
        }

        public static final Creator<AliPayInfo> CREATOR = new Creator<AliPayInfo>() {
            @Override
            public AliPayInfo createFromParcel(Parcel in) {
                return new AliPayInfo(in);
            }

            @Override
            public AliPayInfo[] newArray(int size) {
                return new AliPayInfo[size];
            }
        };

        /**
         * Pins the JSON key to user_id for both reading and writing, whatever name fastjson would
         * derive from the accessor.
         */
        @JSONField(name = "user_id")
        public String getUser_id() {
            return user_id;
        }

        @JSONField(name = "user_id")
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(user_id);
            dest.writeString(nickname);
        }
    }
}
