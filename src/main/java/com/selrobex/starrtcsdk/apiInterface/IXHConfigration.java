/*
 * Declares the SDK's configuration contract: setters for the server and schedule URLs of each
 * service (login, chatroom, IM, live VDN, live source, VoIP), the app id, logging, the encoder and
 * push mode, and many default media settings, each with a matching getter further down. The
 * interface holds no state, so where values are stored, checked or applied is left to the class
 * that implements it. Enum-typed settings come from XHConstants, and several of them can also be
 * read back as a name string.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.api.XHConstants;

public interface IXHConfigration {

    void setLoginServerUrl(String host);
    void setChatroomServerUrl(String host);
    void setChatroomScheduleUrl(String scheduleUrl);
    void setImServerUrl(String host);
    void setImScheduleUrl(String scheduleUrl);
    void setAppId(String appId);
    void setLiveVdnServerUrl(String host);
    void setLiveVdnScheduleUrl(String scheduleUrl);
    void setLiveSrcServerUrl(String host);
    void setLiveSrcScheduleUrl(String scheduleUrl);
    void setVoipServerUrl(String host);

    void setLogDirPath(String dirPath);
    void setLogEnable(boolean enable);
    void uploadLogs();

    /**
     * The seven ints are positional: width, height, target fps, target bitrate, session fps,
     * minimum bitrate and maximum bitrate. Nothing here fixes their units or valid ranges, so
     * swapping two of them still compiles.
     */
    void setCustomEncoderConfig(int videoWidth, int videoHeight, int targetFps, int targetBitrate, int sessionFps, int minBitrate, int maxBitrate);
    void setPushModeType(XHConstants.PushModeType pushModeType);

    /**
     * Unlike the other default-config setters, this one returns a boxed Boolean, so a caller that
     * unboxes the result must allow for a null from the implementation.
     */
    Boolean setDefConfigVideoSize(XHConstants.XHCropTypeEnum size);
    void setDefConfigAudioEnable(boolean enable);
    void setDefConfigVideoEnable(boolean enable);
    void setDefConfigHardwareEnable(boolean enable);
    void setDefConfigOpenGLESEnable(boolean enable);
    void setDefConfigOpenSLESEnable(boolean enable);
    /**
     * Sets eight defaults in one call. It overlaps the separate setDefConfig setters for audio,
     * video, hardware, OpenGL ES, OpenSL ES and crop type, and adds a single bitrate and fps pair.
     */
    void setDefaultConfig(boolean audioEnable, boolean videoEnable, int bitrate, int fps, boolean hardwareEnable, boolean openGLESEnable, boolean openSLESEnable, XHConstants.XHCropTypeEnum cropType);

    void setDefConfigRnnEnable(boolean enable);
    void setDefConfigCameraId(int cameraId);
    void setDefConfigCameraMirror(int mirror);
    void setDefConfigBigVideoConfig(int bitrate,int fps);
    void setDefConfigSmallVideoConfig(int bitrate,int fps);
    void setDefConfigAudioSource(XHConstants.XHAudioSourceEnum source);
    void setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum type);
    void setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum codecType);
    void setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum codecType);
    void setDefConfigAudioProcessEnable(boolean enable);
    void setDefConfigAudioProcessAECEnable(boolean enable);
    void setDefConfigAudioProcessNSEnable(boolean enable);
    void setDefConfigAudioProcessAGCEnable(boolean enable);
    void setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum qulityEnum);
    void setDefConfigVoipP2PEnable(boolean enable);
    void setDefConfigIsIotDevice(boolean isIotDevice);
    void setDefConfigCamera2Enable(boolean enable);

    void  setDefConfigDynamicBitrateAndFpsEnable(boolean enable);

    String getLoginServerUrl();
    String getAppId();
    String getChatroomServerUrl();
    String getChatroomScheduleUrl();
    /**
     * The getter is spelled getImServereUrl while its setter is setImServerUrl, so implementations
     * and callers must use these exact names.
     */
    String getImServereUrl();
    String getImScheduleUrl();
    String getLiveVdnServerUrl();
    String getLiveVdnScheduleUrl();
    String getLiveSrcServerUrl();
    String getLiveSrcScheduleUrl();
    String getVoipServerUrl();

    XHConstants.PushModeType getPushModeType();
    int getBigVideoBitrate();
    int getBigVideoFPS();
    int getSmallVideoBitrate();
    int getSmallVideoFPS();
    boolean getAudioEnable();

    boolean getVideoEnable();
    boolean getAudioProcessEnable();
    boolean getAudioProcessAECEnable();
    boolean getAudioProcessNSEnable();
    boolean getAudioProcessAGCEnable();
    XHConstants.XHAudioAECQulityEnum getAECConfigQulity();
    XHConstants.XHCropTypeEnum getVideoSize();
    String getVideoSizeName();

    XHConstants.XHAudioSourceEnum getAudioSource();
    String getAudioSourceName();
    XHConstants.XHAudioStreamTypeEnum getAudioStreamType();
    String getAudioStreamTypeName();
    XHConstants.XHAudioCodecConfigEnum getAudioCodecType();
    String getAudioCodecTypeName();
    XHConstants.XHVideoCodecConfigEnum getVideoCodecType();
    String getVideoCodecTypeName();
    boolean getVoipP2PEnable();
    boolean getIsIotDevice();
    boolean getCamera2Enable();
    boolean getDynamicBitrateAndFpsEnable();

    int getCameraIdConfig();
    int getCameraMirrorConfig();

    boolean getHardwareEnable();
    boolean getRnnEnable();
    boolean getOpenGLESEnable();
    boolean getOpenSLESEnable();

    /**
     * Returns a boolean, unlike setDefConfigHardwareEnable, which returns void.
     */
    boolean setHardwareEnable(boolean enable);

    void initStarDirectLink();
    void stopStarDircetLink();

}
