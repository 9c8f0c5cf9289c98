/*
 * Holds process-wide connection settings and list-type codes as static fields. Each schedule
 * address and server address is read once from a JVM system property when the class initializes,
 * falling back to a built-in host:port default. resetLiveHost later rebuilds the six server
 * addresses around a new host. All these fields are public, mutable and unsynchronized, so readers
 * see whatever value was last assigned.
 */
package com.ralneria.coolplay;

import android.content.Context;

public class MLOC {

    public static String appId = "YOUR_APP_ID";
    public static String userId = "";
    public static String authKey = "";
    public static Context appContext;

    //服务器分发地址
    public static String STAR_LOGIN_URL = System.getProperty("coolplay.mloc.starLoginUrl", "203.0.113.10:19903");
    public static String VOIP_SCHEDULE_URL = System.getProperty("coolplay.mloc.voipScheduleUrl", "voip2.selrobex.com:10086");
    public static String IM_SCHEDULE_URL = System.getProperty("coolplay.mloc.imScheduleUrl", "ips2.selrobex.com:9904");
    public static String CHAT_ROOM_SCHEDULE_URL = System.getProperty("coolplay.mloc.chatRoomScheduleUrl", "ips2.selrobex.com:9907");
    public static String LIVE_VDN_SCHEDULE_URL = System.getProperty("coolplay.mloc.liveVdnScheduleUrl", "ips2.selrobex.com:9926");
    public static String LIVE_SRC_SCHEDULE_URL = System.getProperty("coolplay.mloc.liveSrcScheduleUrl", "ips2.selrobex.com:9929");
    public static String LIVE_PROXY_SCHEDULE_URL = System.getProperty("coolplay.mloc.liveProxyScheduleUrl", "liveproxy.selrobex.com:19932");


    //服务器IP地址
    public static String VOIP_SERVER_URL;
    public static String IM_SERVER_URL;
    public static String CHATROOM_SERVER_URL;
    public static String LIVE_VDN_SERVER_URL;
    public static String LIVE_SRC_SERVER_URL;
    public static String LIVE_PROXY_SERVER_URL;


    /**
     * Static initializers run in textual order, so LIVE_HOST already holds its value when the
     * static block below derives the server addresses from it.
     */
    public static String LIVE_HOST = System.getProperty("coolplay.mloc.liveHost", "203.0.113.10");

    public static String SERVER_TYPE_PUBLIC = "PUBLIC";
    public static String SERVER_TYPE_CUSTOM = "CUSTOM";
    /**
     * SERVER_TYPE starts equal to SERVER_TYPE_PUBLIC; nothing in this class changes it.
     */
    public static String SERVER_TYPE = SERVER_TYPE_PUBLIC;




    static {
        // Each server address uses its own property when that property is set; otherwise it is
        // LIVE_HOST plus a fixed port, so host "h" gives "h:10086" for VOIP and "h:19932" for the
        // live proxy.
        VOIP_SERVER_URL = System.getProperty("coolplay.mloc.voipServerUrl", LIVE_HOST+":10086");
        IM_SERVER_URL = System.getProperty("coolplay.mloc.imServerUrl", LIVE_HOST+":19903");
        CHATROOM_SERVER_URL = System.getProperty("coolplay.mloc.chatroomServerUrl", LIVE_HOST+":19906");
        LIVE_VDN_SERVER_URL = System.getProperty("coolplay.mloc.liveVdnServerUrl", LIVE_HOST+":19928");
        LIVE_SRC_SERVER_URL = System.getProperty("coolplay.mloc.liveSrcServerUrl", LIVE_HOST+":19931");
        LIVE_PROXY_SERVER_URL = System.getProperty("coolplay.mloc.liveProxyServerUrl", LIVE_HOST+":19932");
    }
    /**
     * Sets LIVE_HOST to liveHost and rebuilds every *_SERVER_URL from it, using the same ports as
     * the static block.
     */
    public static void resetLiveHost(String liveHost) {
        // Unlike the static block, this ignores the per-address system properties, so any address
        // overridden by a property at startup is replaced by host plus the fixed port.
        LIVE_HOST = liveHost;
        VOIP_SERVER_URL = LIVE_HOST+":10086";
        IM_SERVER_URL = LIVE_HOST+":19903";
        CHATROOM_SERVER_URL = LIVE_HOST+":19906";
        LIVE_VDN_SERVER_URL = LIVE_HOST+":19928";
        LIVE_SRC_SERVER_URL = LIVE_HOST+":19931";
        LIVE_PROXY_SERVER_URL = LIVE_HOST+":19932";
    }


    //直播列表类型
    public static final int CHATROOM_LIST_TYPE_CHATROOM = 0;
    public static final int CHATROOM_LIST_TYPE_LIVE = 1;
    public static final int CHATROOM_LIST_TYPE_LIVE_PUSH = 2;
    public static final int CHATROOM_LIST_TYPE_MEETING = 3;
    public static final int CHATROOM_LIST_TYPE_MEETING_PUSH = 4;
    public static final int CHATROOM_LIST_TYPE_CLASS = 5;
    public static final int CHATROOM_LIST_TYPE_CLASS_PUSH = 6;
    public static final int CHATROOM_LIST_TYPE_AUDIO_LIVE = 7;
    public static final int CHATROOM_LIST_TYPE_AUDIO_LIVE_PUSH = 8;
    public static final int CHATROOM_LIST_TYPE_SUPER_ROOM = 9;
    public static final int CHATROOM_LIST_TYPE_SUPER_ROOM_PUSH = 10;
    /**
     * The *_ALL strings join codes with commas and no spaces, e.g. live 1 and live push 2 give
     * "1,2"; PUSH_ALL lists every even code from 2 to 10.
     */
    public static final String CHATROOM_LIST_TYPE_LIVE_ALL = "1,2";
    public static final String CHATROOM_LIST_TYPE_MEETING_ALL = "3,4";
    public static final String CHATROOM_LIST_TYPE_CLASS_ALL = "5,6";
    public static final String CHATROOM_LIST_TYPE_AUDIO_LIVE_ALL = "7,8";
    public static final String CHATROOM_LIST_TYPE_SUPER_ROOM_ALL = "9,10";
    public static final String CHATROOM_LIST_TYPE_PUSH_ALL = "2,4,6,8,10";
}
