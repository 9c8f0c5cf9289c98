/*
 * Mutable invitation record with six fields, created empty or fully in one call, read and changed
 * through getters and setters, with a toString that prints every field.
 */
package com.ralneria.coolplay.domain;

/**
 * A friend or group invitation notice, stored through greenDAO (table "NOTIFY", key id) and in
 * the old SQLite table of DemoDBManager.
 */
public class Notify {

    private String id;
    private String groupId;
    private String groupName;
    private String groupInviter;
    private String content;
    /**
     * Boxed Integer, so a notice whose status was never set reports null rather than 0.
     */
    private Integer status;

    public Notify() {
    }

    /**
     * Parameters follow field order; the five String parameters share one type, so swapped
     * arguments compile without complaint.
     */
    public Notify(String id, String groupId, String groupName, String groupInviter, String content,
            Integer status) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupInviter = groupInviter;
        this.content = content;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Built by string concatenation, so a null field prints as the word null; for example id "a",
     * status 1 and everything else null gives Notify{id='a', groupId='null', groupName='null',
     * groupInviter='null', content='null', status=1}.
     */
    @Override
    public String toString() {
        return "Notify{" +
                "id='" + id + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupInviter='" + groupInviter + '\'' +
                ", content='" + content + '\'' +
                ", status=" + status +
                '}';
    }
}
