/*
 * Single configuration object that passes each setting on to SelroBexCore. The app id, server
 * addresses and push mode are also kept in this object's own fields, and the matching getters
 * return those copies. The media getters read SelroBexCore's static fields instead, so they report
 * whatever the core currently holds. Some setters write a SelroBexCore static and then call
 * savePreferenceFlag or savePreferenceInt themselves; others delegate the whole step to a method
 * on the core instance. getInstance is where SelroBexCore.context gets filled, and only the first
 * non-null context counts.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.apiInterface.IXHConfigration;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.utils.StarLog;

/**
 * The SDK's configuration: server addresses, logging, and the default media settings. The
 * setDefConfig* setters are defaults: they set SelroBexCore's settings and store them in the SDK
 * preferences, so they also hold for the next init, which only loads what is not set yet.
 */
public class XHCustomConfig implements IXHConfigration {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still produce
     * one object.
     */
    private static XHCustomConfig instance;

    /**
     * These fields are written only by this object's setters; the getters return them, not the
     * core's values, and each is null until its setter runs.
     */
    private String appId;
    private String loginServerUrl;
    private String chatroomServerUrl;
    private String chatroomScheduleUrl;
    private String imServerUrl;
    private String imScheduleUrl;
    private String liveVdnServerUrl;
    private String liveVdnScheduleUrl;
    private String liveSrcServerUrl;
    private String liveSrcScheduleUrl;
    private String voipServerUrl;
    private XHConstants.PushModeType pushModeType;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private XHCustomConfig() {
    }

    /**
     * The SDK keeps the application context of the first caller; its settings are stored there.
     */
    public static synchronized XHCustomConfig getInstance(Context context) {
        // Set only when the core has no context yet and one is given, so a null argument or a
        // later caller never replaces it. The application context is stored instead of the
        // caller's context, so it outlives any activity passed in.
        if (SelroBexCore.context == null && context != null) {
            SelroBexCore.context = context.getApplicationContext();
        }
        // The object is created even when the context is null; in that case only the core's
        // context stays unset.
        if (instance == null) {
            instance = new XHCustomConfig();
        }
        return instance;
    }

    /**
     * Looked up on every call instead of cached, so each setter reaches whatever
     * SelroBexCore.getInstance returns at that moment.
     */
    private SelroBexCore core() {
        return SelroBexCore.getInstance();
    }

    @Override
    public void setLoginServerUrl(String host) {
        // All URL setters follow the same pattern: store the value locally, then pass it to the
        // core.
        loginServerUrl = host;
        core().setStarLoginUrl(host);
    }

    @Override
    public void setChatroomServerUrl(String host) {
        chatroomServerUrl = host;
        core().setChatRoomServerUrl(host);
    }

    @Override
    public void setChatroomScheduleUrl(String scheduleUrl) {
        chatroomScheduleUrl = scheduleUrl;
        core().setChatRoomScheduleUrl(scheduleUrl);
    }

    @Override
    public void setImServerUrl(String host) {
        imServerUrl = host;
        core().setImServerUrl(host);
    }

    @Override
    public void setImScheduleUrl(String scheduleUrl) {
        imScheduleUrl = scheduleUrl;
        core().setImScheduleUrl(scheduleUrl);
    }

    @Override
    public void setAppId(String appId) {
        // Unlike the URL setters, the app id is only kept here and is not passed to the core.
        this.appId = appId;
    }

    @Override
    public void setLiveVdnServerUrl(String host) {
        liveVdnServerUrl = host;
        core().setLiveVdnServerUrl(host);
    }

    @Override
    public void setLiveVdnScheduleUrl(String scheduleUrl) {
        liveVdnScheduleUrl = scheduleUrl;
        core().setLiveVdnScheduleUrl(scheduleUrl);
    }

    @Override
    public void setLiveSrcServerUrl(String host) {
        liveSrcServerUrl = host;
        core().setLiveSrcServerUrl(host);
    }

    @Override
    public void setLiveSrcScheduleUrl(String scheduleUrl) {
        liveSrcScheduleUrl = scheduleUrl;
        core().setLiveSrcScheduleUrl(scheduleUrl);
    }

    @Override
    public void setVoipServerUrl(String host) {
        voipServerUrl = host;
        core().setVoipServerUrl(host);
    }

    @Override
    public void setLogDirPath(String dirPath) {
        // Logging is configured on StarLog's static state, not on the core.
        StarLog.setLogDirPath(dirPath);
    }

    @Override
    public void setLogEnable(boolean enable) {
        StarLog.setEnable(enable);
    }

    /**
     * There is no log server in this build: the log stays in the log folder.
     */
    @Override
    public void uploadLogs() {
        // Only writes a debug line naming the log folder; nothing is sent anywhere.
        StarLog.d("XHCustomConfig", "uploadLogs: no log server, logs stay in " + StarLog.getLogDirPath());
    }

    /**
     * Takes effect under the no-crop preset only (see SelroBexCore.setCustomVideoConfig); the
     * camera preview size is kept. sessionFps and the bitrate bounds are not used by the core.
     */
    @Override
    public void setCustomEncoderConfig(int videoWidth, int videoHeight, int targetFps, int targetBitrate, int sessionFps, int minBitrate, int maxBitrate) {
        // The core's current preview size and big-stream GOP are passed back unchanged, so only
        // the encode size, fps and bitrate change.
        core().setCustomVideoConfig(SelroBexCore.cameraPreviewW, SelroBexCore.cameraPreviewH, videoWidth, videoHeight,
                targetFps, targetBitrate, SelroBexCore.gopBig);
    }

    @Override
    public void setPushModeType(XHConstants.PushModeType pushModeType) {
        // Kept locally for getPushModeType and also passed to the core.
        this.pushModeType = pushModeType;
        core().setPushMode(pushModeType);
    }

    /**
     * False when the preset is locked (see SelroBexCore.isCropTypeLocked).
     */
    @Override
    public Boolean setDefConfigVideoSize(XHConstants.XHCropTypeEnum size) {
        // Delegates to the static applyCropType and returns its result unchanged.
        return SelroBexCore.applyCropType(size);
    }

    @Override
    public void setDefConfigAudioEnable(boolean enable) {
        core().setAudioEnable(enable);
    }

    @Override
    public void setDefConfigVideoEnable(boolean enable) {
        core().setVideoEnable(enable);
    }

    /**
     * Stored as a request; init confirms it against the device's encoders.
     */
    @Override
    public void setDefConfigHardwareEnable(boolean enable) {
        // Writes the request flag and saves it under HardEncode; getHardwareEnable reads
        // SelroBexCore.isHardEncode() rather than this field.
        SelroBexCore.hardEncode = enable;
        SelroBexCore.savePreferenceFlag("HardEncode", enable);
    }

    @Override
    public void setDefConfigOpenGLESEnable(boolean enable) {
        core().persistOpenGlEnable(enable);
    }

    @Override
    public void setDefConfigOpenSLESEnable(boolean enable) {
        core().persistOpenSlEnable(enable);
    }

    @Override
    public void setDefaultConfig(boolean audioEnable, boolean videoEnable, int bitrate, int fps, boolean hardwareEnable, boolean openGLESEnable, boolean openSLESEnable, XHConstants.XHCropTypeEnum cropType) {
        // Applies the settings in this order; bitrate and fps go to the big stream only. The crop
        // preset goes last, and its Boolean result is not returned to the caller.
        setDefConfigAudioEnable(audioEnable);
        setDefConfigVideoEnable(videoEnable);
        setDefConfigBigVideoConfig(bitrate, fps);
        setDefConfigHardwareEnable(hardwareEnable);
        setDefConfigOpenGLESEnable(openGLESEnable);
        setDefConfigOpenSLESEnable(openSLESEnable);
        setDefConfigVideoSize(cropType);
    }

    @Override
    public void setDefConfigRnnEnable(boolean enable) {
        // Same pattern as the other flag setters: write the static field, then save it under a key
        // of the same name.
        SelroBexCore.rnnEnable = enable;
        SelroBexCore.savePreferenceFlag("RnnEnable", enable);
    }

    @Override
    public void setDefConfigCameraId(int cameraId) {
        core().setDefaultCameraIndex(cameraId);
    }

    @Override
    public void setDefConfigCameraMirror(int mirror) {
        core().setDefaultCameraMirror(mirror);
    }

    @Override
    public void setDefConfigBigVideoConfig(int bitrate, int fps) {
        // Argument order differs: this method takes bitrate then fps, while the core method takes
        // fps then bitrate.
        core().setBigVideoFpsAndBitrate(fps, bitrate);
    }

    @Override
    public void setDefConfigSmallVideoConfig(int bitrate, int fps) {
        // The same argument swap as for the big stream.
        core().setSmallVideoFpsAndBitrate(fps, bitrate);
    }

    @Override
    public void setDefConfigAudioSource(XHConstants.XHAudioSourceEnum source) {
        SelroBexCore.audioSource = source;
        // The display name comes from the array at the same ordinal, while the ordinal itself is
        // what gets saved: MIC has ordinal 1 and takes XHAudioSourceEnumName[1], which is "MIC".
        SelroBexCore.audioSourceName = XHConstants.XHAudioSourceEnumName[source.ordinal()];
        SelroBexCore.savePreferenceInt("AudioSource", source.ordinal());
    }

    @Override
    public void setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum type) {
        SelroBexCore.audioStreamType = type;
        // STREAM_MUSIC has ordinal 1, so it is saved as 1 and named from
        // XHAudioStreamTypeEnumName[1].
        SelroBexCore.audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[type.ordinal()];
        SelroBexCore.savePreferenceInt("AudioStreamType", type.ordinal());
    }

    @Override
    public void setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum codecType) {
        SelroBexCore.audioCodecType = codecType;
        SelroBexCore.audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[codecType.ordinal()];
        SelroBexCore.savePreferenceInt("AudioCodecType", codecType.ordinal());
    }

    @Override
    public void setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum codecType) {
        SelroBexCore.videoCodecType = codecType;
        // H265 has ordinal 1, so videoCodecTypeName becomes "H265" and 1 is saved.
        SelroBexCore.videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[codecType.ordinal()];
        SelroBexCore.savePreferenceInt("VideoCodecType", codecType.ordinal());
    }

    @Override
    public void setDefConfigAudioProcessEnable(boolean enable) {
        SelroBexCore.audioProcessEnable = enable;
        SelroBexCore.savePreferenceFlag("AudioProcessEnable", enable);
    }

    @Override
    public void setDefConfigAudioProcessAECEnable(boolean enable) {
        SelroBexCore.audioProcessAECEnable = enable;
        SelroBexCore.savePreferenceFlag("AudioProcessAECEnable", enable);
    }

    @Override
    public void setDefConfigAudioProcessNSEnable(boolean enable) {
        SelroBexCore.audioProcessNSEnable = enable;
        SelroBexCore.savePreferenceFlag("AudioProcessNSEnable", enable);
    }

    @Override
    public void setDefConfigAudioProcessAGCEnable(boolean enable) {
        SelroBexCore.audioProcessAGCEnable = enable;
        SelroBexCore.savePreferenceFlag("AudioProcessAGCEnable", enable);
    }

    @Override
    public void setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum qulityEnum) {
        // Saved as its ordinal, so AEC_QULITY_HIGH is kept as 2; getAECConfigQulity maps it back
        // to the enum.
        SelroBexCore.audioProcessQulity = qulityEnum.ordinal();
        SelroBexCore.savePreferenceInt("AECConfigQulity", qulityEnum.ordinal());
    }

    @Override
    public void setDefConfigVoipP2PEnable(boolean enable) {
        SelroBexCore.voipP2PEnable = enable;
        SelroBexCore.savePreferenceFlag("VoipP2PEnable", enable);
    }

    @Override
    public void setDefConfigIsIotDevice(boolean isIotDevice) {
        // Delegated to the core, which updates the isIotDevice value that getIsIotDevice reads.
        core().setIotDevice(isIotDevice);
    }

    @Override
    public void setDefConfigCamera2Enable(boolean enable) {
        core().setCamera2Enable(enable);
    }

    @Override
    public void setDefConfigDynamicBitrateAndFpsEnable(boolean enable) {
        SelroBexCore.dynamicBitrateAndFpsEnable = enable;
        SelroBexCore.savePreferenceFlag("DynamicBitrateAndFpsEnable", enable);
    }

    @Override
    public String getLoginServerUrl() {
        // Returns only what setLoginServerUrl stored here; it is null until that setter is called.
        return loginServerUrl;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getChatroomServerUrl() {
        return chatroomServerUrl;
    }

    @Override
    public String getChatroomScheduleUrl() {
        return chatroomScheduleUrl;
    }

    @Override
    public String getImServereUrl() {
        return imServerUrl;
    }

    @Override
    public String getImScheduleUrl() {
        return imScheduleUrl;
    }

    @Override
    public String getLiveVdnServerUrl() {
        return liveVdnServerUrl;
    }

    @Override
    public String getLiveVdnScheduleUrl() {
        return liveVdnScheduleUrl;
    }

    @Override
    public String getLiveSrcServerUrl() {
        return liveSrcServerUrl;
    }

    @Override
    public String getLiveSrcScheduleUrl() {
        return liveSrcScheduleUrl;
    }

    @Override
    public String getVoipServerUrl() {
        return voipServerUrl;
    }

    @Override
    public XHConstants.PushModeType getPushModeType() {
        return pushModeType;
    }

    @Override
    public int getBigVideoBitrate() {
        // The video getters read the core's big- and small-stream statics directly, so they
        // reflect changes made through setDefConfigBigVideoConfig and
        // setDefConfigSmallVideoConfig.
        return SelroBexCore.bitRateBig;
    }

    @Override
    public int getBigVideoFPS() {
        return SelroBexCore.fpsBig;
    }

    @Override
    public int getSmallVideoBitrate() {
        return SelroBexCore.bitRateSmall;
    }

    @Override
    public int getSmallVideoFPS() {
        return SelroBexCore.fpsSmall;
    }

    @Override
    public boolean getAudioEnable() {
        return SelroBexCore.audioEnable;
    }

    @Override
    public boolean getVideoEnable() {
        return SelroBexCore.videoEnable;
    }

    @Override
    public boolean getAudioProcessEnable() {
        return SelroBexCore.audioProcessEnable;
    }

    @Override
    public boolean getAudioProcessAECEnable() {
        return SelroBexCore.audioProcessAECEnable;
    }

    @Override
    public boolean getAudioProcessNSEnable() {
        return SelroBexCore.audioProcessNSEnable;
    }

    @Override
    public boolean getAudioProcessAGCEnable() {
        return SelroBexCore.audioProcessAGCEnable;
    }

    /**
     * Null while the stored quality is not a known ordinal (e.g. -1 before init).
     */
    @Override
    public XHConstants.XHAudioAECQulityEnum getAECConfigQulity() {
        XHConstants.XHAudioAECQulityEnum[] values = XHConstants.XHAudioAECQulityEnum.values();
        int q = SelroBexCore.audioProcessQulity;
        // values() returns the constants in declared order, so 0, 1 and 2 map to LOW, MIDDLE and
        // HIGH; any other value, such as 3 or -1, gives null.
        return q >= 0 && q < values.length ? values[q] : null;
    }

    @Override
    public XHConstants.XHCropTypeEnum getVideoSize() {
        return SelroBexCore.cropTypeEnum;
    }

    @Override
    public String getVideoSizeName() {
        return SelroBexCore.cropTypeName;
    }

    @Override
    public XHConstants.XHAudioSourceEnum getAudioSource() {
        return SelroBexCore.audioSource;
    }

    @Override
    public String getAudioSourceName() {
        return SelroBexCore.audioSourceName;
    }

    @Override
    public XHConstants.XHAudioStreamTypeEnum getAudioStreamType() {
        return SelroBexCore.audioStreamType;
    }

    @Override
    public String getAudioStreamTypeName() {
        return SelroBexCore.audioStreamTypeName;
    }

    @Override
    public XHConstants.XHAudioCodecConfigEnum getAudioCodecType() {
        return SelroBexCore.audioCodecType;
    }

    @Override
    public String getAudioCodecTypeName() {
        return SelroBexCore.audioCodecTypeName;
    }

    @Override
    public XHConstants.XHVideoCodecConfigEnum getVideoCodecType() {
        return SelroBexCore.videoCodecType;
    }

    @Override
    public String getVideoCodecTypeName() {
        return SelroBexCore.videoCodecTypeName;
    }

    @Override
    public boolean getVoipP2PEnable() {
        return SelroBexCore.voipP2PEnable;
    }

    @Override
    public boolean getIsIotDevice() {
        // Boolean.TRUE.equals turns a null or false field into false without unboxing a null.
        return Boolean.TRUE.equals(SelroBexCore.isIotDevice);
    }

    @Override
    public boolean getCamera2Enable() {
        return Boolean.TRUE.equals(SelroBexCore.isCamera2Enable);
    }

    @Override
    public boolean getDynamicBitrateAndFpsEnable() {
        return SelroBexCore.dynamicBitrateAndFpsEnable;
    }

    @Override
    public int getCameraIdConfig() {
        return SelroBexCore.defaultCameraIndex;
    }

    @Override
    public int getCameraMirrorConfig() {
        return SelroBexCore.defaultCameraMirror;
    }

    @Override
    public boolean getHardwareEnable() {
        // Reads the core's hard-encode state through isHardEncode rather than the hardEncode
        // request field.
        return SelroBexCore.isHardEncode();
    }

    @Override
    public boolean getRnnEnable() {
        return SelroBexCore.rnnEnable;
    }

    @Override
    public boolean getOpenGLESEnable() {
        return SelroBexCore.openGLESEnable;
    }

    @Override
    public boolean getOpenSLESEnable() {
        return SelroBexCore.openSLESEnable;
    }

    /**
     * Switches the encode mode now (after init); false when the device cannot hard-encode, and
     * soft encoding is then kept.
     */
    @Override
    public boolean setHardwareEnable(boolean enable) {
        // Delegates to the core's static enableHardEncode and returns whether the switch
        // succeeded.
        return SelroBexCore.enableHardEncode(enable);
    }

    @Override
    public void initStarDirectLink() {
        // Direct-link start and stop go to the core's VoIP methods and do nothing else here.
        core().initVoipDirectLink();
    }

    @Override
    public void stopStarDircetLink() {
        core().stopVoipDirectLink();
    }
}
