// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose served
// artifact ships only Android-device ffmpeg binaries: this one runs Debian's ffmpeg from PATH.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, while the library keeps it to locate the app directory where it
     * installs its bundled binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Reports onSuccess when an executable ffmpeg is on PATH, else onFailure.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, which installs its bundled binary for the device's CPU and throws
        // FFmpegNotSupportedException on an unsupported CPU, this stub never throws and calls each
        // callback at once on the caller's thread.
        handler.onStart();
        if (findOnPath("ffmpeg")) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    private static boolean findOnPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, name);
            if (f.isFile() && f.canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs "ffmpeg" + cmd on a background thread; callbacks are posted to the main thread:
     * onStart, onProgress per output line, onSuccess/onFailure with the whole output, onFinish.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
            }
            running = true;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<>();
        // The library runs its installed binary by full path, while this stub runs whatever ffmpeg
        // the process's PATH resolves first.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));

        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode = -1;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // ffmpeg gets an empty stdin, so it never waits for keys
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    reader.close();
                    exitCode = process.waitFor();
                } catch (IOException e) {
                    output.append(e.toString());
                } catch (InterruptedException e) {
                    output.append(e.toString());
                }
                final boolean success = exitCode == 0;
                final String result = output.toString();
                // Cleared before the last callbacks, so a handler may start the next command.
                running = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
