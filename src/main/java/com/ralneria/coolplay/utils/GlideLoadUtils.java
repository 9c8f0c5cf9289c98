/*
 * Static helpers that start Glide loads into an ImageView, plus drawRoundBitmap, which crops a
 * bitmap to a display aspect ratio and squares off chosen corners of its rounded outline. Each
 * loader first checks through isActivityAlive that its activity is still usable and otherwise only
 * logs. The loaders differ in source type (path, resource id, Uri or any object), optional error
 * drawable, disk cache setting and transformation. The one Fragment-based loader is an instance
 * method, reached through getInstance, which returns a holder-created singleton.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ralneria.coolplay.glide.RoundedCornersTransform;

public class GlideLoadUtils {

	private static String TAG = "GlideLoadUtils";

	/**
	 * The nested holder class is initialised on the first call, so the instance is created lazily,
	 * and JVM class initialisation makes that happen once.
	 */
	public static GlideLoadUtils getInstance() {
		return GlideLoadUtilsHolder.INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public static void glideLoad(Context vContext, String pPath, ImageView pImageView) {
		// The Context must be an Activity or null: any other context throws ClassCastException at
		// the cast, and null reaches the else branch.
		if (isActivityAlive((Activity) vContext)) {
			Glide.with(vContext)
					.load(pPath)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	/**
	 * 加载Glide中转换为圆角的图片
	 * @param context
	 * @param object
	 * @param pImageView
	 * @param radius
	 */
	@SuppressWarnings("unchecked")
	public static void glideLoadRoundPicture(Context context, Object object, ImageView pImageView, int radius) {
		if (isActivityAlive((Activity)context)) {
			// CenterCrop runs before RoundedCorners, so the corners are rounded on the already
			// cropped image. With DiskCacheStrategy.ALL, Glide keeps both the source data and this
			// transformed result on disk.
			Glide.with(context)
					.load(object)
					.transform(new CenterCrop(), new RoundedCorners(radius))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	/**
	 * 加载Glide中转换为圆型的图片
	 * @param context
	 * @param object
	 * @param pImageView
	 */
	@SuppressWarnings("unchecked")
	public static void glideLoadCirclePicture(Context context, Object object, ImageView pImageView) {
		if (isActivityAlive((Activity)context)) {
			// Order matters here: CircleCrop receives the bitmap already centre-cropped to the
			// view.
			Glide.with(context)
					.load(object)
					.transform(new CenterCrop(), new CircleCrop())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	/**
	 * 加载Glide中转换为有圆角的图片
	 * @param context
	 * @param pPath
	 * @param pImageView
	 * @param roundingRadius
	 */
	public static void glideLoadLeftAndRightRoundPicture(Context context, String pPath, ImageView pImageView, int roundingRadius) {
		if (isActivityAlive((Activity)context)) {
			// Only the custom transform is applied here, with no CenterCrop before it.
			RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(roundingRadius);
			roundedCornersTransform.setNeedCorner(true, true, false, false);
			Glide.with(context)
					.load(pPath)
					.transform(roundedCornersTransform)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}


	/**
	 * 加载Glide中转换为圆角的图片
	 * @param context
	 * @param pPath
	 * @param pImageView
	 * @param error 图片加载失败时显示的图片
	 */
	@SuppressWarnings("unchecked")
	public static void glideLoadRoundPicture(Context context, String pPath, ImageView pImageView, int error, int radius) {
		if (isActivityAlive((Activity)context)) {
			Glide.with(context)
					.load(pPath)
					.transform(new CenterCrop(), new RoundedCorners(radius))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.error(error)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	@SuppressWarnings("unchecked")
	public static void glideLoad(Context vContext, int pId, ImageView pImageView) {
		if (isActivityAlive((Activity) vContext)) {
			Glide.with(vContext)
					.load(pId)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	@SuppressWarnings("unchecked")
	public static void glideLoad(Context vContext, Uri pPath, ImageView pImageView) {
		if (isActivityAlive((Activity) vContext)) {
			Glide.with(vContext)
					.load(pPath)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	@SuppressWarnings("unchecked")
	public static void glideLoad(Context vContext, String pPath, ImageView pImageView, int error) {
		// Unlike the first String overload, this sets no disk cache strategy, so Glide's default
		// applies.
		if (isActivityAlive((Activity) vContext)) {
			Glide.with(vContext)
					.load(pPath)
					.error(error)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,context is null");
		}
	}

	/**
	 * Takes an Activity directly, so no cast is needed, and it likewise leaves the disk cache
	 * strategy at Glide's default.
	 */
	public static void glideLoad(Activity vActivity, String pPath, ImageView pImageView) {
		if (isActivityAlive(vActivity)) {
			Glide.with(vActivity)
					.load(pPath)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,activity is Destroyed");
		}
	}

	@SuppressWarnings("unchecked")
	public void glideLoad(Fragment pFragment, String pPath, ImageView pImageView, int error) {
		// Loads only while the fragment is attached to an activity; Glide.with(fragment) then ties
		// the request to the fragment's lifecycle.
		if (pFragment != null && pFragment.getActivity() != null) {
			Glide.with(pFragment)
					.load(pPath)
					.error(error)
					.into(pImageView);
		} else {
			Log.i(TAG, "Picture loading failed,fragment is null");
		}
	}

	private static class GlideLoadUtilsHolder {
		private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();
	}

	/**
	 * Returns false for a null, finishing or destroyed activity. Both states are tested because an
	 * activity can be finishing before it is destroyed.
	 */
	public static boolean isActivityAlive(final Activity activity) {
		boolean result = true;
		if (activity == null) {
			result = false;
		} else {
			if (activity.isFinishing()) {
				result = false;
			}
			if (activity.isDestroyed()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 *
	 * @param context
	 * @param source 原Bitmap数据源，它的大小由减少局部圆角的宽高方式决定
	 * @param topLeft 左上角是否使用圆角，true圆角，false直角
	 * @param topRight 右上角是否使用圆角，true圆角，false直角
	 * @param bottomLeft 左下角是否使用圆角，true圆角，false直角
	 * @param bottomRight 右下角是否使用圆角，true圆角，false直角
	 * @param show_width 展示的宽度
	 * @param show_height 展示的高度
	 * @param radius 圆角半径
	 * @return The new bitmap.
	 */
	public static Bitmap drawRoundBitmap(Context context, Bitmap source, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight,
										 int show_width, int show_height, int radius) {
		// The output bitmap is taken from Glide's shared bitmap pool when possible, to avoid a
		// fresh allocation.
		BitmapPool mBitmapPool = Glide.get(context).getBitmapPool();
		int width = 0;
		int height = 0;
		// Worked example: show 100x200 with a 400x400 source gives height 800, which exceeds 400,
		// so height becomes 400 and width 200; with a 400x100 source height becomes 100 and width 50.
		if (show_height > show_width) //显示高度 大于 显示宽度
		{
			width = source.getWidth();
			height = (int)(((float)show_height / (float)show_width) * source.getWidth());
			if (height > source.getHeight()) {
				height = source.getHeight();
				width = (int)(((float)show_width / (float)show_height) * source.getHeight());
			}
		} else if(show_height < show_width){  //显示高度 小于 显示宽度
			// A wide display mirrors the tall case. For example, show 200x100 with a 400x400
			// source first gives width 800, which is capped to 400, giving height 200.
			height = source.getHeight();
			width = (int)(((float) show_width / (float) show_height) * source.getHeight());
			if (width > source.getWidth()) {
				width = source.getWidth();
				height = (int)(((float)show_height / (float)show_width) * source.getWidth());
			}
		}
		else{ //显示高度 等于 显示宽度
			// A square display uses a square whose side equals the source height.
			height = source.getHeight();
			width = source.getHeight();
		}

        // Scales the radius by cropped height over display width and truncates it to int; for
        // example, radius 10 with height 200 and show_width 200 stays 10. Both show sizes must be
        // non-zero for these ratios.
        radius = (int)(radius * (((float) height / show_width))); //圆角的半径，以显示部分按比例拉伸
		// If the pool yields null, a fresh ARGB_8888 bitmap of the same size is created.
		Bitmap result = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		//取原图中间裁剪出 width x height 大小的图片
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// dx and dy centre the crop window. With a 400x400 source and width 200, dx is 100, so the
		// shader shifts left by 100 and the middle of the source is drawn. CLAMP repeats edge
		// pixels wherever the window extends past the source.
		int dx = (source.getWidth() - width) / 2;
		int dy = (source.getHeight() - height) / 2;
		if (dx != 0 || dy != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-dx, -dy);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
		// First the whole bitmap is painted with all four corners rounded. Each corner flagged
		// false is then covered by a radius-sized square drawn with the same shader, making it
		// square again, so this call must come first.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		if (topLeft == false) {
			canvas.drawRect(0, 0, radius, radius, paint);
		}
		if (topRight == false) {
			canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
		}
		if (bottomLeft == false) {
			canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
		}
		if (bottomRight == false) {
			canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
		}
		return result;
	}
}
