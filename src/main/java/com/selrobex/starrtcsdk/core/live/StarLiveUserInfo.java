package com.selrobex.starrtcsdk.core.live;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * One uploader of a live, preview or loopback stream: who, under which upload slot, and the
 * player showing it.
 */
public class StarLiveUserInfo {

    public String userId;
    public int upId;
    public StarPlayer player;
}
