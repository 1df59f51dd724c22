// Plain stand-in for the outside library com.skd.androidrecording (audio recording and visualizer), written from this app's calls.
package com.skd.androidrecording.audio;

/**
 * 录音线程的回调，都在录音线程上调用。
 */
public interface AudioRecordingHandler {
    /** 每读到一段声音：各频段的幅度（0..127，由低频到高频） */
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    /** 麦克风打不开或读取失败 */
    void onRecordingError();

    /** 文件写不了 */
    void onRecordSaveError();
}
