// Plain stand-in for the outside library com.skd.androidrecording (audio recording and visualizer), written from this app's calls.
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用 AudioRecord 录音（PCM 16 位单声道 44100 Hz）写成 WAV 文件；每段声音做一次 FFT 交给回调。
 */
public class AudioRecordingThread extends Thread {
    private static final int SAMPLE_RATE = 44100;
    private static final int FFT_SIZE = 1024;
    /** 显示范围：-90 dB 到 0 dB 映射到 0..127 */
    private static final double MIN_DB = -90.0;

    private final String mFileName;
    private final AudioRecordingHandler mHandler;
    private volatile boolean mRecording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        mFileName = fileName;
        mHandler = handler;
    }

    /** 停止录音，等文件头写好再返回 */
    public void stopRecording() {
        mRecording = false;
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            mHandler.onRecordingError();
            return;
        }
        int bufferSize = Math.max(minSize, FFT_SIZE * 2);

        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            mHandler.onRecordingError();
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            mHandler.onRecordingError();
            return;
        }

        RandomAccessFile file;
        try {
            file = new RandomAccessFile(mFileName, "rw");
            file.setLength(0);
            file.write(new byte[44]); // 文件头位置，结束时写入
        } catch (IOException e) {
            record.release();
            mHandler.onRecordSaveError();
            return;
        }

        byte[] buffer = new byte[bufferSize];
        long dataLength = 0;
        boolean readError = false;
        boolean saveError = false;
        try {
            record.startRecording();
            while (mRecording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    readError = true;
                    break;
                }
                if (read == 0) {
                    continue;
                }
                try {
                    file.write(buffer, 0, read);
                } catch (IOException e) {
                    saveError = true;
                    break;
                }
                dataLength += read;
                mHandler.onFftDataCapture(fft(buffer, read / 2));
            }
            record.stop();
        } catch (IllegalStateException e) {
            readError = true;
        } finally {
            record.release();
        }

        try {
            file.seek(0);
            file.write(wavHeader(dataLength));
            file.close();
        } catch (IOException e) {
            saveError = true;
        }

        if (readError) {
            mHandler.onRecordingError();
        } else if (saveError) {
            mHandler.onRecordSaveError();
        } else {
            mHandler.onRecordSuccess();
        }
    }

    /** 44 字节的 RIFF/WAVE 文件头 */
    private static byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLength + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, channels);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * 对前 n 个样本（不足 FFT_SIZE 时补零）加汉宁窗做基 2 FFT，返回 FFT_SIZE/2 个频段的幅度，
     * 按 dB 映射到 0..127。
     */
    static byte[] fft(byte[] pcm, int samples) {
        int n = FFT_SIZE;
        double[] re = new double[n];
        double[] im = new double[n];
        int count = Math.min(samples, n);
        for (int i = 0; i < count; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1));
            re[i] = s / 32768.0 * window;
        }

        // 位反转重排
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        // 蝶形运算
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wRe = Math.cos(angle);
            double wIm = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double curRe = 1;
                double curIm = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k;
                    int b = i + k + len / 2;
                    double bRe = re[b] * curRe - im[b] * curIm;
                    double bIm = re[b] * curIm + im[b] * curRe;
                    re[b] = re[a] - bRe;
                    im[b] = im[a] - bIm;
                    re[a] += bRe;
                    im[a] += bIm;
                    double nextRe = curRe * wRe - curIm * wIm;
                    curIm = curRe * wIm + curIm * wRe;
                    curRe = nextRe;
                }
            }
        }

        byte[] out = new byte[n / 2];
        for (int k = 0; k < n / 2; k++) {
            // 满幅正弦经汉宁窗后的峰值约为 n/4
            double magnitude = Math.sqrt(re[k] * re[k] + im[k] * im[k]) / (n / 4.0);
            double db = magnitude > 0 ? 20 * Math.log10(magnitude) : MIN_DB;
            double level = (db - MIN_DB) / -MIN_DB;
            out[k] = (byte) Math.round(Math.max(0, Math.min(1, level)) * 127);
        }
        return out;
    }
}
