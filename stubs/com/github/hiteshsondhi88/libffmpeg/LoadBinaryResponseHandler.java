// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose served
// artifact ships only Android-device ffmpeg binaries: this one runs Debian's ffmpeg from PATH.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Does nothing on each callback; override the ones needed.
 */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {
    @Override
    public void onStart() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFinish() {
    }
}
