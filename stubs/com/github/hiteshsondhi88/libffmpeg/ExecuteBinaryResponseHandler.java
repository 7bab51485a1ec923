// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose served
// artifact ships only Android-device ffmpeg binaries: this one runs Debian's ffmpeg from PATH.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Does nothing on each callback; override the ones needed. All are called on the main thread.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
