package com.selrobex.starrtcsdk.core.live;

/**
 * Kinds of rooms the native join call distinguishes.
 */
public class StarLiveType {

    public static final int liveRoom = 0;
    public static final int meetingRoom = 1;
    public static final int superRoom = 2;
}
