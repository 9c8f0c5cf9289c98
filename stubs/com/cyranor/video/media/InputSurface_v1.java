/*
 * Stand-in for the EGL input surface of a MediaCodec video encoder (device: GL/EGL); the same
 * surface as InputSurface, under the name VideoModifyTempoAsync uses.
 */
package com.cyranor.video.media;

import android.view.Surface;

public class InputSurface_v1 extends InputSurface {

    public InputSurface_v1(Surface surface) {
        super(surface);
    }
}
