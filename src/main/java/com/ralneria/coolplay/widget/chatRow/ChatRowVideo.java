/*
 * Renders a video chat message bubble in a recycled list row and fetches the video when it is
 * missing. For sent messages, onSetUpView makes a preview image from the local video if none is
 * recorded, saves the message and loads the preview with Glide. For received messages,
 * handleReceiveMessage switches on the stored download state, starting or retrying a download.
 * downLoadVideoFile runs the OSS download and later asks the adapter to rebind the row, so the
 * next onSetUpView pass sees the new state. genPreviewImage and getVideoThumb turn a local video
 * into a preview path plus width and height on the message.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import java.io.IOException;

public class ChatRowVideo extends ChatRowFile {
    private static final String TAG = "ChatRowVideo";
    private ImageView imageView;
    private TextView sizeView;
    private TextView timeLengthView;
    private ImageView playView;
    private BroadcastReceiver broadcastReceiver;

    public ChatRowVideo(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInflateView() {
    }

    @Override
    protected void onFindViewById(View view) {
        imageView = view.findViewById(R.id.chatting_content_iv);
        sizeView = view.findViewById(R.id.chatting_size_iv);
        timeLengthView = view.findViewById(R.id.chatting_length_iv);
        playView = view.findViewById(R.id.chatting_status_btn);
        // percentageView is inherited; it is assigned here because this layout holds the
        // percentage text that the download progress callback writes to.
        percentageView = view.findViewById(R.id.percentage);

    }


    /**
     * Runs on every bind, so each branch sets every view it touches; a recycled row can still hold
     * the last message's image or progress state.
     */
    @Override
    protected void onSetUpView() {

        // 填充数据
        Integer playTime = message.getPlayTime();
        // A null or zero play time leaves the text as it is.
        if (playTime != null && playTime > 0) {
            timeLengthView.setText(playTime + "");
        }
        if (isSendMessage) {
            handleSendMessage();
            //设置预览图信息
            String previewUrl = message.getPreviewUrl();
            // A missing preview is built once from the local video and saved, so later binds of
            // the same message skip the frame extraction.
            if (TextUtils.isEmpty(previewUrl)) {
                String content = message.getContent(); //消息文件名
                String localFilePath = message.getLocalFilePath();
                if (TextUtils.isEmpty(localFilePath)) {
                    //视频存放路径
                    localFilePath = Helper.getInstance().getFilePath() + File.separator + content;
                }
                // The null replacement only affects the preview file name; localFilePath was
                // already built above.
                if (content == null) {
                    content = IDUtils.genUUID();
                }
                genPreviewImage(localFilePath, content, message);
                // Saves the preview URL and size that genPreviewImage may have set, then reads the
                // URL back for the Glide load below.
                messageDao.update(message);
                previewUrl = message.getPreviewUrl();
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            Integer height = message.getHeight();
            Integer width = message.getWidth();
            // Width and height are set only on a sent message's preview, by genPreviewImage when
            // it scales. Without them the view keeps its current size.
            if (height != null && width != null) {
                layoutParams.height = height;
                layoutParams.width = width;
            } else {
                Log.i(TAG, "showImage: 图片尺寸为空" + message.toString());
            }
            // Glide.with on a destroyed activity throws, so the load is skipped if the activity is
            // gone.
            if (GlideLoadUtils.isActivityAlive(activity)) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                        .load(previewUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // A CustomTarget sets the drawable itself and does nothing on clear, so a cleared
                // load leaves the last image in place.
                requestBuilder.into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable drawable) {

                    }
                });
            }
        } else {  //对方发的消息
            handleReceiveMessage();
        }
    }

    /**
     * The states move INIT or FAIL to LOADING, then to SUCCESS or FAIL via the download callbacks.
     * Each callback persists the state and rebinds the row, which runs this switch again.
     */
    private void handleReceiveMessage() {
        String content = message.getContent();
        //文件下载状态 0未新下载 1正在下载 2下载成功 3下载失败
        Integer downloadState = message.getDownloadState();
        // Messages with no stored state count as never downloaded.
        if (downloadState == null) downloadState = Constant.MESSAGE_DOWNLOAD_STATE_INIT;
        switch (downloadState) {
            case Constant.MESSAGE_DOWNLOAD_STATE_INIT:
                //非发送消息且不在下载中
                Log.d(TAG, "初次加载视频文件:" + message.getId());
                imageView.setImageResource(R.drawable.ease_default_image);
                progressBar.setVisibility(View.VISIBLE);
                percentageView.setVisibility(View.VISIBLE);
                // Without storage permission the state stays INIT, so the next bind checks again.
                // The progress views are already shown.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // LOADING is set in memory before the call, so a rebind during the download
                    // falls into the LOADING case and does not start a second download.
                    message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                    downLoadVideoFile(content);
                }
                break;
            case Constant.MESSAGE_DOWNLOAD_STATE_LOADING:
                imageView.setImageResource(R.drawable.ease_default_image);
                progressBar.setVisibility(View.VISIBLE);
                percentageView.setVisibility(View.VISIBLE);
                break;
            case Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                percentageView.setVisibility(View.INVISIBLE);
                //加载预览图，如果本地文件不存在需要重新下载
                String filePath = Helper.getInstance().getFilePath();
                File file = new File(filePath, content);
                // A SUCCESS state is not trusted on its own: a deleted file sends the message back
                // through a fresh download.
                if (!file.exists()) {
                    Log.d(TAG, "文件不存在，再次加载视频文件:" + message.getId());
                    progressBar.setVisibility(View.VISIBLE);
                    percentageView.setVisibility(View.VISIBLE);
                    message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                    downLoadVideoFile(content);
                } else {
                    //文件存在，加载预览图
                    if (GlideLoadUtils.isActivityAlive(activity)) {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                                .load(message.getPreviewUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        requestBuilder.into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }
                }
                break;
            case Constant.MESSAGE_DOWNLOAD_STATE_FAIL:
                //文件下载失败 显示失败图片
                imageView.setImageResource(R.drawable.ease_default_image);
                percentageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                //检测文件加载失败重试次数，超过3次不再重试
                Integer reDownLoadCount = message.getReDownLoadCount();
                if (reDownLoadCount == null) reDownLoadCount = 0;
                // Counts 0, 1 and 2 each allow one more try, so a message gets at most three
                // retries. From a count of 3 it stays on the failure image.
                if (reDownLoadCount > 2) return;
                message.setReDownLoadCount(reDownLoadCount + 1);
                Log.d(TAG, "加载视频文件失败重试:" + message.getId() + "当前重试次数：" + (reDownLoadCount + 1));
                progressBar.setVisibility(View.VISIBLE);
                message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_LOADING);
                downLoadVideoFile(content);
                break;
        }
    }

    /**
     * Both paths are canonicalized, so a name such as "../x" or a symlink that resolves outside
     * the file directory is rejected. The trailing separator also rejects a name that resolves to
     * the directory itself or to a sibling whose name only starts with it.
     */
    private static boolean isInsideFileDir(String name) {
        if (TextUtils.isEmpty(name)) return false;
        try {
            File base = new File(Helper.getInstance().getFilePath()).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A rejected name is marked FAIL and saved. That bind starts nothing, and later binds go
     * through the FAIL retry path, where the check rejects the name again.
     */
    private void downLoadVideoFile(final String videoKey) {
        if (!isInsideFileDir(videoKey)) {
            Log.e(TAG, "downLoadVideoFile: 无效的文件名:" + message.getId());
            message.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_FAIL);
            messageDao.update(message);
            return;
        }
        // The row may be rebound to another message before the download ends: the result goes to
        // the message it was started for.
        final Message downloading = message;
        // Progress and completion update the row's current views and adapter position, while state
        // and preview go to the captured message.
        AliOssService.getInstance().downloadVideo(videoKey, new AliOssService.OssListener() {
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
            public void onSuccess(String filePath) {
                // The preview is generated from the downloaded file before saving, so the stored
                // message carries previewUrl, width and height when the row rebinds.
                downloading.setDownloadState(Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS);
                String localFilePath = Helper.getInstance().getFilePath() + File.separator + videoKey;
                genPreviewImage(localFilePath, videoKey, downloading);
                messageDao.update(downloading);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding makes onSetUpView read the saved state and show the preview or
                        // the failure path.
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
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





    @Override
    protected void onUpdateView() {
    }

    /**
     * Opening the viewer needs the image view's on-screen geometry. If PhotoView cannot provide
     * it, the method returns before the message is marked read.
     */
    @Override
    protected void onBubbleClick() {
        if (itemClickListener != null) {
            //传递信息重点在取图像还是显示视频
            Info imageViewInfo = PhotoView.getImageViewInfo(imageView);
            if (imageViewInfo == null) {
                return;
            }
            // Errors thrown by the click listener are caught and printed, so marking a received
            // message as read still runs.
            try {
                itemClickListener.onImageOrVideoRowClick(getAdapterPosition(), imageViewInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message != null) {
            if (!isSendMessage) { //接收的消息置为已读状态，并更新页面显示
                if (chatRowCallBack != null) {
                    chatRowCallBack.onMessageRead(message);
                }
            }
        }
    }

    /**
     * Lets the caller get the preview's current geometry, for example to animate back to it.
     */
    public Info getImageRectInfo() {
        return PhotoView.getImageViewInfo(imageView);
    }


    /**
     * @param previewName 预览文件名
     * @param message the message the preview and its size are written to
     */
    private void genPreviewImage(String videoPath, String previewName, Message message) {
        // A null frame means no preview is recorded, and the message keeps its empty previewUrl.
        Bitmap thumb = getVideoThumb(videoPath);
        if (thumb == null) {
            Log.e(TAG, "genPreviewImage: 生成缩略图失败:" + videoPath);
            return;
        }
        //文件存放路径
        String localFilePath = Helper.getInstance().getFilePath() + File.separator + "preview_" + previewName;
        //计算缩放比例
        float scaleRate = IMThumbnailUtils.getScale(thumb.getWidth(), thumb.getHeight(), context);
        // getScale returns a factor for the thumbnail's size. For a 1280 by 720 frame and a factor
        // of 0.25, the saved JPEG is 320 by 180, and those values become the message's height and
        // width.
        if (scaleRate != 1.0) {
            float height = thumb.getHeight() * scaleRate;
            int width = (int) (thumb.getWidth() * scaleRate);
            Bitmap bitmap = IMThumbnailUtils.scaleBitmap(width, (int) height, true, thumb);
            // Height and width are recorded before the scaled bitmap is checked, so they stay set
            // even when scaling or saving fails and no preview path is written.
            message.setHeight((int) height);
            message.setWidth(width);
            if (bitmap == null) {
                Log.e(TAG, "genPreviewImage: 生成缩略图失败 scaleBitmap 为空 " + message.toString());
                return;
            }
            boolean save = ImageUtils.save(bitmap, localFilePath, Bitmap.CompressFormat.JPEG, 90);
            if (!save) {
                Log.e(TAG, "genPreviewImage: 保存缩略图失败 " + " " + message.toString());
                return;
            }
            // On a successful save the preview points at the JPEG written beside the video, named
            // with a "preview_" prefix.
            videoPath = localFilePath;
        }
        //无需缩放时直接使用视频文件作为预览
        message.setPreviewUrl(videoPath);
    }


    /**
     * Returns whatever frame the retriever yields, possibly null. A bad path throws from
     * setDataSource, and that exception reaches the caller.
     */
    private Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                // The retriever is released even when reading the frame throws.
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
