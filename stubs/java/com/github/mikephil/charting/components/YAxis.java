// Plain stand-in for the outside library com.github.mikephil.charting (chart library), written from this app's calls.
package com.github.mikephil.charting.components;

/**
 * y 轴：从 0 到最大值再加 spaceTop% 的余量，标出 labelCount 个刻度。
 */
public class YAxis extends AxisBase {
    private int mLabelCount = 6;
    private float mSpaceTop = 10f;

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** 最高柱子上方留出的余量，占最大值的百分比 */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    /** 给定数据最大值时轴的顶端值 */
    public float getAxisMaximum(float dataMax) {
        float top = dataMax * (1f + mSpaceTop / 100f);
        return top > 0f ? top : 1f;
    }
}
