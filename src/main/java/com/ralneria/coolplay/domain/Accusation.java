/*
 * Carries three ids for a report: the reported topic, the author of the reported content and the
 * reporting user. Each id starts null and is read and written through plain accessors.
 */
package com.ralneria.coolplay.domain;

/**
 * 举报: sent as the body of an accusation request.
 */
public class Accusation {

    private String topicId;//被举报的主题
    private String authorId;//被举报内容的作者
    private String aUid;//举报人

    public Accusation() {
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getaUid() {
        return aUid;
    }

    public void setaUid(String aUid) {
        this.aUid = aUid;
    }

}
