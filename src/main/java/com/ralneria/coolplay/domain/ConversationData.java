/*
 * Carries list data for one conversation: unread count, type, last update and a display position.
 * Conversations are ordered by that position.
 */
package com.ralneria.coolplay.domain;

import java.util.Date;

public class ConversationData implements Comparable<ConversationData>{
    /**
     * Used when no position is given, so such conversations sort after any with a smaller
     * position.
     */
    public static final int DEFAULT_POSITION = 1000;

    private String cId;
    private int unReadCount;
    private int type;
    private Date updated;
    private int position = DEFAULT_POSITION;

    public ConversationData(){}

    public ConversationData(String cId, int unReadCount, int type, Date updated, int position){
        this.cId = cId;
        this.unReadCount = unReadCount;
        this.type = type;
        this.updated = updated;
        this.position = position;
    }

    /**
     * Leaves position at DEFAULT_POSITION and updated null.
     */
    public ConversationData(String cId, int unReadCount, int type) {
        this.cId = cId;
        this.unReadCount = unReadCount;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCId() {
        return this.cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public int getUnReadCount() {
        return this.unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(ConversationData data) {
        return this.position - data.getPosition();
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
