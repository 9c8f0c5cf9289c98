/*
 * STAND-IN for the SDK's OpenGL video view (the native engine renders into it with OpenGL ES).
 * No GL rendering here: it behaves as the plain TextureVideoView it extends.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.content.Context;
import android.util.AttributeSet;

import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

public class MediaGLSurfaceView extends TextureVideoView {

    public MediaGLSurfaceView(Context context) {
        super(context);
    }

    public MediaGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
