// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose served
// artifact ships only Android-device ffmpeg binaries: this one runs Debian's ffmpeg from PATH.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
