package com.selrobex.starrtcsdk.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a call's media goes, as the schedule service answered it, and whom the call is for.
 */
public class StarScheduleInfo {

    /**
     * Transport protocol of the media server.
     */
    public int scheduleType;
    public String scheduleServer;
    public int schedulePort;
    public String scheduleTargetId;

    public static StarScheduleInfo fromJson(JSONObject json) {
        StarScheduleInfo info = new StarScheduleInfo();
        info.scheduleType = json.optInt("scheduleType", 0);
        info.scheduleServer = json.optString("scheduleServer", null);
        info.schedulePort = json.optInt("schedulePort", 0);
        info.scheduleTargetId = json.optString("scheduleTargetId", null);
        return info;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("scheduleType", scheduleType);
            json.put("scheduleServer", scheduleServer);
            json.put("schedulePort", schedulePort);
            json.put("scheduleTargetId", scheduleTargetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The JSON form; it is what a call control message carries as contentData.
     */
    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
