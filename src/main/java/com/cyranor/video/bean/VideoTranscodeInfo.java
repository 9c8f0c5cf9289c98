/*
 * Carries the settings of one video edit task: video and music source paths, their volumes, the
 * video trim range, the music start offset, playback speed, filter type and an optional task id.
 * It implements Parcelable so a task can be handed across Android components, and writeToParcel
 * and the Parcel constructor must handle the fields in the same order. checkFileFull reports
 * whether the source files the task refers to exist.
 */
package com.cyranor.video.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyranor.media.filter.gpufilter.helper.MagicFilterType;
import com.cyranor.uitls.utils.FileUtils;

/**
 * 视频编辑任务
 */
public class VideoTranscodeInfo implements Parcelable {

    // 任务编号
    private Long taskId;
    // 视频源地址
    private String videoSourcePath;
    // 视频开始裁剪时间
    public int videoStartTime;
    // 音乐源地址
    private String musicSourcePath;
    // 视频音量
    private float videoVolume;
    // 音乐音量
    private float musicVolume;
    // 速度
    private float speed;
    // 视频结束裁剪时间
    private int videoEndTime;
    // 音乐开始裁剪时间
    public int musicStartTime;
    // 滤镜类型
    private MagicFilterType filterType;

    /**
     * Leaves every field at its default: null paths, task id and filter, and zero volumes, times
     * and speed.
     */
    public VideoTranscodeInfo() {

    }

    /**
     * Omits the task id and speed, so taskId stays null and speed stays 0.
     */
    public VideoTranscodeInfo(String videoSourcePath, String musicSourcePath, float videoVolume,
                              float musicVolume, int videoStartTime, int videoEndTime,
                              int musicStartTime, MagicFilterType filterType) {
        this.videoSourcePath = videoSourcePath;
        this.musicSourcePath = musicSourcePath;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        this.videoStartTime = videoStartTime;
        this.videoEndTime = videoEndTime;
        this.musicStartTime = musicStartTime;
        this.filterType = filterType;
    }

    /**
     * Sets every field, including the nullable task id and the speed.
     */
    public VideoTranscodeInfo(Long taskId, String videoSourcePath, String musicSourcePath, float videoVolume,
                              float musicVolume, int videoStartTime, int videoEndTime,
                              int musicStartTime, float speed, MagicFilterType filterType) {
        this.taskId = taskId;
        this.videoSourcePath = videoSourcePath;
        this.musicSourcePath = musicSourcePath;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        this.videoStartTime = videoStartTime;
        this.videoEndTime = videoEndTime;
        this.musicStartTime = musicStartTime;
        this.speed = speed;
        this.filterType = filterType;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        this.videoSourcePath = videoSourcePath;
    }

    public String getMusicSourcePath() {
        return musicSourcePath;
    }

    public void setMusicSourcePath(String musicSourcePath) {
        this.musicSourcePath = musicSourcePath;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public int getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(int videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public int getVideoEndTime() {
        return videoEndTime;
    }

    public void setVideoEndTime(int videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public int getMusicStartTime() {
        return musicStartTime;
    }

    public void setMusicStartTime(int musicStartTime) {
        this.musicStartTime = musicStartTime;
    }

    /**
     * Returns 0 unless speed was set by the full constructor, setSpeed or parcel reading.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(MagicFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * An empty or null music path means the task has no music, so only the video file has to
     * exist; otherwise both files must exist.
     */
    public boolean checkFileFull() {
        if (TextUtils.isEmpty(musicSourcePath)) {
            return FileUtils.fileExists(videoSourcePath);
        } else {
            return FileUtils.fileExists(videoSourcePath) && FileUtils.fileExists(musicSourcePath);
        }
    }

    /**
     * No special objects such as file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because taskId is a boxed Long that may be null, which writeLong
        // cannot encode.
        dest.writeValue(taskId);
        dest.writeString(videoSourcePath);
        dest.writeString(musicSourcePath);
        dest.writeFloat(videoVolume);
        dest.writeFloat(musicVolume);
        dest.writeInt(videoStartTime);
        dest.writeInt(videoEndTime);
        dest.writeInt(musicStartTime);
        dest.writeFloat(speed);
        // A null filter is written as -1; otherwise the enum ordinal is written, so both sides
        // must share the same MagicFilterType constant order.
        dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
    }

    protected VideoTranscodeInfo(Parcel in) {
        // Fields are read back in exactly the order writeToParcel wrote them; a mismatch would
        // shift every later value.
        this.taskId = (Long) in.readValue(Long.class.getClassLoader());
        this.videoSourcePath = in.readString();
        this.musicSourcePath = in.readString();
        this.videoVolume = in.readFloat();
        this.musicVolume = in.readFloat();
        this.videoStartTime = in.readInt();
        this.videoEndTime = in.readInt();
        this.musicStartTime = in.readInt();
        this.speed = in.readFloat();
        int tmpFilterType = in.readInt();
        // A value of -1 restores a null filter; any other value indexes values() by ordinal.
        this.filterType = tmpFilterType == -1 ? null : MagicFilterType.values()[tmpFilterType];
    }

    /**
     * The Android framework uses this static CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<VideoTranscodeInfo> CREATOR = new Creator<VideoTranscodeInfo>() {
        @Override
        public VideoTranscodeInfo createFromParcel(Parcel source) {
            return new VideoTranscodeInfo(source);
        }

        @Override
        public VideoTranscodeInfo[] newArray(int size) {
            return new VideoTranscodeInfo[size];
        }
    };
}
