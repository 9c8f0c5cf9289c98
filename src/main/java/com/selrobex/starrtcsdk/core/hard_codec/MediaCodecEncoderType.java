package com.selrobex.starrtcsdk.core.hard_codec;

/**
 * MIME types of the hardware encoders the SDK can use. NONE is empty, so a length check rejects
 * it.
 */
public class MediaCodecEncoderType {

    public static final String H264 = "video/avc";
    public static final String H265 = "video/hevc";
    public static final String NONE = "";
}
