// Stand-in for the PhotoView (bm) library's PhotoView (not served by the registry).
// An ImageView that, once enable()d, zooms (pinch, double tap) and pans its picture, and that can
// animate its picture in from another picture's place (animaFrom) or out to it (animaTo).
package com.bm.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix supMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    private boolean enabled;
    private int animaDuring = 340;
    private ValueAnimator animator;
    private Info pendingFrom;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScaleType fromXml = super.getScaleType();
        if (fromXml != null && fromXml != ScaleType.MATRIX) {
            baseScaleType = fromXml;
        }
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = currentScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            // Panning here only follows the finger while it moves; there is no onFling, so a swipe
            // stops as soon as the finger lifts, unlike the library's PhotoView, which keeps the
            // picture gliding after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentScale() <= 1.01f) {
                    return false;
                }
                supMatrix.postTranslate(-dx, -dy);
                keepInside();
                apply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = next / scale;
                supMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                apply();
                return true;
            }
        });
        resetMatrix();
    }

    /**
     * Turns on zooming and panning by touch.
     */
    public void enable() {
        enabled = true;
    }

    public void setAnimaDuring(int during) {
        animaDuring = during;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
            return;
        }
        if (gestureDetector != null) {
            baseScaleType = scaleType;
            super.setScaleType(ScaleType.MATRIX);
            resetMatrix();
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return baseScaleType != null ? baseScaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        if (animator != null && animator.isRunning()) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // A zoomed picture keeps the finger; at base size a pager may take the swipe.
            parent.requestDisallowInterceptTouchEvent(currentScale() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * Moves and scales the picture from where info's image is to its own place.
     */
    public void animaFrom(Info info) {
        if (info == null) {
            return;
        }
        if (!ready()) {
            pendingFrom = info;
            return;
        }
        pendingFrom = null;
        supMatrix.reset();
        RectF target = screenRect(imageRectInView(baseMatrix));
        RectF from = new RectF(info.getmImgRect());
        if (from.width() <= 0 || from.height() <= 0 || target.width() <= 0 || target.height() <= 0) {
            apply();
            return;
        }
        animateBetween(from, target, null);
    }

    /**
     * Moves and scales the picture to where info's image is, then runs completeCallBack.
     */
    public void animaTo(Info info, Runnable completeCallBack) {
        pendingFrom = null;
        if (info == null || !ready()) {
            if (completeCallBack != null) {
                completeCallBack.run();
            }
            return;
        }
        RectF from = screenRect(imageRectInView(currentMatrix()));
        supMatrix.reset();
        RectF to = new RectF(info.getmImgRect());
        if (from.width() <= 0 || from.height() <= 0 || to.width() <= 0 || to.height() <= 0) {
            apply();
            if (completeCallBack != null) {
                completeCallBack.run();
            }
            return;
        }
        animateBetween(from, to, completeCallBack);
    }

    public Info getInfo() {
        return info(this, imageRectInView(currentMatrix()), imageRectInView(baseMatrix));
    }

    /**
     * The picture of the view as it is drawn now; with no picture, the view's own rect.
     */
    public static Info getImageViewInfo(ImageView imageView) {
        if (imageView instanceof PhotoView) {
            return ((PhotoView) imageView).getInfo();
        }
        RectF img = drawnRect(imageView);
        return info(imageView, img, img);
    }

    /**
     * The picture of the view as it looks when shown whole (fitted, centred) in that view; with
     * no picture, the view's own rect.
     */
    public static Info getBigImageViewInfo(ImageView imageView) {
        RectF fitted = fittedRect(imageView);
        return info(imageView, fitted, fitted);
    }

    // ---- internals ----

    private boolean ready() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private void resetMatrix() {
        if (gestureDetector == null) {
            // still inside ImageView's constructor: the fields are not set up yet
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        supMatrix.reset();
        computeBaseMatrix();
        apply();
        if (pendingFrom != null && ready()) {
            final Info from = pendingFrom;
            post(() -> animaFrom(from));
        }
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        switch (baseScaleType) {
            case CENTER:
                baseMatrix.setTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max((float) vw / dw, (float) vh / dh);
                baseMatrix.setScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min((float) vw / dw, (float) vh / dh));
                baseMatrix.setScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    private Matrix currentMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(supMatrix);
        return drawMatrix;
    }

    private void apply() {
        setImageMatrix(new Matrix(currentMatrix()));
    }

    private float currentScale() {
        float[] v = new float[9];
        supMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * Keeps a zoomed picture covering the view (or centred where it is smaller than the view).
     */
    private void keepInside() {
        RectF r = imageRectInView(currentMatrix());
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        if (r.width() <= vw) {
            dx = left + (vw - r.width()) / 2f - r.left;
        } else if (r.left > left) {
            dx = left - r.left;
        } else if (r.right < left + vw) {
            dx = left + vw - r.right;
        }
        if (r.height() <= vh) {
            dy = top + (vh - r.height()) / 2f - r.top;
        } else if (r.top > top) {
            dy = top - r.top;
        } else if (r.bottom < top + vh) {
            dy = top + vh - r.bottom;
        }
        supMatrix.postTranslate(dx, dy);
    }

    private void zoomTo(final float targetScale, final float px, final float py) {
        if (animator != null) {
            animator.cancel();
        }
        final float start = currentScale();
        final Matrix startMatrix = new Matrix(supMatrix);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(1, animaDuring / 2));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            float s = start + (targetScale - start) * t;
            supMatrix.set(startMatrix);
            supMatrix.postScale(s / start, s / start, px, py);
            keepInside();
            apply();
        });
        animator.start();
    }

    /**
     * Plays the picture from one screen rect to another; at the end the picture rests at its
     * base place (animaFrom) or the callback runs (animaTo).
     */
    private void animateBetween(final RectF from, final RectF to, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        final RectF base = screenRect(imageRectInView(baseMatrix));
        final RectF cur = new RectF();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animaDuring);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            cur.set(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
                    from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
            // supMatrix maps the base picture rect onto cur (both in view coordinates).
            supMatrix.setRectToRect(toView(base), toView(cur), Matrix.ScaleToFit.FILL);
            apply();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                } else {
                    supMatrix.reset();
                    apply();
                }
            }
        });
        animator.start();
    }

    private RectF imageRectInView(Matrix matrix) {
        Drawable d = getDrawable();
        RectF r = new RectF();
        if (d == null) {
            r.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            return r;
        }
        r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private RectF screenRect(RectF inView) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        RectF r = new RectF(inView);
        r.offset(loc[0], loc[1]);
        return r;
    }

    private RectF toView(RectF onScreen) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        RectF r = new RectF(onScreen);
        r.offset(-loc[0], -loc[1]);
        return r;
    }

    private static Info info(ImageView view, RectF imgInView, RectF baseInView) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        RectF rect = new RectF(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        RectF img = new RectF(imgInView);
        img.offset(loc[0], loc[1]);
        RectF base = new RectF(baseInView);
        base.offset(loc[0], loc[1]);
        return new Info(rect, img, base);
    }

    private static RectF contentRect(ImageView view) {
        return new RectF(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
    }

    private static RectF drawnRect(ImageView view) {
        Drawable d = view.getDrawable();
        if (d == null) {
            return contentRect(view);
        }
        RectF r = new RectF(d.getBounds());
        Matrix m = view.getImageMatrix();
        if (m != null) {
            m.mapRect(r);
        }
        r.offset(view.getPaddingLeft(), view.getPaddingTop());
        return r;
    }

    private static RectF fittedRect(ImageView view) {
        RectF box = contentRect(view);
        Drawable d = view.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || box.width() <= 0 || box.height() <= 0) {
            return box;
        }
        float s = Math.min(box.width() / d.getIntrinsicWidth(), box.height() / d.getIntrinsicHeight());
        float w = d.getIntrinsicWidth() * s;
        float h = d.getIntrinsicHeight() * s;
        return new RectF(box.centerX() - w / 2f, box.centerY() - h / 2f, box.centerX() + w / 2f, box.centerY() + h / 2f);
    }
}
