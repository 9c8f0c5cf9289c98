/*
 * Runs a per-frame GL pipeline: a camera frame is latched into an external texture, drawn by the
 * camera filter, then by the slide filter group, then by the screen filter, and the final texture
 * id and frame timestamp go to an optional listener. onSurfaceCreated must run first, because it
 * creates the texture, the SurfaceTexture and both filters that the size and draw methods use. The
 * four-argument size method scales the video to cover the preview and centres it. Filter changes
 * go to the same group that onDrawFrame draws through.
 */
package com.cyranor.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.cyranor.media.filter.CameraFilter;
import com.cyranor.media.filter.ScreenFilter;
import com.cyranor.media.filter.gpufilter.SlideGpuFilterGroup;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;

/**
 * 渲染包装器
 */

public class GlRenderWrapper {

    private final String TAG = "GlRenderWrapper";

    private final Context context;

    // 外部纹理id
    private int[] mTextures;
    private SurfaceTexture mSurfaceTexture;
    /**
     * 4x4 texture transform, refilled from the SurfaceTexture on every frame and handed to the
     * camera filter.
     */
    private float[] mtx = new float[16];

    private CameraFilter cameraFilter;
    private ScreenFilter screenFilter;

    private SlideGpuFilterGroup slideGpuFilterGroup;


    private boolean beautyEnable;
    private boolean bigEyeEnable;
    private boolean stickEnable;

    private RenderListener listener;

    private int videoWidth;
    private int videoHeight;
    /**
     * 按预览尺寸和视频尺寸计算后的绘制尺寸
     */
    private int screenSurfaceWid;
    private int screenSurfaceHeight;
    /**
     * 绘制起点位置
     */
    private int screenX;
    private int screenY;

    public GlRenderWrapper(Context context) {
        this.context = context;
        slideGpuFilterGroup = new SlideGpuFilterGroup(context);
    }

    /**
     * 创建相关信息
     */
    public SurfaceTexture onSurfaceCreated() {
        mTextures = new int[1];
        GLES20.glGenTextures(mTextures.length, mTextures, 0);
        mSurfaceTexture = new SurfaceTexture(mTextures[0]);

        cameraFilter = new CameraFilter(context);
        screenFilter = new ScreenFilter(context);
        slideGpuFilterGroup.init();
        return mSurfaceTexture;
    }

    /**
     * 改变相关信息
     */
    public void onSurfaceChanged(int width, int height) {
        cameraFilter.prepare(width, height, 0, 0);
        screenFilter.prepare(width, height, 0, 0);
        slideGpuFilterGroup.onSizeChanged(width, height);
    }
    /**
     * 改变相关信息,按比例适配屏幕大小
     * @param videoWidth  视频原本尺寸
     * @param videoHeight 视频原本尺寸
     * @param previewWidth 预览控件尺寸
     * @param previewHeight 预览控件尺寸
     */
    public void onSurfaceChanged(int videoWidth, int videoHeight,int previewWidth, int previewHeight) {
        // Taking the smaller ratio makes the scaled size cover the preview on both axes, so the
        // excess is cropped. For example, a 1280x720 video in a 1080x1920 preview gives ratios
        // 1.185 and 0.375, so 0.375 is used and the size becomes 3413x1920.
        float screenRatio = Math.min((float) videoWidth / previewWidth, (float) videoHeight / previewHeight);

        screenSurfaceWid = (int) (videoWidth / screenRatio);
        screenSurfaceHeight = (int) (videoHeight / screenRatio);

        // The offset is negative when the scaled size overflows the preview. In the example,
        // (1080-3413)/2 truncates to -1166, and screenY is 0.
        screenX = (int) ((previewWidth - screenSurfaceWid) / 2);
        screenY = (int) ((previewHeight - screenSurfaceHeight) / 2);
        // 打印参数
        Log.i(TAG, "onSurfaceChanged: 预览控件尺寸："+"previewHeight："+previewWidth+"previewHeight:"+previewHeight);
        Log.i(TAG, "onSurfaceChanged: 视频原本尺寸："+"videoWidth："+videoWidth+"videoHeight:"+videoHeight);
        Log.i(TAG, "onSurfaceChanged: 按预览尺寸和屏幕尺寸计算后的尺寸："+"screenSurfaceWid："+screenSurfaceWid+"screenSurfaceHeight:"+ screenSurfaceHeight);
        Log.i(TAG, "onSurfaceChanged: 绘制起点 "+"screenX:"+screenX+"screenY:"+screenY);
        // 摄像头自渲染器，设定起点与宽高
        cameraFilter.prepare(screenSurfaceWid,screenSurfaceHeight,screenX,screenY);
        // 控件渲染器，宽高
       screenFilter.prepare(screenSurfaceWid,screenSurfaceHeight,screenX,screenY);
        // 镜头颜色渲染器，宽高
        slideGpuFilterGroup.onSizeChanged(screenSurfaceWid,screenSurfaceHeight);

    }

    /**
     * 绘制
     */
    public void onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The newest camera frame must be latched before its transform matrix is read, since the
        // matrix belongs to the latched frame.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mtx);
        cameraFilter.setMatrix(mtx);

        int textureId = cameraFilter.onDrawFrame(mTextures[0]);

        // The group draws from the camera filter's output, and its result is read back through
        // getOutputTexture rather than as a return value.
        slideGpuFilterGroup.onDrawFrame(textureId);

        int id = screenFilter.onDrawFrame(slideGpuFilterGroup.getOutputTexture());
        if (listener != null) {
            // The listener receives the screen filter's texture id and the SurfaceTexture
            // timestamp, in nanoseconds.
            listener.onDrawFame(id, mSurfaceTexture.getTimestamp());
        }
    }

    /**
     * 释放摄像头与屏幕滤镜的资源
     */
    public void onSurfaceDestory() {
        // The null checks let this run even if onSurfaceCreated never did.
        if (cameraFilter != null) {
            cameraFilter.release();
        }
        if (screenFilter != null) {
            screenFilter.release();
        }
    }

    public synchronized void changeDynamicFilter(SlideGpuFilterGroup.Direction direction) {
        // Any value other than LEFT, including null, scrolls right.
        if (direction == SlideGpuFilterGroup.Direction.LEFT) {
            slideGpuFilterGroup.scrollToLeft();
        } else {
            slideGpuFilterGroup.scrollToRight();
        }
    }

    public synchronized void changeDynamicFilter(MagicFilterType type) {
        slideGpuFilterGroup.changeDynamicFilter(type);
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
        slideGpuFilterGroup.setOnFilterChangeListener(listener);
    }


    public interface RenderListener {

        void onDrawFame(int textureId, long timeStamp);

    }

    /**
     * Null is allowed, since onDrawFrame checks for it on every frame.
     */
    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

}
