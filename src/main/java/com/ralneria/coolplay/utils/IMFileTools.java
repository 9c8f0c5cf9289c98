/*
 * File helpers for images. They delete recursively while reporting the bytes removed, write
 * bitmaps as PNG or JPEG, read bitmaps from a path, create uniquely named capture files and decode
 * a local image downsampled for the screen, retrying on failure. Failures are logged or printed
 * and turned into a null, zero or silent return rather than thrown.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMFileTools {
	/**
	 * 根据path判断是文件夹还是文件,如果是文件夹需要删除目录下的所有文件和目录
	 * 
	 * @param path
	 * 要删除的文件或文件夹地址
	 * @return 返回删除的文件或文件夹的大小
	 */
	public static long deleteFile(String path) {
		try {
			// Any Throwable from the walk is printed and reported as 0 bytes, even if part of the
			// tree was already deleted.
			return removeDir(path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 删除目录下的所有文件和目录
	 * 
	 * @param dirPath
	 * 要删除的文件夹地址
	 * @return 返回删除的文件夹的大小
	 */
	private static long removeDir(String dirPath) {
		return removeFile(new File(dirPath));
	}

	/**
	 * 删除文件的方法，文件夹会递归调用此方法
	 * 
	 * @param file
	 * 要删除的文件或文件夹
	 * @return 返回删除的文件或文件夹的大小
	 */
	private static long removeFile(File file) {
		// 记录文件大小
		long fileSize = 0;
		if (file == null) {
			return 0;
		}
		if (file.isFile()) { // 如果是文件，直接删除
			// The size is read before deleting and counted whether or not delete succeeds.
			fileSize = file.length();
			file.delete();
			return fileSize;
		}
		// 如果是目录,先获取目录下的所有文件
		File[] files = file.listFiles();
		// listFiles returns null for a path that is neither a file nor a listable directory, such
		// as one that does not exist; a delete is still tried and 0 returned.
		if (files == null) {
			file.delete();
			return 0;
		}
		// 循环删除文件夹下面的所有文件或目录
		for (int i = 0; i < files.length; i++) {
			// Subdirectories recurse while plain files are deleted inline, so the sum covers every
			// file under the tree. For example, a.txt of 10 bytes plus sub/b.txt of 5 bytes
			// returns 15.
			if (files[i].isDirectory()) {
				fileSize += removeFile(files[i]);
			}
			else {
				fileSize += files[i].length();
				files[i].delete();
			}
		}
		// 删除该目录下面的所有文件后，删除该目录
		file.delete();
		return fileSize;
	}

	/**
	 * 将bmp以formatName格式保存到tempdir/fileName中
	 *
	 * @param tempdir
	 * @param fileName
	 * @param bmp
	 * @param formatName
	 */
	public static String writeBitmap(String tempdir, String fileName, Bitmap bmp, String formatName) {
		if (TextUtils.isEmpty(tempdir) || TextUtils.isEmpty(fileName) || bmp == null) {
			return null;
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// Only the exact string "PNG" selects PNG; null, "png" or any other value gives JPEG.
		if ("PNG".equals(formatName)) {
			format = Bitmap.CompressFormat.PNG;
		}
		if (!new File(tempdir).exists()) {
			new File(tempdir).mkdirs();
		}
		File bmpFile = new File(tempdir, fileName);
		// An existing file of that name is deleted first, so it is overwritten.
		if (bmpFile.exists()) {
			bmpFile.delete();
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(bmpFile);
			bmp.compress(format, 100, outputStream);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			// The path is returned only when the stream was opened and then closed without error.
			if (outputStream != null) {
				try {
					outputStream.close();
					return bmpFile.getAbsolutePath();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void writeBitmap(String path, Bitmap bm, int quality) {
		if (bm == null || path == null) {
			return;
		}
		// The format is picked by a lowercase .png suffix, and anything else is JPEG. For PNG,
		// Android ignores quality because the format is lossless.
		boolean usePng = path.endsWith(".png");
		File f = new File(path);
		// 目标文件已存在时先写入临时文件，写完后再重命名
		boolean render_inc = true;
		// If the target exists, the bitmap is written to path + ".tmp" and renamed over the target
		// only when compression succeeded, so a failure leaves the old file intact. A new target
		// is written in place.
		if (f.exists()) {
			render_inc = false;
			f = new File(path + ".tmp");
			f.delete();
		}
		FileOutputStream out = null;
		boolean failed = false;
		try {
			out = new FileOutputStream(f);
			if (usePng) {
				failed = !bm.compress(Bitmap.CompressFormat.PNG, quality, out);
			}
			else {
				failed = !bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
			failed = true;
		}
		catch (Throwable e1) {
			e1.printStackTrace();
			failed = true;
		}
		finally {
			try {
				if (out != null) {
					out.close();
					if (!failed && render_inc == false) {
						f.renameTo(new File(path));
					}
				}
			}
			catch (IOException e) {
				// pass
			}
		}
	}

	public static Bitmap readBitmap(String path) {
		return readBitmap(path, null);
	}

	public static Bitmap readBitmap(String path, BitmapFactory.Options opt) {

		if (path == null) {
			return null;
		}
		// FileUtils.readFile supplies the stream. A null stream, a decode error or an
		// OutOfMemoryError all yield null, and any opened stream is closed.
		InputStream is = FileUtils.readFile(path);
		Bitmap bmp = null;
		try {
			if (is != null) {
				bmp = BitmapFactory.decodeStream(is, null, opt);
			}
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				Log.w("IMFileTools", "readBitmap", e);
			}
		}
		return bmp;
	}

	/**
	 * 在指定目录下创建保存拍照图片的文件
	 *
	 * @param dirPath
	 * 创建目录
	 * @return
	 */
	public static File createImageFile(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = null;
		// 创建图片文件的前缀
		String timeStamp = "image_" + System.currentTimeMillis();
		try {
			// createTempFile inserts a unique number between the prefix and .jpg, so calls in the
			// same millisecond still get distinct files. The file stays null if creation throws,
			// for example when the directory could not be made.
			file = File.createTempFile(timeStamp, ".jpg", dir);
		}
		catch (IOException e) {
			Log.w("IMFileTools", "createImageFile", e);
		}
		return file;
	}

	/**
	 * 解析本地图片，压缩到最优解析度返回
	 * 
	 * @param filepath
	 * 图片路径
	 * @param context
	 * 上下文
	 * @return
	 */
	public static Bitmap decodeBitmapWithBestSampleSize(String filepath, Context context) {
		Bitmap result = null;
		if (!TextUtils.isEmpty(filepath) && new File(filepath).isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the header, filling outWidth and outHeight without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options); // 读取图片长宽
			int imgwidth = options.outWidth;
			int imgheight = options.outHeight;
			options.inJustDecodeBounds = false;// 读取图片内容
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 根据图片的大小做压缩
			options.inSampleSize = IMThumbnailUtils.findBestSampleSize(imgwidth, imgheight,
					context.getResources().getDisplayMetrics().widthPixels,
					context.getResources().getDisplayMetrics().heightPixels);
			Log.d("IMFileTools@OriginalPic", "解析图片时 压缩幅度inSampleSize为" + options.inSampleSize);
			// 解析图片，如果压缩幅度太小会造成内存不足，这时尝试压缩更大的幅度，满足一定条件后放弃
			for (int tryTime = 0; result == null && tryTime < 9; tryTime++) {
				try {
					result = readBitmap(filepath, options);
				}
				catch (OutOfMemoryError e) {
					Log.e("IMFileTools@OriginalPic", "decodeBitmap", e);
				}
				catch (Throwable t) {
					Log.e("IMFileTools@OriginalPic", "decodeBitmap", t);
				}
				// 前三次尝试失败后 加大压缩力度
				if (tryTime >= 2) {
					if (options.inSampleSize >= 32) {
						break;
					}
					options.inSampleSize = Math.min(options.inSampleSize * 2, 32);
					Log.d("IMFileTools@OriginalPic", "内存不足时 尝试压缩幅度inSampleSize为" + options.inSampleSize);
				}
			}
			if (result != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			}
		}
		else {
			Log.d("IMFileTools", "file doesn't exist ! @" + filepath);
		}
		return result;
	}

	/**
	 * 查看文件是否存在
	 * 
	 * @param path
	 * 要查找判断的文件路径，可以是文件夹
	 * @return
	 */
	public static boolean checkFileExists(String path) {
		// path must be non-null, since the File constructor throws NullPointerException for null.
		File file = new File(path);
		return file.exists();
	}
}
