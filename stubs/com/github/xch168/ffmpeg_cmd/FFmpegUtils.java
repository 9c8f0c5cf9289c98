// Stand-in for the FFmpegCmd library's FFmpegUtils (native FFmpeg command runner, not served by the registry).
// There is no FFmpeg engine here. A command that only copies one input to one output unchanged
// ("-i IN [-c copy|-codec copy|-c:v copy -c:a copy] [-y] OUT") is carried out as a file copy;
// every other command (cutting, filtering, transcoding, drawing waveforms ...) is reported as a
// failure, because nothing here can do it.
package com.github.xch168.ffmpeg_cmd;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegUtils {

    private static final String TAG = "FFmpegUtils";
    private static volatile FFmpegUtils instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ffmpeg-cmd");
        t.setDaemon(true);
        return t;
    });

    private FFmpegUtils() {
    }

    public static FFmpegUtils getInstance() {
        if (instance == null) {
            synchronized (FFmpegUtils.class) {
                if (instance == null) {
                    instance = new FFmpegUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the command on a worker thread, one command at a time; the listener is called there.
     */
    public void execCmd(final String[] cmd, final FFmpegCmd.OnCmdExecListener listener) {
        executor.execute(() -> {
            boolean ok = run(cmd, listener);
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        });
    }

    private boolean run(String[] cmd, FFmpegCmd.OnCmdExecListener listener) {
        if (cmd == null) {
            return false;
        }
        String input = null;
        String output = null;
        for (int i = 0; i < cmd.length; i++) {
            String arg = cmd[i];
            if (arg == null || (i == 0 && arg.equals("ffmpeg"))) {
                continue;
            }
            if (arg.equals("-i")) {
                if (input != null || i + 1 >= cmd.length) {
                    return unsupported(cmd);
                }
                input = cmd[++i];
            } else if (arg.equals("-y")) {
                // overwrite: the copy always overwrites
            } else if (arg.equals("-c") || arg.equals("-codec") || arg.equals("-c:v") || arg.equals("-c:a")
                    || arg.equals("-vcodec") || arg.equals("-acodec")) {
                if (i + 1 >= cmd.length || !"copy".equals(cmd[i + 1])) {
                    return unsupported(cmd);
                }
                i++;
            } else if (arg.startsWith("-")) {
                return unsupported(cmd);
            } else if (output == null && i == cmd.length - 1) {
                output = arg;
            } else {
                return unsupported(cmd);
            }
        }
        if (input == null || output == null) {
            return unsupported(cmd);
        }
        File in = new File(input);
        File out = new File(output);
        if (!in.isFile()) {
            Log.e(TAG, "input not found: " + input);
            return false;
        }
        long total = Math.max(1, in.length());
        long done = 0;
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress((float) done / total);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed", e);
            out.delete();
            return false;
        }
    }

    private boolean unsupported(String[] cmd) {
        Log.e(TAG, "no FFmpeg engine in this build, command not run: " + String.join(" ", cmd));
        return false;
    }
}
