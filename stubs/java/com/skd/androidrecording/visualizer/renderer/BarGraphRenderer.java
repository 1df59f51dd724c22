// Plain stand-in for the outside library com.skd.androidrecording (audio recording and visualizer), written from this app's calls.
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 频谱柱：每 divisions 个频段取一个画成一根竖线（用给定画笔的线宽），
 * top 为 true 时从顶部往下画，否则从底部往上画。
 */
public class BarGraphRenderer {
    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
    }

    public void render(Canvas canvas, byte[] magnitudes, Rect rect) {
        int bars = magnitudes.length / mDivisions;
        if (bars == 0) {
            return;
        }
        float step = rect.width() / (float) bars;
        for (int i = 0; i < bars; i++) {
            int level = magnitudes[i * mDivisions] & 0x7f;
            float x = rect.left + step * (i + 0.5f);
            float length = rect.height() * level / 127f;
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + length, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - length, mPaint);
            }
        }
    }
}
