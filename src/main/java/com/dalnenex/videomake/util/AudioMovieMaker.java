package com.dalnenex.videomake.util;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

/**
 * Joins the silent <working folder>/<videoName>.mp4 with the track at audioPath, the track cut to
 * the given seconds, into outputPath.
 */
public class AudioMovieMaker {
    Context context;
    String audioPath;
    String outputPath;
    long seconds;
    VideoResponse response;

    public AudioMovieMaker(Context context, String audioPath, String outputPath, long seconds, VideoResponse response) {
        this.context = context;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.seconds = seconds;
        this.response = response;
    }

    public void execute() {
        // The silent video is read from this fixed name in the working folder.
        String videoPath = Helper.getPath(context) + "/" + Constant.videoName + ".mp4";
        // -t before the second input cuts only the audio; the video stream is copied as it is.
        String[] command = {"-y", "-i", videoPath, "-t", String.valueOf(seconds), "-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", outputPath};
        // -y replaces an existing outputPath. -map takes the first video stream of the first input
        // and the first audio stream of the second, so any audio in the silent video is left out.
        run(context, command, response);
    }

    /**
     * Runs the command through the FFmpeg library: onHalfDone when ffmpeg starts, onFinished when
     * it ends (failures are logged).
     */
    static void run(Context context, String[] command, final VideoResponse response) {
        try {
            // The library runs ffmpeg in the background; execute returns at once and the callbacks
            // arrive later.
            FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    response.onHalfDone();
                }

                @Override
                public void onFailure(String s) {
                    // A failure is only logged. onFinish still follows, so onFinished does not by
                    // itself mean the output exists.
                    Helper.showLog("TTT", "Error : " + s);
                }

                @Override
                public void onFinish() {
                    response.onFinished();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // While another command is running, nothing starts here and neither callback is
            // called.
            Helper.showLog("TTT", e.toString());
        }
    }

    public interface VideoResponse {
        void onHalfDone();

        void onFinished();
    }
}
