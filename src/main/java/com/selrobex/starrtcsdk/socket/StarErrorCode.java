package com.selrobex.starrtcsdk.socket;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an error code reported by the socket layer into the text handed to listeners. Codes
 * without a text are passed on unchanged.
 */
public class StarErrorCode {

    public static final String NETWORK_UNREACHABLE = "NETWORK_UNREACHABLE";
    public static final String NOT_ONLINE = "NOT_ONLINE";
    public static final String CONNECTION_LOST = "CONNECTION_LOST";
    public static final String NO_SERVER = "NO_SERVER";

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(NETWORK_UNREACHABLE, "无法连接服务器");
        MESSAGES.put(NOT_ONLINE, "未登录");
        MESSAGES.put(CONNECTION_LOST, "与服务器的连接已断开");
        MESSAGES.put(NO_SERVER, "未设置服务器地址");
    }

    public static String getErrorCode(String code) {
        if (code == null) {
            return "未知错误";
        }
        String text = MESSAGES.get(code.trim());
        return text != null ? text : code;
    }
}
