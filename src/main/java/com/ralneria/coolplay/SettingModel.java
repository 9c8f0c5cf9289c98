/*
 * Wraps PreferenceManager to read and write the notification, sound, vibration, speaker, voice
 * auto-play and contact-group settings, caching those booleans in a per-instance map keyed by Key.
 * Each cached setter writes to PreferenceManager first and then to the map. Each cached getter
 * loads from PreferenceManager on first read and serves later reads from memory. The remaining
 * settings pass straight through without caching. Once a value is cached, a change made through
 * another instance or directly in PreferenceManager is not seen here.
 */
package com.ralneria.coolplay;

import android.content.Context;

import com.ralneria.coolplay.utils.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SettingModel {
    protected Context context = null;
    /**
     * Holds Boolean values under Key; a missing entry means the setting has not been loaded yet.
     */
    protected Map<Key, Object> valueCache = new HashMap<Key, Object>();

    public SettingModel(Context ctx) {
        context = ctx;
        // Initializes the shared PreferenceManager with the given context, so the getInstance
        // calls below have an initialized manager even without MyApplication.
        PreferenceManager.init(context);
    }

    public void setCurrentUserName(String username) {
        PreferenceManager.getInstance().setUserName(username);
    }

    /**
     * Reads getCurrentuserPhoneNumber, which is a different PreferenceManager method from the
     * setUserName call used by the setter above.
     */
    public String getCurrentUsernName() {
        return PreferenceManager.getInstance().getCurrentuserPhoneNumber();
    }

    public void setSettingMsgNotification(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgNotification(paramBoolean);
        // Because the cache is updated right after the write, the next getter call returns the new
        // value without reading preferences.
        valueCache.put(Key.VibrateAndPlayToneOn, paramBoolean);
    }

    public boolean getSettingMsgNotification() {
        Object val = valueCache.get(Key.VibrateAndPlayToneOn);

        // If PreferenceManager returned null, null would be cached, so the next call loads again
        // and this call falls back to true.
        if (val == null) {
            val = PreferenceManager.getInstance().getSettingMsgNotification();
            valueCache.put(Key.VibrateAndPlayToneOn, val);
        }

        return (val == null) ? true : (Boolean) val;
    }

    public boolean getSettingDeleteMsgNotify() {
        Object val = valueCache.get(Key.DeleteNotify);
        if (val == null) {
            val = PreferenceManager.getInstance().getSettingMsgDeleteNotify();
            valueCache.put(Key.DeleteNotify, val);
        }

        // There is no true fallback here, so this relies on PreferenceManager returning a non-null
        // value before the Boolean cast unboxes it.
        return (Boolean) val;
    }

    public void setSettingDeleteMsgNotify(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgDeleteNotify(paramBoolean);
        valueCache.put(Key.DeleteNotify, paramBoolean);
    }

    public void setSettingMsgSound(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgSound(paramBoolean);
        valueCache.put(Key.PlayToneOn, paramBoolean);
    }

    public boolean getSettingMsgSound() {
        Object val = valueCache.get(Key.PlayToneOn);

        if (val == null) {
            val = PreferenceManager.getInstance().getSettingMsgSound();
            valueCache.put(Key.PlayToneOn, val);
        }

        // Uses the same load-once, default-true pattern as getSettingMsgNotification.
        return (val == null) ? true : (Boolean) val;
    }

    public void setSettingMsgVibrate(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgVibrate(paramBoolean);
        valueCache.put(Key.VibrateOn, paramBoolean);
    }

    public boolean getSettingMsgVibrate() {

        Object val = valueCache.get(Key.VibrateOn);

        if (val == null) {
            val = PreferenceManager.getInstance().getSettingMsgVibrate();
            valueCache.put(Key.VibrateOn, val);
        }

        return (val == null) ? true : (Boolean) val;

    }

    public void setSettingMsgSpeaker(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgSpeaker(paramBoolean);
        // Caches under the SpakerOn key, which getSettingMsgSpeaker reads back.
        valueCache.put(Key.SpakerOn, paramBoolean);
    }

    public boolean getSettingMsgSpeaker() {
        Object val = valueCache.get(Key.SpakerOn);

        if (val == null) {
            val = PreferenceManager.getInstance().getSettingMsgSpeaker();
            valueCache.put(Key.SpakerOn, val);
        }

        return (val == null) ? true : (Boolean) val;
    }

    public void setSettingVoiceAutoPlay(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingVoiceAutoPlay(paramBoolean);
        valueCache.put(Key.VoiceAutoPlay, paramBoolean);
    }

    public boolean getSettingVoiceAutoPlay() {
        Object val = valueCache.get(Key.VoiceAutoPlay);
        if (val == null) {
            val = PreferenceManager.getInstance().getSettingVoiceAutoPlay();
            valueCache.put(Key.VoiceAutoPlay, val);
        }

        // Like getSettingDeleteMsgNotify, this has no fallback and relies on a non-null value from
        // PreferenceManager.
        return (Boolean) val;
    }

    public void setSettingContactGroup(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingContactGroup(paramBoolean);
        valueCache.put(Key.GroupModel, paramBoolean);
    }

    public boolean getSettingContactGroup() {
        Object val = valueCache.get(Key.GroupModel);
        if (val == null) {
            val = PreferenceManager.getInstance().getSettingContactGroup();
            valueCache.put(Key.GroupModel, val);
        }

        return (Boolean) val;
    }


    /**
     * Not cached: each get or set here goes straight to PreferenceManager.
     */
    public void setDeleteMessagesAsExitGroup(boolean isDelete) {
        PreferenceManager.getInstance().setDeleteMessagesAsExitGroup(isDelete);
    }

    public boolean isDeleteMessagesAsExitGroup() {
        return PreferenceManager.getInstance().isDeleteMessagesAsExitGroup();
    }

    public void setAutoAcceptGroupInvitation(boolean isAutoAccept) {
        PreferenceManager.getInstance().setAutoAcceptGroupInvitation(isAutoAccept);
    }

    public boolean isAutoAcceptGroupInvitation() {
        return PreferenceManager.getInstance().isAutoAcceptGroupInvitation();
    }

    public void setSettingSearchUserInfo(boolean SearchUserInfoOn) {
        PreferenceManager.getInstance().setSearchUserInfo(SearchUserInfoOn);
    }

    public boolean isPushCall() {
        return PreferenceManager.getInstance().isPushCall();
    }

    /**
     * Each cached setting uses one constant in both its setter and its getter, e.g.
     * setSettingMsgSpeaker and getSettingMsgSpeaker both use SpakerOn; using different keys would
     * make the getter miss the setter's cached value.
     */
    enum Key {
        VibrateAndPlayToneOn,
        VibrateOn,
        PlayToneOn,
        SpakerOn,
        DisabledGroups,
        DisabledIds,
        DeleteNotify,
        VoiceAutoPlay,
        GroupModel,
    }

}
