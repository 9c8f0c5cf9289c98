package com.ralneria.coolplay.domain;

/**
 * Position of a user's view in a live room.
 */
public class ViewPosition {

    private String userId;

    public ViewPosition() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
