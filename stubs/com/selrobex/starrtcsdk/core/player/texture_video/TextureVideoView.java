/*
 * STAND-IN for the SDK's video view (the native engine renders decoded video into its surface).
 * Here it is a plain TextureView: it hands out its surface and tells the SDK when the surface is
 * (re)created, but nothing is ever drawn into it.
 */
package com.selrobex.starrtcsdk.core.player.texture_video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Called when the view's surface is (re)created, so the SDK binds the new surface.
     */
    public interface IRenderCallback {
        void onSurfaceReady();
    }

    private IRenderCallback renderCallback;
    private Surface surface;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRenderCallback(IRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /**
     * Null until the view has a surface.
     */
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (renderCallback != null) {
            renderCallback.onSurfaceReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
