/*
 * Holds one comment on a post as a bean that fastjson reads and writes. Several fields are renamed
 * to wire keys such as post_id, uid, nickname and reply_count. A comment can also carry a reply
 * list built in memory, a link to its parent comment and a cursor for the next page of replies,
 * which lets callers keep a two-level thread. The reply count in childSize is kept apart from that
 * list and changes only through setChildSize or addChildSize. Most String setters trim their input
 * and leave null as null.
 */
package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralneria.coolplay.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comment implements Cloneable {
    private String id;
    @JSONField(name = "post_id")
    private String topicId;
    private String parentId;
    private Integer topicType;
    private String content;
    @JSONField(name = "uid")
    private String fromUid;
    @JSONField(name = "nickname")
    private String fromNick;
    @JSONField(name = "avatar")
    private String fromAvatar;
    private Integer status;
    /**
     * Starts as the normal comment type from Constant. The full constructor and setType overwrite
     * it, and store null if null is passed.
     */
    private Integer type = Constant.COMMENT_TYPE_NORMAL;
    @JSONField(name = "reply_count")
    private int childSize;
    private int praiseSize;
    private boolean hadPraise;
    private boolean haveMoreChildComment;
    private String toUid;
    @JSONField(name = "parent_user_name")
    private String toNick;
    @JSONField(name = "parent_user_avatar")
    private String toAvatar;
    @JSONField(name = "created_at")
    public String createdAt;
    private Date created;
    private boolean displayChildComments;
    private List<Comment> childCommentList;
    /**
     * Plain reference. Nothing here keeps it in step with the parent's childCommentList.
     */
    private Comment parentComment;
    private String nextPage;
    public boolean isVerify;

    /**
     * Object.clone copies field by field, so the copy shares childCommentList, parentComment and
     * the Date with the original. Adding a reply to one list therefore shows up in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Comment(){}

    /**
     * childSize and praiseSize arrive boxed but are stored as int, so passing null for either
     * throws NullPointerException on unboxing.
     */
    public Comment(String id, String topicId, String parentId, Integer topicType, String content, String fromUid,
                   String fromNick, String fromAvatar, Integer status, Integer type, Integer childSize, Integer praiseSize,
                   String toUid, String toNick, String toAvatar, Date created) {
        this.id = id;
        this.topicId = topicId;
        this.parentId = parentId;
        this.topicType = topicType;
        this.content = content;
        this.fromUid = fromUid;
        this.fromNick = fromNick;
        this.fromAvatar = fromAvatar;
        this.status = status;
        this.type = type;
        this.childSize = childSize;
        this.praiseSize = praiseSize;
        this.toUid = toUid;
        this.toNick = toNick;
        this.toAvatar = toAvatar;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Trims surrounding whitespace, e.g. " 42 " becomes "42"; setParentId below stores its
        // value untrimmed.
        this.id = id == null ? null : id.trim();
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId == null ? null : topicId.trim();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getTopicType() {
        return topicType;
    }

    public void setTopicType(Integer topicType) {
        this.topicType = topicType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? null : content.trim();
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid == null ? null : fromUid.trim();
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick == null ? null : fromNick.trim();
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar == null ? null : fromAvatar.trim();
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid == null ? null : toUid.trim();
    }

    public String getToNick() {
        return toNick;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick == null ? null : toNick.trim();
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar == null ? null : toAvatar.trim();
    }

    public int getChildSize() {
        return childSize;
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
    }

    /**
     * Raises the reply count by one without touching childCommentList, so the count and the list
     * size can differ.
     */
    public void addChildSize(){
        this.childSize++;
    }

    public boolean isHadPraise() {
        return hadPraise;
    }

    public void setHadPraise(boolean hadPraise) {
        this.hadPraise = hadPraise;
    }

    public int getPraiseSize() {
        return praiseSize;
    }

    public void setPraiseSize(int praiseSize) {
        this.praiseSize = praiseSize;
    }

    public boolean isDisplayChildComments() {
        return displayChildComments;
    }

    public void setDisplayChildComments(boolean displayChildComments) {
        this.displayChildComments = displayChildComments;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Creates and keeps an empty list on first call, so this never returns null and callers get
     * the live list stored here.
     */
    public List<Comment> getChildCommentList() {
        if(childCommentList == null){
            childCommentList = new ArrayList<>();
        }
        return childCommentList;
    }

    /**
     * Appends the given replies in their order after any existing ones. A null argument throws
     * NullPointerException from addAll.
     */
    public void addChildCommentList(List<Comment> comments) {
        if(childCommentList == null){
            childCommentList = new ArrayList<>();
        }
        childCommentList.addAll(comments);
    }

    /**
     * Inserts at index 0, so the new reply comes before those already present, e.g. [A, B] plus C
     * gives [C, A, B].
     */
    public void addChildComment(Comment comment){
        if(childCommentList == null){
            childCommentList = new ArrayList<>();
        }
        childCommentList.add(0, comment);
    }

    public Comment getParentComment() {
        return parentComment;
    }

    public void setParentComment(Comment parentComment) {
        this.parentComment = parentComment;
    }

    public boolean isHaveMoreChildComment() {
        return haveMoreChildComment;
    }

    public void setHaveMoreChildComment(boolean haveMoreChildComment) {
        this.haveMoreChildComment = haveMoreChildComment;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
