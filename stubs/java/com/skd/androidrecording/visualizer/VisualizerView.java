// Plain stand-in for the outside library com.skd.androidrecording (audio recording and visualizer), written from this app's calls.
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示最近一次的频谱：把 FFT 幅度交给加入的各个渲染器来画。
 */
public class VisualizerView extends View {
    private final List<BarGraphRenderer> mRenderers = new ArrayList<>();
    private final Rect mRect = new Rect();
    private byte[] mFftBytes;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    public List<BarGraphRenderer> getRenderers() {
        return mRenderers;
    }

    /** 新的 FFT 幅度（见 AudioRecordingHandler.onFftDataCapture），重画 */
    public void updateVisualizerFFT(byte[] bytes) {
        mFftBytes = bytes;
        invalidate();
    }

    public byte[] getFftBytes() {
        return mFftBytes;
    }

    /** 清掉数据和渲染器 */
    public void release() {
        mFftBytes = null;
        mRenderers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFftBytes == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (BarGraphRenderer renderer : mRenderers) {
            renderer.render(canvas, mFftBytes, mRect);
        }
    }
}
