/*
 * Shows an image message in a chat row, sized by the width and height stored on the message and
 * loaded through Glide from a preview file. For sent messages the preview is rebuilt from the
 * local or stored file when it is missing. For received ones the row drives a download state
 * (init, loading, success, fail) kept on the message and persisted through messageDao. A download
 * started here writes its result to the message and then either shows the image or asks the
 * adapter to rebind the row; the rebind re-enters onSetUpView, which retries a failed download at
 * most twice. Tapping the image passes its PhotoView info to the item click listener.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.cyranor.uitls.utils.ImageUtils;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;

import java.io.File;

public class ChatRowImage extends ChatRowFile {
    private static final String TAG = "ChatRowImage";
    /**
     * Target for both the placeholder and the preview; showImage overwrites its layout size with
     * the message's stored size.
     */
    private ImageView imageView;

    public ChatRowImage(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onFindViewById(View view) {
        percentageView = view.findViewById(R.id.percentage);
        imageView = view.findViewById(R.id.iv_picture);
    }

    @Override
    protected void onSetUpView() {
        if (isSendMessage) {

            // The placeholder goes in first so a recycled row does not keep showing the previous
            // message's picture until Glide finishes loading.
            imageView.setImageResource(R.drawable.ease_default_image);
            handleSendMessage();
            String previewUrl = message.getPreviewUrl();
            // 处理发送的消息
            if (TextUtils.isEmpty(previewUrl)) {
                // 生成本地预览图
                genSendMessagePreviewImage();
                // Re-read after generation, because genSendMessagePreviewImage stores the new path
                // on the message; if generation failed, this is still the old value.
                previewUrl = message.getPreviewUrl();
            } else if (!new File(previewUrl).exists()) {
                // A recorded preview path whose file has been deleted is treated like a missing
                // one and regenerated.
                Log.d(TAG, "本地预览图不存在，生成预览图，，，，:" + message.getId());
                genSendMessagePreviewImage();
                previewUrl = message.getPreviewUrl();
            }
            showImage(previewUrl);
        } else {
            // 处理接收的消息
            String fileName = message.getContent();
            // A null state counts as INIT, so a message that never had a state starts a download
            // on its first bind.
            Integer downloadState = message.getDownloadState();
            if (downloadState == null) {
                downloadState = Constant.MESSAGE_DOWNLOAD_STATE_INIT;
            }
            switch (downloadState) {
                case Constant.MESSAGE_DOWNLOAD_STATE_INIT:
                    // 初次加载
                    Log.d(TAG, "初次加载图片文件:" + message.getId());
                    imageView.setImageResource(R.drawable.ease_default_image);
                    progressBar.setVisibility(View.VISIBLE);
                    percentageView.setVisibility(View.VISIBLE);
                    // Without read permission the state stays INIT, so the placeholder and
                    // progress stay visible and the check runs again on the next bind.
                    int readPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (readPermissionState == PackageManager.PERMISSION_GRANTED) {
                        // LOADING is set before the download starts, so a rebind while it runs
                        // takes the LOADING branch and does not start a second download.
                        message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                        downLoadImageFile(fileName);
                    }
                    break;
                // Only the placeholder is redrawn here; completion arrives through the callbacks
                // in downLoadImageFile.
                case Constant.MESSAGE_DOWNLOAD_STATE_LOADING:
                    // 下载中
                    progressBar.setVisibility(View.VISIBLE);
                    percentageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ease_default_image);
                    break;
                case Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS:
                    // 下载完成
                    showPreviewImage(fileName);
                    break;
                case Constant.MESSAGE_DOWNLOAD_STATE_FAIL:
                    // 下载失败
                    progressBar.setVisibility(View.INVISIBLE);
                    percentageView.setVisibility(View.INVISIBLE);
                    imageView.setImageResource(R.drawable.ease_default_image);
                    // The retry counter lives on the message. On the first failure 0 becomes 1 and
                    // a retry starts; on the second, 1 becomes 2 and a retry starts; on the third
                    // it stays at 2, so the row keeps the placeholder with the progress hidden.
                    Integer reDownLoadCount = message.getReDownLoadCount();
                    if (reDownLoadCount == null) {
                        reDownLoadCount = 0;
                    }
                    if (reDownLoadCount < 2) {
                        message.setReDownLoadCount(reDownLoadCount + 1);
                        Log.d(TAG, "加载图片失败后重新加载:" + message.getId()+"当前重试次数："+(reDownLoadCount+1));
                        progressBar.setVisibility(View.VISIBLE);
                        // Each failed download ends in notifyItemChanged, which brings the row
                        // back to this branch; LOADING keeps later rebinds from starting another
                        // download.
                        message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                        downLoadImageFile(fileName);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds a preview for an outgoing image from its local path. Without a local path it uses the
     * content name under the app file directory. The preview gets a freshly generated name, and
     * the message is then persisted so the preview path and size survive rebinds.
     */
    private void genSendMessagePreviewImage() {
        String localPath = message.getLocalFilePath();
        String filePath = TextUtils.isEmpty(localPath) ?
                Helper.getInstance().getFilePath() + File.separator + message.getContent() :
                localPath;
        genPreviewImage(filePath, IDUtils.genImageName(), message);
        messageDao.update(message);
    }

    /**
     * Runs once a download is marked successful. If the file is gone from the app file directory,
     * it downloads it again without touching the retry counter. Otherwise it shows the preview,
     * generating one first when none is recorded.
     */
    private void showPreviewImage(String fileName) {
        progressBar.setVisibility(View.INVISIBLE);
        percentageView.setVisibility(View.INVISIBLE);
        File imageFile = new File(Helper.getInstance().getFilePath(), fileName);
        if (!imageFile.exists()) {
            // 图片文件不存在，则再次加载文件
            Log.d(TAG, "图片文件不存在，再次加载文件:" + message.getId());
            progressBar.setVisibility(View.VISIBLE);
            percentageView.setVisibility(View.VISIBLE);
            message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
            downLoadImageFile(fileName);
        } else { // 显示图片
            String previewUrl = this.message.getPreviewUrl();
            if (TextUtils.isEmpty(previewUrl)) {
                Log.d(TAG, "onSetUpView: 预览图片不存在，重新生成message"+ this.message.toString() );
                genPreviewImage(Helper.getInstance().getFilePath() + File.separator + fileName, fileName, this.message);
                messageDao.update(this.message);
                previewUrl = this.message.getPreviewUrl();
                showImage(previewUrl);
            } else {
                showImage(previewUrl);
            }
            // Read is reported only once the image file is on disk, not when the download merely
            // finished.
            if (this.message.getReadState() == Constant.MESSAGE_READ_STATE_UNREAD && chatRowCallBack != null) {
                chatRowCallBack.onMessageRead(this.message);
            }
        }
    }

    /**
     * If either dimension is missing, the view keeps whatever size it already had; on a recycled
     * row that can be another message's size.
     */
    private void showImage(String previewUrl) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        Integer height = message.getHeight();
        Integer width = message.getWidth();
        if (height != null && width != null) {
            params.height = height;
            params.width = width;
        } else {
            Log.i(TAG, "showImage: 图片尺寸为空" + this.message.toString() );
        }
        GlideLoadUtils.glideLoad(activity, previewUrl, imageView);
    }

    /**
     * Scales the source by IMThumbnailUtils.getScale into a preview_+fileName file, then records
     * its path and size on the given message without persisting. Example: a 1000x2000 source with
     * scale 0.25 gives a 250x500 preview, with the floats truncated by the int cast. With scale
     * exactly 1, the original file becomes the preview and the source size is stored. On decode,
     * scale or save failure, the preview URL is left unchanged.
     */
    private void genPreviewImage(String filePath, String fileName, Message message) {
        String newPath = filePath;
        final Bitmap source = ImageUtils.getBitmap(filePath);
        if (source == null) {
            Log.e(TAG, "genPreviewImage: 找不到原图:" + filePath);
            return;
        }
        String previewPath = Helper.getInstance().getFilePath() + File.separator + "preview_" + fileName;
        float scale = IMThumbnailUtils.getScale(source.getWidth(), source.getHeight(), context);
        if (scale != 1) {
            float newHeight = source.getHeight() * scale;
            float newWidth = source.getWidth() * scale;
            int width = (int) newWidth;
            int height = (int) newHeight;
            Bitmap scaleBitmap = IMThumbnailUtils.scaleBitmap(width, height, false, source);
            // The size is recorded before the scaled bitmap is checked, so a failed scale still
            // updates the message's width and height.
            message.setHeight(height);
            message.setWidth(width);

            if (scaleBitmap == null) {
                Log.e(TAG, "genPreviewImage: 生成缩略图失败 scaleBitmap 为空 " +  message.toString());
                return;
            }
            String imageType = ImageUtils.getImageType(filePath);
            // Any type other than PNG falls back to JPEG. Only JPEG and PNG are written here.
            if (!"PNG".equals(imageType)) {
                imageType = "JPEG";
            }
            // 保存图片
            if (imageType.equals("JPEG")) {
                boolean save = ImageUtils.save(scaleBitmap, previewPath, Bitmap.CompressFormat.JPEG, 90);
                if (!save) {
                    Log.e(TAG, "genPreviewImage: 保存缩略图失败  " + message.toString());
                    return;
                }
            } else if (imageType.equals("PNG")) {
                // Bitmap.compress ignores the quality value for PNG, so the 90 has effect only in
                // the JPEG branch.
                boolean save = ImageUtils.save(scaleBitmap, previewPath, Bitmap.CompressFormat.PNG, 90);
                if (!save) {
                    Log.e(TAG, "genPreviewImage: 保存缩略图失败  " + message.toString());
                    return;
                }
            }
            // Only after a successful save does the preview path replace the source path.
            newPath = previewPath;
        }else {
            message.setHeight(source.getHeight());
            message.setWidth(source.getWidth());
        }

        message.setPreviewUrl(newPath);
    }


    private void downLoadImageFile(final String objectKey) {
        // The row may be rebound to another message before the download ends: the result goes to
        // the message it was started for, and is shown only while the row still shows it.
        final Message downloading = message;
        AliOssService.getInstance().downloadImage(objectKey, new AliOssService.OssListener() {
            @Override
            public void onProgressChange(final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentageView.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onSuccess(final String key) {
                // 下载完成后需要生成缩略图
                String filePath = Helper.getInstance().getFilePath() + File.separator + key;
                genPreviewImage(filePath, objectKey, downloading);
                // SUCCESS is stored and persisted only after the preview exists, so a rebind in
                // between still sees LOADING and shows the placeholder.
                downloading.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS);
                messageDao.update(downloading);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == downloading) showPreviewImage(key);
                    }
                });
            }

            @Override
            public void onFailure(String objectKey, String msg) {
                // Persisting FAIL and then rebinding hands control to the FAIL branch of
                // onSetUpView, which decides whether to retry.
                downloading.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_FAIL);
                messageDao.update(downloading);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
            }
        });
    }

    /**
     * Sends the image's current PhotoView info and adapter position to the listener. It does
     * nothing without a listener or when PhotoView returns no info, and an exception thrown by the
     * listener is printed rather than propagated.
     */
    @Override
    protected void onBubbleClick() {
        if (itemClickListener != null) {
            Info info = PhotoView.getImageViewInfo(imageView);
            if (info == null) {
                return;
            }
            Log.i(TAG, "onBubbleClick: " + info.toString());
            Rect rect = new Rect();
            imageView.getGlobalVisibleRect(rect);
            Log.i(TAG, "onBubbleClick: " + "全局可见RECT:" + rect);
            try {
                itemClickListener.onImageOrVideoRowClick(getAdapterPosition(), info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击后放大的目标矩形
     */
    public Info getImageRectInfo() {
        return PhotoView.getBigImageViewInfo(imageView);
    }

    public View getImageView() {
        return imageView;
    }


}
