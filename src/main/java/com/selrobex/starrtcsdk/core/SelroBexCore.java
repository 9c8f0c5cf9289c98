/*
 * Central singleton of the real-time SDK. It keeps process-wide media settings in static fields,
 * restores them from and saves them to the private "com.selrobex.sdk" preferences, and forwards
 * messaging, room, live push and pull, VoIP and native frame-conversion calls to one StarSocket.
 * One of the init methods must run first, with the static context already set. Init probes audio
 * effects, restores stored settings, hands server addresses to StarSocket and applies the crop
 * type, which trial-creates hardware encoders. Pushers, players and per-stream download configs
 * are kept in maps keyed by stream or call id, and the stop methods tear them down. Socket events
 * return through the inner StarSocketCallback, which posts them to the caller's Handler when one
 * was given and passes each event to the registered listeners and one-shot result callbacks.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.CrashHandler;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance, owns the socket and the session maps. Encoder, camera
 * and audio settings are static, so helpers such as applyCropType, enableHardEncode and the
 * preference methods can run without an instance but depend on the static context.
 */
public class SelroBexCore {

    String logTag = "SelroBexCore";
    /**
     * Whether video is hardware-encoded. It is restored from "HardEncode" during init and then
     * confirmed or cleared by initVideoSize, enableHardEncode and tryEnableHardEncode, which
     * persist it. setHardEncode and setCustomDefaultSetting assign it directly, with no encoder
     * check and nothing saved.
     */
    public static boolean hardEncode;
    /**
     * Chooses how players are rendered. When true, setPreviewVideoView and setVideoView cast each
     * player's view to MediaGLSurfaceView, otherwise to TextureVideoView, so it must match the
     * views the players were built with. Init replaces this initializer with the stored
     * "OpenglEnable" flag, whose default is 0.
     */
    public static boolean openGLESEnable = true;
    public static boolean openSLESEnable;
    public static boolean dynamicBitrateAndFpsEnable;
    public static boolean voipP2PEnable;
    /**
     * When true, applyGlobalSetting sends 0 for native noise suppression whatever
     * audioProcessNSEnable says. It is restored from "RnnEnable" with a default of 1.
     */
    public static boolean rnnEnable;
    public static boolean audioProcessAECEnable = true;
    public static boolean audioProcessAGCEnable = true;
    public static boolean audioProcessNSEnable = true;
    /**
     * Passed unchanged to interface_doAndroidConfig as the AEC delay argument.
     */
    public static int audioProcessAECDelay;
    /**
     * -1 marks it as not set. Only then does init read "AECConfigQulity" (default 1), so a value
     * assigned before init wins over storage.
     */
    public static int audioProcessQulity = -1;
    /**
     * videoEnable and audioEnable act as vetoes in applyGlobalSetting: a false here turns that
     * medium off even when the requested media type includes it. Both are restored from storage on
     * every init.
     */
    public static boolean videoEnable = true;
    public static boolean audioEnable = true;
    public static boolean audioProcessEnable = true;
    /**
     * The codec, source and stream-type enums are resolved from stored ordinals during init when
     * they are still null. Each matching *Name field holds the display string at the same ordinal
     * in the parallel XHConstants name array. applyGlobalSetting sends the codec ordinals to
     * native code, so they must be resolved before it runs.
     */
    public static XHConstants.XHAudioCodecConfigEnum audioCodecType;
    public static String audioCodecTypeName;
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;
    public static String videoCodecTypeName;
    public static XHConstants.XHAudioSourceEnum audioSource;
    public static String audioSourceName;
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;
    public static String audioStreamTypeName;
    /**
     * The current capture and crop layout. It is null until init loads it from "CropTypeEnum" or
     * setCustomDefaultSetting sets it, and applyCropType replaces and persists it.
     */
    public static XHConstants.XHCropTypeEnum cropTypeEnum;//采集大小

    //硬编码信息
    public static String mediaCodecEncoderType = MediaCodecEncoderType.H264;
    /**
     * Overwritten by isSporrtHardEncode with what getColorFormat returns for
     * mediaCodecEncoderType. A result of 0 there means the hardware check fails.
     */
    public static int mediaCodecColorFormat = 21;

    /**
     * Server and schedule addresses start empty and change only through the setters below. The
     * init methods hand them to StarSocket once, so a setter called after init does not change
     * what StarSocket already received. initSDK and initSDKWithoutAudioCheck pass the schedule set
     * plus VOIP_SERVER_URL, and the WithServers variants pass the direct server set.
     */
    private static String STAR_LOGIN_URL = "";
    private static String IM_SCHEDULE_URL = "";
    private static String LIVE_SRC_SCHEDULE_URL = "";
    private static String LIVE_VDN_SCHEDULE_URL = "";
    private static String CHAT_ROOM_SCHEDULE_URL = "";
    private static String VOIP_SERVER_URL = "";
    private static String IM_SERVER_URL = "";
    private static String LIVE_SRC_SERVER_URL = "";
    private static String LIVE_VDN_SERVER_URL = "";
    private static String CHAT_ROOM_SERVER_URL = "";

    /**
     * Each successful initVideoSize resets both GOP values to 2. setCustomVideoConfig can override
     * gopBig afterwards in no-crop mode.
     */
    public static int gopBig = 2;
    public static int gopSmall = 2;
    /**
     * Encoded big and small frame sizes, written by setCropSizes from the crop type. A small size
     * of 0 means no small stream. For example, STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH gives
     * 360x640 big and 180x320 small.
     */
    public static int bigVideoW = 0;
    public static int bigVideoH = 0;
    /**
     * -1 means unset. Init then loads fpsBig and bitRateBig together from storage (defaults 15 and
     * 500), so bitRateBig follows fpsBig's sentinel rather than its own. initVideoSize multiplies
     * the bitrate by 1000 before handing it to the encoder, so 500 becomes 500000.
     */
    public static int fpsBig = -1;
    public static int bitRateBig = -1;
    public static int smallVideoW = 0;
    public static int smallVideoH = 0;
    /**
     * Same sentinel rule for the small stream, with stored defaults of 5 fps and a bitrate of 100,
     * both loaded only when fpsSmall is still -1.
     */
    public static int fpsSmall = -1;
    public static int bitRateSmall = -1;
    /**
     * Camera capture size in landscape order. setCropSizes sets it, for example 640x480 behind a
     * 360x640 crop, or setCustomVideoConfig sets it in no-crop mode. The no-crop crop type copies
     * it into the big encode size.
     */
    public static int cameraPreviewW;
    public static int cameraPreviewH;
    public static int cameraPreviewFramrate = 30000;
    /**
     * Per-camera lists of Size from StarCameraManager. They are loaded at the end of the init
     * restore and again by setCamera2Enable. applyCropType looks only at the last entry of each
     * camera's list.
     */
    private static List previewSizes;

    /**
     * Nullable so that init can tell "never set" from false. The restore step fills isIotDevice
     * with false and isCamera2Enable by system version only when they are still null.
     */
    public static Boolean isIotDevice;
    public static Boolean isCamera2Enable;
    /**
     * -1 until setDefaultCameraIndex, setDefaultCameraMirror or setCustomDefaultSetting stores a
     * value. In this class the values are only stored and logged.
     */
    public static int defaultCameraIndex = -1;
    public static int defaultCameraMirror = -1;

    /**
     * SPS and PPS bytes captured from the trial encoders in initVideoSize. The landscape pair
     * comes from the height-by-width encoder and the portrait pair from the width-by-height one.
     * All four become null after a successful soft-encode setup.
     */
    public static byte[] spsLandscape;
    public static byte[] ppsLandscape;
    public static byte[] spsPortrait;
    public static byte[] ppsPortrait;

    /**
     * Fixed at -1 and returned by getLocalUserId. Resize events whose upId equals it are routed to
     * the local big or small player maps instead of to remote players.
     */
    private final int invalidId;

    /**
     * Running traffic statistics. resetCurrentStats sets them to zero and sets
     * currentNetIQInterval to 1, not to its initial 0.
     */
    public static int currentNetIQInterval = 0;
    public static int videoDropBytes = 0;
    public static int videoTotalBytes = 0;
    public static int audioDropBytes = 0;
    public static int audioTotalBytes = 0;
    public static int realTimeDropBytes = 0;
    public static int realTimeTotalBytes = 0;
    public static int currentUploadSpeed = 0;
    public static int currentUploadSpeed2 = 0;
    public static int currentDownloadSpeed = 0;

    /**
     * Live encode parameters. initVideoSize and resetCurrentStats seed them from the configured
     * big and small values, and setCustomVideoConfig sets them in no-crop mode.
     */
    public static int currentBitRate = 0;
    public static int currentFPS = 0;
    public static int currentVideoWidth = 0;
    public static int currentVideoHeight = 0;
    public static int currentBitRateSmall = 0;
    public static int currentFPSSmall = 0;
    public static int currentVideoWidthSmall = 0;
    public static int currentVideoHeightSmall = 0;
    /**
     * setCustomVideoEnable writes this field and saves it under "VideoEnable", the same key
     * videoEnable is restored from.
     */
    public static int customVideoEnable = 1;
    public static int customAudioEnable = 1;

    /**
     * Sample rate of the temporary AudioRecord that is used only to probe native audio effects.
     */
    private static final int sampleRate = 8000;
    /**
     * Set to true in setCustomDefaultSetting. From then on, applyCropType and isCropTypeLocked
     * accept only the crop type already in cropTypeEnum.
     */
    public static Boolean customSettingSet = false;
    /**
     * Display strings. cropTypeName is refreshed by loadCropType on a match and by saveCropType,
     * and encodeModeName by enableHardEncode. The initial texts show until then.
     */
    public static String cropTypeName = "大图：368*640 | 小图：80*160";
    public static String codecDescription = "视频 H264 | 音频 OPUS";
    public static String encodeModeName = "硬编";

    /**
     * Set to true on SOCK_CONN_IS_ONLINE and to false on SOCK_CONN_IS_OFFLINE or logout. isOnline
     * returns it.
     */
    boolean online;

    /**
     * Reset to 0 by applyGlobalSetting each time the global media configuration is sent.
     */
    private long audioDataIndex;

    /**
     * Set by startVoipCallPusher and cleared whenever a call ends through a control message or the
     * VoIP stop event.
     */
    AtomicBoolean callStarted;
    /**
     * Id of the party in the current call, or empty when there is none. While callInProgress is
     * set, control messages from any other id are treated as coming from a second caller.
     */
    String currentPeerId;

    /**
     * Starts true and is replaced in applyCropType by isSporrtHardEncode, which returns false
     * whenever this field is already false. After the first failed check it therefore stays false
     * for the life of the process, and enableHardEncode falls back to soft encoding.
     */
    private static boolean hardEncodeSupported = true;

    /**
     * Statistics ticker. startStatsTimer schedules a task that offers timerLevel to eventQueue
     * once a second, and stopStatsTimer cancels it.
     */
    private static Timer speedTimer;
    private static TimerTask speedTask;
    /**
     * Read by the ticker at every tick, so a later startStatsTimer call changes what is queued
     * from then on.
     */
    public static int timerLevel = 0;
    public static int retryCount = 0;
    /**
     * Shared with the consumer thread started by startStatsThread. The Integer -1 put by
     * stopStatsTimer ends that consumer. The queue is created without a capacity, so put and offer
     * do not block short of Integer.MAX_VALUE entries.
     */
    public static BlockingQueue eventQueue = new LinkedBlockingQueue<>();

    /**
     * Must be assigned before init or any preference helper runs. Every SharedPreferences access,
     * the microphone check and the camera size queries go through it.
     */
    public static Context context;
    /**
     * Stored by setLoginInfo from the error callback passed to an init method.
     */
    public static IXHErrorCallback gloableErrorCallback;

    String userId;
    private String appKey;
    private String loginToken;
    /**
     * The single instance, created lazily by getInstance.
     */
    private static SelroBexCore instance;
    /**
     * Multi-listener lists, created on the first add. Each registered listener receives every
     * matching chatroom or live event, and logout empties the lists.
     */
    ArrayList chatroomListeners;
    ArrayList liveListeners;
    /**
     * Single-slot listeners: each add call replaces the previous listener, and the remove calls
     * clear the slot.
     */
    IStarIMC2CListener c2cListener;
    IStarIMGroupListener groupListener;
    IStarVoipListener voipListener;
    IStarVoipP2PListener voipP2PListener;
    IStarUserStatusListener userStatusListener;
    /**
     * One-shot result callbacks. The request method stores the caller's callback, and the matching
     * success or failure event calls it once and sets the field to null. A second request made
     * before the reply replaces the first callback.
     */
    IXHResultCallback queryListCallback;
    IXHResultCallback saveListCallback;
    IXHResultCallback deleteListCallback;
    IXHResultCallback aliveUserNumCallback;
    IXHResultCallback aliveUserListCallback;
    /**
     * Network and native bridge, created in the constructor with this object's StarSocketCallback.
     * Almost every public method below ends in a call on it.
     */
    StarSocket socket;
    /**
     * Pushers by role. lowerEncodeLevel reaches all four. The stop methods null a slot after
     * stopping its pusher, and socket events start livePusher and voipPusher once their upload or
     * call is confirmed.
     */
    StarVideoPusher livePusher;
    StarVideoPusher voipPusher;
    StarVideoPusher loopbackPusher;
    StarVideoPusher previewPusher;

    /**
     * Last VoIP schedule result. Its type, server and port are written into the JSON handed to
     * createStarVoip.
     */
    StarScheduleInfo scheduleInfo;
    /**
     * Maps a stream id to true while this client pushes that stream. The download config setters
     * use it to choose between the peer-stream call and the VDN download call.
     */
    Map pushFlags;

    /**
     * 所有自定义的、预览的、回环测试等方式的pusher集合
     */
    private ArrayList pushers;
    /**
     * Pending five-minute timer that refuses an unanswered outgoing direct-link call; see
     * startTimeoutTimer.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Maps a stream id to a 7-byte download config. Every slot starts at 1; setBigVideo writes 2,
     * setSmallVideo writes 1, and setNullVideo writes 0 or 1 into every slot. After each change
     * the whole array is sent to the socket.
     */
    Map downloadConfigs;
    /**
     * Local preview players by stream id. setPreviewVideoView files them by videoType (0 small,
     * anything else big), and video resize events look them up here.
     */
    Map bigPlayers;
    Map smallPlayers;
    /**
     * Remote players by call id. The VoIP playback methods add them, and they are removed when the
     * call stops.
     */
    Map farPlayers;
    /**
     * Maps a call id to a flag: true from the call-starting and direct-link receive paths, false
     * from the accept, answer and server receive paths.
     */
    Map p2pModes;
    /**
     * Maps a stream or live id to a list of StarLiveUserInfo, used to find a remote uploader's
     * player when its video resizes.
     */
    Map liveUploaders;
    /**
     * Static, so it spans instances and calls. While it is true, incoming invitations from anyone
     * other than currentPeerId are answered busy.
     */
    static AtomicBoolean callInProgress = new AtomicBoolean(false);
    /**
     * Kept for startRtmpPush, which reads it again on its worker thread.
     */
    String rtmpUrl;
    /**
     * Peer that the timeout task refuses; set by startVoipCallAndPush.
     */
    String pendingRoomId;
    /**
     * Handler from init. When present, every socket callback and the direct-link stop notice are
     * posted to it; otherwise they run on the thread that delivered them.
     */
    Handler callbackHandler;
    /**
     * Receives the STAR_VOIP_ECHO_FIN result of the echo test started by setStarCallback.
     */
    IStarCallback starCallback;
    private boolean initialized;

    /**
     * Private so that instances come only from getInstance. It creates the socket and empty maps,
     * while the listener lists stay null until the first add.
     */
    private SelroBexCore() {
        invalidId = -1;
        online = false;
        audioDataIndex = 0L;
        callStarted = new AtomicBoolean(false);
        currentPeerId = "";
        pushers = new ArrayList<>();
        rtmpUrl = null;
        initialized = false;
        // The socket keeps this inner callback, so all socket events are routed back into this
        // instance's fields.
        socket = new StarSocket(new StarSocketCallback());
        pushFlags = new HashMap<>();
        bigPlayers = new HashMap<>();
        smallPlayers = new HashMap<>();
        farPlayers = new HashMap<>();
        p2pModes = new HashMap<>();
        liveUploaders = new HashMap<>();
        downloadConfigs = new HashMap<>();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SelroBexCore getInstance() {
        if (instance == null) {
            instance = new SelroBexCore();
        }
        return instance;
    }

    /**
     * Each probe opens its own temporary AudioRecord, tries the effect, and stores 1 or 0 under
     * AECNativeSuport, AGCNativeSuport or NSNativeSuport.
     */
    private void detectNativeAudioEffects() {
        checkAECSupport();
        checkAGCSupport();
        checkNSSupport();
    }

    /**
     * Restores settings from the "com.selrobex.sdk" preferences. Values guarded by null or -1 keep
     * whatever was set before init, for example through setCustomDefaultSetting. The plain on/off
     * flags just below are always taken from storage.
     */
    private void recoverValuesAfterLocalStorage() {
        // Only these two defaults depend on null: a value set earlier, for example through
        // setIotDevice, is kept.
        if (isIotDevice == null) {
            isIotDevice = false;
        }
        if (isCamera2Enable == null) {
            // Camera2 is enabled by default from system version 23 upward and disabled below it.
            if (DeviceUtils.getSystemVersion() >= 23) {
                isCamera2Enable = true;
            } else {
                isCamera2Enable = false;
            }
        }
        if (getPreferenceInt("HardEncode", 0) == 1) {
            hardEncode = true;
        } else {
            hardEncode = false;
        }
        if (getPreferenceInt("OpenglEnable", 0) == 1) {
            openGLESEnable = true;
        } else {
            openGLESEnable = false;
        }
        if (getPreferenceInt("OpenslEnable", 0) == 1) {
            openSLESEnable = true;
        } else {
            openSLESEnable = false;
        }
        if (getPreferenceInt("DynamicBitrateAndFpsEnable", 0) == 1) {
            dynamicBitrateAndFpsEnable = true;
        } else {
            dynamicBitrateAndFpsEnable = false;
        }
        if (getPreferenceInt("VoipP2PEnable", 0) == 1) {
            voipP2PEnable = true;
        } else {
            voipP2PEnable = false;
        }
        // Unlike the flags above, RNN and the audio-processing flags default to on when nothing is
        // stored.
        if (getPreferenceInt("RnnEnable", 1) == 1) {
            rnnEnable = true;
        } else {
            rnnEnable = false;
        }
        if (getPreferenceInt("AudioProcessAECEnable", 1) == 1) {
            audioProcessAECEnable = true;
        } else {
            audioProcessAECEnable = false;
        }
        if (getPreferenceInt("AudioProcessAGCEnable", 1) == 1) {
            audioProcessAGCEnable = true;
        } else {
            audioProcessAGCEnable = false;
        }
        if (getPreferenceInt("AudioProcessNSEnable", 1) == 1) {
            audioProcessNSEnable = true;
        } else {
            audioProcessNSEnable = false;
        }
        if (getPreferenceInt("AudioProcessEnable", 1) == 1) {
            audioProcessEnable = true;
        } else {
            audioProcessEnable = false;
        }
        if (audioProcessQulity == -1) {
            audioProcessQulity = getPreferenceInt("AECConfigQulity", 1);
        }
        if (cropTypeEnum == null) {
            cropTypeEnum = loadCropType();
        }
        // One fpsBig check decides for both fields, so if only bitRateBig was set before init it
        // is still replaced from storage.
        if (SelroBexCore.fpsBig == -1) {
            fpsBig = getPreferenceInt("FpsBig", 15);
            bitRateBig = getPreferenceInt("BitrateBig", 500);
        }
        if (SelroBexCore.fpsSmall == -1) {
            fpsSmall = getPreferenceInt("FpsSmall", 5);
            bitRateSmall = getPreferenceInt("BitrateSmall", 100);
        }
        int videoEnableTmp = getPreferenceInt("VideoEnable", 1);
        if (videoEnableTmp == 1) {
            videoEnable = true;
        } else {
            videoEnable = false;
        }
        int audioEnableTmp = getPreferenceInt("AudioEnable", 1);
        if (audioEnableTmp == 1) {
            audioEnable = true;
        } else {
            audioEnable = false;
        }
        // Compares the stored ordinal with each constant. There is no break, so the last match
        // wins, and an ordinal outside the enum leaves audioCodecType null.
        if (audioCodecType == null) {
            int tmp = getPreferenceInt("AudioCodecType", XHConstants.default_AudioCodecType);
            for (XHConstants.XHAudioCodecConfigEnum t : XHConstants.XHAudioCodecConfigEnum.values()) {
                if (t.ordinal() == tmp) {
                    audioCodecType = t;
                    audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[t.ordinal()];
                }
            }
        }
        if (videoCodecType == null) {
            int tmp = getPreferenceInt("VideoCodecType", XHConstants.default_VideoCodecType);
            for (XHConstants.XHVideoCodecConfigEnum t : XHConstants.XHVideoCodecConfigEnum.values()) {
                if (t.ordinal() == tmp) {
                    videoCodecType = t;
                    videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[t.ordinal()];
                    break;
                }
            }
            // Hardware encoding stays on only if the encoder for the restored codec reports a
            // color format. tryEnableHardEncode also reapplies the crop type, before previewSizes
            // is refreshed at the end of this method. This step runs only when the codec was
            // restored here.
            if (SelroBexCore.hardEncode) {
                SelroBexCore.hardEncode = tryEnableHardEncode(videoCodecType);
            }
        }

        if (audioSource == null) {
            int sourceTmp = getPreferenceInt("AudioSource", 1);
            for (XHConstants.XHAudioSourceEnum t : XHConstants.XHAudioSourceEnum.values()) {
                if (t.ordinal() == sourceTmp) {
                    audioSource = t;
                    audioSourceName = XHConstants.XHAudioSourceEnumName[t.ordinal()];
                    break;
                }
            }
        }
        if (audioStreamType == null) {
            int streamTypeTmp = getPreferenceInt("AudioStreamType", 1);

            for (XHConstants.XHAudioStreamTypeEnum t : XHConstants.XHAudioStreamTypeEnum.values()) {
                if (t.ordinal() == streamTypeTmp) {
                    audioStreamType = t;
                    audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[t.ordinal()];
                    break;
                }
            }
        }
        // Sends the restored source and stream pair to native code and stores the stream type
        // again. Both values must have been resolved above, because each is switched on.
        setAudioStreamType(audioStreamType);

        // The current value is the default, so with nothing stored the encoder type stays as it
        // is.
        mediaCodecEncoderType = loadMediaCodecEncoderType();

        // Loaded last because applyCropType, which init runs right after this method, checks the
        // camera sizes.
        previewSizes = StarCameraManager.getPreviewSizes(context);
    }

    /**
     * Marks the call active and records the peer before asking the socket to place the call, so
     * control messages from that peer are accepted as soon as they arrive.
     */
    private void requestVoipCall(String roomId) {
        callInProgress.set(true);
        currentPeerId = roomId;
        socket.requestVoipCall(roomId);
    }

    /**
     * Dumps the effective settings once init has finished. The byte arrays print as object
     * references, not as their contents.
     */
    private void logSettings() {
        StarLog.d("after initSDK", "isIotDevice " + isIotDevice);
        StarLog.d("after initSDK", "isCamera2Enable " + isCamera2Enable);
        StarLog.d("after initSDK", "defaultCameraIndex " + defaultCameraIndex);
        StarLog.d("after initSDK", "hardEncode " + hardEncode);
        StarLog.d("after initSDK", "openGLESEnable " + openGLESEnable);
        StarLog.d("after initSDK", "openSLESEnable " + openSLESEnable);
        StarLog.d("after initSDK", "dynamicBitrateAndFpsEnable " + dynamicBitrateAndFpsEnable);
        StarLog.d("after initSDK", "voipP2PEnable " + voipP2PEnable);
        StarLog.d("after initSDK", "rnnEnable " + rnnEnable);
        StarLog.d("after initSDK", "audioEnable " + audioEnable);
        StarLog.d("after initSDK", "cropTypeEnum " + cropTypeEnum);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "Landscape  sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d("after initSDK", "Portrait  sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d("after initSDK", "gopBig " + gopBig);
        StarLog.d("after initSDK", "gopSmall " + gopSmall);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "fpsBig " + fpsBig);
        StarLog.d("after initSDK", "bitRateBig " + bitRateBig);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "fpsSmall " + fpsSmall);
        StarLog.d("after initSDK", "bitRateSmall " + bitRateSmall);
        StarLog.d("after initSDK", "cameraPreviewW " + cameraPreviewW);
        StarLog.d("after initSDK", "cameraPreviewH " + cameraPreviewH);
        StarLog.d("after initSDK", "videoCodecTypeName " + videoCodecTypeName);
        StarLog.d("after initSDK", "audioCodecTypeName " + audioCodecTypeName);
        StarLog.d("after initSDK", "audioSourceName " + audioSourceName);
        StarLog.d("after initSDK", "audioStreamType " + audioStreamType);
    }

    /**
     * Replaces any pending timer. After 300000 ms (five minutes) the task refuses pendingRoomId on
     * the timer's own thread, reading the field when it fires. A direct-link reply with code 1000
     * or 1100 cancels the timer in onP2PControlMessage.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                refuseVoipP2P(BusinessIndexUtils.getIndex(pendingRoomId), pendingRoomId);
            }
        };

        timeoutTimer.schedule(timeoutTask, 300000L);
    }

    /**
     * Does nothing when no timer is pending; otherwise it cancels and drops both the timer and its
     * task.
     */
    private void cancelTimeoutTimer() {
        Timer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
        TimerTask task = timeoutTask;
        if (task != null) {
            task.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Matches the stored enum name and refreshes cropTypeName on a match. An unknown name falls
     * back to the 360x640/180x320 type without touching cropTypeName.
     */
    private static XHConstants.XHCropTypeEnum loadCropType() {
        String ret = context.getSharedPreferences("com.selrobex.sdk", 0).getString("CropTypeEnum", XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.toString());
        for (XHConstants.XHCropTypeEnum t : XHConstants.XHCropTypeEnum.values()) {
            if (t.toString().equals(ret)) {
                SelroBexCore.cropTypeName = XHConstants.XHCropTypeEnumName[t.ordinal()];
                return t;
            }
        }
        return XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH;
    }

    /**
     * Opens a probe recorder with source 0 at 8000 Hz and a buffer ten times the reported minimum.
     * An IllegalArgumentException from the constructor yields null, which every probe records as
     * unsupported.
     */
    private AudioRecord createAudioRecord() {
        AudioRecord record;
        try {
            record = new AudioRecord(0, sampleRate, 2, 2, AudioRecord.getMinBufferSize(sampleRate, 2, 2) * 10);
        } catch (IllegalArgumentException e) {
            StarLog.e(logTag, "AudioRecord invalid parameter");
            record = null;
        }
        return record;
    }

    /**
     * Asks the package manager for the microphone feature; the AEC, AGC and NS probes require it
     * before enabling an effect.
     */
    private boolean hasMicrophone() {
        return context.getPackageManager().hasSystemFeature("android.hardware.microphone");
    }

    /**
     * 自定义配置下只允许当前裁剪方式，否则不允许不裁剪方式
     */
    public static Boolean isCropTypeLocked(XHConstants.XHCropTypeEnum cropType) {
        // Mirrors the guard at the top of applyCropType, so a locked type is exactly one that
        // applyCropType would reject. For example, with customSettingSet false,
        // STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE gives true; with it true, any type other than
        // cropTypeEnum gives true.
        if (customSettingSet && cropType != cropTypeEnum) {
            return true;
        }
        if (!customSettingSet && cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Sets the traffic counters to zero and copies the configured sizes, frame rates and bitrates
     * back into the live values. clearStreams calls it after every stream teardown.
     */
    public static void resetCurrentStats() {
        currentNetIQInterval = 1;
        videoDropBytes = 0;
        videoTotalBytes = 0;
        audioDropBytes = 0;
        audioTotalBytes = 0;
        realTimeDropBytes = 0;
        realTimeTotalBytes = 0;
        currentUploadSpeed = 0;
        currentUploadSpeed2 = 0;
        currentDownloadSpeed = 0;

        currentVideoWidth = bigVideoW;
        currentVideoHeight = bigVideoH;
        currentFPS = fpsBig;
        currentBitRate = bitRateBig;
        currentVideoWidthSmall = smallVideoW;
        currentVideoHeightSmall = smallVideoH;
        currentFPSSmall = fpsSmall;
        currentBitRateSmall = bitRateSmall;
    }

    /**
     * Returns at once; the callback runs on a new thread with the tag "socketConnectType" and a
     * JSON string holding layer, requestId and code. A JSON error only prints a stack trace, and
     * the callback still runs with whatever was put.
     */
    public static void runCallbackThread(final int layer, final int requestId, final int code, final IStarCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("layer", layer);
                    json.put("requestId", requestId);
                    json.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != cb) {
                    cb.onCallback(true, "socketConnectType", json.toString());
                }
            }
        }).start();
    }

    /**
     * Builds a VoIP control message from this user and sends it through the IM socket as an online
     * message, where the peer's onControlMessage handles it. On that side 1001, 1002 and 1003 end
     * the call as cancelled, refused and busy, and 1004 is reported as onAccepted.
     */
    void sendVoipMessage(String to, int type, Object data) {
        XHIMMessage msg = StarIMMessageBuilder.buildVoipMessage(userId, to, type, data);
        StarLog.d(logTag, "sendVoipMessage:" + msg.toJson());
        socket.sendOnlineMessage(msg);
    }

    /**
     * Stored as int 1 or 0, matching how the restore reads flags with getPreferenceInt. commit
     * writes synchronously, so the value is on disk before this returns.
     */
    public static void savePreferenceFlag(String key, Boolean flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.selrobex.sdk", 0).edit();
        editor.putInt(key, flag.booleanValue() ? 1 : 0);
        editor.commit();
    }

    /**
     * Keeps the key and user id for login and message building, and publishes the error callback
     * in the static field.
     */
    private void setLoginInfo(String appKey, String userId, IXHErrorCallback callback) {
        this.appKey = appKey;
        this.userId = userId;
        gloableErrorCallback = callback;
    }

    /**
     * Maps the codec to an encoder type and accepts it only when that string is non-empty and
     * getColorFormat returns non-zero. On success it saves the type and reapplies the crop type,
     * which reruns the encoder trial in initVideoSize. Codecs other than H264 and H265 map to
     * NONE.
     */
    public static boolean tryEnableHardEncode(XHConstants.XHVideoCodecConfigEnum codecType) {
        String encoderType;
        switch (codecType) {
            case STREAM_VIDEO_CODEC_H264:
                encoderType = MediaCodecEncoderType.H264;
                break;
            case STREAM_VIDEO_CODEC_H265:
                encoderType = MediaCodecEncoderType.H265;
                break;
            default:
                encoderType = MediaCodecEncoderType.NONE;
                break;
        }
        // Both conditions are needed: an empty type or a color format of 0 leaves the stored
        // encoder type unchanged and reports failure.
        if (encoderType.length() != 0 && StarHardEncoder.getColorFormat(encoderType) != 0) {
            mediaCodecEncoderType = encoderType;
            saveMediaCodecEncoderType(mediaCodecEncoderType);
            applyCropType(cropTypeEnum);
            return true;
        }
        return false;
    }

    /**
     * Returns false without any change when the type is locked (see isCropTypeLocked). Otherwise
     * it picks the capture size the type needs, warns about cameras that are too small, stores and
     * persists the type, rechecks hardware support, sets the crop sizes and reruns initVideoSize.
     * A failed hardware check switches to soft encoding.
     */
    public static Boolean applyCropType(XHConstants.XHCropTypeEnum cropType) {
        if (customSettingSet && cropType != cropTypeEnum) {
            return false;
        }
        if (!customSettingSet && cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            return false;
        }
        // 640x480 is the default capture requirement, kept by the middle group of cases. For
        // example, STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH requires 1280x720 instead.
        int height = 480;
        int width = 640;
        switch (cropType) {
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
                height = 240;
                width = 320;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
                height = 720;
                width = 1280;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
                height = 1080;
                width = 1920;
                break;
            // No crop: the requirement is whatever camera size is currently configured.
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                width = cameraPreviewW;
                height = cameraPreviewH;
                break;
            // Types without a case require 0x0, so no camera triggers the warning.
            default:
                height = 0;
                width = 0;
                break;
        }
        // Compares the last Size in each camera's list with the required size, logs the first
        // camera that is smaller in either dimension, and stops checking. It only warns; the type
        // is applied anyway. For example, requiring 1280x720 when camera 0's last entry is 640x480
        // logs camera 0.
        if (previewSizes != null && previewSizes.size() > 0) {
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i) != null && ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1) != null) {
                    if (
                            ((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).width < width
                                    ||
                                    ((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).height < height) {
                        StarLog.e("SelroBexCore", "camera index " + i + " can not support preview size " + width + "*" + height);
                        break;
                    }
                }
            }
        }
        // The order matters: setCropSizes fills the sizes that the trial encoders in initVideoSize
        // use, and initVideoSize is asked for hardware encoding only if hardEncode is currently
        // on.
        cropTypeEnum = cropType;
        saveCropType(cropTypeEnum);
        hardEncodeSupported = isSporrtHardEncode();
        setCropSizes(cropType);
        initVideoSize(hardEncode);
        // A failed color-format check forces soft encoding, and enableHardEncode persists that
        // choice.
        if (!hardEncodeSupported) {
            enableHardEncode(false);
        }
        return true;
    }

    /**
     * Runs the callback on a new thread with the tag "login" and an empty payload; a null callback
     * is ignored.
     */
    public static void runCallback(final IStarCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onCallback(true, "login", "");
                }
            }
        }).start();
    }

    /**
     * Adds to the list that removePusher later searches by identity.
     */
    void addPusher(StarVideoPusher pusher) {
        pushers.add(pusher);
    }

    /**
     * Unlike sendVoipMessage, this sends over the direct far link through sendMsgDataToFar, and
     * the peer's onP2PControlMessage handles it.
     */
    private void sendVoipP2PMessage(String to, int type, Object data) {
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, to, type, data).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Refreshes cropTypeName from the enum's ordinal and stores the enum name, which loadCropType
     * matches on at the next init.
     */
    private static void saveCropType(XHConstants.XHCropTypeEnum cropTypeEnum) {
        for (XHConstants.XHCropTypeEnum t : XHConstants.XHCropTypeEnum.values()) {
            if (t.equals(cropTypeEnum)) {
                SelroBexCore.cropTypeName = XHConstants.XHCropTypeEnumName[t.ordinal()];
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.selrobex.sdk", 0).edit();
        editor.putString("CropTypeEnum", cropTypeEnum.toString());
        editor.commit();
    }

    /**
     * Stops the pusher and removes it by identity. The loop breaks right after the removal, so the
     * list is not iterated again after being modified. A pusher that is not in the list is neither
     * stopped nor removed.
     */
    private void removePusher(StarVideoPusher pusher) {
        for (StarVideoPusher item : (ArrayList<StarVideoPusher>) pushers) {
            if (pusher == item) {
                pusher.stop();
                pushers.remove(pusher);
                break;
            }
        }
    }

    /**
     * All settings share the private "com.selrobex.sdk" preferences file and need the static
     * context to be set.
     */
    public static int getPreferenceInt(String key, int defalt) {
        return context.getSharedPreferences("com.selrobex.sdk", 0).getInt(key, defalt);
    }

    /**
     * Maps a crop type to the big and small encode sizes (portrait, width first) and the camera
     * capture size (landscape). For example, STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH gives
     * 640x640 big, 320x320 small and a 1280x720 capture. Types without a case leave all six fields
     * as they were.
     */
    private static void setCropSizes(XHConstants.XHCropTypeEnum cropType) {
        switch (cropType) {
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                smallVideoW = 88;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                smallVideoW = 120;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 240;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 180;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 120;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 90;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 320;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 240;
                smallVideoH = 240;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 160;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 120;
                smallVideoH = 120;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 360;
                smallVideoH = 640;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 180;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 90;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                smallVideoW = 540;
                smallVideoH = 960;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                smallVideoW = 270;
                smallVideoH = 480;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                smallVideoW = 135;
                smallVideoH = 240;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
            // No crop: the big size becomes the camera size as currently set, typically by
            // setCustomVideoConfig, and there is no small stream. The camera size itself is not
            // changed here.
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                bigVideoW = cameraPreviewW;
                bigVideoH = cameraPreviewH;
                smallVideoW = 0;
                smallVideoH = 0;
                break;
        }
    }

    /**
     * Shares the preferences file and synchronous commit with savePreferenceFlag.
     */
    public static void savePreferenceInt(String key, int data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.selrobex.sdk", 0).edit();
        editor.putInt(key, data);
        editor.commit();
    }

    /**
     * Cancels a running ticker before creating a new one, so only one is active at a time. The
     * first tick comes after 1000 ms, and the next ones every 1000 ms after that.
     */
    public static void startStatsTimer(int level) {
        timerLevel = level;
        Timer timer = speedTimer;
        if (timer != null) {
            timer.cancel();
            speedTask.cancel();
            speedTimer = null;
            speedTask = null;
        }
        speedTimer = new Timer();
        speedTask = new TimerTask() {
            @Override
            public void run() {
                eventQueue.offer(timerLevel);
            }
        };
        speedTimer.schedule(speedTask, 1000L, 1000L);
    }

    /**
     * Hardware encoding is granted only if the support flag holds and initVideoSize succeeds for
     * the request. initVideoSize(false) always succeeds, so turning hardware encoding off returns
     * true when support was detected. Every failure path ends in soft encoding, saved to storage,
     * and a false result.
     */
    public static boolean enableHardEncode(boolean enable) {
        if (hardEncodeSupported && initVideoSize(enable)) {
            // Recomputes the crop sizes after the trial; in no-crop mode this copies the camera
            // size into the big size again.
            setCropSizes(cropTypeEnum);
            if (enable) {
                encodeModeName = "硬编";
                hardEncode = true;
            } else {
                encodeModeName = "软编";
                hardEncode = false;
            }
            savePreferenceFlag("HardEncode", hardEncode);
            return true;
        }
        encodeModeName = "软编";
        hardEncode = false;
        savePreferenceFlag("HardEncode", hardEncode);
        return false;
    }

    public static void startStatsThread(final int level) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 消费统计队列，收到 -1 时结束
                while (true) {
                    try {
                        // take blocks until an item arrives, and an interrupt also ends the loop.
                        // The -1 test uses equals because the queue holds plain Objects and
                        // stopStatsTimer puts a boxed Integer.
                        Object item = eventQueue.take();
                        if (Integer.valueOf(-1).equals(item)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }

    public static boolean isHardEncode() {
        return hardEncode;
    }

    /**
     * Queries the color format for the current encoder type and stores it in
     * mediaCodecColorFormat. Once hardEncodeSupported is false, it skips the query and returns
     * false.
     */
    private static boolean isSporrtHardEncode() {
        boolean result = false;
        if (hardEncodeSupported) {
            SelroBexCore.mediaCodecColorFormat = StarHardEncoder.getColorFormat(mediaCodecEncoderType);
            if (mediaCodecColorFormat != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes the stream's local preview players, clears its render view and resets the
     * statistics, which also restores the live encode values from the configured ones.
     */
    void clearStreams(final int streamId) {
        if (bigPlayers.containsKey(streamId)) {
            bigPlayers.remove(Integer.valueOf(streamId));
        }
        if (smallPlayers.containsKey(streamId)) {
            smallPlayers.remove(Integer.valueOf(streamId));
        }
        StarLog.d("", "stop clearGLSurfaceView");
        clearGLSurfaceView(streamId);
        StarLog.d("", "stop resetCurrentValue");
        resetCurrentStats();
    }

    /**
     * Trial run that decides whether hardware encoding works at the configured size. It builds one
     * encoder for landscape (height by width) and one for portrait (width by height) at fpsBig and
     * bitRateBig times 1000, keeps their SPS and PPS, and releases them. For example, 360x640 at a
     * bitrate of 500 gives 640x360 and 360x640 encoders at 500000. When hardware is not requested
     * it succeeds with null parameter sets.
     */
    private static boolean initVideoSize(boolean isRequestHardEncode) {
        //硬编校验
        StarHardEncoder encoderLandscape = null;
        StarHardEncoder encoderPortrait = null;
        if (isRequestHardEncode) {
            try {
                encoderLandscape = new StarHardEncoder(bigVideoH, bigVideoW, fpsBig, bitRateBig * 1000, new StarHardEncoder.IStarEncoder() {
                    @Override
                    public void onEncoded(byte[] encodeByte, Boolean isKey, long timeStamp) {
                    }

                    @Override
                    public void onEncodeError(int what, byte[] mBuffer, long timeStamp, String extra) {
                    }
                });
                encoderPortrait = new StarHardEncoder(bigVideoW, bigVideoH, fpsBig, bitRateBig * 1000, new StarHardEncoder.IStarEncoder() {
                    @Override
                    public void onEncoded(byte[] encodeByte, Boolean isKey, long timeStamp) {
                    }

                    @Override
                    public void onEncodeError(int what, byte[] mBuffer, long timeStamp, String extra) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
                if (encoderLandscape != null) {
                    encoderLandscape.release();
                    encoderLandscape = null;
                }
                encoderPortrait = null;
            }
        }

        byte[] spsl = null;
        byte[] ppsl = null;
        if (encoderLandscape != null) {
            spsl = encoderLandscape.getSps();
            ppsl = encoderLandscape.getPps();
            encoderLandscape.release();
        }
        byte[] spsp = null;
        byte[] ppsp = null;
        if (encoderPortrait != null) {
            spsp = encoderPortrait.getSps();
            ppsp = encoderPortrait.getPps();
            encoderPortrait.release();
        }
        boolean isHardEncodeSucess = true;
        // When hardware encoding was requested, any missing SPS or PPS counts as a failure.
        if (isRequestHardEncode && (spsl == null || ppsl == null || spsp == null || ppsp == null)) {
            isHardEncodeSucess = false;
        }
        // Only on success are the live values, parameter sets, GOPs and the saved HardEncode flag
        // updated; a failure leaves earlier state as it was and just returns false.
        if (isHardEncodeSucess) {
            currentVideoWidth = bigVideoW;
            currentVideoHeight = bigVideoH;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            currentVideoWidthSmall = smallVideoW;
            currentVideoHeightSmall = smallVideoH;
            currentFPSSmall = fpsSmall;
            currentBitRateSmall = bitRateSmall;
            spsLandscape = spsl;
            ppsLandscape = ppsl;
            spsPortrait = spsp;
            ppsPortrait = ppsp;
            SelroBexCore.gopSmall = 2;
            SelroBexCore.gopBig = 2;
            SelroBexCore.hardEncode = isRequestHardEncode;
            savePreferenceFlag("HardEncode", SelroBexCore.hardEncode);
        }
        StarLog.d(
                "SPSPPS",
                "initVideoSize Landscape " +
                        " sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d(
                "SPSPPS",
                "initVideoSize Portrait " +
                        " sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d(
                "SPSPPS",
                "====================================================================================");
        return isHardEncodeSucess;
    }

    /**
     * Persisted so that init restores the encoder type chosen by tryEnableHardEncode.
     */
    public static void saveMediaCodecEncoderType(String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.selrobex.sdk", 0).edit();
        editor.putString("MediaCodecEncoderType", data);
        editor.commit();
    }

    /**
     * Uses the current static value as the default when nothing is stored.
     */
    public static String loadMediaCodecEncoderType() {
        return context.getSharedPreferences("com.selrobex.sdk", 0).getString("MediaCodecEncoderType", SelroBexCore.mediaCodecEncoderType);
    }

    /**
     * Cancels the ticker and queues -1 so that the startStatsThread consumer exits. The queue is
     * created without a capacity, so put does not block in practice.
     */
    public static void stopStatsTimer() {
        Timer timer = speedTimer;
        if (timer != null) {
            timer.cancel();
            speedTask.cancel();
            speedTimer = null;
            speedTask = null;
        }
        try {
            eventQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the acoustic echo canceler on a temporary recorder. It stores 1 under AECNativeSuport
     * only if an effect was created, the platform reports it available, a microphone exists, and
     * switching it on and off succeeds. Every other outcome stores 0.
     */
    public void checkAECSupport() {
        AudioRecord record = createAudioRecord();
        // The effect classes exist from API 16, so an older system or a missing recorder is
        // recorded as unsupported.
        if (record == null || Build.VERSION.SDK_INT < 16) {
            StarLog.d(logTag,
                    "\u65e0\u6cd5\u521d\u59cb\u5316AudioRecord,\u4e0d\u80fd\u5224\u65ad\u56de\u58f0\u6d88\u9664AEC\u662f\u5426\u53ef\u7528");
            savePreferenceInt("AECNativeSuport", 0);
            return;
        }
        AcousticEchoCanceler canceler = AcousticEchoCanceler.create(record.getAudioSessionId());
        boolean available = AcousticEchoCanceler.isAvailable();
        StarLog.d(logTag, "\u662f\u5426\u652f\u6301\u56de\u58f0\u6d88\u9664(AEC) ========== " + available);
        boolean hasMic = hasMicrophone();
        StarLog.d(logTag, "\u662f\u5426\u652f\u6301\u9ea6\u514b\u98ce ========== " + hasMic);
        // On success the effect and recorder are released before the early return. An
        // IllegalStateException from setEnabled falls through to the 0 path below, which releases
        // them as well.
        if (canceler != null && available && hasMicrophone()) {
            try {
                canceler.setEnabled(true);
                StarLog.d(logTag, "AEC is Enable");
                canceler.setEnabled(false);
                StarLog.d(logTag, "AEC is Disable");
                savePreferenceInt("AECNativeSuport", 1);
                canceler.release();
                record.release();
                return;
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
            }
        }
        savePreferenceInt("AECNativeSuport", 0);
        if (canceler != null) {
            canceler.release();
        }
        record.release();
    }

    /**
     * Shares its field with setVoipServerUrlOverride. The value reaches StarSocket only through a
     * later init call.
     */
    public void setVoipServerUrl(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Same probe for automatic gain control. Here the finally block releases the effect and the
     * recorder whether the toggle succeeds or throws.
     */
    public void checkAGCSupport() {
        AudioRecord record = createAudioRecord();
        if (record == null || Build.VERSION.SDK_INT < 16) {
            StarLog.d(logTag,
                    "\u65e0\u6cd5\u521d\u59cb\u5316AudioRecord,\u4e0d\u80fd\u5224\u65ad\u81ea\u52a8\u589e\u76ca\u63a7\u5236(AGC)\u662f\u5426\u53ef\u7528");
            savePreferenceInt("AGCNativeSuport", 0);
            return;
        }
        AutomaticGainControl control = AutomaticGainControl.create(record.getAudioSessionId());
        boolean available = AutomaticGainControl.isAvailable();
        StarLog.d(logTag, "\u662f\u5426\u652f\u6301\u81ea\u52a8\u589e\u76ca\u63a7\u5236(AGC) ========== " + available);
        if (control != null && available && hasMicrophone()) {
            try {
                control.setEnabled(true);
                StarLog.d(logTag, "AGC is Enable");
                control.setEnabled(false);
                StarLog.d(logTag, "AGC is Disable");
                savePreferenceInt("AGCNativeSuport", 1);
            } catch (IllegalStateException e) {
                StarLog.e(logTag, "setEnabled() in wrong state");
                savePreferenceInt("AGCNativeSuport", 0);
            } finally {
                control.release();
                record.release();
            }
        } else {
            savePreferenceInt("AGCNativeSuport", 0);
            if (control != null) {
                control.release();
            }
            record.release();
        }
    }

    /**
     * Used only by the two WithServers init methods.
     */
    public void setLiveSrcServerUrl(String url) {
        SelroBexCore.LIVE_SRC_SERVER_URL = url;
    }

    /**
     * Noise suppressor probe. Availability is checked before the recorder is opened, and a missing
     * recorder or an API level below 16 falls through to the log and a stored 0.
     */
    public void checkNSSupport() {
        if (Build.VERSION.SDK_INT >= 16) {
            boolean available = NoiseSuppressor.isAvailable();
            StarLog.d(logTag, "\u662f\u5426\u652f\u6301\u566a\u58f0\u6291\u5236\u5668(NS) ========== " + available);
            AudioRecord record = createAudioRecord();
            if (record != null) {
                NoiseSuppressor suppressor = NoiseSuppressor.create(record.getAudioSessionId());
                if (suppressor != null && available && hasMicrophone()) {
                    try {
                        suppressor.setEnabled(true);
                        StarLog.d(logTag, "AGC is Enable");
                        suppressor.setEnabled(false);
                        StarLog.d(logTag, "AGC is Disable");
                        savePreferenceInt("NSNativeSuport", 1);
                    } catch (IllegalStateException e) {
                        StarLog.e(logTag, "setEnabled() in wrong state");
                        savePreferenceInt("NSNativeSuport", 0);
                    } finally {
                        suppressor.release();
                        record.release();
                    }
                } else {
                    savePreferenceInt("NSNativeSuport", 0);
                    if (suppressor != null) {
                        suppressor.release();
                    }
                    record.release();
                }
                return;
            }
        }
        StarLog.d(logTag,
                "\u65e0\u6cd5\u521d\u59cb\u5316AudioRecord,\u4e0d\u80fd\u5224\u65ad\u566a\u58f0\u6291\u5236\u5668\uff08NS\uff09\u662f\u5426\u53ef\u7528");
        savePreferenceInt("NSNativeSuport", 0);
    }

    /**
     * Used only by the two WithServers init methods.
     */
    public void setLiveVdnServerUrl(String url) {
        SelroBexCore.LIVE_VDN_SERVER_URL = url;
    }

    /**
     * Hands the parameter string to the socket unchanged.
     */
    public void setP2PParam(String param) {
        socket.setP2PParam(param);
    }

    /**
     * Connects the direct far link to the given peer; STAR_EVENT_VOIP_P2P_CONNECT_OK or a failure
     * event reports the result.
     */
    public void connectFarVoip(String id) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:connectFarVoip=====");
        socket.interface_connectFarVoip(id);
    }

    /**
     * Thin wrappers over native frame conversion: the arguments go to the socket in the same order
     * and the native return value is passed back.
     */
    public int rotateAndCropToNV12(int i, int i1, byte[] bs, int i2, byte[] bs1, int i3, byte[] bs2, int i4, byte[] bs3, int i5, int i6,
            int i7, int i8) {
        return socket.interface_rotateAndCropToNV12(i, i1, bs, i2, bs1, i3, bs2, i4, bs3, i5, i6, i7, i8);
    }

    public int rotateAndCropVideoRawToNV12(int i, int i1, byte[] bs, byte[] bs1, int i2, byte[] bs2, int i3, byte[] bs3, int i4, byte[] bs4,
            int i5, int i6, int i7, int i8) {
        return socket.interface_rotateAndCropVideoRawToNV12(i, i1, bs, bs1, i2, bs2, i3, bs3, i4, bs4, i5, i6, i7, i8);
    }

    public int argbToNV21(int width, int height, byte[] nv21, int[] argb, int length) {
        return socket.interface_ARGBToNV21(width, height, nv21, argb, length);
    }

    public int nv21ToARGB(int width, int height, int[] argb, byte[] nv21, int length) {
        return socket.interface_NV21ToARGB(width, height, argb, nv21, length);
    }

    /**
     * Forwards the buffers and config unchanged and returns the native result.
     */
    public int processAudioData(StarAudioConfig config, byte[] bs, int i, byte[] bs1, int i1, byte[] bs2, int i2, byte[] bs3, int i3,
            String s, int i4, int i5) {
        return socket.processAudioData(config, bs, i, bs1, i1, bs2, i2, bs3, i3, s, i4, i5);
    }

    /**
     * The two ints come before the source buffer when interface_cropSmall is called, unlike this
     * method's own parameter order.
     */
    public int cropSmall(byte[] bs, int i, int i1, byte[] bs1, int i2, int i3, int i4) {
        StarLog.v(logTag, "interface_cropSmall:" + i + "," + i1 + "," + bs + "," + bs1 + "," + i2 + "," + i3 + "," + i4);
        return socket.interface_cropSmall(i, i1, bs, bs1, i2, i3, i4);
    }

    /**
     * Replaces the single C2C listener and returns the singleton, so add calls can be chained.
     */
    public SelroBexCore addC2CListener(IStarIMC2CListener listener) {
        StarLog.d(logTag, "addC2CListener: " + listener);
        c2cListener = listener;
        return SelroBexCore.getInstance();
    }

    /**
     * Appends without checking for duplicates, so a listener added twice receives each event twice
     * until removed.
     */
    public SelroBexCore addChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(logTag, "addChatroomListener: " + listener);
        if (chatroomListeners == null) {
            chatroomListeners = new ArrayList<>();
        }
        chatroomListeners.add(listener);
        return SelroBexCore.getInstance();
    }

    /**
     * Replaces the single group listener and returns the singleton for chaining.
     */
    public SelroBexCore addGroupListener(IStarIMGroupListener listener) {
        StarLog.d(logTag, "addGroupListener: " + listener);
        groupListener = listener;
        return SelroBexCore.getInstance();
    }

    /**
     * Same lazy list and duplicate rule as addChatroomListener; startLivePush and the live events
     * iterate this list.
     */
    public SelroBexCore addLiveMessageListener(IStarLiveListener listener) {
        StarLog.d(logTag, "addLiveMessageListener: " + listener);
        if (liveListeners == null) {
            liveListeners = new ArrayList<>();
        }
        liveListeners.add(listener);
        return SelroBexCore.getInstance();
    }

    /**
     * Replaces the single listener; SOCK_CONN_IS_ONLINE and SOCK_CONN_IS_OFFLINE update online
     * only while one is set.
     */
    public SelroBexCore addUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(logTag, "addUserStatusListener: " + listener);
        userStatusListener = listener;
        return SelroBexCore.getInstance();
    }

    /**
     * Replaces the server-VoIP listener that receives the call states and control messages.
     */
    public SelroBexCore addVoipMessageListener(IStarVoipListener listener) {
        StarLog.d(logTag, "addVoipMessageListener: " + listener);
        voipListener = listener;
        return SelroBexCore.getInstance();
    }

    /**
     * Replaces the direct-link listener. stopVoipCall calls it without a null check, so it must be
     * set while a direct-link call can stop.
     */
    public SelroBexCore addVoipP2PMessageListener(IStarVoipP2PListener listener) {
        StarLog.d(logTag, "addVoipP2PMessageListener: " + listener);
        voipP2PListener = listener;
        return SelroBexCore.getInstance();
    }

    /**
     * Builds a C2C message from the logged-in user, sends it, and returns it to the caller.
     */
    public XHIMMessage sendMessage(String to, String content) {
        final XHIMMessage msg = StarIMMessageBuilder.buildC2CMessage(userId, to, content);
        StarLog.d(logTag, "sendMessage:" + msg.toJson());
        socket.sendMessage(msg);
        return msg;
    }

    /**
     * to selects the room on the socket; the message itself carries only the sender, content and
     * type.
     */
    public XHIMMessage sendRoomMessage(String to, String content, int type) {
        XHIMMessage msg = StarIMMessageBuilder.buildChatroomMessage(userId, content, type);
        StarLog.d(logTag, "sendChatRoomMessage");
        socket.sendChatroomMessage(to, msg);
        return msg;
    }

    /**
     * toToken goes both into the message and to the socket as the target.
     */
    public XHIMMessage sendGroupMessage(String to, String toToken, String content) {
        XHIMMessage msg = StarIMMessageBuilder.buildGroupMessage(userId, to, toToken, content);
        StarLog.d(logTag, "sendGroupMessage:" + toToken + " msg:" + msg.toJson());
        socket.sendGroupMessage(toToken, msg);
        return msg;

    }

    public void setDefaultCameraIndex(int index) {
        SelroBexCore.defaultCameraIndex = index;
    }

    /**
     * Creates the stream's config on first use with every slot at 1, marks slot index as 2 and
     * sends the whole array. An index outside 0 to 6 changes nothing, but the array is still sent.
     * Streams this client pushes use the peer-stream setter, others the VDN one.
     */
    public void setBigVideo(int streamId, int index) {
        StarLog.d("", "setBigVideo:" + streamId + "|" + index);
        if (!downloadConfigs.containsKey(streamId)) {
            downloadConfigs.put(streamId, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(streamId);
        if (index >= 0 && index < config.length) {
            config[index] = 2;
        }
        if (pushFlags.containsKey(streamId) && (Boolean) pushFlags.get(streamId)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Takes effect only when the crop type is no-crop; with any other type the call changes
     * nothing. It sets the camera and big encode sizes, big fps, bitrate and GOP, and sets the
     * live small values to zero because that mode has no small stream.
     */
    public void setCustomVideoConfig(int cameraW, int cameraH, int videoWidthBig,
                                     int videoHeightBig, int fpsBig,
                                     int bitRateBig, int gopBig) {
        StarLog.d("CustormDefaultSetting:", "cameraW " + cameraW + "," + "cameraH " + cameraH + "," + "videoW " + videoWidthBig + "," + "videoH " + videoHeightBig + "," + "fps " + fpsBig + "," + "bitRate " + bitRateBig + "," + "gop " + gopBig);
        if (cropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            cameraPreviewW = cameraW;
            cameraPreviewH = cameraH;
            //big
            bigVideoW = videoWidthBig;
            bigVideoH = videoHeightBig;
            currentVideoWidth = videoWidthBig;
            currentVideoHeight = videoHeightBig;
            //small
            currentVideoWidthSmall = 0;
            currentVideoHeightSmall = 0;
            //big
            SelroBexCore.fpsBig = fpsBig;
            SelroBexCore.bitRateBig = bitRateBig;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            //small
            currentFPSSmall = 0;
            currentBitRateSmall = 0;
            //gop
            SelroBexCore.gopBig = gopBig;
        }
    }

    /**
     * Forwards an encoded frame for the stream, with index and flag passed through unchanged.
     */
    public void sendVideoData(int streamId, int index, int flag, byte[] data, int length) {
        socket.sendVideoData(streamId, index, flag, data, length);
    }

    /**
     * Files the player as small for videoType 0 and as big otherwise, binds its view to the native
     * preview renderer, and registers a render callback that binds it again whenever the view
     * calls back.
     */
    public void setPreviewVideoView(final int streamId, final int videoType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setPreviewVideoView " + videoType);
        (videoType == 0 ? smallPlayers : bigPlayers).put(streamId, player);
        if (openGLESEnable) {
            socket.setPreviewGLView(streamId, videoType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setRenderCallback(() ->
                    socket.setPreviewGLView(streamId, videoType, (MediaGLSurfaceView) player.videoView));
        } else {
            socket.setPreviewSurface(streamId, videoType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setRenderCallback(() ->
                    socket.setPreviewSurface(streamId, videoType, ((TextureVideoView) player.videoView).getSurface()));
        }
    }

    /**
     * The answer arrives as SOCK_GET_ALIVE_USER_LIST_SUCCESS or _FAILED in onSocketEvent, which
     * calls this callback once.
     */
    public void queryUserList(int userStatus, IXHResultCallback callback) {
        aliveUserListCallback = callback;
        socket.queryUserList(userStatus);
    }

    /**
     * Binding waits until every supplied player is ready: the callback counts down from the number
     * of non-null players and binds on the last call. For example, with both players the first
     * onReady leaves 1 and returns, and the second reaches 0 and binds the local player as big
     * preview and the far player with upId 0.
     */
    public void startVoipPlayback(final int voipId, final StarPlayer localPlayer, final StarPlayer farPlayer) {
        int playerCount;
        if (localPlayer != null) {
            playerCount = 1;
        } else {
            playerCount = 0;
        }
        if (farPlayer != null) {
            playerCount++;
        }
        // Claims the call slot at once, before any view is ready, so invitations from others are
        // answered busy.
        callInProgress.set(true);
        // Stored even when null, so resize events for this call look up the far player here.
        farPlayers.put(voipId, farPlayer);
        final int count = playerCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int videoNum = count;

            @Override
            public void onReady() {
                // Only the call that brings the count to zero or below binds the views.
                if (--videoNum > 0) {
                    return;
                }
                if (localPlayer != null) {
                    setPreviewVideoView(voipId, 1, localPlayer);
                }
                if (farPlayer != null) {
                    setVideoView(voipId, 0, farPlayer);
                }
            }
        };
        // With no players nothing would call onReady, so it runs once here; it binds nothing
        // because both players are null.
        if (playerCount == 0) {
            callback.onReady();
        } else {
            if (localPlayer != null) {
                localPlayer.addCallback(callback);
            }
            if (farPlayer != null) {
                farPlayer.addCallback(callback);
            }
        }
    }

    /**
     * Records the uploader so resize events can find its player, then binds the player to the
     * uploader's stream once it is ready.
     */
    public void addLiveUploader(final int liveId, final StarPlayer player, String uploaderId, final int upId) {
        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = uploaderId;
        info.upId = upId;
        info.player = player;
        if (!liveUploaders.containsKey(liveId)) {
            liveUploaders.put(liveId, new ArrayList<>());
        }
        ((List) liveUploaders.get(liveId)).add(info);
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onReady() {
                setVideoView(liveId, upId, player);
            }
        });
    }

    /**
     * For a stream this client pushes, it drops the stream's push flag, uploader list and download
     * config, and stops the source and the live pusher. For a pulled stream it stops the VDN
     * download. Both paths then send stream config 1 and clear the local views.
     */
    public void stopLive(int streamId, StarVideoPusher pusher) {
        if (pusher != null) {
            removePusher(pusher);
        }
        if (pushFlags.containsKey(streamId) && (Boolean) pushFlags.get(streamId)) {
            pushFlags.remove(Integer.valueOf(streamId));
            liveUploaders.remove(Integer.valueOf(streamId));
            downloadConfigs.remove(Integer.valueOf(streamId));
            socket.setStreamConfig(1, streamId);
            socket.stopLiveSrc();
            if (livePusher != null) {
                livePusher.stop();
                livePusher = null;
            }
        } else {
            socket.stopLiveVdn();
        }
        setStreamConfig(1, streamId);
        clearStreams(streamId);
    }

    /**
     * Sends 1001 over the far link, which the peer's onP2PControlMessage reports as onCancelled,
     * then tears down the local call.
     */
    public void cancelVoipP2P(int voipId, String fromId) {
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1001, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
        stopVoipCall(voipId, true);
    }

    /**
     * Removes matches through the iterator, the way to delete from a List while walking it without
     * a ConcurrentModificationException. It resets the uploader's download slot to 1, so a config
     * entry must exist for liveId.
     */
    public void removeLiveUploader(int liveId, String uploaderId, int upId) {
        StarLog.d(logTag, "liveRemoveUploader:" + uploaderId + ":" + upId);
        if (liveUploaders.containsKey(liveId)) {
            List list = (List) liveUploaders.get(liveId);
            if (list.size() > 0) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    StarLiveUserInfo info = (StarLiveUserInfo) iterator.next();
                    if (info.upId == upId && info.userId.equals(uploaderId)) {
                        ((byte[]) downloadConfigs.get(liveId))[info.upId] = 1;
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Caller side over the server: it records the peer, keeps the pusher and requests the call.
     * The pusher itself is started by the STAR_EVENT_VOIP_CALLING_OK event.
     */
    public void startVoipPusher(final int voipId, final String fromId, StarVideoPusher pusher) {
        callInProgress.set(true);
        p2pModes.put(voipId, true);
        currentPeerId = fromId;
        voipPusher = pusher;
        addPusher(pusher);
        requestVoipCall(fromId);
    }

    /**
     * Tears down a direct-link call. It stops the VoIP pusher, calls the direct-link listener's
     * onStop (through the handler when there is one), clears the call state, closes the far link
     * on another thread, cancels the refusal timer, sends stream config 1 and clears the views.
     */
    public void stopVoipCall(int voipId, boolean sendByeMsg) {
        if (voipPusher != null) {
            voipPusher.stop();
            voipPusher = null;
        }
        StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
        if (callbackHandler != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    voipP2PListener.onStop("");
                }
            });
        } else {
            voipP2PListener.onStop("");
        }
        callInProgress.set(false);
        currentPeerId = "";
        farPlayers.remove(Integer.valueOf(voipId));
        closeFarVoip();
        cancelTimeoutTimer();
        setStreamConfig(1, voipId);
        clearStreams(voipId);
    }

    /**
     * sendBye becomes 1 or 0 for the native stop. The given pusher is removed from the list, the
     * VoIP slot is stopped and cleared, and the call's remote player is dropped.
     */
    public void stopVoipPusher(final int voipId, boolean sendBye, StarVideoPusher pusher) {
        if (pusher != null) {
            removePusher(pusher);
        }
        socket.stopStarVoip(sendBye ? 1 : 0);
        if (voipPusher != null) {
            voipPusher.stop();
            voipPusher = null;
        }
        SelroBexCore.getInstance().setStreamConfig(1, voipId);
        farPlayers.remove(Integer.valueOf(voipId));
        clearStreams(voipId);
    }

    /**
     * The log line decodes the payload with the platform charset; the native call receives the raw
     * bytes and length.
     */
    public void sendRealtimeData(int streamId, byte[] data, int length) {
        StarLog.d("SelroBexCore", " sendRealtimeData " + new String(data));
        socket.interface_insertRealtimeData(streamId, data, length);
    }

    /**
     * The preview pusher is created and started only from the player's ready callback, so preview
     * starts only when a player is given. The method also registers the local user, with upId -1,
     * in liveUploaders under the preview index.
     */
    public void startPreview(final Context context, final StarPlayer player) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int viewNum;
        if (player != null) {
            player.setKeepWatchId(getLocalUserId());
            viewNum = 1;
        } else {
            viewNum = 0;
        }
        final int count = viewNum;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int videoNum = count;

            @Override
            public void onReady() {
                // Counts down once per ready view; with a single player the first call proceeds.
                if (--videoNum > 0) {
                    return;
                }
                StarVideoPusher pusher = new StarVideoPusher(context, audioConfig);
                previewPusher = pusher;
                addPusher(pusher);
                if (player != null) {
                    setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 1, player);
                }
                pusher.start();
            }
        };
        if (player != null) {
            player.addCallback(callback);
        }
        // Creates the preview uploader list on first use, so repeated previews append to the same
        // list until stopPreview empties it.
        if (!liveUploaders.containsKey(BusinessIndexUtils.getIndex("preview"))) {
            liveUploaders.put(BusinessIndexUtils.getIndex("preview"), new ArrayList<>());
        }

        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = userId;
        info.upId = getLocalUserId();
        info.player = player;
        ((List) liveUploaders.get(BusinessIndexUtils.getIndex("preview"))).add(info);
    }

    /**
     * Sends the enum constant's name as a string.
     */
    public void setPushMode(XHConstants.PushModeType pushMode) {
        socket.setPushMode(pushMode.toString());
    }

    /**
     * Stores and persists the source, then sends the native pair. MIC maps to 1, CAMCORDER to 5,
     * and any other source to 7. The stream part is 3 for STREAM_MUSIC and 0 otherwise, taken from
     * the current audioStreamType, which must not be null.
     */
    public void setAudioSource(XHConstants.XHAudioSourceEnum audioSourceEnum) {
        StarLog.d(logTag, "interface_setAudioType:" + audioSourceEnum);
        audioSource = audioSourceEnum;
        audioSourceName = XHConstants.XHAudioSourceEnumName[audioSourceEnum.ordinal()];
        savePreferenceInt("AudioSource", audioSourceEnum.ordinal());
        int aSource = 7;
        switch (audioSourceEnum) {
            case MIC:
                aSource = 1;
                break;
            case CAMCORDER:
                aSource = 5;
                break;
            default:
                break;
        }
        int aStream = 0;
        switch (audioStreamType) {
            case STREAM_MUSIC:
                aStream = 3;
                break;
            default:
                break;
        }
        socket.interface_setAudioType(aSource, aStream);
    }

    /**
     * Mirror of setAudioSource for the stream type. It reads the current audioSource, which must
     * not be null, and applies the same 1, 5 or 7 and 3 or 0 mapping.
     */
    public void setAudioStreamType(XHConstants.XHAudioStreamTypeEnum audioStreamTypeEnum) {
        StarLog.d(logTag, "interface_setAudioType:" + audioSource + "," + audioStreamTypeEnum);
        audioStreamType = audioStreamTypeEnum;
        audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[audioStreamTypeEnum.ordinal()];
        savePreferenceInt("AudioStreamType", audioStreamTypeEnum.ordinal());
        int aSource = 7;
        switch (audioSource) {
            case MIC:
                aSource = 1;
                break;
            case CAMCORDER:
                aSource = 5;
                break;
            default:
                break;
        }
        int aStream = 0;
        switch (audioStreamTypeEnum) {
            case STREAM_MUSIC:
                aStream = 3;
                break;
            default:
                break;
        }
        socket.interface_setAudioType(aSource, aStream);
    }

    /**
     * Resolves the media flags and sends the full encode and audio configuration to native code in
     * two calls. The media type narrows what is on, and then videoEnable and audioEnable can only
     * turn things off. For example, AUDIO_ONLY with videoEnable true gives video 0 and audio 1,
     * and VIDEO_AND_AUDIO with audioEnable false gives video 1 and audio 0.
     */
    public void applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum mediaTypeEnum) {
        audioDataIndex = 0L;
        boolean enableAudio;
        boolean enableVideo;
        switch (mediaTypeEnum) {
            case STAR_RTC_MEDIA_TYPE_AUDIO_ONLY:
                enableVideo = false;
                enableAudio = true;
                break;
            case STAR_RTC_MEDIA_TYPE_VIDEO_ONLY:
                enableAudio = false;
                enableVideo = true;
                break;
            default:
                enableVideo = true;
                enableAudio = true;
                break;
        }
        if (!audioEnable) {
            enableAudio = false;
        }
        if (!videoEnable) {
            enableVideo = false;
        }

        StarLog.d(logTag,
                "interface_doGlobalSetting:" +
                        "videoEnable=" + (enableVideo ? 1 : 0) + " audioEnable=" + (enableAudio ? 1 : 0)
                        + " hardEncode=" + hardEncode
                        + " bigVideoW=" + bigVideoW + " bigVideoH=" + bigVideoH + " fpsBig=" + fpsBig + " bitRateBig=" + bitRateBig
                        + " smallVideoW=" + smallVideoW + " smallVideoH=" + smallVideoH + " fpsSmall=" + fpsSmall + " bitRateSmall=" + bitRateSmall
                        + " openGLESEnable=" + openGLESEnable + " dynamicBitrateAndFpsEnable=" + dynamicBitrateAndFpsEnable + " VoipP2PEnable=" + voipP2PEnable
                        + " AudioCodecType=" + audioCodecType + " VideoCodecType=" + videoCodecType + " RnnEnable=" + rnnEnable
        );
        // Booleans go as 1 or 0 and the codec enums as ordinals, so audioCodecType and
        // videoCodecType must have been resolved by init.
        socket.interface_doGlobalSetting(
                (enableVideo ? 1 : 0), (enableAudio ? 1 : 0), (hardEncode ? 1 : 0), bigVideoW, bigVideoH, fpsBig, bitRateBig
                , smallVideoW, smallVideoH, fpsSmall, bitRateSmall,
                (openGLESEnable ? 1 : 0), (dynamicBitrateAndFpsEnable ? 1 : 0)
                , (voipP2PEnable ? 1 : 0), audioCodecType.ordinal(), videoCodecType.ordinal(), (rnnEnable ? 1 : 0)
        );


        StarLog.d(logTag, "interface_doAndroidConfig: AECConfigQulity=" + audioProcessQulity
                + " AECNativeSuport=" + audioProcessAECEnable + " AGCNativeSuport=" + audioProcessAGCEnable
                + " NSNativeSuport=" + ((rnnEnable || !audioProcessNSEnable) ? 0 : 1)
                + " AECConfigDelay=" + audioProcessAECDelay
                + " OpenslEnable=" + openSLESEnable
        );
        // Noise suppression is sent as 1 only when rnnEnable is false and audioProcessNSEnable is
        // true; the other audio flags are sent as 1 or 0 directly.
        socket.interface_doAndroidConfig(audioProcessQulity, (audioProcessAECEnable ? 1 : 0), (audioProcessAGCEnable ? 1 : 0)
                , ((rnnEnable || !audioProcessNSEnable) ? 0 : 1)
                , audioProcessAECDelay, (openSLESEnable ? 1 : 0)
        );
    }

    /**
     * Stores the callback, sends the query and starts a five-second (5000 ms) timeout on a new
     * Timer. If no success has cleared the field by then, the timeout reports failed("time out").
     * A success clears the field first, so the timeout then finds null and only cancels its own
     * timer.
     */
    public void getAliveUserNum(IXHResultCallback callback) {
        aliveUserNumCallback = callback;
        socket.getALiveUserNum();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (aliveUserNumCallback != null) {
                    aliveUserNumCallback.failed("time out");
                }
                aliveUserNumCallback = null;
                timer.cancel();
            }
        }, 5000L);
    }

    /**
     * Forwards both callbacks to the socket unchanged.
     */
    public void requestWithCallback(IXHResultCallback resultCallback, IStarCallback callback) {
        socket.requestWithCallback(resultCallback, callback);
    }

    /**
     * Registers the receiver and starts the echo test; onSocketEvent delivers the result on
     * STAR_VOIP_ECHO_FIN.
     */
    public void setStarCallback(IStarCallback cb) {
        starCallback = cb;
        socket.startEchoTest();
    }

    /**
     * Requires a live pusher, which startLivePush sets.
     */
    public void setRecorder(IXHRecorder recorder) {
        livePusher.setRecorder(recorder);
    }

    /**
     * Marks the stream as pushed by this client, keeps the pusher and tells every live listener
     * that the push started. The pusher itself starts only on STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK.
     */
    public void startLivePush(StarVideoPusher pusher) {
        pushFlags.put(pusher.getStreamId(), true);
        livePusher = pusher;
        addPusher(pusher);
        if (null != liveListeners) {
            for (int i = 0; i < liveListeners.size(); i++) {
                ((IStarLiveListener) liveListeners.get(i)).onPushStart(true, "");
            }
        }
    }

    public void sendVideoPacket(Boolean isKeyFrame, byte[] d, int length, int timeoffset) {
        socket.sendVideoPacket(isKeyFrame, d, length, timeoffset);
    }

    /**
     * Keeps the URL for startRtmpPush and also gives it to the socket.
     */
    public void setRtmpUrl(String url) {
        rtmpUrl = url;
        socket.setRtmpUrl(url);
    }

    public void createChatRoom(String name, int type) {
        StarLog.d(logTag, "createChatRoom");
        socket.createChatRoom(name, type);
    }

    /**
     * The reply arrives as STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK or _FAILED and calls this
     * callback once.
     */
    public void deleteFromChatroomList(String roomId, int listId, String key, IXHResultCallback callback) {
        StarLog.d(logTag, "deleteFromList:" + key);
        deleteListCallback = callback;
        socket.deleteFromChatroomList(roomId, listId, key);
    }

    /**
     * The reply arrives as STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK or _FAILED and calls this callback
     * once.
     */
    public void saveToChatroomList(String roomId, int listId, String key, String value, IXHResultCallback callback) {
        StarLog.d(logTag, "saveToChatroomList:" + listId + "|" + key + "|" + value);
        saveListCallback = callback;
        socket.saveToChatroomList(roomId, listId, key, value);
    }

    /**
     * The three join methods share socket.joinRoom and differ in the StarLiveType and in the type
     * enum, which is sent by its ordinal.
     */
    public void joinLiveRoom(String userDefineData, XHConstants.XHLiveType liveType, int timeoutUnixStamp, String roomId) {
        socket.joinRoom(userDefineData, timeoutUnixStamp, StarLiveType.liveRoom, liveType.ordinal(), roomId);
    }

    public void joinMeetingRoom(String userDefineData, XHConstants.XHMeetingType meetingType, int timeoutUnixStamp, String roomId) {
        socket.joinRoom(userDefineData, timeoutUnixStamp, StarLiveType.meetingRoom, meetingType.ordinal(), roomId);
    }

    public void joinSuperRoom(String userDefineData, XHConstants.XHSuperRoomType superRoomType, int timeoutUnixStamp, String roomId) {
        socket.joinRoom(userDefineData, timeoutUnixStamp, StarLiveType.superRoom, superRoomType.ordinal(), roomId);
    }

    /**
     * Full init with schedule servers, and the order matters. The audio probes write support
     * flags, the restore then reads settings and may verify hardware encoding, the schedule
     * addresses go to StarSocket, and applyCropType sizes the video and runs the encoder trial.
     */
    public void initSDK(String appKey, String userId, IXHErrorCallback callback, Handler handler) {
        CrashHandler.getInstance().init(context.getApplicationContext());
        callbackHandler = handler;
        setLoginInfo(appKey, userId, callback);
        detectNativeAudioEffects();
        recoverValuesAfterLocalStorage();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL,
                CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logSettings();
    }

    /**
     * The reply arrives as STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK or _FAILED and calls this
     * callback once.
     */
    public void queryChatroomList(String roomId, String key, IXHResultCallback callback) {
        StarLog.d(logTag, "queryList:" + key);
        queryListCallback = callback;
        socket.queryChatroomList(roomId, key);
    }

    /**
     * true selects socket mode 3 and false mode 0.
     */
    public void setSocketMode(boolean v) {
        int mode;
        if (v) {
            mode = 3;
        } else {
            mode = 0;
        }
        socket.setMode(mode);
    }

    /**
     * Marks custom settings, which locks the crop type to cropType. When called before init,
     * isIotDevice, isCamera2Enable and cropTypeEnum are kept because the restore fills only null
     * values; the hard encode, OpenGL and audio flags are read again from storage there.
     */
    public void setCustomDefaultSetting(boolean isIotD, boolean isCamera2, int defaultCamera, int defaultCameraMirror, boolean isHW, boolean isAudioEnable, boolean isGL, XHConstants.XHCropTypeEnum cropType) {
        StarLog.d("CustormDefaultSetting:", "isIotDev " + isIotD + "," + "isCamera2 " + isCamera2 + "," + "cameraIndex " + defaultCamera + "," + "mirror " + defaultCameraMirror + "," + "isHW " + isHW + "," + "isAudioEnable " + isAudioEnable + "," + "isGL " + isGL + "," + "cropType " + cropType);
        customSettingSet = true;
        isIotDevice = isIotD;
        isCamera2Enable = isCamera2;
        defaultCameraIndex = defaultCamera;
        SelroBexCore.defaultCameraMirror = defaultCameraMirror;
        hardEncode = isHW;
        openGLESEnable = isGL;
        audioEnable = isAudioEnable;
        cropTypeEnum = cropType;
    }

    /**
     * Forwards a captured audio frame with its length unchanged.
     */
    public void sendAudioFrame(byte[] data, int length) {
        socket.sendAudioFrame(data, length);
    }

    /**
     * Sends to the room the socket has currently joined, unlike sendRoomMessage, which names the
     * room.
     */
    public XHIMMessage sendChatRoomMessage(String content, int type) {
        XHIMMessage msg = StarIMMessageBuilder.buildChatroomMessage(userId, content, type);
        StarLog.d(logTag, "sendChatRoomMessage:" + msg.toJson());
        socket.sendCurrentChatroomMessage(msg);
        return msg;
    }

    /**
     * Same message as sendMessage, but sent as an online message.
     */
    public XHIMMessage sendOnlineMessage(String to, String content) {
        final XHIMMessage msg = StarIMMessageBuilder.buildC2CMessage(userId, to, content);
        StarLog.d(logTag, "sendOnlineMessage:" + msg.toJson());
        socket.sendOnlineMessage(msg);
        return msg;
    }

    /**
     * Same as sendGroupMessage, but through the socket's online group send.
     */
    public XHIMMessage sendGroupOnlineMessage(String to, String toToken, String content) {
        XHIMMessage msg = StarIMMessageBuilder.buildGroupMessage(userId, to, toToken, content);
        StarLog.d(logTag, "sendGroupMessage:" + toToken + " msg:" + msg.toJson());
        socket.sendGroupOnlineMessage(toToken, msg);
        return msg;
    }

    /**
     * Skips a null or empty URL. The push runs on a new thread, which reads rtmpUrl again when it
     * starts, so a later setRtmpUrl can change the URL used.
     */
    public void startRtmpPush() {
        String url = rtmpUrl;
        if (url != null && url.length() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket.interface_pushRtmp(rtmpUrl);
                }
            }).start();
        }
    }

    public void setDefaultCameraMirror(int index) {
        SelroBexCore.defaultCameraMirror = index;
    }

    /**
     * Same lazy config and routing as setBigVideo, but writes 1 into the slot.
     */
    public void setSmallVideo(int streamId, int index) {
        StarLog.d("", "setSmallVideo:" + streamId + "|" + index);
        if (!downloadConfigs.containsKey(streamId)) {
            downloadConfigs.put(streamId, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(streamId);
        if (index >= 0 && index < config.length) {
            config[index] = 1;
        }
        if (pushFlags.containsKey(streamId) && (Boolean) pushFlags.get(streamId)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Binds a player to a remote stream given by owner and uploader ids, and binds it again
     * whenever its view calls the render callback. The view cast follows openGLESEnable.
     */
    public void setVideoView(final int ownerId, final int upId, final StarPlayer player) {
        StarLog.d("StarPlayer", "setVideoView  oid " + ownerId + " | " + upId);
        if (openGLESEnable) {
            socket.setVideoGLView(ownerId, upId, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setRenderCallback(() ->
                    socket.setVideoGLView(ownerId, upId, (MediaGLSurfaceView) player.videoView));
        } else {
            socket.setVideoSurface(ownerId, upId, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setRenderCallback(() ->
                    socket.setVideoSurface(ownerId, upId, ((TextureVideoView) player.videoView).getSurface()));
        }
    }

    /**
     * Same countdown binding as startVoipPlayback, used for direct-link calls.
     */
    public void startVoipPlaybackP2P(final int voipId, final StarPlayer localPlayer, final StarPlayer farPlayer) {
        int playerCount;
        if (localPlayer != null) {
            playerCount = 1;
        } else {
            playerCount = 0;
        }
        if (farPlayer != null) {
            playerCount++;
        }
        callInProgress.set(true);
        farPlayers.put(voipId, farPlayer);
        final int count = playerCount;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int videoNum = count;

            @Override
            public void onReady() {
                if (--videoNum > 0) {
                    return;
                }
                if (localPlayer != null) {
                    setPreviewVideoView(voipId, 1, localPlayer);
                }
                if (farPlayer != null) {
                    setVideoView(voipId, 0, farPlayer);
                }
            }
        };
        if (playerCount == 0) {
            callback.onReady();
        } else {
            if (localPlayer != null) {
                localPlayer.addCallback(callback);
            }
            if (farPlayer != null) {
                farPlayer.addCallback(callback);
            }
        }
    }

    /**
     * Sends 1002 over the far link, which the peer reports as onRefused, ends the call locally and
     * cancels the timeout again. The timeout task also calls it with pendingRoomId.
     */
    public void refuseVoipP2P(int voipId, String fromId) {
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1002, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
        stopVoipCall(voipId, true);
        cancelTimeoutTimer();
    }

    /**
     * Like startVoipPusher, but it also sets callStarted.
     */
    public void startVoipCallPusher(final int voipId, final String fromId, StarVideoPusher pusher) {
        callInProgress.set(true);
        p2pModes.put(voipId, true);
        currentPeerId = fromId;
        callStarted.set(true);
        voipPusher = pusher;
        addPusher(pusher);
        requestVoipCall(fromId);
    }

    /**
     * true writes 0 into every slot and false writes 1 everywhere; the array then goes to the same
     * setter choice as in setBigVideo.
     */
    public void setNullVideo(int streamId, boolean flag) {
        StarLog.d("", "setNullVideo:!!!!" + streamId);
        if (!downloadConfigs.containsKey(streamId)) {
            downloadConfigs.put(streamId, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] config = (byte[]) downloadConfigs.get(streamId);
        for (int i = 0; i < config.length; i++) {
            if (flag) {
                config[i] = 0;
            } else {
                config[i] = 1;
            }
        }
        if (pushFlags.containsKey(streamId) && (Boolean) pushFlags.get(streamId)) {
            socket.interface_setPeerStreamDownloadConfig(config, config.length);
        } else {
            socket.interface_setVdnDownloadStreamConfig(config, config.length);
        }
    }

    /**
     * Clears the slot without comparing it to the argument.
     */
    public void removeC2CListener(IStarIMC2CListener listener) {
        StarLog.d(logTag, "removeC2CListener: " + listener);
        c2cListener = null;
    }

    /**
     * Removes the first entry that is the same object as the argument; a listener added twice
     * stays registered once.
     */
    public void removeChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(logTag, "removeChatroomListener: " + listener);
        if (chatroomListeners != null) {
            for (int i = 0; i < chatroomListeners.size(); i++) {
                if (chatroomListeners.get(i) == listener) {
                    chatroomListeners.remove(listener);
                    return;
                }
            }
        }
    }

    /**
     * Clears the slot without comparing it to the argument.
     */
    public void removeGroupListener(IStarIMGroupListener listener) {
        StarLog.d(logTag, "removeGroupListener: " + listener);
        groupListener = null;
    }

    /**
     * Same identity search and single removal as removeChatroomListener.
     */
    public void removeLiveMessageListener(IStarLiveListener listener) {
        StarLog.d(logTag, "removeLiveMessageListener: " + listener);
        if (liveListeners != null) {
            for (int i = 0; i < liveListeners.size(); i++) {
                if (liveListeners.get(i) == listener) {
                    liveListeners.remove(listener);
                    return;
                }
            }
        }
    }

    /**
     * Clears the slot, after which online no longer follows connection events.
     */
    public void removeUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(logTag, "removeUserStatusListener: " + listener);
        userStatusListener = null;
    }

    /**
     * Clears the slot without comparing it to the argument.
     */
    public void removeVoipMessageListener(IStarVoipListener listener) {
        StarLog.d(logTag, "removeVoipMessageListener: " + listener);
        voipListener = null;
    }

    public void bindUser(String userId) {
        socket.bindUser(userId);
    }

    /**
     * Same as initSDK without the audio effect probes, so support flags stored by an earlier probe
     * stay as they are. The crash handler receives the context itself rather than its application
     * context.
     */
    public void initSDKWithoutAudioCheck(String appKey, String userId, IXHErrorCallback callback, Handler handler) {
        CrashHandler.getInstance().init(context);
        callbackHandler = handler;
        setLoginInfo(appKey, userId, callback);
        recoverValuesAfterLocalStorage();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL, IM_SCHEDULE_URL, LIVE_SRC_SCHEDULE_URL, LIVE_VDN_SCHEDULE_URL,
                CHAT_ROOM_SCHEDULE_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logSettings();
    }

    /**
     * Takes effect for init only if called first, because the restore fills isIotDevice only when
     * it is null.
     */
    public void setIotDevice(boolean v) {
        SelroBexCore.isIotDevice = v;
    }

    public XHConstants.PushModeType getPushMode() {
        socket.getPushMode();
        return null;
    }

    /**
     * to selects the room, and toToken addresses the private recipient inside the message.
     */
    public XHIMMessage sendRoomMessageTo(String to, String toToken, String content) {
        XHIMMessage msg = StarIMMessageBuilder.buildChatroomPrivateMessage(userId, toToken, content);
        StarLog.d(logTag, "sendChatRoomMessage");
        socket.sendChatroomMessage(to, msg);
        return msg;
    }

    /**
     * Clears the stream's view, stops the source push, drops the push flag and the live pusher,
     * and sends stream config 0, where stopLive sends 1.
     */
    public void stopLivePush(int streamId) {
        socket.clearGLSurfaceView(streamId);
        socket.stopLiveSrc();
        if (pushFlags.containsKey(streamId)) {
            pushFlags.remove(Integer.valueOf(streamId));
        }
        if (livePusher != null) {
            livePusher.stop();
            livePusher = null;
        }
        setStreamConfig(0, streamId);
        clearStreams(streamId);
    }

    /**
     * Applies the same reduction to each pusher slot that is currently set.
     */
    public void lowerEncodeLevel(int disCount, int rate) {
        if (previewPusher != null) {
            previewPusher.encodeLevelDown(disCount, rate);
        }
        if (loopbackPusher != null) {
            loopbackPusher.encodeLevelDown(disCount, rate);
        }
        if (livePusher != null) {
            livePusher.encodeLevelDown(disCount, rate);
        }
        if (voipPusher != null) {
            voipPusher.encodeLevelDown(disCount, rate);
        }
    }

    /**
     * Sends 1003 over the far link, which the peer reports as onBusy, without changing local
     * state.
     */
    public void sendVoipP2PBusy(int voipId, String fromId) {
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1003, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Sends 1001 over IM, which the peer's onControlMessage reports as onCancelled, and stops the
     * pusher with a bye.
     */
    public void cancelVoipCall(final int voipId, final String fromId, StarVideoPusher pusher) {
        sendVoipMessage(fromId, 1001, null);
        stopVoipPusher(voipId, true, pusher);
    }

    /**
     * Clears the slot without comparing it to the argument.
     */
    public void removeVoipP2PMessageListener(IStarVoipListener listener) {
        StarLog.d(logTag, "removeVoipP2PMessageListener: " + listener);
        voipP2PListener = null;
    }

    public void setRoomParam(String param) {
        socket.setRoomParam(param);
    }

    public void banToSendMessage(String userId, int time) {
        StarLog.d(logTag, "banToSendMessage:" + userId + " tims:" + time);
        socket.banToSendMsg(userId, time);
    }

    public void addUserToGroup(String groupId, String userIds) {
        StarLog.d(logTag, "addUserToGroup:" + groupId + " userIds:" + userIds);
        socket.addUserToGroup(groupId, userIds);
    }

    /**
     * Like initSDK, but gives StarSocket fixed server addresses instead of schedule addresses.
     */
    public void initSDKWithServers(String appKey, String userId, IXHErrorCallback callback, Handler handler) {
        CrashHandler.getInstance().init(context);
        callbackHandler = handler;
        setLoginInfo(appKey, userId, callback);
        detectNativeAudioEffects();
        recoverValuesAfterLocalStorage();
        StarSocket.setServerUrls(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logSettings();
    }

    /**
     * Reloads the preview sizes after the switch, so applyCropType checks against the new lists.
     */
    public void setCamera2Enable(boolean enable) {
        isCamera2Enable = enable;
        previewSizes = StarCameraManager.getPreviewSizes(context);
    }

    /**
     * Drops the C2C, group, VoIP and user status listeners and empties the live and chatroom
     * lists, then marks the client offline and logs out the socket. The direct-link listener and
     * pending result callbacks are kept.
     */
    public void logout() {
        StarLog.d(logTag, "logout ");
        if (null != c2cListener) {
            c2cListener = null;
        }
        if (null != groupListener) {
            groupListener = null;
        }
        if (null != voipListener) {
            voipListener = null;
        }
        if (null != userStatusListener) {
            userStatusListener = null;
        }
        if (null != liveListeners) {
            StarLog.d(logTag, "liveListeners.clear()");
            liveListeners.clear();
        }
        if (null != chatroomListeners) {
            StarLog.d(logTag, "chatroomListeners.clear()");
            chatroomListeners.clear();
        }
        online = false;
        socket.logout();
    }

    /**
     * The switch itself is done by StarCameraManager.
     */
    public void switchCameraTo(int index) {
        StarCameraManager.getInstance().switchCamera(index);
    }

    /**
     * Passes the on/off value and stream id to native code; the stop paths here pass 1, except
     * stopLivePush, which passes 0.
     */
    public void setStreamConfig(int onoff, int streamType) {
        socket.setStreamConfig(onoff, streamType);
    }

    /**
     * Starts data transfer before sending 1000 over the far link. The peer's onP2PControlMessage
     * then starts its own transfer and reports onAccepted.
     */
    public void acceptVoipP2P(int voipId, String fromId) {
        callInProgress.set(true);
        p2pModes.put(voipId, false);
        startTransVoipData();
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1000, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Sends 1002 over IM, which the peer reports as onRefused, and stops the pusher with a bye.
     */
    public void stopVoipCallPusher(final int voipId, final String fromId, StarVideoPusher pusher) {
        sendVoipMessage(fromId, 1002, null);
        stopVoipPusher(voipId, true, pusher);
    }

    public void setUserParam(String param) {
        socket.setUserParam(param);
    }

    public void delUserFromGroup(String groupId, String userIds) {
        StarLog.d(logTag, "deleteUserFromGroup:" + groupId + " userIds:" + userIds);
        socket.deleteUserFromGroup(groupId, userIds);

    }

    /**
     * Direct-server init without the audio probes.
     */
    public void initSDKWithServersWithoutAudioCheck(String appKey, String userId, IXHErrorCallback callback, Handler handler) {
        CrashHandler.getInstance().init(context);
        callbackHandler = handler;
        setLoginInfo(appKey, userId, callback);
        recoverValuesAfterLocalStorage();
        StarSocket.setServerUrls(IM_SERVER_URL, LIVE_SRC_SERVER_URL, LIVE_VDN_SERVER_URL, CHAT_ROOM_SERVER_URL, VOIP_SERVER_URL);
        applyCropType(cropTypeEnum);
        logSettings();
    }

    /**
     * Sets the flag only: there is no encoder check and nothing is saved, unlike enableHardEncode.
     */
    public void setHardEncode(boolean enable) {
        SelroBexCore.hardEncode = enable;
    }

    /**
     * Private message inside the currently joined room.
     */
    public XHIMMessage sendChatRoomPrivateMessage(String toToken, String content) {
        XHIMMessage msg = StarIMMessageBuilder.buildChatroomPrivateMessage(userId, toToken, content);
        StarLog.d(logTag, "sendChatRoomMessage:" + msg.toJson());
        socket.sendCurrentChatroomMessage(msg);
        return msg;
    }

    /**
     * Empties both multi-listener lists while keeping the single-slot listeners.
     */
    public void removeLiveAndChatroomListeners() {
        StarLog.d(logTag, "removeLiveAndChatroomListener: ");
        if (liveListeners != null) {
            StarLog.d(logTag, "liveListeners.clear()");
            liveListeners.clear();
        }
        if (chatroomListeners != null) {
            StarLog.d(logTag, "chatroomListeners.clear()");
            chatroomListeners.clear();
        }
    }

    public void setRuntimeAudioEnable(int enable) {
        socket.interface_setRuntimeAudioEnable(enable);
    }

    /**
     * Clamps fps to 1..30 and the bitrate to 1..2000, then stores and saves both; for example (0,
     * 3000) becomes (1, 2000). The live values pick them up at the next initVideoSize or
     * resetCurrentStats.
     */
    public void setBigVideoFpsAndBitrate(int fps, int bitrate) {
        if (fps <= 0) fps = 1;
        if (fps > 30) fps = 30;
        if (bitrate <= 0) bitrate = 1;
        if (bitrate > 2000) bitrate = 2000;
        SelroBexCore.fpsBig = fps;
        savePreferenceInt("FpsBig", fps);
        SelroBexCore.bitRateBig = bitrate;
        savePreferenceInt("BitrateBig", bitrate);
    }

    /**
     * Like acceptVoipP2P, but sends 1100, which the peer reports as onAnswered.
     */
    public void answerVoipP2P(int voipId, String fromId) {
        callInProgress.set(true);
        p2pModes.put(voipId, false);
        startTransVoipData();
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1100, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Callee side over the server: it keeps the pusher, responds to the call and sends 1004 over
     * IM, which the caller reports as onAccepted. The pusher starts on
     * STAR_EVENT_VOIP_RESPONSE_OK.
     */
    public void startVoipReceive(int voipId, String fromId, StarVideoPusher pusher) {
        callInProgress.set(true);
        p2pModes.put(voipId, false);
        voipPusher = pusher;
        socket.respondVoipCall(fromId);
        sendVoipMessage(fromId, 1004, null);
    }

    /**
     * Uses the appKey and userId stored by init, so an init method must have run.
     */
    public void login(String token) {
        StarLog.d(logTag, "login: " + userId);
        this.loginToken = token;
        socket.login(context, appKey, userId, token);
    }

    /**
     * Persisted so that the next init restores it as well.
     */
    public void setAudioEnable(boolean flag) {
        audioEnable = flag;
        savePreferenceInt("AudioEnable", flag ? 1 : 0);
    }

    public void getGroupList() {
        StarLog.d(logTag, "applyGetGroupList");
        socket.queryGroupList();
    }

    public void setRuntimeVideoEnable(int enable) {
        socket.interface_setRuntimeVideoEnable(enable);
    }

    /**
     * Clamps fps to 1..30 and the bitrate to 1..200 before storing; for example (40, 500) becomes
     * (30, 200).
     */
    public void setSmallVideoFpsAndBitrate(int fps, int bitrate) {
        if (fps <= 0) fps = 1;
        if (fps > 30) fps = 30;
        if (bitrate <= 0) bitrate = 1;
        if (bitrate > 200) bitrate = 200;
        SelroBexCore.fpsSmall = fps;
        savePreferenceInt("FpsSmall", fps);
        SelroBexCore.bitRateSmall = bitrate;
        savePreferenceInt("BitrateSmall", bitrate);
    }

    /**
     * sendMessageToPeer and sendMessageSilent both send with flag 1, while sendP2PMessage sends
     * with flag 0.
     */
    public void sendMessageToPeer(int peerId, String message) {
        socket.sendStreamMessage(peerId, message, 1);
    }

    /**
     * Callee side of a direct-link call: it records the peer, keeps the pusher and connects the
     * far link. STAR_EVENT_VOIP_P2P_CONNECT_OK then runs one stream sync.
     */
    public void startVoipReceiveP2P(int voipId, String fromId, StarVideoPusher pusher) {
        callInProgress.set(true);
        p2pModes.put(voipId, true);
        currentPeerId = fromId;
        voipPusher = pusher;
        addPusher(pusher);
        connectFarVoip(fromId);
    }

    public void createGroup(String name) {
        StarLog.d(logTag, "createGroup:" + name);
        socket.createGroup(name);
    }

    public void setGroupMemberLimit(String groupId, int limit) {
        socket.setGroupMemberLimit(groupId, limit);
    }

    /**
     * Persisted under "VideoEnable", which init reads back into this field.
     */
    public void setVideoEnable(boolean v) {
        videoEnable = v;
        savePreferenceInt("VideoEnable", v ? 1 : 0);
    }

    public void quitChatRoom() {
        StarLog.d(logTag, "quitChatRoom");
        socket.quitChatRoom();
    }

    /**
     * Clears the native render view bound to the stream.
     */
    public void clearGLSurfaceView(int streamId) {
        socket.clearGLSurfaceView(streamId);
    }

    public void sendMessageSilent(int peerId, String message) {
        socket.sendStreamMessage(peerId, message, 1);
    }

    /**
     * Caller side of a direct-link call. It sends 1004 over the far link, which the peer reports
     * as onCalling, keeps the pusher, and starts the five-minute timer that refuses fromId unless
     * a 1000 or 1100 reply cancels it.
     */
    public void startVoipCallAndPush(int voipId, String fromId, StarVideoPusher pusher) {
        callInProgress.set(true);
        p2pModes.put(voipId, false);
        String msg = StarIMMessageBuilder.buildVoipP2PMessage(userId, fromId, 1004, null).toJson();
        StarLog.d(logTag, "sendVoipP2PMessage:" + msg);
        sendMsgDataToFar(msg, msg.length());

        voipPusher = pusher;
        addPusher(pusher);
        pendingRoomId = fromId;
        startTimeoutTimer();
    }

    public void deleteGroup(String name) {
        StarLog.d(logTag, "deleteGroup:" + name);
        socket.deleteGroup(name);
    }

    /**
     * length is the string's char count and is passed as given to native code.
     */
    public void sendMsgDataToFar(String data, int length) {
        StarLog.d("VOIP P2P", "=====VOIP P2P:sendMsgDataToFar=====" + data);
        socket.interface_sendMsgDataToFar(data, length);
    }

    public void setOpenGlEnable(boolean enable) {
        SelroBexCore.openGLESEnable = enable;
    }

    public void deleteChatRoom() {
        StarLog.d(logTag, "deleteChatRoom");
        socket.deleteChatRoom();
    }

    public void sendP2PMessage(int peerId, String message) {
        socket.sendStreamMessage(peerId, message, 0);
    }

    public void getUserList(String roomId) {
        StarLog.d(logTag, "applyGetUserList:" + roomId);
        socket.getUserList(roomId);
    }

    public void stopVoipCodec() {
        socket.stopStarVoipDirectLink();
        StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
    }

    /**
     * Sends the video-and-audio settings to native code before the call starts.
     */
    public void startVoipCall(final int peerId, final String roomId) {
        applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.startVoipCall(peerId, roomId);
    }

    public void ignoreGroupPush(String id) {
        StarLog.d(logTag, "groupPushIgnore:" + id);
        socket.ignoreGroupPush(id);
    }

    /**
     * Unlike setOpenGlEnable, this saves the flag; it always returns true.
     */
    public boolean persistOpenGlEnable(boolean enable) {
        SelroBexCore.openGLESEnable = enable;
        SelroBexCore.savePreferenceFlag("OpenglEnable", SelroBexCore.openGLESEnable);
        return true;
    }

    /**
     * Loopback test with up to two players. Each non-null player counts toward readiness, and the
     * last ready callback creates the pusher, binds the players to the loopback index and starts
     * it. Only the large player is registered in liveUploaders.
     */
    public void initLoopTest(final Activity activity, final StarPlayer largePlayer, final int largeStream, final StarPlayer smallPlayer, final int smallStream) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int viewNum;
        if (largePlayer != null) {
            largePlayer.setKeepWatchId(largeStream);
            viewNum = 1;
        } else {
            viewNum = 0;
        }
        if (smallPlayer != null) {
            smallPlayer.setKeepWatchId(smallStream);
            viewNum++;
        }
        final int count = viewNum;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int videoNum = count;

            @Override
            public void onReady() {
                // Same countdown: the pusher is created once, on the last ready view.
                if (--videoNum > 0) {
                    return;
                }
                StarVideoPusher pusher = new StarVideoPusher(activity, audioConfig);
                loopbackPusher = pusher;
                addPusher(pusher);
                int loopbackId = BusinessIndexUtils.getIndex("loopback");
                if (largePlayer != null) {
                    setVideoView(loopbackId, largeStream, largePlayer);
                }
                if (smallPlayer != null) {
                    setVideoView(loopbackId, smallStream, smallPlayer);
                }
                pusher.start();
            }
        };
        if (largePlayer != null) {
            largePlayer.addCallback(callback);
        }
        if (smallPlayer != null) {
            smallPlayer.addCallback(callback);
        }
        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = userId;
        info.upId = largeStream;
        info.player = largePlayer;
        if (!liveUploaders.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUploaders.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }
        ((List) liveUploaders.get(BusinessIndexUtils.getIndex("loopback"))).add(info);
    }

    /**
     * Four-player variant with the same counter. Only the two large players are registered in
     * liveUploaders, so only they are found through that map on resize.
     */
    public void initLoopTest(final Activity activity, final StarPlayer playerLarge, final int streamId,
                             final StarPlayer playerLarge2, final int streamId2, final StarPlayer playerSmall, final int streamIdSmall,
                             final StarPlayer playerSmall2, final int streamId2Small) {
        int viewNum;
        if (null != playerLarge) {
            playerLarge.setKeepWatchId(streamId);
            viewNum = 1;
        } else {
            viewNum = 0;
        }
        if (null != playerLarge2) {
            playerLarge2.setKeepWatchId(streamId2);
            viewNum++;
        }
        if (null != playerSmall) {
            playerSmall.setKeepWatchId(streamIdSmall);
            viewNum++;
        }
        if (null != playerSmall2) {
            playerSmall2.setKeepWatchId(streamId2Small);
            viewNum++;
        }
        final StarAudioConfig audioConfig = new StarAudioConfig();
        final int count = viewNum;
        IStarVideoCallback callback = new IStarVideoCallback() {
            private int videoNum = count;

            @Override
            public void onReady() {
                // The call that brings the count to zero creates and starts the single loopback
                // pusher.
                if (--videoNum > 0) {
                    return;
                }
                StarVideoPusher pusher = new StarVideoPusher(activity, audioConfig);
                loopbackPusher = pusher;
                addPusher(pusher);
                int loopbackId = BusinessIndexUtils.getIndex("loopback");
                if (null != playerLarge) {
                    setVideoView(loopbackId, streamId, playerLarge);
                }
                if (null != playerLarge2) {
                    setVideoView(loopbackId, streamId2, playerLarge2);
                }
                if (null != playerSmall) {
                    setVideoView(loopbackId, streamIdSmall, playerSmall);
                }
                if (null != playerSmall2) {
                    setVideoView(loopbackId, streamId2Small, playerSmall2);
                }
                pusher.start();
            }
        };
        if (null != playerLarge) {
            playerLarge.addCallback(callback);
        }
        if (null != playerLarge2) {
            playerLarge2.addCallback(callback);
        }
        if (null != playerSmall) {
            playerSmall.addCallback(callback);
        }
        if (null != playerSmall2) {
            playerSmall2.addCallback(callback);
        }

        if (!liveUploaders.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUploaders.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }

        StarLiveUserInfo info = new StarLiveUserInfo();
        info.userId = userId;
        info.upId = streamId;
        info.player = playerLarge;
        ((List) liveUploaders.get(BusinessIndexUtils.getIndex("loopback"))).add(info);
        StarLiveUserInfo info2 = new StarLiveUserInfo();
        info2.userId = userId;
        info2.upId = streamId2;
        info2.player = playerLarge2;
        ((List) liveUploaders.get(BusinessIndexUtils.getIndex("loopback"))).add(info2);
    }

    /**
     * Returns -1, the upId that marks local video in resize events.
     */
    public int getLocalUserId() {
        return invalidId;
    }

    public void saveStreamFile(int type) {
        socket.interface_saveFile(type);
    }

    public void unignoreGroupPush(String id) {
        StarLog.d(logTag, "groupPushUnIgnore:" + id);
        socket.unignoreGroupPush(id);
    }

    /**
     * Saves the flag and always returns true.
     */
    public boolean persistOpenSlEnable(boolean enable) {
        SelroBexCore.openSLESEnable = enable;
        SelroBexCore.savePreferenceFlag("OpenslEnable", SelroBexCore.openSLESEnable);
        return true;
    }

    public String getUserId() {
        return userId;
    }

    public void joinChatRoom(String id) {
        StarLog.d(logTag, "joinChatRoom");
        socket.joinChatRoom(id);
    }

    /**
     * Writes the same "VideoEnable" key as setVideoEnable, so the next init restores videoEnable
     * from this value.
     */
    public void setCustomVideoEnable(boolean enable) {
        int value;
        if (enable) {
            value = 1;
        } else {
            value = 0;
        }
        customVideoEnable = value;
        savePreferenceInt("VideoEnable", value);
    }

    public void stopPushRtmp() {
        StarLog.d(logTag, "stopPushRtmp");
        socket.interface_stopPushRtmp();
    }

    public void kickOutUser(String userId) {
        StarLog.d(logTag, "kickOutUser:" + userId);
        socket.kickOutUser(userId);
    }

    public void prepare() {
    }

    public void queryRoomOnlineNumber(String roomId) {
        StarLog.d(logTag, "queryRoomOnlineNumber:" + roomId);
        socket.queryRoomOnlineNumber(roomId);
    }

    public void checkInitialized() {
        boolean initialized = this.initialized;
    }

    /**
     * Sends 1003 over IM to the given user; onControlMessage uses it to answer a second caller.
     */
    public void sendVoipBusy(String to) {
        sendVoipMessage(to, 1003, null);
    }

    public void switchCamera() {
        StarCameraManager.getInstance().switchCamera();
    }

    /**
     * Sends the text over the far link with its char count as the length.
     */
    public void sendRawMessage(String msg) {
        sendMsgDataToFar(msg, msg.length());
    }

    /**
     * Empties the preview uploader list, looked up by the pusher's stream id, then stops and drops
     * the preview pusher. It then sends stream config 1 for the preview stream, clears its views
     * and releases the preview index.
     */
    public void stopPreview() {
        if (previewPusher != null) {
            ((List) liveUploaders.get(previewPusher.getStreamId())).clear();
            removePusher(previewPusher);
            previewPusher.stop();
            previewPusher = null;
        }
        setStreamConfig(1, BusinessIndexUtils.getIndex("preview"));
        clearStreams(BusinessIndexUtils.getIndex("preview"));
        BusinessIndexUtils.removeIndex("preview");
    }

    public void setUploader(String uploader) {
        socket.interface_setUploader(uploader);
    }

    public int getRelativeTime() {
        return socket.interface_getRelativeTime();
    }

    public void pushRtmp(String url) {
        StarLog.d(logTag, "pushRtmp:" + url);
        socket.interface_pushRtmp(url);
    }

    public Boolean isOnline() {
        return online;
    }

    public void setStarLoginUrl(String url) {
        SelroBexCore.STAR_LOGIN_URL = url;
    }

    /**
     * Stops the loopback pusher and empties its uploader list, then stops the test, sends stream
     * config 1, clears the views and releases the loopback index.
     */
    public void stopLoopTest() {
        if (loopbackPusher != null) {
            removePusher(loopbackPusher);
            loopbackPusher.stop();
            loopbackPusher = null;
            ((List) liveUploaders.get(BusinessIndexUtils.getIndex("loopback"))).clear();
        }
        socket.stopLoopTest(BusinessIndexUtils.getIndex("loopback"));
        setStreamConfig(1, BusinessIndexUtils.getIndex("loopback"));
        clearStreams(BusinessIndexUtils.getIndex("loopback"));
        BusinessIndexUtils.removeIndex("loopback");
    }

    public void setImScheduleUrl(String url) {
        SelroBexCore.IM_SCHEDULE_URL = url;
    }

    public void resumeSocket() {
        socket.resumeSocket();
    }

    public void setChatRoomScheduleUrl(String url) {
        SelroBexCore.CHAT_ROOM_SCHEDULE_URL = url;
    }

    public void pauseSocket() {
        socket.pauseSocket();
    }

    /**
     * Same field as setVoipServerUrl.
     */
    public void setVoipServerUrlOverride(String url) {
        VOIP_SERVER_URL = url;
    }

    /**
     * Sends the video-and-audio settings before the direct link is initialised.
     */
    public void initVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:initStarVoipDirectLink=====");
        applyGlobalSetting(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.interface_initStarVoipDirectLink();
    }

    public void setLiveSrcScheduleUrl(String url) {
        SelroBexCore.LIVE_SRC_SCHEDULE_URL = url;
    }

    public void stopVoipDirectLink() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:stopStarVoipDirectLink=====");
        socket.stopStarVoipDirectLink();
    }

    public void setLiveVdnScheduleUrl(String url) {
        SelroBexCore.LIVE_VDN_SCHEDULE_URL = url;
    }

    /**
     * Runs the native close on a new thread, so the caller returns before it completes.
     */
    public void closeFarVoip() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:closeFarVoip=====");
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket.interface_closeFarVoip();
            }
        }).start();
    }

    public void setImServerUrl(String url) {
        SelroBexCore.IM_SERVER_URL = url;
    }

    /**
     * Starts media transfer over the direct link; the accept and answer paths call it on both
     * sides.
     */
    public void startTransVoipData() {
        StarLog.d("VOIP P2P", "=====VOIP P2P:startTransVoipData=====");
        socket.interface_startTransVoipData();
    }

    public void setChatRoomServerUrl(String url) {
        SelroBexCore.CHAT_ROOM_SERVER_URL = url;
    }

    /**
     * Receives every socket callback and dispatches it. When callbackHandler is set, each handler
     * posts its body to it; otherwise the same body runs inline on the delivering thread. The two
     * copies are meant to match, so a change to one dispatch must be made in both.
     */
    class StarSocketCallback implements IStarSocketCallback {
        /**
         * Repeats syncStream every 3000 ms from STAR_EVENT_VOIP_CALLING_ACK until the calling
         * result, an error or the stop event cancels it.
         */
        Timer aliveTimer;
        TimerTask aliveTask;

        /**
         * The SelroBexCore this callback belongs to, for code outside this class body.
         */
        SelroBexCore outer() {
            return SelroBexCore.this;
        }

        /**
         * Maps a caller id to the content of its last invitation, so that a repeated invitation is
         * ignored.
         */
        private Map recentContents = new HashMap<>();

        /**
         * Runs syncStream a single time on a new thread; used when the direct link connects.
         */
        final void startAliveLoop() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socket.syncStream();
                }
            }).start();
        }

        /**
         * Cancels and drops both the timer and its task; it does nothing when no timer is running.
         */
        final void cancelAliveTimer() {
            Timer timer = this.aliveTimer;
            if (timer != null) {
                timer.cancel();
                this.aliveTimer = null;
            }
            TimerTask task = this.aliveTask;
            if (task != null) {
                task.cancel();
                this.aliveTask = null;
            }
        }

        /**
         * Overwrites the caller's previous entry, so only the latest content is kept.
         */
        final void recordCallContent(XHIMMessage msg) {
            recentContents.put(msg.fromId, msg.contentData);
        }

        /**
         * True when the caller's last recorded invitation had equal content. For example, if A
         * invited with content X and the same X from A arrives again, it is treated as expired and
         * no onCalling fires.
         */
        final Boolean checkExpiredCall(XHIMMessage msg) {
            boolean result;
            if (recentContents.containsKey(msg.fromId) && msg.contentData.equals(recentContents.get(msg.fromId))) {
                StarLog.d(logTag, "checkExpriedCall true");
                result = true;
            } else {
                StarLog.d(logTag, "checkExpriedCall false");
                result = false;
            }
            return result;
        }

        /**
         * Socket errors are only logged.
         */
        @Override
        public void onError(int code) {
            StarLog.e(logTag, "onError " + code);
        }

        /**
         * Handles control codes that arrive over the direct link. 1000 and 1100 share the accept
         * path: the call state is set, the timeout is cancelled and, if a listener exists,
         * transfer starts and onAccepted (1000) or onAnswered (1100) fires. 1001, 1002 and 1003
         * clear the call and stop it, 1004 marks an incoming call, and other codes are ignored.
         */
        @Override
        public void onP2PControlMessage(final XHIMMessage msg) {
            StarLog.d(logTag, "getP2PControlMessage " + msg.toJson());
            if (callbackHandler == null) {
                int code = msg.code;
                if (code != 1100) {
                    switch (code) {
                        // break leaves the switch, so 1000 joins 1100 on the accept path below.
                        case 1000:
                            break;
                        case 1001:
                            callInProgress.set(false);
                            callStarted.set(false);
                            currentPeerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onCancelled(msg.fromId);
                            }
                            // The call id is derived from the sender's id through
                            // BusinessIndexUtils.
                            stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1002:
                            callInProgress.set(false);
                            callStarted.set(false);
                            currentPeerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onRefused(msg.fromId);
                            }
                            stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1003:
                            callInProgress.set(false);
                            callStarted.set(false);
                            currentPeerId = "";
                            if (voipP2PListener != null) {
                                voipP2PListener.onBusy(msg.fromId);
                            }
                            stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                            return;
                        case 1004:
                            callInProgress.set(true);
                            currentPeerId = msg.fromId;
                            if (voipP2PListener != null) {
                                voipP2PListener.onCalling(msg.fromId);
                            }
                            return;
                        default:
                            return;
                    }
                }
                // Cancels the five-minute refusal timer; transfer starts only when a direct-link
                // listener is registered.
                callInProgress.set(true);
                currentPeerId = msg.fromId;
                cancelTimeoutTimer();
                if (voipP2PListener != null) {
                    startTransVoipData();
                    if (msg.code == 1000) {
                        voipP2PListener.onAccepted(msg.fromId);
                    } else {
                        voipP2PListener.onAnswered(msg.fromId);
                    }
                }
                return;
            }
            // Handler copy of the dispatch above, run later on the handler thread; msg is final so
            // the task can read it.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    int code = msg.code;
                    if (code != 1100) {
                        switch (code) {
                            case 1000:
                                break;
                            case 1001:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onCancelled(msg.fromId);
                                }
                                stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1002:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onRefused(msg.fromId);
                                }
                                stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1003:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (voipP2PListener != null) {
                                    voipP2PListener.onBusy(msg.fromId);
                                }
                                stopVoipCall(BusinessIndexUtils.getIndex(msg.fromId), false);
                                return;
                            case 1004:
                                callInProgress.set(true);
                                currentPeerId = msg.fromId;
                                if (voipP2PListener != null) {
                                    voipP2PListener.onCalling(msg.fromId);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    callInProgress.set(true);
                    currentPeerId = msg.fromId;
                    cancelTimeoutTimer();
                    if (voipP2PListener != null) {
                        startTransVoipData();
                        if (msg.code == 1000) {
                            voipP2PListener.onAccepted(msg.fromId);
                        } else {
                            voipP2PListener.onAnswered(msg.fromId);
                        }
                    }
                }
            });
        }

        /**
         * Dispatches a socket event by its type string. One-shot result events are handled first
         * and end the dispatch. Any other type runs through each listener group in turn, so one
         * event can reach several groups; for example, STARVIDEO_EVENT_VIDEO_RESIZE is handled by
         * the VoIP, live and loopback-or-preview blocks.
         */
        @Override
        public void onSocketEvent(final String type, final Object data) {
            StarLog.d(logTag, "socketCallback " + type + " data:" + data);
            if (null != callbackHandler) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                                // Clearing the field tells the five-second timeout in
                                // getAliveUserNum that the answer came.
                                if (aliveUserNumCallback != null) {
                                    aliveUserNumCallback.success(data);
                                }
                                aliveUserNumCallback = null;
                                break;
                            case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                                if (aliveUserListCallback != null) {
                                    aliveUserListCallback.failed(data.toString());
                                }
                                aliveUserListCallback = null;
                                break;
                            case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                                if (aliveUserListCallback != null) {
                                    aliveUserListCallback.success(data);
                                }
                                aliveUserListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                                if (queryListCallback != null) {
                                    JSONObject json = null;
                                    try {
                                        // Expects a JSON string of comma-separated lists. Only
                                        // userDefineDataList reaches the callback, split on
                                        // commas, so "a,b" gives ["a","b"]. A parse error reports
                                        // failure with the exception message.
                                        json = new JSONObject((String) data);
                                        String[] roomIdList = json.getString("roomIdList").split(",");
                                        String[] creatorList = json.getString("creatorList").split(",");
                                        String[] userDefineDataList = json.getString("userDefineDataList").split(",");
                                        queryListCallback.success(userDefineDataList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        queryListCallback.failed(e.getMessage());
                                    }
                                }
                                queryListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                                if (queryListCallback != null) {
                                    queryListCallback.failed((String) data);
                                }
                                queryListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                                if (saveListCallback != null) {
                                    saveListCallback.success(data);
                                }
                                saveListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                                if (saveListCallback != null) {
                                    saveListCallback.failed((String) data);
                                }
                                saveListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                                if (deleteListCallback != null) {
                                    deleteListCallback.success(data);
                                }
                                deleteListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                                if (deleteListCallback != null) {
                                    deleteListCallback.failed((String) data);
                                }
                                deleteListCallback = null;
                                break;
                            default:
                                // Send results carry an Integer payload.
                                if (c2cListener != null) {
                                    if (type.equals("SOCK_SEND_MSG_SUCESS")) {
                                        c2cListener.onSendSuccess((Integer) data);
                                    } else if (type.equals("SOCK_SEND_MSG_FAILED")) {
                                        c2cListener.onSendFailed((Integer) data);
                                    }
                                }
                                // Failure payloads are error strings converted by
                                // StarErrorCode.getErrorCode; list queries pass JSON arrays or
                                // objects through unchanged.
                                if (groupListener != null) {
                                    switch (type) {
                                        case "SOCK_CREATE_GROUP_SUCCESS":
                                            groupListener.onCreateSuccess((String) data);
                                            break;
                                        case "SOCK_CREATE_GROUP_FAILED":
                                            groupListener.onCreateFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case "SOCK_SET_PUSH_MODE_SUCCESS":
                                            groupListener.onSetPushModeSuccess((String) data);
                                            break;
                                        case "SOCK_SET_PUSH_MODE_FAILED":
                                            groupListener.onSetPushModeFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                            groupListener.onAddUserSuccess((String) data);
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                            groupListener.onAddUserFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                            groupListener.onRemoveUserSuccess((String) data);
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_FAILED":
                                            groupListener.onRemoveUserFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case "SOCK_DELETE_GROUP_SUCCESS":
                                            groupListener.onDeleteSuccess((String) data);
                                            break;
                                        case "SOCK_DELETE_GROUP_FAILED":
                                            groupListener.onDeleteFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case "SOCK_SEND_GROUP_MSG_SUCESS":
                                            groupListener.onSendSuccess((Integer) data);
                                            break;
                                        case "SOCK_SEND_GROUP_MSG_FAILED":
                                            groupListener.onSendFailed((Integer) data);
                                            break;
                                        case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                            groupListener.onGroupList((JSONArray) data);
                                            break;
                                        case "SOCK_QUERY_GROUP_LIST_FAILED":
                                            groupListener.onGroupListFailed((String) data);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                            groupListener.onMemberList((JSONObject) data);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                            groupListener.onMemberListFailed((String) data);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (voipListener != null) {
                                    // Works in two steps: the type string becomes a state number,
                                    // then the state is handled. Unlisted types get -1 and do
                                    // nothing.
                                    int callState;
                                    switch (type) {
                                        case "STAR_EVENT_VOIP_TRANS_STATE":
                                            callState = 10;
                                            break;
                                        case "STAR_EVENT_VOIP_CALLING_OK":
                                            callState = 4;
                                            break;
                                        case "STAR_EVENT_VOIP_STOP_OK":
                                            callState = 8;
                                            break;
                                        case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                                            callState = 9;
                                            break;
                                        case "STAR_EVENT_VOIP_CALLING_ACK":
                                            callState = 1;
                                            break;
                                        case "STAR_EVENT_VOIP_CALLING_FAIL":
                                            callState = 2;
                                            break;
                                        case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                            callState = 0;
                                            break;
                                        case "STAR_EVENT_VOIP_ERROR":
                                            callState = 7;
                                            break;
                                        case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                            callState = 3;
                                            break;
                                        case "STAR_EVENT_VOIP_RESPONSE_OK":
                                            callState = 5;
                                            break;
                                        case "STARVIDEO_EVENT_VIDEO_RESIZE":
                                            callState = 6;
                                            break;
                                        default:
                                            callState = -1;
                                            break;
                                    }
                                    switch (callState) {
                                        case 0: {
                                            // Turns the schedule result into the JSON that
                                            // createStarVoip expects and calls it on a new thread,
                                            // so the dispatch returns without waiting for it.
                                            scheduleInfo = (StarScheduleInfo) data;
                                            final JSONObject json = new JSONObject();
                                            try {
                                                json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                                json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                                json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    socket.createStarVoip(json.toString());
                                                }
                                            }).start();
                                            break;
                                        }
                                        case 1:
                                            // On an acknowledged call a fresh timer syncs streams
                                            // at once and then every 3000 ms until a later state
                                            // cancels it.
                                            cancelAliveTimer();
                                            aliveTimer = new Timer();
                                            aliveTask = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    socket.syncStream();
                                                }
                                            };
                                            aliveTimer.schedule(aliveTask, 0L, 3000L);
                                            break;
                                        case 2:
                                            cancelAliveTimer();
                                            voipListener.onCallingFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case 3:
                                            voipListener.onResponseFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case 4:
                                            // On success the keep-alive stops, success is
                                            // reported, and then the VoIP pusher starts and
                                            // streams are synced once.
                                            cancelAliveTimer();
                                            voipListener.onCallingSuccess((String) data);
                                            if (voipPusher != null) {
                                                voipPusher.start();
                                                socket.syncStream();
                                            }
                                            break;
                                        case 5:
                                            voipListener.onResponseSuccess((String) data);
                                            if (voipPusher != null) {
                                                voipPusher.start();
                                                socket.syncStream();
                                            }
                                            break;
                                        case 6:
                                            // upId -1 means local video, looked up among the
                                            // preview players by isBig; any other upId is the far
                                            // side of the call, keyed by owner id. A missing
                                            // player is skipped.
                                            try {
                                                int ownerId = ((JSONObject) data).getInt("oId");
                                                int upId = ((JSONObject) data).getInt("upId");
                                                int w = ((JSONObject) data).getInt("videoWidth");
                                                int h = ((JSONObject) data).getInt("videoHeight");
                                                StarPlayer player = null;
                                                if (upId == getLocalUserId()) {
                                                    if (((JSONObject) data).getBoolean("isBig")) {
                                                        if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                                            player = (StarPlayer) bigPlayers.get(ownerId);
                                                        }
                                                    } else {
                                                        if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                                            player = (StarPlayer) smallPlayers.get(ownerId);
                                                        }
                                                    }
                                                } else {
                                                    if (farPlayers.containsKey(ownerId) && farPlayers.get(ownerId) != null) {
                                                        player = (StarPlayer) farPlayers.get(ownerId);
                                                    }
                                                }
                                                if (player != null) {
                                                    player.setVideoSize(w, h);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 7:
                                            cancelAliveTimer();
                                            voipListener.onError(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        case 8:
                                            // Stop reasons 0 and 1 send a refusal (1002) to the
                                            // current peer and report onError before cleanup.
                                            // currentPeerId is cleared only at the end, so the
                                            // refusal still has its target.
                                            cancelAliveTimer();
                                            if (data != null) {
                                                Integer reason = (Integer) data;
                                                if (reason.intValue() == 0 || reason.intValue() == 1) {
                                                    sendVoipMessage(currentPeerId, 1002, null);
                                                    voipListener.onError("无人接听");
                                                }
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                                            if (voipPusher != null) {
                                                stopVoipPusher(voipPusher.getStreamId(), false, voipPusher);
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                                            voipListener.onStop("");
                                            callInProgress.set(false);
                                            callStarted.set(false);
                                            currentPeerId = "";
                                            break;
                                        case 9:
                                            // Delivered only when the array is present, non-empty,
                                            // and as long as dataLength.
                                            try {
                                                JSONObject json = (JSONObject) data;
                                                byte[] d = (byte[]) json.get("data");
                                                int length = json.getInt("dataLength");
                                                if (d != null && length > 0 && d.length == length) {
                                                    voipListener.onRealtimeData(d);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 10:
                                            voipListener.onTransState((Integer) data);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Direct-link connection results; success runs a single stream
                                // sync first.
                                if (voipP2PListener != null) {
                                    switch (type) {
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                            startAliveLoop();
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onConnectSuccess();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onConnectFailed();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onConnectError((String) data);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (liveListeners != null) {
                                    // Resize for live streams: local video goes to the preview
                                    // maps by isBig, and remote video to every uploader entry with
                                    // the matching upId under the owner id.
                                    if (type.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                                        JSONObject js = (JSONObject) data;
                                        try {
                                            int ownerId = ((JSONObject) data).getInt("oId");
                                            int upId = js.getInt("upId");
                                            int w = js.getInt("videoWidth");
                                            int h = js.getInt("videoHeight");
                                            if (upId == getLocalUserId()) {
                                                StarPlayer player;
                                                if (js.getBoolean("isBig")) {
                                                    if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                                        player = (StarPlayer) bigPlayers.get(ownerId);
                                                        player.setVideoSize(w, h);
                                                    }
                                                } else if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                                    player = (StarPlayer) smallPlayers.get(ownerId);
                                                    player.setVideoSize(w, h);
                                                }
                                            } else if (liveUploaders.containsKey(ownerId) && liveUploaders.get(ownerId) != null) {
                                                for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) liveUploaders.get(ownerId)) {
                                                    if (info.upId == upId) {
                                                        info.player.setVideoSize(w, h);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The type switch runs once per listener, so side effects in a
                                    // case repeat per listener unless guarded. The SRC_STOP_OK
                                    // cleanup runs only on the first pass because livePusher is
                                    // null afterwards.
                                    for (int i = 0; i < liveListeners.size(); i++) {
                                        switch (type) {
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onCreateChannel(true, (String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                                ((IStarLiveListener) liveListeners.get(i)).onCreateChannel(false, (String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                                ((IStarLiveListener) liveListeners.get(i)).onAddUploader((JSONObject) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                                ((IStarLiveListener) liveListeners.get(i)).onRemoveUploader((JSONObject) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                                if (livePusher != null) {
                                                    pushFlags.remove(Integer.valueOf(livePusher.getStreamId()));
                                                    liveUploaders.remove(Integer.valueOf(livePusher.getStreamId()));
                                                    downloadConfigs.remove(Integer.valueOf(livePusher.getStreamId()));
                                                    setStreamConfig(1, livePusher.getStreamId());
                                                    clearStreams(livePusher.getStreamId());
                                                    livePusher.stop();
                                                    livePusher = null;
                                                }
                                                ((IStarLiveListener) liveListeners.get(i)).onStop(1);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) data);
                                                if (livePusher != null) {
                                                    livePusher.start();
                                                    socket.syncStream();
                                                }
                                                break;
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplyFailed((String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                                ((IStarLiveListener) liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) data));
                                                break;
                                            case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                                ((IStarLiveListener) liveListeners.get(i)).onOnlineNumber((Integer) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onPushRtmpSuccess((String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onPushRtmpFailed((String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpSuccess((String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpFailed((String) data);
                                                break;
                                            // Here upId arrives as a string and is passed on as
                                            // one.
                                            case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                            case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                                try {
                                                    JSONObject json = (JSONObject) data;
                                                    byte[] d = (byte[]) json.get("data");
                                                    int length = json.getInt("dataLength");
                                                    String upId = json.getString("upId");
                                                    if (d != null && length > 0 && d.length == length) {
                                                        ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(d, upId);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) data);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplyFailed(StarErrorCode.getErrorCode((String) data));
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                                ((IStarLiveListener) liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) data));
                                                break;
                                            // A VDN stop empties the uploader and download config
                                            // maps for every stream, not just one.
                                            case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                                liveUploaders.clear();
                                                downloadConfigs.clear();
                                                ((IStarLiveListener) liveListeners.get(i)).onStop(0);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                                ((IStarLiveListener) liveListeners.get(i)).onNetworkBad();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                                ((IStarLiveListener) liveListeners.get(i)).onChannelClosed();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                                ((IStarLiveListener) liveListeners.get(i)).onChannelLeave();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                                ((IStarLiveListener) liveListeners.get(i)).onOnlineNumber((Integer) data);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Resize handling while a loopback or preview pusher exists, with
                                // the same lookup as the live block.
                                if ((loopbackPusher != null || previewPusher != null) && type.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                                    try {
                                        int ownerId = ((JSONObject) data).getInt("oId");
                                        int upId = ((JSONObject) data).getInt("upId");
                                        int w = ((JSONObject) data).getInt("videoWidth");
                                        int h = ((JSONObject) data).getInt("videoHeight");
                                        if (upId == getLocalUserId()) {
                                            StarPlayer player;
                                            if (((JSONObject) data).getBoolean("isBig")) {
                                                if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                                    player = (StarPlayer) bigPlayers.get(ownerId);
                                                    player.setVideoSize(w, h);
                                                }
                                            } else if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                                player = (StarPlayer) smallPlayers.get(ownerId);
                                                player.setVideoSize(w, h);
                                            }
                                        } else if (liveUploaders.containsKey(ownerId) && liveUploaders.get(ownerId) != null) {
                                            for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) liveUploaders.get(ownerId)) {
                                                if (info.upId == upId) {
                                                    info.player.setVideoSize(w, h);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (starCallback != null && type.equals("STAR_VOIP_ECHO_FIN")) {
                                    starCallback.onCallback(true, "data", data.toString());
                                }
                                // Payloads are colon-separated strings, split in each case. For
                                // example, "room1:5" on STAR_CHATROOM_EVENT_JION_OK gives
                                // onJoinSuccess("room1", 5). BAN_USER_FAILED carries three parts,
                                // the last an error code.
                                if (chatroomListeners != null) {
                                    for (int i = 0; i < chatroomListeners.size(); i++) {
                                        IStarIMChatroomListener chatroomListener = (IStarIMChatroomListener) chatroomListeners.get(i);
                                        String[] params;
                                        switch (type) {
                                            case "STAR_CHATROOM_EVENT_CREATE_OK":
                                                params = data.toString().split(":");
                                                chatroomListener.onCreateSuccess(params[0], Integer.parseInt(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_JION_OK":
                                                params = data.toString().split(":");
                                                chatroomListener.onJoinSuccess(params[0], Integer.parseInt(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                                chatroomListener.onCreateFailed(data.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_JOIN_FAILED":
                                                params = data.toString().split(":");
                                                chatroomListener.onJoinFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_ERROR":
                                                chatroomListener.onError(StarErrorCode.getErrorCode(data.toString()));
                                                break;
                                            case "STAR_CHATROOM_EVENT_STOP_OK":
                                                chatroomListener.onStop();
                                                break;
                                            case "STAR_CHATROOM_EVENT_DELETE_OK":
                                                chatroomListener.onDeleteSuccess(data.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_DELETE_FAILED":
                                                params = data.toString().split(":");
                                                chatroomListener.onDeleteFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_BAN_USER_OK":
                                                params = data.toString().split(":");
                                                chatroomListener.onBanSuccess(params[0], Integer.parseInt(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_BAN_USER_FAILED":
                                                params = data.toString().split(":");
                                                chatroomListener.onBanFailed(params[0], Integer.parseInt(params[1]), StarErrorCode.getErrorCode(params[2]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                                chatroomListener.onKickSuccess(data.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED":
                                                params = data.toString().split(":");
                                                chatroomListener.onKickFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                                chatroomListener.onSelfBanned((Integer) data);
                                                break;
                                            case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                                chatroomListener.onSelfKicked();
                                                break;
                                            case "STAR_CHATROOM_EVENT_REV_MSG":
                                                chatroomListener.onReceiveMessage((XHIMMessage) data);
                                                break;
                                            case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                                chatroomListener.onReceivePrivateMessage((XHIMMessage) data);
                                                break;
                                            case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER":
                                                params = data.toString().split(":");
                                                chatroomListener.onOnlineNumber(params[0], Integer.parseInt(params[1]));
                                                break;
                                            case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                                chatroomListener.onSendNoFee();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // online changes only here and in logout, so it follows the
                                // connection only while a user status listener is registered.
                                if (userStatusListener != null) {
                                    switch (type) {
                                        case "SOCK_AGENT_LOGIN_SUCCESS":
                                            userStatusListener.onLoginSuccess();
                                            break;
                                        case "SOCK_FATAL_ERROR":
                                            userStatusListener.onFatalError();
                                            break;
                                        case "SOCK_CONN_IS_OFFLINE":
                                            online = false;
                                            userStatusListener.onOffline();
                                            break;
                                        case "SOCK_DUPLICATE_LOGIN":
                                            userStatusListener.onDuplicateLogin();
                                            break;
                                        case "SOCK_CONN_IS_ONLINE":
                                            online = true;
                                            userStatusListener.onOnline();
                                            break;
                                        case "SOCK_AGENT_LOGIN_FAILED":
                                            userStatusListener.onLoginFailed(StarErrorCode.getErrorCode((String) data));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                });
            } else {
                // Inline copy for when no handler was given. It runs on the thread that delivered
                // the event and must stay in step with the posted copy above.
                switch (type) {
                    case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                        if (aliveUserNumCallback != null) {
                            aliveUserNumCallback.success(data);
                        }
                        aliveUserNumCallback = null;
                        break;
                    case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                        if (aliveUserListCallback != null) {
                            aliveUserListCallback.failed(data.toString());
                        }
                        aliveUserListCallback = null;
                        break;
                    case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                        if (aliveUserListCallback != null) {
                            aliveUserListCallback.success(data);
                        }
                        aliveUserListCallback = null;
                        break;
                    // Same parsing as the posted copy: only the user-defined data list is
                    // returned, split on commas.
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                        if (queryListCallback != null) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject((String) data);
                                String[] roomIdList = json.getString("roomIdList").split(",");
                                String[] creatorList = json.getString("creatorList").split(",");
                                String[] userDefineDataList = json.getString("userDefineDataList").split(",");
                                queryListCallback.success(userDefineDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                queryListCallback.failed(e.getMessage());
                            }
                        }
                        queryListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                        if (queryListCallback != null) {
                            queryListCallback.failed((String) data);
                        }
                        queryListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                        if (saveListCallback != null) {
                            saveListCallback.success(data);
                        }
                        saveListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                        if (saveListCallback != null) {
                            saveListCallback.failed((String) data);
                        }
                        saveListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                        if (deleteListCallback != null) {
                            deleteListCallback.success(data);
                        }
                        deleteListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                        if (deleteListCallback != null) {
                            deleteListCallback.failed((String) data);
                        }
                        deleteListCallback = null;
                        break;
                    default:
                        if (c2cListener != null) {
                            if (type.equals("SOCK_SEND_MSG_SUCESS")) {
                                c2cListener.onSendSuccess((Integer) data);
                            } else if (type.equals("SOCK_SEND_MSG_FAILED")) {
                                c2cListener.onSendFailed((Integer) data);
                            }
                        }
                        if (groupListener != null) {
                            switch (type) {
                                case "SOCK_CREATE_GROUP_SUCCESS":
                                    groupListener.onCreateSuccess((String) data);
                                    break;
                                case "SOCK_CREATE_GROUP_FAILED":
                                    groupListener.onCreateFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case "SOCK_SET_PUSH_MODE_SUCCESS":
                                    groupListener.onSetPushModeSuccess((String) data);
                                    break;
                                case "SOCK_SET_PUSH_MODE_FAILED":
                                    groupListener.onSetPushModeFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                    groupListener.onAddUserSuccess((String) data);
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                    groupListener.onAddUserFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                    groupListener.onRemoveUserSuccess((String) data);
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_FAILED":
                                    groupListener.onRemoveUserFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case "SOCK_DELETE_GROUP_SUCCESS":
                                    groupListener.onDeleteSuccess((String) data);
                                    break;
                                case "SOCK_DELETE_GROUP_FAILED":
                                    groupListener.onDeleteFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case "SOCK_SEND_GROUP_MSG_SUCESS":
                                    groupListener.onSendSuccess((Integer) data);
                                    break;
                                case "SOCK_SEND_GROUP_MSG_FAILED":
                                    groupListener.onSendFailed((Integer) data);
                                    break;
                                case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                    groupListener.onGroupList((JSONArray) data);
                                    break;
                                case "SOCK_QUERY_GROUP_LIST_FAILED":
                                    groupListener.onGroupListFailed((String) data);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                    groupListener.onMemberList((JSONObject) data);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                    groupListener.onMemberListFailed((String) data);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Same VoIP state handling as the posted copy, including the keep-alive
                        // timer and the stop cleanup.
                        if (voipListener != null) {
                            int callState;
                            switch (type) {
                                case "STAR_EVENT_VOIP_TRANS_STATE":
                                    callState = 10;
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_OK":
                                    callState = 4;
                                    break;
                                case "STAR_EVENT_VOIP_STOP_OK":
                                    callState = 8;
                                    break;
                                case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                                    callState = 9;
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_ACK":
                                    callState = 1;
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_FAIL":
                                    callState = 2;
                                    break;
                                case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                    callState = 0;
                                    break;
                                case "STAR_EVENT_VOIP_ERROR":
                                    callState = 7;
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                    callState = 3;
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_OK":
                                    callState = 5;
                                    break;
                                case "STARVIDEO_EVENT_VIDEO_RESIZE":
                                    callState = 6;
                                    break;
                                default:
                                    callState = -1;
                                    break;
                            }
                            switch (callState) {
                                case 0: {
                                    scheduleInfo = (StarScheduleInfo) data;
                                    final JSONObject json = new JSONObject();
                                    try {
                                        json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                        json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                        json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            socket.createStarVoip(json.toString());
                                        }
                                    }).start();
                                    break;
                                }
                                case 1:
                                    cancelAliveTimer();
                                    aliveTimer = new Timer();
                                    aliveTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            socket.syncStream();
                                        }
                                    };
                                    aliveTimer.schedule(aliveTask, 0L, 3000L);
                                    break;
                                case 2:
                                    cancelAliveTimer();
                                    voipListener.onCallingFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case 3:
                                    voipListener.onResponseFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                case 4:
                                    cancelAliveTimer();
                                    voipListener.onCallingSuccess((String) data);
                                    if (voipPusher != null) {
                                        voipPusher.start();
                                        socket.syncStream();
                                    }
                                    break;
                                case 5:
                                    voipListener.onResponseSuccess((String) data);
                                    if (voipPusher != null) {
                                        voipPusher.start();
                                        socket.syncStream();
                                    }
                                    break;
                                case 6:
                                    try {
                                        int ownerId = ((JSONObject) data).getInt("oId");
                                        int upId = ((JSONObject) data).getInt("upId");
                                        int w = ((JSONObject) data).getInt("videoWidth");
                                        int h = ((JSONObject) data).getInt("videoHeight");
                                        StarPlayer player = null;
                                        if (upId == getLocalUserId()) {
                                            if (((JSONObject) data).getBoolean("isBig")) {
                                                if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                                    player = (StarPlayer) bigPlayers.get(ownerId);
                                                }
                                            } else {
                                                if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                                    player = (StarPlayer) smallPlayers.get(ownerId);
                                                }
                                            }
                                        } else {
                                            if (farPlayers.containsKey(ownerId) && farPlayers.get(ownerId) != null) {
                                                player = (StarPlayer) farPlayers.get(ownerId);
                                            }
                                        }
                                        if (player != null) {
                                            player.setVideoSize(w, h);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 7:
                                    cancelAliveTimer();
                                    voipListener.onError(StarErrorCode.getErrorCode((String) data));
                                    break;
                                // The refusal to currentPeerId must come before the state reset at
                                // the end of this case, exactly as in the posted copy.
                                case 8:
                                    cancelAliveTimer();
                                    if (data != null) {
                                        Integer reason = (Integer) data;
                                        if (reason.intValue() == 0 || reason.intValue() == 1) {
                                            sendVoipMessage(currentPeerId, 1002, null);
                                            voipListener.onError("无人接听");
                                        }
                                    }
                                    StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                                    if (voipPusher != null) {
                                        stopVoipPusher(voipPusher.getStreamId(), false, voipPusher);
                                    }
                                    StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                                    voipListener.onStop("");
                                    callInProgress.set(false);
                                    callStarted.set(false);
                                    currentPeerId = "";
                                    break;
                                case 9:
                                    try {
                                        JSONObject json = (JSONObject) data;
                                        byte[] d = (byte[]) json.get("data");
                                        int length = json.getInt("dataLength");
                                        if (d != null && length > 0 && d.length == length) {
                                            voipListener.onRealtimeData(d);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 10:
                                    voipListener.onTransState((Integer) data);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (voipP2PListener != null) {
                            switch (type) {
                                case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                    startAliveLoop();
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onConnectSuccess();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onConnectFailed();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onConnectError((String) data);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Same live resize lookup as the posted copy, by owner id and upId.
                        if (liveListeners != null) {
                            if (type.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                                JSONObject js = (JSONObject) data;
                                try {
                                    int ownerId = ((JSONObject) data).getInt("oId");
                                    int upId = js.getInt("upId");
                                    int w = js.getInt("videoWidth");
                                    int h = js.getInt("videoHeight");
                                    if (upId == getLocalUserId()) {
                                        StarPlayer player;
                                        if (js.getBoolean("isBig")) {
                                            if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                                player = (StarPlayer) bigPlayers.get(ownerId);
                                                player.setVideoSize(w, h);
                                            }
                                        } else if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                            player = (StarPlayer) smallPlayers.get(ownerId);
                                            player.setVideoSize(w, h);
                                        }
                                    } else if (liveUploaders.containsKey(ownerId) && liveUploaders.get(ownerId) != null) {
                                        for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) liveUploaders.get(ownerId)) {
                                            if (info.upId == upId) {
                                                info.player.setVideoSize(w, h);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The per-listener loop repeats each case for every live listener, as
                            // above.
                            for (int i = 0; i < liveListeners.size(); i++) {
                                switch (type) {
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onCreateChannel(true, (String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                        ((IStarLiveListener) liveListeners.get(i)).onCreateChannel(false, (String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                        ((IStarLiveListener) liveListeners.get(i)).onAddUploader((JSONObject) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                        ((IStarLiveListener) liveListeners.get(i)).onRemoveUploader((JSONObject) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                        if (livePusher != null) {
                                            pushFlags.remove(Integer.valueOf(livePusher.getStreamId()));
                                            liveUploaders.remove(Integer.valueOf(livePusher.getStreamId()));
                                            downloadConfigs.remove(Integer.valueOf(livePusher.getStreamId()));
                                            setStreamConfig(1, livePusher.getStreamId());
                                            clearStreams(livePusher.getStreamId());
                                            livePusher.stop();
                                            livePusher = null;
                                        }
                                        ((IStarLiveListener) liveListeners.get(i)).onStop(1);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) data);
                                        if (livePusher != null) {
                                            livePusher.start();
                                            socket.syncStream();
                                        }
                                        break;
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplyFailed((String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                        ((IStarLiveListener) liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) data));
                                        break;
                                    case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                        ((IStarLiveListener) liveListeners.get(i)).onOnlineNumber((Integer) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onPushRtmpSuccess((String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onPushRtmpFailed((String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpSuccess((String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpFailed((String) data);
                                        break;
                                    case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                    case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                        try {
                                            JSONObject json = (JSONObject) data;
                                            byte[] d = (byte[]) json.get("data");
                                            int length = json.getInt("dataLength");
                                            String upId = json.getString("upId");
                                            if (d != null && length > 0 && d.length == length) {
                                                ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(d, upId);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) data);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplyFailed(StarErrorCode.getErrorCode((String) data));
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                        ((IStarLiveListener) liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) data));
                                        break;
                                    // Empties the uploader and config maps for all streams, as in
                                    // the posted copy.
                                    case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                        liveUploaders.clear();
                                        downloadConfigs.clear();
                                        ((IStarLiveListener) liveListeners.get(i)).onStop(0);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                        ((IStarLiveListener) liveListeners.get(i)).onNetworkBad();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                        ((IStarLiveListener) liveListeners.get(i)).onChannelClosed();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                        ((IStarLiveListener) liveListeners.get(i)).onChannelLeave();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                        ((IStarLiveListener) liveListeners.get(i)).onOnlineNumber((Integer) data);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if ((loopbackPusher != null || previewPusher != null) && type.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                            try {
                                int ownerId = ((JSONObject) data).getInt("oId");
                                int upId = ((JSONObject) data).getInt("upId");
                                int w = ((JSONObject) data).getInt("videoWidth");
                                int h = ((JSONObject) data).getInt("videoHeight");
                                if (upId == getLocalUserId()) {
                                    StarPlayer player;
                                    if (((JSONObject) data).getBoolean("isBig")) {
                                        if (bigPlayers.containsKey(ownerId) && bigPlayers.get(ownerId) != null) {
                                            player = (StarPlayer) bigPlayers.get(ownerId);
                                            player.setVideoSize(w, h);
                                        }
                                    } else if (smallPlayers.containsKey(ownerId) && smallPlayers.get(ownerId) != null) {
                                        player = (StarPlayer) smallPlayers.get(ownerId);
                                        player.setVideoSize(w, h);
                                    }
                                } else if (liveUploaders.containsKey(ownerId) && liveUploaders.get(ownerId) != null) {
                                    for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) liveUploaders.get(ownerId)) {
                                        if (info.upId == upId) {
                                            info.player.setVideoSize(w, h);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (starCallback != null && type.equals("STAR_VOIP_ECHO_FIN")) {
                            starCallback.onCallback(true, "data", data.toString());
                        }
                        // Same colon-separated parsing for chatroom events as the posted copy.
                        if (chatroomListeners != null) {
                            for (int i = 0; i < chatroomListeners.size(); i++) {
                                IStarIMChatroomListener chatroomListener = (IStarIMChatroomListener) chatroomListeners.get(i);
                                String[] params;
                                switch (type) {
                                    case "STAR_CHATROOM_EVENT_CREATE_OK":
                                        params = data.toString().split(":");
                                        chatroomListener.onCreateSuccess(params[0], Integer.parseInt(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_JION_OK":
                                        params = data.toString().split(":");
                                        chatroomListener.onJoinSuccess(params[0], Integer.parseInt(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                        chatroomListener.onCreateFailed(data.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_JOIN_FAILED":
                                        params = data.toString().split(":");
                                        chatroomListener.onJoinFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_ERROR":
                                        chatroomListener.onError(StarErrorCode.getErrorCode(data.toString()));
                                        break;
                                    case "STAR_CHATROOM_EVENT_STOP_OK":
                                        chatroomListener.onStop();
                                        break;
                                    case "STAR_CHATROOM_EVENT_DELETE_OK":
                                        chatroomListener.onDeleteSuccess(data.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_DELETE_FAILED":
                                        params = data.toString().split(":");
                                        chatroomListener.onDeleteFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_BAN_USER_OK":
                                        params = data.toString().split(":");
                                        chatroomListener.onBanSuccess(params[0], Integer.parseInt(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_BAN_USER_FAILED":
                                        params = data.toString().split(":");
                                        chatroomListener.onBanFailed(params[0], Integer.parseInt(params[1]), StarErrorCode.getErrorCode(params[2]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                        chatroomListener.onKickSuccess(data.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED":
                                        params = data.toString().split(":");
                                        chatroomListener.onKickFailed(params[0], StarErrorCode.getErrorCode(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                        chatroomListener.onSelfBanned((Integer) data);
                                        break;
                                    case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                        chatroomListener.onSelfKicked();
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_MSG":
                                        chatroomListener.onReceiveMessage((XHIMMessage) data);
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                        chatroomListener.onReceivePrivateMessage((XHIMMessage) data);
                                        break;
                                    case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER":
                                        params = data.toString().split(":");
                                        chatroomListener.onOnlineNumber(params[0], Integer.parseInt(params[1]));
                                        break;
                                    case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                        chatroomListener.onSendNoFee();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Same online tracking as the posted copy, again only while a user status
                        // listener exists.
                        if (userStatusListener != null) {
                            switch (type) {
                                case "SOCK_AGENT_LOGIN_SUCCESS":
                                    userStatusListener.onLoginSuccess();
                                    break;
                                case "SOCK_FATAL_ERROR":
                                    userStatusListener.onFatalError();
                                    break;
                                case "SOCK_CONN_IS_OFFLINE":
                                    online = false;
                                    userStatusListener.onOffline();
                                    break;
                                case "SOCK_DUPLICATE_LOGIN":
                                    userStatusListener.onDuplicateLogin();
                                    break;
                                case "SOCK_CONN_IS_ONLINE":
                                    online = true;
                                    userStatusListener.onOnline();
                                    break;
                                case "SOCK_AGENT_LOGIN_FAILED":
                                    userStatusListener.onLoginFailed(StarErrorCode.getErrorCode((String) data));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Handles control messages from the IM socket: chatroom member events first, then VoIP
         * signalling. A message is processed when no call is active or it comes from the current
         * peer: 1001, 1002 and 1003 clear the call and stop the VoIP pusher, 1004 reports
         * onAccepted, and 1000 or 1100 become an incoming call. A 1000 or 1100 from someone else
         * during a call is answered busy and reported as onMiss.
         */
        @Override
        public void onControlMessage(final XHIMMessage msg) {
            StarLog.d(logTag, "getControlMessage " + msg.toJson());
            if (null != callbackHandler) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatroomListeners != null) {
                            for (int i = 0; i < chatroomListeners.size(); i++) {
                                // These codes are forwarded as member events to every chatroom
                                // listener; all other codes reach only the VoIP handling below.
                                int code = msg.code;
                                if (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102 || code == 2104
                                        || code == 2106 || code == 2200) {
                                    ((IStarIMChatroomListener) chatroomListeners.get(i)).onMemberEvent(msg.fromId, msg.code);
                                }
                            }
                        }
                        // Processes the message only when idle or when it comes from the current
                        // peer.
                        if (!callInProgress.get() || msg.fromId.equals(currentPeerId)) {
                            int code = msg.code;
                            if (code != 1100) {
                                switch (code) {
                                    // break lets 1000 join 1100 as an invitation below.
                                    case 1000:
                                        break;
                                    case 1001:
                                        callInProgress.set(false);
                                        callStarted.set(false);
                                        currentPeerId = "";
                                        if (null != voipListener) {
                                            voipListener.onCancelled(msg);
                                        }
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1002:
                                        callInProgress.set(false);
                                        callStarted.set(false);
                                        currentPeerId = "";
                                        if (null != voipListener) {
                                            voipListener.onRefused(msg);
                                        }
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1003:
                                        callInProgress.set(false);
                                        callStarted.set(false);
                                        currentPeerId = "";
                                        if (null != voipListener) {
                                            voipListener.onBusy(msg);
                                        }
                                        stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                        return;
                                    case 1004:
                                        callInProgress.set(true);
                                        currentPeerId = msg.fromId;
                                        if (null != voipListener) {
                                            voipListener.onAccepted(msg);
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                            if (callInProgress.get()) {
                                if (!msg.fromId.equals(currentPeerId)) {
                                    sendVoipBusy(msg.fromId);
                                    if (null != voipListener) {
                                        voipListener.onMiss(msg);
                                    }
                                }
                            } else if (!checkExpiredCall(msg)) {
                                // A new, non-repeated invitation claims the call slot and reports
                                // onCalling on a separate thread, not the handler thread.
                                callInProgress.set(true);
                                currentPeerId = msg.fromId;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != voipListener) {
                                            voipListener.onCalling(msg);
                                        }
                                    }
                                }).start();
                            }
                            // Recorded even when ignored as expired, so the entry holds the last
                            // content seen from that caller.
                            recordCallContent(msg);
                            return;
                        }
                        // An invitation from another party during a call gets a busy reply and
                        // onMiss; other codes from that party are dropped.
                        if (callInProgress.get()) {
                            int code = msg.code;
                            if (code == 1000 || code == 1100) {
                                sendVoipBusy(msg.fromId);
                                if (null != voipListener) {
                                    voipListener.onMiss(msg);
                                }
                            }
                        }
                    }
                });
            } else {
                // Inline copy of the same handling for when no handler was given.
                if (chatroomListeners != null) {
                    for (int i = 0; i < chatroomListeners.size(); i++) {
                        int code = msg.code;
                        if (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102 || code == 2104
                                || code == 2106 || code == 2200) {
                            ((IStarIMChatroomListener) chatroomListeners.get(i)).onMemberEvent(msg.fromId, msg.code);
                        }
                    }
                }
                // Same idle-or-current-peer gate as the posted copy.
                if (!callInProgress.get() || msg.fromId.equals(currentPeerId)) {
                    int code = msg.code;
                    if (code != 1100) {
                        switch (code) {
                            case 1000:
                                break;
                            case 1001:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (null != voipListener) {
                                    voipListener.onCancelled(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1002:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (null != voipListener) {
                                    voipListener.onRefused(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1003:
                                callInProgress.set(false);
                                callStarted.set(false);
                                currentPeerId = "";
                                if (null != voipListener) {
                                    voipListener.onBusy(msg);
                                }
                                stopVoipPusher(BusinessIndexUtils.getIndex(msg.fromId), false, voipPusher);
                                return;
                            case 1004:
                                callInProgress.set(true);
                                currentPeerId = msg.fromId;
                                if (null != voipListener) {
                                    voipListener.onAccepted(msg);
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    if (callInProgress.get()) {
                        if (!msg.fromId.equals(currentPeerId)) {
                            sendVoipBusy(msg.fromId);
                            if (null != voipListener) {
                                voipListener.onMiss(msg);
                            }
                        }
                    } else if (!checkExpiredCall(msg)) {
                        callInProgress.set(true);
                        currentPeerId = msg.fromId;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != voipListener) {
                                    voipListener.onCalling(msg);
                                }
                            }
                        }).start();
                    }
                    // Stored after every processed message, as in the posted copy.
                    recordCallContent(msg);
                    return;
                }
                // Busy reply for a second caller, as in the posted copy.
                if (callInProgress.get()) {
                    int code = msg.code;
                    if (code == 1000 || code == 1100) {
                        sendVoipBusy(msg.fromId);
                        if (null != voipListener) {
                            voipListener.onMiss(msg);
                        }
                    }
                }
            }
        }

        /**
         * Passes received C2C messages to the C2C listener, posted to the handler when one exists.
         */
        @Override
        public void onC2CMessage(final XHIMMessage msg) {
            StarLog.d(logTag, "getC2CMessage " + msg.toJson());
            if (null != callbackHandler) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != c2cListener) {
                            c2cListener.onReceiveMessage(msg);
                        }
                    }
                });
            } else if (null != c2cListener) {
                c2cListener.onReceiveMessage(msg);
            }
        }

        /**
         * System messages go to the same C2C listener through onReceiveSystemMessage.
         */
        @Override
        public void onSystemMessage(final XHIMMessage msg) {
            StarLog.d(logTag, "getSystemMessage " + msg.toJson());
            if (null != callbackHandler) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != c2cListener) {
                            c2cListener.onReceiveSystemMessage(msg);
                        }
                    }
                });
            } else if (null != c2cListener) {
                c2cListener.onReceiveSystemMessage(msg);
            }
        }

        /**
         * Group messages go to the group listener, with the same handler rule.
         */
        @Override
        public void onGroupMessage(final XHIMMessage msg) {
            StarLog.d(logTag, "getGroupMessage " + msg.toJson());
            if (null != callbackHandler) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != groupListener) {
                            groupListener.onReceiveMessage(msg);
                        }
                    }
                });
            } else if (null != groupListener) {
                groupListener.onReceiveMessage(msg);
            }
        }
    }
}
