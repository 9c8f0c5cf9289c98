/*
 * Plain holder for two strings of a call invitation, from and type; nothing here parses or
 * validates them, so either may be null.
 */
package com.ralneria.coolplay.domain;

/**
 * Extra info of a voice/video call invitation.
 */
public class InviteExtraInfo {

    private String from;
    private String type;

    public InviteExtraInfo() {
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
