/*
 * STAND-IN for the SDK's hardware (MediaCodec) video encoder. The stand-in device has no hardware
 * encoder: getColorFormat answers 0 (unsupported), so the SDK keeps soft encoding, and an encoder
 * made anyway produces no SPS/PPS.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

public class StarHardEncoder {

    public interface IStarEncoder {
        void onEncoded(byte[] encodeByte, Boolean isKey, long timeStamp);

        void onEncodeError(int what, byte[] buffer, long timeStamp, String extra);
    }

    private final IStarEncoder callback;
    private boolean released;

    public StarHardEncoder(int width, int height, int fps, int bitrate, IStarEncoder callback) {
        this.callback = callback;
    }

    /**
     * The encoder's input color format for the MIME type, or 0 when there is no encoder for it.
     */
    public static int getColorFormat(String mimeType) {
        return 0;
    }

    public byte[] getSps() {
        return null;
    }

    public byte[] getPps() {
        return null;
    }

    public void release() {
        released = true;
    }
}
