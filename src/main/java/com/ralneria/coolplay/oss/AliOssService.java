/*
 * Wraps an Alibaba Cloud OSS client as an eager singleton for uploading and downloading chat
 * media, topic images and videos, and user avatars. initAliOSS must run first: it fetches the
 * bucket, endpoint, path prefixes and access keys from the server, and only on success does it
 * create the client. Until then, any transfer that passes its input checks fails with an "oss
 * client not initialized" message. The convenience methods pick a bucket, a key and a URL prefix
 * and pass them to downLoadObject or uploadObject. Those build a CRC64-checked request, relay
 * integer percent progress and report the result through an OssListener. Downloads are written
 * under the app file folder only after a canonical-path check on the local name.
 */
package com.ralneria.coolplay.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.bean.AliOssConfig;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AliOssService {

    /**
     * Empty until initAliOSS succeeds; it then holds the server-supplied endpoint that the client
     * and TOPIC_IMAGE_PRE_URL are built from.
     */
    public static String endpoint = "";
    /**
     * Fixed buckets for chat images, audio and video, used by both the download helpers and the
     * uploadIm helpers; the server config never replaces them.
     */
    private static final String IM_IMAGE_BUCKET = "im-i";
    private static final String IM_AUDIO_BUCKET = "im-a";
    private static final String IM_VIDEO_BUCKET = "im-v";

    /**
     * Bucket for topic videos, used only by uploadTopicVideo, whose result carries no URL prefix.
     */
    private static final String TOPIC_VIDEO_BUCKET = "t-v";


    /**
     * Not final because initAliOSS replaces it with the configured bucket_name; topic images and
     * avatars upload here.
     */
    private static String TOPIC_IMAGE_BUCKET = "example-activity-image";

    private static final String USER_AVATAR_BUCKET = "u-a";

    /**
     * Object-key prefixes, each replaced on config success by the server path plus a trailing
     * slash, so a post path of p becomes p/. In this class only avatarPicturePath is applied, by
     * uploadUserAvatar.
     */
    public static String topicPicturePath = "activity/images/";
    public static String postPicturePath = "post/images/";
    public static String avatarPicturePath = "user/avatar/";
    public static String feedBackPicturePath = "feedback/other/";

    /**
     * Read once at class load from a system property, falling back to the literal default when the
     * property is unset.
     */
    public static String USER_AVATAR_PRE_URL = System.getProperty("coolplay.oss.userAvatarPreUrl", "http://u-a.oss-cn-beijing.aliyuncs.com/");
    public static String TOPIC_IMAGE_PRE_URL = "";
    public static String TOPIC_VIDEO_PRE_URL = System.getProperty("coolplay.oss.topicVideoPreUrl", "http://topicv.example/");


    private static final String TAG = "AliOssService";

    /**
     * Null until the config request succeeds; downLoadObject and uploadObject both check it before
     * sending anything.
     */
    private OSSClient oss;

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final AliOssService ourInstance = new AliOssService();

    public static AliOssService getInstance() {
        return ourInstance;
    }

    private AliOssService() {

    }

    /**
     * Asynchronous: it returns at once, and the client exists only after onSuccess runs. A later
     * successful call builds a fresh client from the new config and replaces the old one.
     */
    public void initAliOSS(final Context applicationContext) {
        RetrofitManager.getInstance().createRequest(ActivityService.class).getOssConfig().enqueue(new HttpCallBack<AliOssConfig>() {
            @Override
            public void onSuccess(AliOssConfig aliOssConfig) {
                endpoint = aliOssConfig.end_point;
                TOPIC_IMAGE_PRE_URL = "https://" + aliOssConfig.bucket_name + "." + endpoint + "/";
                TOPIC_IMAGE_BUCKET = aliOssConfig.bucket_name;
                topicPicturePath = aliOssConfig.path.get("push_activity") + "/";
                postPicturePath = aliOssConfig.path.get("post") + "/";
                avatarPicturePath = aliOssConfig.path.get("user_avatar") + "/";
                feedBackPicturePath = aliOssConfig.path.get("feedback_other") + "/";

                // The third argument is the security token, passed empty, so requests are signed
                // with only the configured key id and secret.
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliOssConfig.access_key_id, aliOssConfig.access_key_secret, "");
                oss = new OSSClient(applicationContext, endpoint, credentialProvider);

            }

            @Override
            public void onError(int errorCode, String error) {
                // Failure is only logged and no field changes, so after a first failure oss stays
                // null and transfers fail until a later call succeeds.
                Log.e(TAG, "onError: " + error);
            }
        });
    }

    /**
     * The IM download helpers pass no suffix and no prefix, so the remote key and the local file
     * name are both just objectKey.
     */
    public void downloadAudio(String objectKey, OssListener ossListener) {
        downLoadObject(objectKey, IM_AUDIO_BUCKET, ossListener, "", "");
    }

    public void downloadVideo(String objectKey, OssListener ossListener) {
        downLoadObject(objectKey, IM_VIDEO_BUCKET, ossListener, "", "");
    }

    public void downloadImage(String objectKey, OssListener ossListener) {
        downLoadObject(objectKey, IM_IMAGE_BUCKET, ossListener, "", "");
    }

    public void downloadImage(String fileNamePreview, String objectKey, String objectKeySuffix, OssListener ossListener) {
        downLoadObject(objectKey, IM_IMAGE_BUCKET, ossListener, objectKeySuffix, fileNamePreview);
    }

    public void downLoadObject(final String objectKey, String bucketName, final OssListener loadListener, String objectKeySuffix, final String fileNamePreview) {
        final long download_start = System.currentTimeMillis();

        // A null or empty key returns before any request is built and without calling the
        // listener.
        if (objectKey == null || objectKey.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        // 构造下载文件请求
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey + objectKeySuffix);
        // 可选字段，是否使用CRC64来校验下载的文件
        get.setCRC64(OSSRequest.CRC64Config.YES);
        // 可选字段，ruquest的进度条监听

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {

            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Multiplying before dividing keeps precision in long arithmetic: 300 of 1200
                // bytes gives 30000 / 1200 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                if (loadListener != null) {
                    loadListener.onProgressChange(progress);
                }
            }
        });

        // 异步发起下载请求
        if (oss == null) {
            if (loadListener != null) {
                // Reported later on the main thread, as a download row updates its list from
                // this callback and may have started the download while being bound.
                new Handler(Looper.getMainLooper()).post(() -> loadListener.onFailure("本地异常", "oss client not initialized"));
            }
            return;
        }
        // These callbacks are invoked by the SDK; they are not posted through the main-looper
        // Handler used above.
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                String folder = Helper.getInstance().getFilePath();
                // The local name is the preview prefix plus the raw key, so a key with directory
                // parts or .. segments could resolve outside folder; the check below rejects that
                // case.
                String fileName = fileNamePreview + objectKey;
                if (!isInsideFolder(folder, fileName)) {
                    Log.w("AsyncGetImage", "InvalidObjectKey");
                    // The stream that will not be used is closed before returning; a close failure
                    // is only logged, and the failure callback still runs.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w("AsyncGetImage", "close failed", e);
                    }
                    if (loadListener != null) {
                        loadListener.onFailure("本地异常", "invalid object key: " + objectKey);
                    }
                    return;
                }
                // 写入本地文件目录
                FileUtils.writeFile(folder, fileName, inputStream);
                // The listener receives the bare objectKey, not the saved path, and only after
                // writeFile has returned.
                if (loadListener != null) {
                    loadListener.onSuccess(objectKey);
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    if (loadListener != null) {
                        loadListener.onFailure("本地异常", clientExcepion.toString());
                    }
                }
                // The two checks are independent, so when the SDK passes both exceptions the
                // listener gets two onFailure calls, the client error first. For service errors
                // the first argument is the OSS error code.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.toString());
                    if (loadListener != null) {
                        loadListener.onFailure(serviceException.getErrorCode(), serviceException.toString());
                    }
                }
            }
        });
    }

    /**
     * True only when name, resolved against folder by getCanonicalFile, lands strictly below
     * folder. For example, folder /d/f with name ../x resolves to /d/x and fails. An empty or null
     * folder means the working directory, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            File base = new File(TextUtils.isEmpty(folder) ? "." : folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling with a shared prefix from passing:
            // /d/files2/x does not start with /d/files/.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * IM uploads pass an empty pre_url, so onSuccess receives the bare object key rather than a
     * URL.
     */
    public void uploadImImage(String imageKey, String filePath, OssListener uploadListener) {
        uploadObject("", imageKey, IM_IMAGE_BUCKET, filePath, uploadListener);
    }

    public void uploadImAudio(String audioKey, String filePath, OssListener uploadListener) {
        uploadObject("", audioKey, IM_AUDIO_BUCKET, filePath, uploadListener);
    }

    public void uploadImVideo(String videoKey, String filePath, OssListener uploadListener) {
        uploadObject("", videoKey, IM_VIDEO_BUCKET, filePath, uploadListener);
    }


    /**
     * TOPIC_IMAGE_PRE_URL and TOPIC_IMAGE_BUCKET are read at call time, so these take whatever the
     * last successful config set.
     */
    public void uploadTopicImage(String imageKey, String filePath, OssListener uploadListener) {
        uploadObject(TOPIC_IMAGE_PRE_URL, imageKey, TOPIC_IMAGE_BUCKET, filePath, uploadListener);
    }

    /**
     * The avatar key is avatarPicturePath plus imageKey, stored in the topic image bucket, and the
     * reported URL is the prefix plus that full key.
     */
    public void uploadUserAvatar(String imageKey, String filePath, OssListener uploadListener) {
        uploadObject(TOPIC_IMAGE_PRE_URL, avatarPicturePath + imageKey, TOPIC_IMAGE_BUCKET, filePath, uploadListener);
    }

    public void uploadTopicVideo(String videoKey, String filePath, OssListener uploadListener) {
        uploadObject("", videoKey, TOPIC_VIDEO_BUCKET, filePath, uploadListener);
    }


    public void uploadObject(final String pre_url, final String objectKey, String bucketName, String filePath, final OssListener listener) {
        final long upload_start = System.currentTimeMillis();
        OSSLog.logDebug("upload start");
        if (objectKey.equals("") || TextUtils.isEmpty(filePath)) {
            Log.w("AsyncPutImage", "ObjectNull");
            if (listener != null) {
                listener.onFailure("", "文件key为空或者文件地址为空");
            }
            return;
        }
        // For a missing file, the first argument is a fixed label and the message is the local
        // path itself.
        if(!new File(filePath).exists()){
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", filePath);
            if (listener != null) {
                listener.onFailure("文件不存在", filePath);
            }
            return;
        }
        // 构造上传请求
        OSSLog.logDebug("create PutObjectRequest ");
        // This constructor takes the local file path, so the SDK reads the file itself when
        // sending.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        // 可选字段，是否使用 CRC64 校验上传的文件
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 可选字段，上传时的进度条显示
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Same percent rule as downloads: long arithmetic, then truncation to an int from
                // 0 to 100.
                int progrss = (int) (100 * currentSize / totalSize);
                if (listener != null) {
                    listener.onProgressChange(progrss);
                }
            }


        });

        OSSLog.logDebug(" asyncPutObject ");
        // The request is built before this check, but nothing is sent without a client. The
        // failure is reported directly, not posted to the main thread as in downLoadObject.
        if (oss == null) {
            if (listener != null) {
                listener.onFailure("本地异常", "oss client not initialized");
            }
            return;
        }
        // 异步发起上传请求，上传成功或失败均需回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.i("PutObject", "onSuccess: " + result.getServerCallbackReturnBody());
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                long now = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + ((now - upload_start) / 1000.0f));
                if (listener != null) {
                    listener.onSuccess(pre_url + objectKey);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    String msg = clientExcepion.toString();
                    if (listener != null) {
                        listener.onFailure("本地异常", msg);
                    }
                }
                // As with downloads, client and service errors are reported separately, so one
                // failure can produce two onFailure calls.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    String msg = serviceException.toString();
                    if (listener != null) {
                        listener.onFailure(serviceException.getErrorCode(), msg);
                    }
                }
            }
        });

    }


    /**
     * Shared by downloads and uploads. onSuccess gets the object key for downloads and pre_url +
     * key for uploads, and onProgressChange gets a percent from 0 to 100. onFailure gets an OSS
     * error code, a fixed local label or an empty string, plus a message.
     */
    public interface OssListener {
        void onSuccess(String url);

        void onProgressChange(int progress);

        void onFailure(String error, String msg);
    }
}
