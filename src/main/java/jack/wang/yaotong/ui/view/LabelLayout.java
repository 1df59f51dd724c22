/*
 * A FrameLayout that, after its children draw, paints a diagonal ribbon across its top-right
 * corner with rotated text on it. The fluent setters only store values, converting dp to px with
 * the display density, and do not redraw. build() sets the show flag and invalidates, and
 * removeLabe() clears the flag and invalidates. Nothing is drawn until a positive width has been
 * set.
 */
package jack.wang.yaotong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 在内容的角上画一条斜向标签的布局
 * <p>
 * 用法: setLabeText(..).setLabeWidth(..).setDistance(..).setLabeGravity(..).build();
 * removeLabe() 去掉标签。宽度与距离的单位为dp。
 */
public class LabelLayout extends FrameLayout {

    public enum Gravity {
        RIGHT_TOP,   /* 右上角 */
    }

    private String mLabeText = "";
    private float mLabeWidth;          /* 标签宽度 px */
    private float mDistance;           /* 标签离角的距离 px */
    private Gravity mGravity = Gravity.RIGHT_TOP;
    private boolean mShowLabe;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mBgPaint.setColor(Color.parseColor("#E53935"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public LabelLayout setLabeText(String text) {
        mLabeText = text == null ? "" : text;
        return this;
    }

    public LabelLayout setLabeWidth(int dp) {
        // Converts dp to px with the display density: 20dp at density 3 gives 60px.
        mLabeWidth = dp * getResources().getDisplayMetrics().density;
        return this;
    }

    public LabelLayout setDistance(int dp) {
        mDistance = dp * getResources().getDisplayMetrics().density;
        return this;
    }

    public LabelLayout setLabeGravity(Gravity gravity) {
        mGravity = gravity;
        return this;
    }

    // 显示标签
    public void build() {
        mShowLabe = true;
        invalidate();
    }

    // 去掉标签
    public void removeLabe() {
        mShowLabe = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The default width is 0, so nothing draws until setLabeWidth gets a positive value.
        if (!mShowLabe || mLabeWidth <= 0) {
            return;
        }
        int w = getWidth();
        // 斜边与两条边成45度; 斜向宽度为mLabeWidth, 在水平方向上占 mLabeWidth * √2
        float band = (float) (mLabeWidth * Math.sqrt(2));
        mPath.reset();
        if (mGravity == Gravity.RIGHT_TOP) {
            // The band's inner edge cuts each side mDistance from the corner, and its outer edge
            // cuts each side mDistance + band from the corner.
            mPath.moveTo(w - mDistance - band, 0);
            mPath.lineTo(w - mDistance, 0);
            mPath.lineTo(w, mDistance);
            mPath.lineTo(w, mDistance + band);
            mPath.close();
        }
        canvas.drawPath(mPath, mBgPaint);

        // 文字沿标签中线, 旋转45度
        float center = mDistance + band / 2;
        mTextPaint.setTextSize(mLabeWidth * 0.7f);
        canvas.save();
        canvas.translate(w - center / 2, center / 2);
        // Rotating by 45 degrees turns the text to run along the ribbon, from upper left to lower
        // right.
        canvas.rotate(45);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifting the baseline by -(ascent+descent)/2 centres the glyphs vertically on the
        // midline.
        canvas.drawText(mLabeText, 0, -(fm.ascent + fm.descent) / 2, mTextPaint);
        canvas.restore();
    }
}
