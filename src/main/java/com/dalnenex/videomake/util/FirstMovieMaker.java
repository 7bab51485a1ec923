package com.dalnenex.videomake.util;

import android.content.Context;

import java.io.File;

/**
 * Makes the silent MP4 at outputPath from the temp/imageN.jpg frames, each frame shown for
 * secondsPerFrame seconds.
 */
public class FirstMovieMaker {
    Context context;
    String outputPath;
    String secondsPerFrame;
    VideoResponse response;

    public FirstMovieMaker(Context context, String outputPath, String secondsPerFrame, VideoResponse response) {
        this.context = context;
        this.outputPath = outputPath;
        this.secondsPerFrame = secondsPerFrame;
        this.response = response;
    }

    public void execute() {
        // %d is ffmpeg's image-sequence pattern (image0.jpg, image1.jpg, ...). The frames must be
        // numbered without gaps, because a missing number ends the sequence.
        String framePath = new File(Helper.getPath(context), "temp").getAbsolutePath() + "/image%d.jpg";
        // Input rate 1/secondsPerFrame, e.g. "0.2" gives 5 frames per second.
        String[] command = {"-y", "-framerate", "1/" + secondsPerFrame, "-i", framePath,
                "-vcodec", "libx264", "-pix_fmt", "yuv420p", outputPath};
        // yuv420p keeps the H.264 output playable in common players. -y replaces an existing
        // outputPath.
        AudioMovieMaker.run(context, command, response);
    }

    // The same callbacks as AudioMovieMaker's, under the name this class's callers use.
    public interface VideoResponse extends AudioMovieMaker.VideoResponse {
    }
}
