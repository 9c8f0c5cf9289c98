package com.cyranor.video.common;

/**
 * 可释放接口
 */
public interface Releasable {

    /**
     * 资源释放
     */
    void release();
}
