/*
 * Uploads a list of picked pictures and videos as a Thread and reports progress and the outcome to
 * an InteractionListener, with each callback posted to the main looper. run resets failed items to
 * pending, then walks the list: pictures not yet compressed are copied and compressed before their
 * upload, and videos get an optional cover upload before the video itself. The status field of
 * each MyFile is the shared state: 0 is pending, 1 is set on success, 3 on failure, and items at 1
 * or 2 are skipped. Every upload callback updates that status and calls checkUploadComplete, which
 * reports once no item is still pending.
 */
package com.ralneria.coolplay.domain;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.IMImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import top.zibin.luban.Luban;

public class FileUpLoad extends Thread {
    private static final String TAG = "FileUpLoad";
    private Context context;
    /**
     * The three-argument constructor keeps this default; the four-argument one replaces it. Only
     * picture object keys use it as a prefix.
     */
    private String path = AliOssService.topicPicturePath;
    private List<MyFile> totalSelectFile;//总文件

    private InteractionListener listener;//交互


    /**
     * Set in run and used as the divisor when picture progress is averaged.
     */
    private int needUploadPictureCount;//需要上传的图片张数
    /**
     * Bound to the main looper, so every listener call posted through it runs on the main thread
     * whatever thread the upload callbacks use.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-item progress keyed by the item's list index, so each item overwrites only its own
     * entry.
     */
    private ConcurrentHashMap<Integer, Integer> progressMap = new ConcurrentHashMap();
    private int widthPixels;
    private int heightPixels;
    /**
     * Set as soon as run meets a pending video; from then on picture progress is no longer
     * reported, and only the video's own progress is forwarded.
     */
    private boolean haveVideo;

    /**
     * The upload prefix for picture keys comes from the path argument instead of the default.
     */
    public FileUpLoad(Context context, String path, List<MyFile> totalSelectFile, InteractionListener listener) {
        this.context = context;
        this.path = path;
        this.totalSelectFile = totalSelectFile;
        this.listener = listener;
    }

    /**
     * Keeps the default picture path.
     */
    public FileUpLoad(Context context, List<MyFile> totalSelectFile, InteractionListener listener) {
        this.context = context;
        this.totalSelectFile = totalSelectFile;
        this.listener = listener;
    }

    /**
     * Starts every upload in list order, then relies on the upload callbacks and
     * checkUploadComplete to report the outcome. The items in totalSelectFile are modified in
     * place, so the caller sees new urls, ids and statuses afterwards.
     */
    @Override
    public void run() {
        // Failed items (status 3) are first set back to pending (status 0). Counts only pictures
        // (type 0) still pending (status 0); this count is the divisor for averaged picture progress.
        for (MyFile item : totalSelectFile) {
            if (item.getStatus() == 3) {
                item.setStatus(0);
            }
            if (item.getType() == Constant.MY_FILE_TYPE_PICTURE && item.getStatus() == 0) {
                needUploadPictureCount++;
            }
        }
        Log.d(TAG, "run: 图片数量是 ：" + needUploadPictureCount);
        // Counts items already at status 1 or 2, which are not uploaded again.
        int uploadHandleSuccessCount = 0;
        for (int i = 0; i < totalSelectFile.size(); i++) {
            MyFile item = totalSelectFile.get(i);
            int index = i;
            if (item.getStatus() == 2 || item.getStatus() == 1) {
                uploadHandleSuccessCount++;
            } else {
                // Posted before the upload starts; the message numbers items from 1, so index 0
                // shows as the first file.
                mHandler.post(() -> {
                    if (listener != null) {
                        listener.onShowProgressBar("第 " + (index + 1) + " 个文件开始上传");
                    }
                });
                if (item.getType() == Constant.MY_FILE_TYPE_VIDEO) {//视频
                    haveVideo = true;
                    // A zero entry is added under the video's index, so the map also holds videos.
                    progressMap.put(i, 0);

                    // The cover is handled only when one is set, and its result never changes the
                    // item's status or triggers checkUploadComplete.
                    if (!TextUtils.isEmpty(item.getVideoCover())) {
                        // May replace the cover path with the compressed file's path before that
                        // path is captured for upload.
                        compressCoverPicture(item);
                        //视频封面单独上传
                        String coverObjectKey = "cover_" + IMImageUtils.genImageName();
                        String localCoverPath = item.getVideoCover();
                        // The cover key is "cover_" plus a generated name, without the picture
                        // path prefix.
                        AliOssService.getInstance().uploadTopicImage(coverObjectKey, localCoverPath, new AliOssService.OssListener() {
                            @Override
                            public void onSuccess(String objectKey) {
                                Log.i(TAG, "onSuccess: 视频封面上传完成 objectKey："
                                        + objectKey + "本地地址：" + localCoverPath);
                                // On success the local cover path is replaced by the object key
                                // and the local file is deleted.
                                item.setVideoCover(objectKey);//更新item属性
                                FileUtils.deleteFile(new File(localCoverPath));

                            }

                            @Override
                            public void onProgressChange(int progress) {

                            }

                            @Override
                            public void onFailure(String objectKey, String errorMessage) {
                                Log.e(TAG, "onFailure: 视频封面上传失败了，，，" + errorMessage);
                                // On failure the local file is still deleted, but videoCover keeps
                                // the local path.
                                FileUtils.deleteFile(new File(localCoverPath));

                            }
                        });
                    }

                    // Runs right after the cover upload is started, without waiting for its
                    // result.
                    upLoadVideo(item, i);
                } else {//图片(需要压缩再上传)
                    // Items already compressed skip compression, so an item that failed earlier is
                    // not compressed again on retry.
                    if (!item.isCompress()) {
                        if (widthPixels == 0) {
                            widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                            float density = context.getResources().getDisplayMetrics().density;
                            heightPixels = (int) (context.getResources().getDisplayMetrics().heightPixels - 32 * density);
                        }
                        // Replaces the item's url with a compressed local copy before
                        // uploadPicture reads it.
                        compressPicture(item);
                    }
                    uploadPicture(item, i);
                }
            }
        }
        // When every item was already at status 1 or 2, no upload callback will call
        // checkUploadComplete, so success is posted here; an empty list also matches, since 0
        // equals 0.
        if (uploadHandleSuccessCount == totalSelectFile.size()) {//直接进行下一步
            mHandler.post(() -> {
                if (listener != null) {
                    listener.onUploadComplete();
                }
            });
        }
    }

    /**
     * 压缩图片
     */
    private void compressPicture(MyFile item) {
        // Copies the source into a new file under the base path, named by a generated id, so
        // compression never touches the original.
        String newNamePath = Helper.getInstance().getBasePath() + File.separator + IDUtils.genImageName();
        Uri uri;
        if (item.getUri() != null) {
            uri = item.getUri();
        } else {
            uri = Uri.parse(item.getUrl());
        }
        // The source, a Uri or else the url parsed as one, is copied to a new file under the base
        // path, and that copy is compressed. If compression throws, the uncompressed copy is
        // uploaded instead.
        FileUtils.copyFile(context, uri, new File(newNamePath));

        // If Luban returns a different file, the uncompressed copy is deleted and the url points
        // to the compressed one.
        try {
            File file = Luban.with(context)
                    .get(newNamePath);
            Log.i(TAG, "compressPicture: 压缩后大小："
                    + file.length() + "  文件地址：" + file.getPath());
            item.setUrl(file.getPath());
            item.setCompress(true);
            if (!file.getPath().equals(newNamePath)) {
                FileUtils.deleteFile(new File(newNamePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the uncompressed copy is used as the url, and the item is still
            // marked compressed so a retry does not redo this step.
            item.setUrl(newNamePath);
            item.setCompress(true);
        }
    }

    /**
     * 压缩视频封面
     */
    private void compressCoverPicture(MyFile item) {
        // A missing cover is logged and left as it is.
        String videoCover = item.getVideoCover();
        if (TextUtils.isEmpty(videoCover)) {
            Log.e(TAG, "compressCoverPicture: 视频封面为空");
            return;
        }
        // On success the cover path becomes the compressed file's path; on an IOException the
        // original cover path is kept.
        try {
            File file = Luban.with(context)
                    .get(videoCover);
            Log.i(TAG, "compressPicture: 压缩后大小："
                    + file.length() + "  文件地址：" + file.getPath());
            item.setVideoCover(file.getPath());
            item.setCompress(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传视频（之前路径已经设置好）
     */
    private void upLoadVideo(MyFile localVideoFile, int i) {
        // A new generated name is both the item's id and the object key, so each attempt gets a
        // fresh key.
        String genVideoName = IMImageUtils.genImageName();
        localVideoFile.setId(genVideoName);//独一无二
        String localVideoPath = localVideoFile.getUrl();
        Log.d(TAG, "upLoadVideo: " + localVideoPath);
        AliOssService.getInstance().uploadTopicVideo(genVideoName, localVideoPath, new AliOssService.OssListener() {
            @Override
            public void onProgressChange(int progress) {
                // Video progress goes straight to the listener, unaveraged.
                mHandler.post(() -> {
                    if (listener != null) {
                        listener.onProgressChange(progress);
                    }
                });
            }

            @Override
            public void onSuccess(String objectKey) {
                Log.d(TAG, "onUploadComplete: 第" + i + "视频上传完成");
                mHandler.post(() -> {
                    if (listener != null) {
                        listener.onShowProgressBar("第 " + (i + 1) + " 个文件上传完成");
                    }
                });
                //更新本地视频属性
                localVideoFile.setUrl(objectKey);//同时更新路径
                // Status 1 is set only after the url has been replaced by the object key, so
                // checkUploadComplete sees the final url.
                localVideoFile.setStatus(1);
                checkUploadComplete();

            }

            @Override
            public void onFailure(String objectKey, String errorMessage) {
                Log.e(TAG, "onUploadFailed: 第 " + i + "视频上传失败：" + errorMessage);
                // Status 3 lets the next run retry this item, because run resets 3 to 0.
                localVideoFile.setStatus(3);
                checkUploadComplete();
            }
        });
    }

    /**
     * 计算所有图片平均值
     */
    private void calculateAverageProgress() {
        // Sums every entry in progressMap, including zero entries, and divides by
        // needUploadPictureCount.
        int sum = 0;
        for (Integer value : progressMap.keySet()) {
            sum += progressMap.get(value);
        }
        // Integer division: with two pictures at 40 and 100 the average is 140 / 2 = 70, and with
        // three at 50, 50 and 0 it is 100 / 3 = 33.
        int averageProgress = sum / needUploadPictureCount;
        mHandler.post(() -> {
            if (listener != null) {
                listener.onProgressChange(averageProgress);
            }
        });

    }

    /**
     * 上传单张图片
     */
    private void uploadPicture(MyFile item, int i) {
        // The id, and so the key, is the user id followed by a generated name.
        String genResourceName = UserProfileManager.getInstance().getUserID() + IMImageUtils.genImageName();
        item.setId(genResourceName);//独一无二
        String localImagePath = item.getUrl();
        Log.i(TAG, "uploadPicture: " + localImagePath);
        // The key keeps the local file's extension, taken from the last dot: with path P, id U1x
        // and local file /a/b.jpg the key is P + "U1x.jpg".
        String objectKey = path + genResourceName + localImagePath.substring(localImagePath.lastIndexOf("."));

        AliOssService.getInstance().uploadTopicImage(objectKey, localImagePath, new AliOssService.OssListener() {
            @Override
            public void onProgressChange(int progress) {
                // Progress is stored and averaged only while no video has been seen in this run.
                if (!haveVideo) {//单张图片上传（有视频时只显示视频上传进度）
                    progressMap.put(i, progress);
                    calculateAverageProgress();
                }

            }

            @Override
            public void onSuccess(String objectKey) {
                Log.d("PublishTopicActivity", "图片 " + objectKey + " 上传成功");
                Log.d(TAG, "onUploadComplete:第" + i + "图片上传完成");
                mHandler.post(() -> {
                    if (listener != null) {
                        listener.onShowProgressBar("第 " + (i + 1) + " 个文件上传完成");
                    }
                });
                //更新本地图片属性
                item.setUrl(objectKey);
                // Status 1 is set before the local file is deleted, and checkUploadComplete runs
                // between the two steps.
                item.setStatus(1);
                checkUploadComplete();
                // Deletes the local file that was uploaded, the compressed copy when one was made
                // in this run.
                FileUtils.deleteFile(new File(localImagePath));
            }

            @Override
            public void onFailure(String objectKey, String errorMessage) {
                Log.e(TAG, "onUploadFailed: 第" + i + "图片上传失败" + errorMessage);
                mHandler.post(() -> {
                    if (listener != null) {
                        listener.onShowProgressBar("第 " + (i + 1) + " 个文件上传失败");
                    }
                });
                // The local file is kept, so a later run can upload it again after run resets
                // status 3 to 0.
                item.setStatus(3);
                checkUploadComplete();
            }
        });
    }

    /**
     * 判断是否上传完成（包括成功，失败）
     */
    private void checkUploadComplete() {
        // Reports nothing while any item is still pending, so only the callback that finishes the
        // last pending item reaches the final report.
        int remoteItemCount = 0;
        int finishItemCount = 0;
        for (MyFile item : totalSelectFile) {
            if (item.getStatus() == 0) {
                return;
            }
            if (item.getStatus() == 2) {
                remoteItemCount++;
            } else if (item.getStatus() == 1) {
                finishItemCount++;
            }
        }
        // Fails only when no item ended at status 1 or 2: statuses 3 and 3 fail, while 1 and 3
        // still count as complete even with one failure.
        if (remoteItemCount == 0 && finishItemCount == 0) {
            mHandler.post(() -> {
                if (listener != null) {
                    listener.onUploadFail();
                }
            });

        } else {
            mHandler.post(() -> {
                if (listener != null) {
                    listener.onUploadComplete();
                }
            });

        }

    }

    /**
     * Callbacks from this class always arrive through mHandler on the main thread.
     */
    public interface InteractionListener {

        /**
         * Receives either the average picture progress or the current video's progress.
         */
        void onProgressChange(int progress);

        /**
         * Called once nothing is pending and at least one item is at status 1 or 2, or directly
         * from run when nothing needed uploading.
         */
        void onUploadComplete();

        /**
         * Called once nothing is pending and every item ended at status 3.
         */
        void onUploadFail();

        void onShowToast(String s);

        void onHideProgressBar();

        void onShowProgressBar(String s);
    }
}
