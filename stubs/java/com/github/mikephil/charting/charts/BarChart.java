// Plain stand-in for the outside library com.github.mikephil.charting (chart library), written from this app's calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * 柱状图：每个 x 序号一组，组内各系列的柱子并排；柱高按左轴（最大值加余量）缩放。
 * 左右两侧是 y 轴刻度，x 轴标签在下方或上方，底部是图例。
 */
public class BarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private BarData mData;
    private boolean mDrawGridBackground = true;
    private boolean mDrawBarShadow = false;
    /** 动画进度：0 到 1，只画前面这一部分的组 */
    private float mPhaseX = 1f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    /** 换上新数据并重画 */
    public void setData(BarData data) {
        mData = data;
        mPhaseX = 1f;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /** 各组从左到右依次出现，用时 durationMillis */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float textSize = mTextPaint.getTextSize();

        if (mData == null || mData.getXValCount() == 0) {
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // This stub always shows a fixed Chinese message that cannot be changed.
            // MPAndroidChart draws its no-data text instead, "No chart data available." by
            // default, and lets you change it through setNoDataText.
            canvas.drawText("暂无图表数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        float dataMax = mData.getYMax();
        float leftTop = mAxisLeft.getAxisMaximum(dataMax);
        float rightTop = mAxisRight.getAxisMaximum(dataMax);

        // 内容区：左右留出刻度文字，底部留出图例，x 轴标签在上或下
        float leftLabelWidth = mTextPaint.measureText(format(leftTop)) + 6 * dp;
        float rightLabelWidth = mTextPaint.measureText(format(rightTop)) + 6 * dp;
        float xLabelHeight = textSize * 1.6f;
        float legendHeight = textSize * 2f;
        float left = getPaddingLeft() + leftLabelWidth;
        float right = getWidth() - getPaddingRight() - rightLabelWidth;
        float top = getPaddingTop() + textSize;
        float bottom = getHeight() - getPaddingBottom() - legendHeight;
        boolean xLabelsAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xLabelsAtBottom) {
            bottom -= xLabelHeight;
        } else {
            top += xLabelHeight;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;

        if (mDrawGridBackground) {
            mBarPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mBarPaint);
        }

        drawYAxis(canvas, mAxisLeft, leftTop, left - 3 * dp, Paint.Align.RIGHT, left, top, right, bottom);
        drawYAxis(canvas, mAxisRight, rightTop, right + 3 * dp, Paint.Align.LEFT, right, top, left, bottom);

        // x 轴：轴线、组间竖线、标签（太密时隔几个画一个）
        int xCount = mData.getXValCount();
        float groupWidth = (right - left) / xCount;
        mLinePaint.setColor(Color.GRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = xLabelsAtBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        List<String> xVals = mData.getXVals();
        float maxLabelWidth = 0f;
        for (String label : xVals) {
            maxLabelWidth = Math.max(maxLabelWidth, mTextPaint.measureText(String.valueOf(label)));
        }
        int step = Math.max(1, (int) Math.ceil((maxLabelWidth + 4 * dp) / groupWidth));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = xLabelsAtBottom ? bottom + textSize * 1.2f : top - textSize * 0.5f;
        for (int i = 0; i < xCount; i++) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(Color.LTGRAY);
                canvas.drawLine(left + groupWidth * i, top, left + groupWidth * i, bottom, mLinePaint);
            }
            if (i % step == 0) {
                canvas.drawText(String.valueOf(xVals.get(i)), left + groupWidth * (i + 0.5f), labelY, mTextPaint);
            }
        }

        // 柱子：每组两侧各留 10%，组内按系列平分
        int setCount = mData.getDataSetCount();
        float slot = groupWidth * 0.8f / setCount;
        float visibleGroups = xCount * mPhaseX;
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            float space = slot * set.getBarSpacePercent() / 100f / 2f;
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry entry = entries.get(j);
                int x = entry.getXIndex();
                if (x < 0 || x >= xCount || x + 1 > Math.ceil(visibleGroups)) {
                    continue;
                }
                float barLeft = left + groupWidth * x + groupWidth * 0.1f + slot * s + space;
                float barRight = barLeft + slot - 2 * space;
                float barTop = bottom - Math.max(0f, entry.getVal()) / leftTop * height;
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barLeft, top, barRight, bottom, mBarPaint);
                }
                mBarPaint.setColor(set.getColor(j));
                mRect.set(barLeft, barTop, barRight, bottom);
                canvas.drawRect(mRect, mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(mAxisLeft.getTextColor());
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(entry.getVal()), (barLeft + barRight) / 2f, barTop - 2 * dp, mTextPaint);
                }
            }
        }

        // 图例：色块加系列名
        float legendX = getPaddingLeft() + 4 * dp;
        float legendY = getHeight() - getPaddingBottom() - legendHeight / 2f;
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            mBarPaint.setColor(set.getColor());
            canvas.drawRect(legendX, legendY - textSize / 2f, legendX + textSize, legendY + textSize / 2f, mBarPaint);
            legendX += textSize + 4 * dp;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, legendX, legendY + textSize / 3f, mTextPaint);
            legendX += mTextPaint.measureText(label) + 12 * dp;
        }
    }

    /** 一条 y 轴：刻度文字、横向网格线（从轴向对侧画）、轴线 */
    private void drawYAxis(Canvas canvas, YAxis axis, float axisTop, float textX, Paint.Align align,
                           float axisX, float top, float otherX, float bottom) {
        int count = axis.getLabelCount();
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        mLinePaint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            float value = axisTop * i / (count - 1);
            float y = bottom - (bottom - top) * i / (count - 1);
            canvas.drawText(format(value), textX, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(axisX, y, otherX, y, mLinePaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(Color.GRAY);
            canvas.drawLine(axisX, top, axisX, bottom, mLinePaint);
        }
    }

    private static String format(float value) {
        return Math.abs(value) < 10f ? String.format("%.1f", value) : String.format("%.0f", value);
    }
}
