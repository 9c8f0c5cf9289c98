// Stand-in for the JiaoZiVideoPlayer library's JZTextureView (its served versions lack members
// the app uses, so the whole package is a stand-in). A TextureView that sizes itself to the
// video by Jzvd's display type: fit inside (0), stretch to fill (1), fill and crop (2) or the
// video's own size (3).
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class JZTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public JZTextureView(Context context) {
        super(context);
    }

    public JZTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentW = getMeasuredWidth();
        int parentH = getMeasuredHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || parentW <= 0 || parentH <= 0) {
            return;
        }
        int w = parentW;
        int h = parentH;
        switch (Jzvd.VIDEO_IMAGE_DISPLAY_TYPE) {
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT:
                break;
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP: {
                float s = Math.max((float) parentW / videoWidth, (float) parentH / videoHeight);
                w = Math.round(videoWidth * s);
                h = Math.round(videoHeight * s);
                break;
            }
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL:
                w = videoWidth;
                h = videoHeight;
                break;
            default: {
                float s = Math.min((float) parentW / videoWidth, (float) parentH / videoHeight);
                w = Math.round(videoWidth * s);
                h = Math.round(videoHeight * s);
                break;
            }
        }
        setMeasuredDimension(w, h);
    }
}
