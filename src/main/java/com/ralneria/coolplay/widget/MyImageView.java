/*
 * Draws its image resource as a silhouette in two colors: each pixel keeps the image's alpha, with
 * startColor above a fractional height and endColor below it. The attribute constructors read the
 * split position, both colors and the drawable id, then decode the bitmap and extract its alpha
 * mask. onLayout fits and centers that mask once through a matrix, and onDraw rebuilds a
 * hard-edged vertical gradient from position on every frame. setColorPosition, showStartColor and
 * showEndColor move the split and trigger a redraw.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralneria.coolplay.R;

import java.math.BigDecimal;

/**
 * 两段颜色过度
 */

@SuppressWarnings("unused")
public class MyImageView extends AppCompatImageView {

    private static final String TAG = "MyImageView";

    /**
     * Fraction of the height, 0 to 1, where startColor ends and endColor begins; 1 shows only
     * startColor.
     */
    private float position = 1.0f;
    /**
     * Cleared after the first layout with a bitmap, so the fit-and-center matrix is computed once.
     */
    private boolean isFirst = true;
    private int startColor;
    private int endColor;
    private Context context;
    private LinearGradient mLinearGradient;
    private Bitmap bitmap;
    /**
     * Alpha-only copy of bitmap; drawn with a shader, it takes the shader's colors wherever the
     * image is opaque.
     */
    private Bitmap bitmapAlpha;
    private int id;
    private Paint paint;
    private Rect rect;
    private Matrix mScaleMatrix;

    /**
     * Only the attribute constructors call initView. bitmap, paint and the matrix are created
     * there; without them the view measures, lays out and draws as a plain image view.
     */
    public MyImageView(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        initView(attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWillNotDraw(false);
        initView(attrs);
    }


    private void initView(AttributeSet attrs) {
        // Attributes are read by index in the MyImageView styleable array; position defaults to 1,
        // the start color to white and the end color to text_gray.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyImageView);
        position = ta.getFloat(0, 1.0f);
        startColor = ta.getInt(3, getResources().getColor(R.color.white));
        endColor = ta.getInt(1, getResources().getColor(R.color.text_gray));
        id = ta.getResourceId(2, -1);
        ta.recycle();

        // Decoded once here and reused on every draw.
        bitmap = BitmapFactory.decodeResource(getResources(), id);
        bitmapAlpha = bitmap.extractAlpha();
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new Rect();
        mScaleMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a bitmap the superclass measurement stands.
        if (bitmap == null) return;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 设置wrap_content的默认宽 / 高值
        // 注意：参照ImageView的源码，在wrap_content时的默认宽 = 图片宽 + 左右的 padding ，默认高 = 图片高 + 上下的 padding
        int mWidth, mHeight;
        // 宽度设置
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                mWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            // UNSPECIFIED, as in a scrolling parent, takes the bitmap size too, as ImageView does.
            default:
                mWidth = bitmap.getWidth() + getPaddingStart() + getPaddingEnd();
                break;
        }
        // 高度设置
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                mHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            default:
                mHeight = bitmap.getHeight() + getPaddingTop() + getPaddingBottom();
                break;
        }
        // 设置最终的值
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isFirst && bitmap != null) {
            isFirst = false;
            int width = getWidth();
            int height = getHeight();
            int dx;
            int dy;
            float scale;
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // Too wide but shorter fits the width, too tall but narrower fits the height, and
            // larger or smaller in both fits inside by the smaller ratio, which also enlarges
            // small images; if either side equals the view's, scale stays 1.0.
            if (bw > width && bh < height) {
                scale = width * 1.0f / bw;
            } else {
                scale = 1.0f;
            }
            if (bw < width && bh > height) {
                scale = height * 1.0f / bh;
            }

            if (bw > width && bh > height || bw < width && bh < height) {
                scale = Math.min(width * 1.0f / bw, height * 1.0f / bh);
            }
            // 图片移动至控件中心
            dx = width / 2 - bw / 2;
            dy = height / 2 - bh / 2;
            // Translating by half the size difference centers the bitmap, and scaling about the
            // view center keeps it there: e.g. a 200x50 bitmap in a 100x100 view moves by (-50,
            // 25) and scales by 0.5 to a centered 100x25.
            mScaleMatrix.postTranslate(dx, dy);
            mScaleMatrix.postScale(scale, scale, width / 2, height / 2);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // Rebuilt each frame so the current position and measured height always apply.
        genenateLinearGradient();
        paint.setShader(mLinearGradient);
        // Drawing the alpha mask with this shader colors only the image's opaque pixels.
        canvas.drawBitmap(bitmapAlpha, mScaleMatrix, paint);

    }

    private void genenateLinearGradient() {
        // Doubled colors with a shared stop at position give a hard edge, not a blend: e.g.
        // position 0.3 paints the top 30% of the measured height startColor and the rest endColor.
        mLinearGradient = new LinearGradient(
                0, 0,
                0, getMeasuredHeight(),
                new int[]{startColor, startColor, endColor, endColor}, new float[]{0, position, position, 1f},
                Shader.TileMode.CLAMP);
    }

    /**
     * Builds a recolored ARGB_4444 copy pixel by pixel: each keeps its alpha and takes startColor,
     * or endColor once its row fraction, floored to two decimals, reaches position; e.g. row 50 of
     * 100 with position 0.5 gives 0.50 and so endColor.
     */
    private Bitmap changeColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);
        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int red = startRed;
                int green = startGreen;
                int blue = startBlue;
                BigDecimal bigDecimal = new BigDecimal(i * 1.0f / height);
                float h = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
                if (h >= position) {
                    red = endRed;
                    green = endGreen;
                    blue = endBlue;
                }
                pixels[index++] = Color.argb(Color.alpha(bitmap.getPixel(j, i)), red, green, blue);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
    }


    /**
     * 设置颜色渐变位置。
     *
     * @param pos 取值为0-1.
     */
    public void setColorPosition(float pos) {
        // An exact float comparison skips redundant layout and redraw requests.
        if (position == pos) {
            return;
        }
        position = pos;
        // requestLayout leaves the matrix as it is, since isFirst is already cleared; invalidate
        // redraws with the new split.
        requestLayout();
        invalidate();
    }

    public void showStartColor() {
        // Position 1 puts the whole image in startColor.
        if (position == 1.0f) {
            return;
        }
        position = 1.0f;
        requestLayout();
        invalidate();
    }

    public void showEndColor() {
        // Position 0 puts the whole image in endColor.
        if (position == 0f) {
            return;
        }
        position = 0f;
        requestLayout();
        invalidate();
    }
}
