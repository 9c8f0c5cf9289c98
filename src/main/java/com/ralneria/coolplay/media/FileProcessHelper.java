/*
 * Runs an app-wide list of topic publish tasks. Each task may transcode a video with VideoClipper,
 * then upload the topic's files with FileUpLoad, and finally submit the topic to a TopicService
 * endpoint chosen by topic type and by whether it is an edit. Upload starts only once two things
 * are true: publishTopic or updateTopic has been called, and transcoding has finished (or the task
 * has no video). The two can arrive in either order. Transcoding and upload progress are merged
 * and reported to a FileUploadListener, and transcoding results go to a VideoTranscodeListener. A
 * task removes itself from the shared list when it succeeds, fails or is saved as a draft, and
 * init must supply a Context before any task runs.
 */
package com.ralneria.coolplay.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.media.utils.PathUtils;
import com.cyranor.video.bean.VideoTranscodeInfo;
import com.cyranor.video.media.VideoClipper;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileProcessHelper {

    private static final String TAG = "FileProcessHelper";

    /**
     * Created lazily by the synchronized getInstance, so all callers share one instance and
     * therefore one task list.
     */
    private static FileProcessHelper instance;

    /**
     * A copy-on-write list, because tasks remove themselves from callbacks on several threads
     * while other code walks the list. The for-each in clearAllTaskFileUploadListener iterates a
     * snapshot, so a concurrent removal does not disturb it.
     */
    private List<TopicPublishTask> videoDisposeTaskList = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; transcoder callbacks post through it, so progress computation and
     * VideoTranscodeListener calls run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by init and used for the clipper, the uploader, local broadcasts and string resources,
     * so it must be set before any task is started.
     */
    private Context context;

    public static synchronized FileProcessHelper getInstance() {
        if (null == instance) {
            instance = new FileProcessHelper();
        }
        return instance;
    }

    /**
     * Keeps the given context for the life of the singleton; tasks read it when they start
     * transcoding, uploading or reporting errors.
     */
    public void init(Context context) {
        this.context = context;
    }

    public List<TopicPublishTask> getTopicPublishTask() {
        return videoDisposeTaskList;
    }

    /**
     * Builds a new list holding only the tasks on which publishTopic or updateTopic has been
     * called. With three tasks where only the second was published, the result holds just that
     * one, and changing the result does not touch the shared list.
     */
    public List<TopicPublishTask> getWaitPublishTopicPublishTask() {
        List<TopicPublishTask> waitPublishTaskList = new ArrayList<>();
        for (int i = 0; i < videoDisposeTaskList.size(); i++) {
            TopicPublishTask topicPublishTask = videoDisposeTaskList.get(i);
            if (topicPublishTask.isWaitPublish()) {
                waitPublishTaskList.add(topicPublishTask);
            }
        }
        return waitPublishTaskList;
    }

    /**
     * Finds the first task with this id and calls destroy, which drops its listeners, interrupts
     * unfinished transcoding and takes it out of the list. Returns false when no task matches,
     * including when the list is empty.
     */
    public boolean deleteTaskByTaskId(long taskId) {
        if (videoDisposeTaskList.size() != 0) {
            for (int i = 0; i < videoDisposeTaskList.size(); i++) {
                TopicPublishTask topicPublishTask = videoDisposeTaskList.get(i);
                if (topicPublishTask.getId() == taskId) {
                    topicPublishTask.destroy();
                    videoDisposeTaskList.remove(topicPublishTask);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Detaches the upload listener from every task without stopping anything. Uploads and server
     * submissions go on, and their progress and results are dropped until a listener is attached
     * again.
     */
    public void clearAllTaskFileUploadListener() {
        for (TopicPublishTask videoDisposeTask : videoDisposeTaskList) {
            videoDisposeTask.clearFileUploadListener();
        }
    }

    /**
     * Linear search that returns the first task whose id matches, or null when none does, so
     * callers must check the result.
     */
    public TopicPublishTask getTaskByTaskId (long id) {
        if (videoDisposeTaskList.size() != 0) {
            for (int i = 0; i < videoDisposeTaskList.size(); i++) {
                TopicPublishTask topicPublishTask = videoDisposeTaskList.get(i);
                if (topicPublishTask.getId() == id) {
                    return topicPublishTask;
                }
            }
        }
        return null;
    }

    /**
     * The id is the current time in milliseconds, so ids are distinct only when tasks are created
     * at least a millisecond apart; with equal ids the lookups return the earliest task in list
     * order. Transcoding does not begin until startDispose is called on the returned task.
     */
    public TopicPublishTask addVideoDisposeTask(VideoTranscodeInfo videoTranscodeInfo) {
        long taskId = System.currentTimeMillis();
        TopicPublishTask videoDisposeTask = new TopicPublishTask(taskId,videoTranscodeInfo);
        videoDisposeTaskList.add(videoDisposeTask);
        return videoDisposeTask;
    }

    /**
     * For topics without video: this constructor marks transcoding as complete, so the upload
     * starts as soon as publishTopic or updateTopic is called.
     */
    public TopicPublishTask addFileDisposeTask() {
        long taskId = System.currentTimeMillis();
        TopicPublishTask videoDisposeTask = new TopicPublishTask(taskId);
        videoDisposeTaskList.add(videoDisposeTask);
        return videoDisposeTask;
    }

    /**
     * Puts the topic in the "topic" extra of a broadcast that only reaches receivers registered
     * with LocalBroadcastManager in this process.
     */
    private void senBroadcast(Topic_1 topic_1) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_topic_publish_new").putExtra("topic", topic_1));
    }

    /**
     * An inner, non-static class, so each task reads the helper's context, main-thread handler and
     * shared task list directly.
     */
    public class TopicPublishTask {
        private long id;
        /**
         * The topic as handed in by the caller; its file list is what gets uploaded, and after a
         * successful submission it receives the server id and rebuilt media fields.
         */
        private Topic_1 topic;
        /**
         * Copy made by cloneTopic when publishing or updating starts; this object is the one sent
         * to the server.
         */
        private Topic_1 newTopic;
        private VideoTranscodeInfo transcodeInfo;
        private boolean editTopic;
        private boolean haveVideo;
        /**
         * True for a task without video or once the clipper has finished; both upload and draft
         * saving wait on it.
         */
        private boolean videoTranscodeComplete;
        /**
         * Set when the upload listener is attached while transcoding is still running, so reported
         * progress must cover the remaining transcoding plus the upload.
         */
        private boolean mixtureProgress;
        private boolean waitPublish;
        /**
         * Guards checkAndUpload, which runs from both the publish call and the transcoding finish,
         * so that FileUpLoad is started at most once.
         */
        private boolean uploadStarted;
        private VideoTranscodeListener videoTranscodeListener;
        private FileUploadListener fileUploadListener;
        private int videoTranscodeProgress;
        /**
         * The transcoding percent captured when the upload listener was attached; merged progress
         * counts from this point, so it starts at zero.
         */
        private int videoTranscodeProgressOnPublish;
        private int videoUploadProgress;
        /**
         * Where the clipper wrote the transcoded file; before upload it replaces the URL of the
         * topic's video entry.
         */
        private String videoOutputPath;
        private VideoClipper clipper;
        //当保存到草稿
        private boolean topicNeedSaveToDraft;

        /**
         * Task for a topic with video; it stays idle until startDispose is called.
         */
        public TopicPublishTask(long id, VideoTranscodeInfo videoTranscodeInfo) {
            this.id = id;
            this.transcodeInfo = videoTranscodeInfo;
            haveVideo = true;
        }

        public TopicPublishTask(long id) {
            this.id = id;
            videoTranscodeComplete = true;
            haveVideo = false;
        }

        public TopicPublishTask(long id, String sourcePath, String dstPath,
                                float videoStartTime, float videoDuration, MagicFilterType filterType,
                                int encodeSpeed, int width, int height) {
            this.id = id;
            haveVideo = true;
        }


        public long getId() {
            return id;
        }

        public Topic_1 getTopic() {
            return topic;
        }

        public boolean isWaitPublish() {
            return waitPublish;
        }

        public boolean isEditTopic() {
            return editTopic;
        }


        /**
         * Starts transcoding. Progress is posted to the main thread, and on finish the output path
         * and completion flag are recorded, then either the draft copy or the upload path runs. A
         * thrown IOException or an onFail callback both notify the transcode listener and end the
         * task through onPublishFail.
         */
        public void startDispose() {
            clipper = new VideoClipper(context, transcodeInfo);
            Log.i(TAG, "startDispose: 处理的视频地址是："+transcodeInfo.getVideoSourcePath());
            // Used only to log how long transcoding took.
            long startTime = System.currentTimeMillis();
            clipper.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {

                @Override
                public void onProgress(int percent) {
                    // Stored before posting, so calculateProgress on the main thread reads the
                    // latest percent.
                    videoTranscodeProgress = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            calculateProgress();
                        }
                    });
                }

                @Override
                public void onFinish(String output) {
                    videoOutputPath = output;
                    // The listener is copied to a local, so a clearVideoTranscodeListener that
                    // runs before the posted lambda cannot null it out inside the lambda.
                    VideoTranscodeListener listener = videoTranscodeListener;
                    if (null != listener) {
                        handler.post(() -> listener.onVideoTranscodeComplete(output));
                    }
                    // Set after videoOutputPath is assigned, so the draft copy and checkAndUpload,
                    // which both read the path, see the finished output.
                    videoTranscodeComplete = true;
                    Log.i(TAG, "onFinish: 视频处理完成，，，，，，，，，，，，，vide" +
                            "oCachePath:" + output + "消耗时间："+ (System.currentTimeMillis()-
                            startTime));
                    // When a draft save was requested, this copies the video and removes the task,
                    // and the upload is skipped even if publishTopic was already called.
                    if (checkTopicIsNeedSaveToDraft()) {
                        return;
                    }
                    // Starts the upload only if publishing was already requested; otherwise the
                    // later publishTopic or updateTopic call starts it.
                    checkAndUpload();
                }

                @Override
                public void onFail() {
                    VideoTranscodeListener listener = videoTranscodeListener;
                    if (null != listener) {
                        handler.post(() -> listener.onVideoTranscodeFail());
                    }
                    // Transcoding is not complete at this point, so the destroy inside
                    // onPublishFail also interrupts the clipper.
                    onPublishFail();
                }

            });
            try {
                clipper.startClipVideo();
            } catch (IOException e) {
                e.printStackTrace();
                VideoTranscodeListener listener = videoTranscodeListener;
                if (null != listener) {
                    handler.post(() -> listener.onVideoTranscodeFail());
                }
                onPublishFail();
            }
        }

        /**
         * Marks the task as waiting and takes the copy to be sent. If transcoding is done the
         * upload starts now; otherwise onFinish starts it. If cloning is not supported, newTopic
         * is null.
         */
        public void publishTopic(Topic_1 topic) {
            waitPublish = true;
            this.topic = topic;
            newTopic = cloneTopic();
            checkAndUpload();
        }

        /**
         * Same as publishTopic, but editTopic makes onUploadComplete choose the update endpoints
         * and strip fields an edit does not send.
         */
        public void updateTopic(Topic_1 topic) {
            editTopic = true;
            waitPublish = true;
            this.topic = topic;
            newTopic = cloneTopic();
            checkAndUpload();
        }

        /**
         * Points the first video-type entry at the local file and resets its status to 0 so
         * FileUpLoad picks up that file. Only the first video entry changes, and nothing happens
         * for a task without video or when the path is empty.
         */
        private void setVideoOutputPathToTopic(Topic_1 topic, String diskPath) {
            if (!haveVideo) return;
            if (TextUtils.isEmpty(diskPath)) return;
                for (MyFile myFile : topic.getMyFileList()) {
                    if (myFile.getType() == Constant.MY_FILE_TYPE_VIDEO) {
                        myFile.setUrl(diskPath);
                        myFile.setStatus(0);
                        break;
                    }
                }
        }

        // 复制出来的话  视频地址就变成磁盘地址了
        private synchronized void checkAndUpload() {
            // Called from publishTopic or updateTopic on the caller's thread and from onFinish on
            // the clipper's callback thread. The synchronized check of uploadStarted means that if
            // both race, the second caller sees true and returns.
            if (waitPublish && videoTranscodeComplete && !uploadStarted) {
                uploadStarted = true;
                //将磁盘视频地址更新到上传列表
                setVideoOutputPathToTopic(topic, videoOutputPath);
                // Uploads the original topic's file list; the callbacks below drive progress and,
                // on success, the server submission with newTopic.
                new FileUpLoad(context, topic.getMyFileList(), new FileUpLoad.InteractionListener() {

                    @Override
                    public void onShowProgressBar(String msg) {
                    }

                    @Override
                    public void onHideProgressBar() {


                    }

                    @Override
                    public void onShowToast(String sms) {

                    }

                    @Override
                    public void onProgressChange(int progress) {
                        // Not posted to the handler, so calculateProgress and the listener run on
                        // whatever thread FileUpLoad reports progress on.
                        videoUploadProgress = progress;
                        calculateProgress();
                    }

                    @Override
                    public void onUploadComplete() {
                        // Reported before the server request, so file upload completion does not
                        // mean the topic is published.
                        if (fileUploadListener != null) {
                            fileUploadListener.onFileUploadComplete();
                        }
                        // For edits, school, area and industry types go to the live-room update
                        // and other types to the normal update. For new topics, reward goes to the
                        // reward endpoint, area and industry go to the live endpoint, and every
                        // other type, school included, goes to the normal index endpoint.
                        Integer type = topic.getType();
                        if (editTopic) {
                            // On edit, the original topic's media fields are cleared, and
                            // onCommitComplete rebuilds them from the file list after success;
                            // newTopic gets a fresh update time and drops praise, receive and
                            // media fields before it is sent.
                            topic.setVideo("");
                            topic.setVideoCover("");
                            topic.setPictures(null);
                            newTopic.setUpdated(new Date());
                            newTopic.setHadPraise(null);   // 编辑的时候不需要的字段
                            newTopic.setHadReceive(null);  // 编辑的时候不需要的字段
                            newTopic.setVideo("");
                            newTopic.setPictures(null);
                            if (type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_INDUSTRY) {
                                updateLiveTopic(newTopic);
                            } else {
                                updateNormalTopic(newTopic);
                            }
                        } else {
                            if (type == TopicConstant.TOPIC_TYPE_REWARD) {
                                publishRewardTopic(newTopic);
                            } else if (type != TopicConstant.TOPIC_TYPE_AREA && type != TopicConstant.TOPIC_TYPE_INDUSTRY) {
                                publishNormalTopic(newTopic);
                            } else {
                                publishLiveTopic(newTopic);
                            }
                        }
                    }

                    @Override
                    public void onUploadFail() {
                        if (fileUploadListener != null) {
                            // Upload failure reports the original topic and then destroys the
                            // task; no server request is made.
                            fileUploadListener.onFileUploadFail(topic);
                        }
                        destroy();
                    }

                }).start();
            }
        }

        /**
         * Without merging, the reported value is the upload percent. With merging, the remaining
         * transcoding and the upload share a scale of 200 minus the baseline p. For example, with
         * p = 40, transcoding at 100 and upload at 30 give (100 - 40 + 30) / 160 * 100 = 56.25,
         * reported as 56; the range runs from 0 at attach time to 100 at the end.
         */
        private void calculateProgress() {
            // Without a listener nothing is computed, so progress arriving after
            // clearFileUploadListener is dropped.
            if (fileUploadListener == null) return;
            if (mixtureProgress) {
                float mixtureProgress = (videoTranscodeProgress - videoTranscodeProgressOnPublish
                        + videoUploadProgress) / ((200 - videoTranscodeProgressOnPublish) * 1.0f)
                        * 100;
                Log.d(TAG, "calculateProgress: 进度需要合并，当总的视频处理进度是：" + mixtureProgress);
                fileUploadListener.onProgressChange((int) mixtureProgress, topic);
            } else {
                Log.d(TAG, "calculateProgress: 进度无需合并，当上传进度是：" + videoUploadProgress);
                fileUploadListener.onProgressChange(videoUploadProgress, topic);
            }

        }

        public void setVideoTranscodeListener(VideoTranscodeListener videoTranscodeListener) {
            this.videoTranscodeListener = videoTranscodeListener;
        }

        public void clearVideoTranscodeListener() {
            videoTranscodeListener = null;
        }

        /**
         * If transcoding is still running, the current percent becomes the baseline and merging is
         * switched on. Attaching after transcoding has finished, or on a task without video,
         * reports upload progress alone, and attaching again during transcoding resets the
         * baseline.
         */
        public void setFileUploadListener(FileUploadListener fileUploadListener) {
            this.fileUploadListener = fileUploadListener;
            if (haveVideo && !videoTranscodeComplete) {
                videoTranscodeProgressOnPublish = videoTranscodeProgress;
                Log.i(TAG, "setFileUploadListener: 当前视频转码进度是：" + videoTranscodeProgressOnPublish);
                mixtureProgress = true;
            }

        }

        public void clearFileUploadListener() {
            fileUploadListener = null;
        }

        /**
         * Interrupts the clipper only when it exists and has not finished, then removes the task
         * so id lookups no longer find it. Network callbacks already in flight may still run, but
         * they find no listener.
         */
        public void destroy() {
            videoTranscodeListener = null;
            fileUploadListener = null;
            if (!isVideoDisposeComplete() && null!= clipper) {
                clipper.interrupt();
            }
            videoDisposeTaskList.remove(this);
        }

        /**
         * Sends newTopic under the "topic" key to the index endpoint. On success the response
         * data, as a string, becomes the id of the original topic, file statuses are advanced and
         * onCommitComplete finishes the task. A business error, an unsuccessful HTTP response or a
         * network failure goes to onPublishFail. When data is null the callback returns with no
         * completion or failure report, and the task stays in the list.
         */
        private void publishNormalTopic(Topic_1 topic1) {
            Map<String, Object> param = new HashMap<>();
            param.put("topic", topic1);
            RetrofitManager.getInstance().createRequest(TopicService.class).index(param).enqueue
                    (new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult commonResult = response.body();
                    if (response.isSuccessful() && commonResult != null) {
                        if (commonResult.isError()) {
                            //显示错误信息
                            Log.e(TAG, "发布曝光失败：" + commonResult.getErrMsg());
                            onPublishFail();
                        } else {
                            Object data = commonResult.getData();
                            if (data == null)return;
                            String topicId = data.toString();
                            Log.d(TAG, "发布主题完成" + topicId);
                            topic.setId(topicId);
                            updateFileStatus(topic.getMyFileList());
                            onCommitComplete(topic);
                            topic.setId(topicId);
                        }
                    } else {
                        Log.e(TAG, "发布曝光失败：" + response.message());
                        //显示错误信息
                        onPublishFail();
                    }

                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "发布主题失败：" + t.getMessage());
                    t.printStackTrace();
                    //显示错误信息
                    onPublishFail();
                }
            });
        }

        /**
         * Same handling as publishNormalTopic, but newTopic itself is the request body for the
         * live-room endpoint.
         */
        private void publishLiveTopic(Topic_1 topic1) {
            Map<String, Object> param = new HashMap<>();
            param.put("topic", topic1);
            RetrofitManager.getInstance().createRequest(TopicService.class).publishLiveRoomTopic
                    (topic1).enqueue(new Callback<CommonResult>() {

                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult commonResult = response.body();
                    if (response.isSuccessful() && commonResult != null) {
                        if (commonResult.isError()) {
                            //显示错误信息
                            Log.e(TAG, "发布焦点失败：" + commonResult.getErrMsg());
                            onPublishFail();
                        } else {
                            Object data = commonResult.getData();
                            if (data == null)return;
                            String topicId = data.toString();
                            Log.d(TAG, "发布焦点失败" + topicId);
                            topic.setId(topicId);
                            updateFileStatus(topic.getMyFileList());
                            onCommitComplete(topic);
                            topic.setId(topicId);
                        }
                    } else {
                        Log.e(TAG, "发布焦点失败：" + response.message());
                        //显示错误信息
                        onPublishFail();
                    }

                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "发布焦点失败：" + t.getMessage());
                    t.printStackTrace();
                    onPublishFail();
                }
            });
        }

        /**
         * On success the data is a JSON object whose topicId becomes the original topic's id and
         * whose deposit is stored in the user profile. A balance-not-enough code fails with that
         * message and, if data is present, saves it as the logged-in user; other errors fail with
         * the generic message.
         */
        private void publishRewardTopic(Topic_1 topic1) {
            Map<String, Object> param = new HashMap<>();
            param.put("topic", topic1);
            RetrofitManager.getInstance().createRequest(TopicService.class).publishRewordTopic
                    (param).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult commonResult = response.body();
                    if (response.isSuccessful() && commonResult != null) {
                        if (commonResult.isError()) {
                            Log.e(TAG, "发布悬赏失败：" + commonResult.getErrMsg());
                            //余额不足
                            if (commonResult.getCode() == Constant.BALANCE_NOT_ENOUGH) {
                                onPublishFail(context.getString(R.string
                                        .balance_not_enough));
                                Object data = commonResult.getData();
                                if (data != null) {
                                    User user = ((JSONObject) data).toJavaObject(User.class);
                                    UserProfileManager.getInstance().saveLoginUserInfo(user);
                                }
                            } else {
                                //显示错误信息
                                onPublishFail();
                            }
                        } else {
                            Object data = commonResult.getData();
                            if (data == null)return;
                            JSONObject object =(JSONObject) data;
                            Log.d(TAG, "发布悬赏完成" + object.toString());
                            String topicId = object.getString("topicId");
                            topic.setId(topicId);
                            Double deposit = object.getDouble("deposit");
                            UserProfileManager.getInstance().setDeposit(deposit);
                            updateFileStatus(topic.getMyFileList());
                            onCommitComplete(topic);
                        }
                    } else {
                        Log.e(TAG, "发布悬赏失败：" + response.message());
                        onPublishFail();
                    }

                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "发布悬赏失败：" + t.getMessage());
                    t.printStackTrace();
                    //显示错误信息
                    onPublishFail();
                }
            });
        }

        /**
         * Sends the edited copy to the update endpoint; the topic already has its id, so success
         * only advances file statuses and completes. Every failure path reports the system-busy
         * message through onEditFail.
         */
        private void updateNormalTopic(Topic_1 recipes) {
            RetrofitManager.getInstance().createRequest(TopicService.class).update(recipes)
                    .enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(Call<CommonResult> call, Response<CommonResult>
                                response) {
                            CommonResult commonResult = response.body();
                            if (response.isSuccessful() && commonResult != null) {
                                if (commonResult.isError()) {
                                    Log.e(TAG, "更新主题失败：" + commonResult.getErrMsg());
                                    //显示错误信息
                                    onEditFail(context.getString(R.string
                                            .system_busy));
                                } else {
                                    Log.d(TAG, "更新主题完成");
                                    updateFileStatus(topic.getMyFileList());
                                    onCommitComplete(topic);
                                }
                            } else {
                                Log.e(TAG, "更新主题失败：" + response.message());
                                //显示错误信息
                                onEditFail(context.getString(R.string
                                        .system_busy));
                                onEditFail(context.getString(R.string
                                        .system_busy));
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResult> call, Throwable t) {
                            Log.e(TAG, "更新主题失败：" + t.getMessage());
                            t.printStackTrace();
                            //显示错误信息
                            onEditFail(context.getString(R.string
                                    .system_busy));
                        }
                    });
        }

        /**
         * Maps reward-update error codes: balance-not-enough reports that message and refreshes
         * the saved user from data; a topic-status error reports a fixed status message; other
         * codes report system busy. On success a BigDecimal in data becomes the stored deposit.
         */
        private void updateRewardTopic(Topic_1 topic1) {
            RetrofitManager.getInstance().createRequest(TopicService.class).updateRewardTopic
                    (topic1).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult commonResult = response.body();
                    if (response.isSuccessful() && commonResult != null) {
                        if (commonResult.isError()) {
                            Log.e(TAG, "更新悬赏主题失败：" + commonResult.getErrMsg());
                            switch (commonResult.getCode()) {
                                case Constant.BALANCE_NOT_ENOUGH:
                                    onEditFail(context.getString(R.string
                                            .balance_not_enough));
                                    Object data = commonResult.getData();
                                    if (data != null) {
                                        User user = ((JSONObject) data).toJavaObject(User.class);
                                        UserProfileManager.getInstance().saveLoginUserInfo(user);
                                    }
                                    return;
                                case Constant.TOPIC_STATUS_ERROR:
                                    onEditFail("状态有误，不能做编辑操作");
                                    return;
                                default:
                                    //显示错误信息
                                    onEditFail(context.getString(R.string
                                            .system_busy));
                            }
                        } else {
                            Log.d(TAG, "更新悬赏主题完成");
                            Object data = commonResult.getData();
                            if (data != null) {
                                BigDecimal result = (BigDecimal) data;
                                double doubleValue = result.doubleValue();
                                UserProfileManager.getInstance().setDeposit(doubleValue);
                            }
                            updateFileStatus(topic.getMyFileList());
                            onCommitComplete(topic);
                        }
                    } else {
                        Log.e(TAG, "更新悬赏主题失败：" + response.message());
                        //显示错误信息
                        onEditFail(context.getString(R.string.system_busy));
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "更新到ES失败：" + t.getMessage());
                    t.printStackTrace();
                    //显示错误信息
                    onEditFail(context.getString(R.string.system_busy));

                }
            });
        }

        /**
         * Live-room update with the same success and failure handling as updateNormalTopic.
         */
        private void updateLiveTopic(Topic_1 topic1) {
            RetrofitManager.getInstance().createRequest(TopicService.class).updateLiveRoomTopic
                    (topic1).enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult commonResult = response.body();
                    if (response.isSuccessful() && commonResult != null) {
                        if (commonResult.isError()) {
                            Log.e(TAG, "更新主题失败：" + commonResult.getErrMsg());
                            //显示错误信息
                            onEditFail(context.getString(R.string
                                    .system_busy));
                        } else {
                            Log.d(TAG, "更新主题完成");
                            updateFileStatus(topic.getMyFileList());
                            onCommitComplete(topic);
                        }
                    } else {
                        Log.e(TAG, "更新主题失败：" + response.message());
                        //显示错误信息
                        onEditFail(context.getString(R.string.system_busy));
                        onEditFail(context.getString(R.string.system_busy));
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "更新主题失败：" + t.getMessage());
                    t.printStackTrace();
                    //显示错误信息
                    onEditFail(context.getString(R.string.system_busy));
                }
            });
        }

        /**
         * Returns the topic's clone, or logs and returns null when Topic_1 does not support
         * cloning; how deep the copy goes depends on Topic_1.clone.
         */
        private Topic_1 cloneTopic() {
            Topic_1 cloneTopic = null;
            try {
                cloneTopic = (Topic_1) topic.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "cloneTopic: 克隆topic 失败" + e.getMessage());
            }
            return cloneTopic;
        }

        /**
         * Moves every file with status 1 to status 2 and leaves other statuses unchanged; it runs
         * on the original topic's list after the server has accepted the topic.
         */
        private void updateFileStatus(List<MyFile> myFileList) {
            for (MyFile myFile : myFileList) {
                if (myFile.getStatus() == 1) {
                    myFile.setStatus(2);
                }
            }
        }

        /**
         * Rebuilds the topic's media fields from its file list: picture URLs are collected in
         * order, and any non-picture entry sets the video and cover, so with several such entries
         * the last one wins. It then stamps the logged-in user's uId, which needs a logged-in
         * user, notifies the listener, removes the task and deletes the saved topic draft.
         */
        private void onCommitComplete(Topic_1 topic) {
            List<String> images = new ArrayList<>();
            for (MyFile file : topic.getMyFileList()) {
                if (file.getType() == Constant.MY_FILE_TYPE_PICTURE) {
                    images.add(file.getUrl());
                } else {
                    topic.setVideo(file.getUrl());
                    topic.setVideoCover(file.getVideoCover());
                }
            }
            topic.setPictures(images);
            topic.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
            if (fileUploadListener != null) {
                fileUploadListener.onPublishComplete(topic);
            }
            videoDisposeTaskList.remove(this);
            PreferenceManager.getInstance().removeTopicDraft();
        }

        /**
         * Reports the generic system-busy message; the destroy that follows also interrupts
         * transcoding if it is still running.
         */
        private void onPublishFail() {
            if (fileUploadListener != null) {
                fileUploadListener.onPublishFail(context.getString(R.string.system_busy), topic);
            }
            destroy();
        }

        private void onPublishFail(String errMsg) {
            if (fileUploadListener != null) {
                fileUploadListener.onPublishFail(errMsg, topic);
            }
            destroy();
        }

        /**
         * Edit failures go through the same onPublishFail callback, so listeners tell edits apart
         * by the task's isEditTopic.
         */
        private void onEditFail(String errorMsg) {
            if (fileUploadListener != null) {
                fileUploadListener.onPublishFail(errorMsg, topic);
            }
            destroy();
        }

        public String getVideoOutputPath() {
            return videoOutputPath;
        }

        public boolean isVideoDisposeComplete() {
            return videoTranscodeComplete;
        }
        //保存到草稿
        public void saveTopicToDraft(Topic_1 topic) {
            // If transcoding is already complete, the video is copied and the task removed right
            // away; otherwise onFinish does it and skips the upload.
            this.topic = topic;
            topicNeedSaveToDraft = true;
            checkTopicIsNeedSaveToDraft();
        }
        //是否需要保存到草稿
        private synchronized boolean checkTopicIsNeedSaveToDraft() {
            // The copy and removal happen only once transcoding is complete, but the return value
            // is the flag alone, so onFinish skips the upload whenever a draft save is pending.
            if (topicNeedSaveToDraft && videoTranscodeComplete) {
                Log.i(TAG, "checkTopicIsNeedSaveToDraft: 把转码处理好的视频，存进草稿");
                //把视频copy到草稿目录，并更新视频在磁盘中的地址；
                copyVideo(topic);
                // The clipper has finished, so the task drops its transcode listener and leaves
                // the list without interrupting anything.
                clearVideoTranscodeListener();
                videoDisposeTaskList.remove(this);
            }
            return topicNeedSaveToDraft;
        }
        //保存草稿时copy视频文件到草稿
        public String copyVideo(Topic_1 topic) {
            // Returns null without copying when no transcoded output exists. Otherwise it copies
            // the output to a timestamped file under the PathUtils base path and points the
            // topic's video entry, with status 0, at that copy.
            if (TextUtils.isEmpty(videoOutputPath)) return null;
            String draftPath = PathUtils.getBasePath() + File.separator + "video_draft" + System
                    .currentTimeMillis() + ".mp4";
            FileUtils.copyFile(new File(videoOutputPath), new File(draftPath));
            setVideoOutputPathToTopic(topic, draftPath);
            return draftPath;
        }
        //取消保存到草稿
        public void interruptSaveToDraft() {
            // Clears only the flag: before transcoding finishes this lets onFinish upload
            // normally, but after the copy has run and the task has been removed it changes
            // nothing.
            topicNeedSaveToDraft = false;
        }

    }

    /**
     * Completion and failure calls are posted through the helper's main-thread handler.
     */
    public interface VideoTranscodeListener {
        void onVideoTranscodeProgress(int percent);

        void onVideoTranscodeComplete(String cachePath);

        void onVideoTranscodeFail();
    }

    /**
     * Transcoding progress reaches this listener from the main thread; upload progress and results
     * come on whatever threads the FileUpLoad and Retrofit callbacks use.
     */
    public interface FileUploadListener {
        void onProgressChange(int progress, Topic_1 topic);

        void onFileUploadComplete();

        void onFileUploadFail(Topic_1 topic);

        void onPublishComplete(Topic_1 topic);

        void onPublishFail(String errorMsg, Topic_1 topic);

        void onPublishFailPasswordError();
    }
}
