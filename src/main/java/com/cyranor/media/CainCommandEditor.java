package com.cyranor.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拼装 FFmpeg 命令行，交给 FFmpegUtils 执行
 */
public class CainCommandEditor {

    /**
     * 裁剪视频，不重新编码
     *
     * @param inputPath  源视频
     * @param outputPath 输出视频
     * @param startMs    开始时间，毫秒
     * @param endMs      结束时间，毫秒
     */
    public static String[] videoCut(String inputPath, String outputPath, int startMs, int endMs) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        // -ss before -i seeks the input; with -accurate_seek the cut starts at the exact time
        cmd.add("-ss");
        cmd.add(toSeconds(startMs));
        cmd.add("-t");
        cmd.add(toSeconds(endMs - startMs));
        cmd.add("-accurate_seek");
        cmd.add("-i");
        cmd.add(inputPath);
        cmd.add("-codec");
        cmd.add("copy");
        cmd.add("-avoid_negative_ts");
        cmd.add("1");
        cmd.add(outputPath);
        return cmd.toArray(new String[0]);
    }

    /**
     * 生成音频的波形图
     *
     * @param audioPath 音频文件
     * @param pngPath   输出的 png
     */
    public static String[] generateWavePNG(String audioPath, String pngPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(audioPath);
        cmd.add("-filter_complex");
        cmd.add("showwavespic=s=1080x160:colors=white");
        cmd.add("-frames:v");
        cmd.add("1");
        cmd.add(pngPath);
        return cmd.toArray(new String[0]);
    }

    /**
     * 按顺序拼接多段视频，不重新编码
     *
     * @param listFilePath concat 列表文件，每行 file '路径'
     * @param outputPath   输出视频
     */
    public static String[] mergeVideo(String listFilePath, String outputPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-f");
        cmd.add("concat");
        cmd.add("-safe");
        cmd.add("0");
        cmd.add("-i");
        cmd.add(listFilePath);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(outputPath);
        return cmd.toArray(new String[0]);
    }

    private static String toSeconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
