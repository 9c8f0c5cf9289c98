package com.cyranor.media.recorder;

/**
 * 录制/裁剪倍速
 */
public enum SpeedMode {
    MODE_EXTRA_SLOW(1.0f / 3),
    MODE_SLOW(0.5f),
    MODE_NORMAL(1.0f),
    MODE_FAST(2.0f),
    MODE_EXTRA_FAST(3.0f);

    private final float speed;

    SpeedMode(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
