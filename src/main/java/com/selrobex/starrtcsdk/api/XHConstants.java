package com.selrobex.starrtcsdk.api;

/**
 * Constants and setting enums of the SDK. Settings are stored by ordinal, so the order of each
 * enum's constants is part of the stored data: add new constants at the end only. Each *EnumName
 * array holds the display name of the constant with the same ordinal.
 */
public class XHConstants {

    /**
     * Ordinals used when no codec has been stored yet.
     */
    public static final int default_AudioCodecType = 0;
    public static final int default_VideoCodecType = 0;

    /**
     * Media of a call or stream.
     */
    public enum XHRtcMediaTypeEnum {
        STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO,
        STAR_RTC_MEDIA_TYPE_AUDIO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_ONLY
    }

    /**
     * Capture and stream sizes: big stream width x height, then small stream width x height
     * (NONE: no small stream). The camera preview each needs is set in SelroBexCore.
     */
    public enum XHCropTypeEnum {
        STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH,
        STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH,
        STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH,
        STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH,
        STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH,
        STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH,
        STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH,
        STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH,
        STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH,
        STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE
    }

    public static final String[] XHCropTypeEnumName = {
            "大图：176*320 | 小图：无",
            "大图：176*320 | 小图：88*160",
            "大图：240*320 | 小图：无",
            "大图：240*320 | 小图：120*160",
            "大图：360*640 | 小图：无",
            "大图：360*640 | 小图：90*160",
            "大图：360*640 | 小图：180*320",
            "大图：480*480 | 小图：无",
            "大图：480*480 | 小图：120*120",
            "大图：480*480 | 小图：240*240",
            "大图：480*640 | 小图：无",
            "大图：480*640 | 小图：120*160",
            "大图：480*640 | 小图：240*320",
            "大图：640*640 | 小图：无",
            "大图：640*640 | 小图：160*160",
            "大图：640*640 | 小图：320*320",
            "大图：720*1280 | 小图：无",
            "大图：720*1280 | 小图：90*160",
            "大图：720*1280 | 小图：180*320",
            "大图：720*1280 | 小图：360*640",
            "大图：1080*1920 | 小图：无",
            "大图：1080*1920 | 小图：135*240",
            "大图：1080*1920 | 小图：270*480",
            "大图：1080*1920 | 小图：540*960",
            "大图：不裁剪 | 小图：无"
    };

    public enum XHVideoCodecConfigEnum {
        STREAM_VIDEO_CODEC_H264,
        STREAM_VIDEO_CODEC_H265
    }

    public static final String[] XHVideoCodecConfigEnumName = {"H264", "H265"};

    public enum XHAudioCodecConfigEnum {
        STREAM_AUDIO_CODEC_OPUS
    }

    public static final String[] XHAudioCodecConfigEnumName = {"OPUS"};

    /**
     * Microphone source. SelroBexCore sends MIC as Android source 1, CAMCORDER as 5 and
     * VOICE_COMMUNICATION as 7. The stored default is ordinal 1 (MIC).
     */
    public enum XHAudioSourceEnum {
        VOICE_COMMUNICATION,
        MIC,
        CAMCORDER
    }

    public static final String[] XHAudioSourceEnumName = {"VOICE_COMMUNICATION", "MIC", "CAMCORDER"};

    /**
     * Playback stream. SelroBexCore sends STREAM_MUSIC as Android stream 3 and STREAM_VOICE_CALL
     * as 0. The stored default is ordinal 1 (STREAM_MUSIC).
     */
    public enum XHAudioStreamTypeEnum {
        STREAM_VOICE_CALL,
        STREAM_MUSIC
    }

    public static final String[] XHAudioStreamTypeEnumName = {"STREAM_VOICE_CALL", "STREAM_MUSIC"};

    /**
     * Echo cancellation quality; SelroBexCore keeps it as the ordinal (stored default 1).
     */
    public enum XHAudioAECQulityEnum {
        AEC_QULITY_LOW,
        AEC_QULITY_MIDDLE,
        AEC_QULITY_HIGH
    }

    /**
     * Group push mode; sent to the server by name.
     */
    public enum PushModeType {
        PUSH_MODE_ALL,
        PUSH_MODE_NONE
    }

    /**
     * Room types; the native join call takes the ordinal.
     */
    public enum XHLiveType {
        XH_LIVE_TYPE_PUBLIC
    }

    public enum XHMeetingType {
        XH_MEETING_TYPE_PUBLIC
    }

    public enum XHSuperRoomType {
        XH_SUPER_ROOM_TYPE_PUBLIC
    }
}
