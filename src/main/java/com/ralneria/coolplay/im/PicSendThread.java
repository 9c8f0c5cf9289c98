/*
 * Background thread that turns a list of local picture paths into outgoing image messages, one
 * path at a time. A GIF is copied into the app file directory and sent with its decoded bounds.
 * Any other image is compressed and rotated, or decoded as is, and gets a scaled preview file when
 * needed. The full image is then saved under a random name. Each built Message goes to the
 * MessageSender callback on the main thread. The chained setters must be called before start() for
 * run() to see them.
 */
package com.ralneria.coolplay.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyranor.uitls.utils.ImageUtils;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.IMFileTools;
import com.ralneria.coolplay.utils.IMImageUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PicSendThread extends Thread{

	private static final String TAG = "PicSendThread";

	private Context context;
	private List<String> picPaths;
	private MessageSender messageSender;

	/**
	 * Static, so every instance reuses the bounds measured by the first constructor; they cap the
	 * compressed bitmap size.
	 */
	private static int widthpixels; // 屏幕横向宽度
	private static int heightpixels;// 屏幕高度减去32dp

	/**
	 * Bound to the main looper, so sendPicMessage runs on the UI thread even though run() executes
	 * on this worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mNeedCompress = true;

	protected boolean mNeedRound = false;
	protected float mRoundPixels = 0;

	protected boolean mIsMyComputerConv = false;

	/**
	 *
	 * @param picPaths 需要发送的多图的地址集合
	 * @param messageSender 自定义一个发送调用的接口，回调接口
	 */
	public PicSendThread(List<String> picPaths, Context context, MessageSender messageSender) {
		init(picPaths, context, messageSender);
	}

	public PicSendThread setThumnailNeedRound(boolean need){
		this.mNeedRound = need;
		return this;
	}

	public PicSendThread setThumnailRoundPixels(float roundPixels){
		this.mRoundPixels = roundPixels;
		return this;
	}

	public PicSendThread setNeedCompress(boolean need){
		this.mNeedCompress = need;
		return this;
	}

	public PicSendThread setIsMyComputerConv(boolean isMyComputerConv){
		this.mIsMyComputerConv = isMyComputerConv;
		return this;
	}

	private void init(List<String> picPaths,Context context, MessageSender messageSender){
		this.picPaths = picPaths;
		this.context = context;
		this.messageSender = messageSender;
		// Measured only while still zero; e.g. heightPixels 2400 at density 3.0 gives 2400 - 96 =
		// 2304.
		if(widthpixels == 0){
			widthpixels = context.getResources().getDisplayMetrics().widthPixels;
			heightpixels = (int)(context.getResources().getDisplayMetrics().heightPixels - 32 * context.getResources().getDisplayMetrics().density);
		}
		float density = context.getResources().getDisplayMetrics().density;
	}
	@Override
	public void run() {
		// A null or empty list ends the thread without any callback.
		if(picPaths == null || picPaths.isEmpty()){return;}
		File filePath = new File(Helper.getInstance().getFilePath());
		// The directory must exist before the copies and bitmap writes below; the mkdirs result is
		// not checked.
		filePath.mkdirs();
		for (String picPath : picPaths) {
			if(TextUtils.isEmpty(picPath)){continue;}
			File file = new File(picPath);
			int filesize = 0;
			// A missing file is only logged: filesize stays 0 and the path is dropped only if a
			// later decode or save step fails.
			if(!file.exists() || !file.isFile()){
				Log.e(TAG, "pic:" + picPath + " is empty, pls check!");
			}else{
				// The int cast wraps for files larger than Integer.MAX_VALUE bytes.
				filesize = (int) file.length();
			}

			// GIF paths are fully handled and sent by handleGifPic and skip the compress and
			// preview steps below.
			if (handleGifPic(picPath, filesize)) {
				continue;
			}

			//保存的文件名称，随机生成
			String imageName = IMImageUtils.genImageName();
			String savePath = Helper.getInstance().getFilePath() + File.separator + imageName;

			int degree = IMImageUtils.getOrientation(picPath, context, null);
			Bitmap thumb = null;
			int bitmapHeight;
			int bitmapWidth;
			// With compression, the bitmap is bounded by the cached screen size and rotated by
			// degree; without it, the original is decoded unchanged. A null bitmap skips this path
			// with no message.
			if (mNeedCompress) {
				thumb = IMThumbnailUtils.compressFileAndRotateToBitmapThumb(picPath, widthpixels, heightpixels, degree, savePath, true, false);
				if(thumb == null) {
					Log.e(TAG, "run: 压缩图片后为空");
					continue;
				}
				bitmapHeight = thumb.getHeight();
				bitmapWidth = thumb.getWidth();
			}else{
				thumb = ImageUtils.getBitmap(picPath);
                if(thumb == null) {
                    Log.e(TAG, "run: 原始图片为空");
                    continue;
                }
                bitmapHeight = thumb.getHeight();
                bitmapWidth = thumb.getWidth();
			}
			String previewURL = Helper.getInstance().getFilePath() + File.separator + "preview_" + imageName;
			// Example: a 1000x2000 bitmap with scale 0.3 gives a 300x600 preview; any scale other
			// than exactly 1 writes a separate preview_ file.
			float scale = IMThumbnailUtils.getScale(bitmapWidth, bitmapHeight, context);
			// 本地预览图宽高
			Rect rect = new Rect();
			String imageType;
			if(scale != 1){
				Bitmap previewThumb = IMThumbnailUtils.scaleBitmap((int)(bitmapWidth * scale),(int)( bitmapHeight * scale), false, thumb);
				if(previewThumb == null) {
					Log.e(TAG, "run: 本地预览图是空的，，，，");
                    continue;
				}
				// Stays JPEG unless the header decode reports a PNG mime type.
				imageType = getImageType(picPath, file, "JPEG");
				if (imageType.equals("JPEG")) {
					if (!ImageUtils.save(previewThumb, previewURL, Bitmap.CompressFormat.JPEG, 90)) {
						Log.e(TAG, "run: 本地预览图保存失败");
						continue;
					}
				} else if (imageType.equals("PNG")) {
					if (!ImageUtils.save(previewThumb, previewURL, Bitmap.CompressFormat.PNG, 90)) {
						Log.e(TAG, "run: 本地预览图保存失败");
						continue;
					}
				}
				rect.set(0, 0, previewThumb.getWidth(), previewThumb.getHeight());

			} else {
				// Unscaled, the preview is the saved full image itself and the type is reported as
				// JPEG.
				rect.set(0, 0, thumb.getWidth(), thumb.getHeight());
				previewURL = savePath;
				imageType = "JPEG";
			}

			// 保存图片文件到本地
			savePicToSavePath(picPath, savePath, thumb);
			sendImageMessage(savePath,filesize,previewURL,rect,imageType);
		}
	}

	/**
	 * IOException is only logged; the caller still sends the message.
	 */
	private void savePicToSavePath(final String picPath, final String savePath,Bitmap bitmap) {
		if (bitmap != null) {
			try {
				saveToSavePath(picPath, savePath, mNeedCompress, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}

	}
	/**
	 * The message is built on the worker thread and only delivered if a sender was supplied; width
	 * and height come from the preview rect.
	 */
	private void sendImageMessage(final String localFilePath,final int filesize, String previewURL, Rect rect, String imageType) {
		final Message imageMessage = generateImageMessage(localFilePath,previewURL,rect.width(), rect.height(),filesize,imageType);
		if (messageSender != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					messageSender.sendPicMessage(imageMessage);
				}
			});
		}
	}

	/**
	 * inJustDecodeBounds reads just the header for outMimeType without allocating pixels; the
	 * passed default is returned otherwise.
	 */
	private String getImageType(String picPath, File file, String imageType) {
		if (file.isFile() && file.exists()) {
			if (file.exists() && file.isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picPath, options);
				Log.d(TAG, "send pic mimeType = " + options.outMimeType);
				if (!TextUtils.isEmpty(options.outMimeType) && (options.outMimeType.contains("png") || options.outMimeType.contains("PNG"))) {
					imageType = "PNG";
				}
			}
		}
		return imageType;
	}

	/**
	 * Matches only the lowercase ".gif" suffix, so ".GIF" takes the normal path. Bounds are read
	 * from the source file while the message points at the copy.
	 */
	private boolean handleGifPic(final String picPath, final int filesize) {
		if(picPath.endsWith(".gif")){
			//先把这个gif文件拷贝复制到app包下去
			String newPath = Helper.getInstance().getFilePath() + File.separator + IMImageUtils.genImageName();
			FileUtils.copyFile(new File(picPath), new File(newPath));
			//再获取文件的宽、高
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);

			final Message gifMessage = generateGifMessage(newPath, newPath, options.outWidth, options.outHeight, filesize);
			if(messageSender != null){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						messageSender.sendPicMessage(gifMessage);
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Any existing file at savePath is deleted first; compressed images are written at quality 90,
	 * otherwise the original bytes are copied so its encoding is kept.
	 */
	private void saveToSavePath(String picPath, String savePath, boolean needCompress, Bitmap thumb) throws IOException {
		IMFileTools.deleteFile(savePath);
		if (needCompress) {
			IMFileTools.writeBitmap(savePath, thumb, 90);
		} else {
			File saveFile = new File(savePath);
			File oriFile = new File(picPath);
			FileUtils.copyFileFast(oriFile, saveFile);
		}
	}
	/**
	 * The caller passes the same copied path as both content and preview URL.
	 */
	private Message generateGifMessage(String content, String localUrl,
									   int width, int height, int size) {

		Message gifMessage = new Message();
		gifMessage.setType(Constant.C2C_MESSAGE);
		gifMessage.setSubType(Constant.IM_TYPE_IMAGE);
		gifMessage.setLocalFilePath(content);
		gifMessage.setFromId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
		gifMessage.setSize(size);
		gifMessage.setMimeType("gif");
		gifMessage.setPreviewUrl(localUrl);
		gifMessage.setWidth(width);
		gifMessage.setHeight(height);
		return gifMessage;
	}

	/**
	 * imageType is "JPEG" or "PNG" as chosen in run().
	 */
	private Message generateImageMessage(String originalPicPath, String localUrl, int width,
											   int height, int fileSize, String imageType) {
		Message imageMessage = new Message();
		imageMessage.setType(Constant.C2C_MESSAGE);
		imageMessage.setSubType(Constant.IM_TYPE_IMAGE);
		imageMessage.setFromId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
		imageMessage.setLocalFilePath(originalPicPath);
		imageMessage.setSize(fileSize);
		imageMessage.setMimeType(imageType);
		imageMessage.setPreviewUrl(localUrl);
		imageMessage.setWidth(width);
		imageMessage.setHeight(height);

		return imageMessage;
	}

	/**
	 * Called on the main thread once for each path that produced a message.
	 */
	public interface MessageSender {
		void sendPicMessage(Message message);
	}
}
