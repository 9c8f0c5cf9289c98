package com.cyranor.media.camera2;

/**
 * 相机
 */
public interface ICamera {

    /**
     * 闪光灯状态
     */
    enum FlashState {
        CLOSE,
        OPEN
    }
}
