/*
 * A ListView with a pull-to-refresh header and a load-more footer, both built in code. Touch moves
 * resize an inner header container through its layout height. Releasing past a threshold calls
 * startRefresh, which pins the header open and calls onRefresh; the header stays open until
 * stopRefresh collapses it. The footer content starts hidden and loading is disabled until
 * setPullLoadEnable(true). After that, a tap or an idle stop at the bottom calls onLoadMore once,
 * guarded by mPullLoading until stopLoadMore. The view registers itself as its own scroll listener
 * and forwards scroll callbacks to any listener set from outside.
 */
package jack.wang.yaotong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头部和加载更多尾部的ListView
 * <p>
 * 在顶部下拉超过头部高度后松开触发 onRefresh; 点击尾部或滚动到底部触发 onLoadMore。
 * 刷新或加载完成后调用 stopRefresh / stopLoadMore 复位。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Example: a 90px finger move changes the header height by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;   /* 手指移动距离与头部拉伸距离之比 */
    /**
     * At density 3 this is 180px. The header row is always this tall, and a release must leave
     * more than this visible to start a refresh.
     */
    private static final int HEADER_HEIGHT_DP = 60;    /* 松开刷新所需的头部高度 */

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    /**
     * -1 means no gesture is being tracked; it is reset on release or cancel.
     */
    private float mLastY = -1;

    // ------ 头部 ------
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // ------ 尾部 ------
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Registers through super so that the overridden setOnScrollListener can keep an outside
        // listener separately.
        super.setOnScrollListener(this);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);

        // 头部: 外层容器包裹内容, 通过内容的高度控制露出的部分
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.BOTTOM);
        // The inner container starts at height 0 and has bottom gravity, so raising its height
        // reveals the fixed-height row from the bottom up.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER);
        mHeaderContent.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerRow.addView(mHeaderProgress);
        LinearLayout headerTexts = new LinearLayout(context);
        headerTexts.setOrientation(LinearLayout.VERTICAL);
        headerTexts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTexts.setPadding((int) (10 * density), 0, 0, 0);
        headerRow.addView(headerTexts);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(14);
        headerTexts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setVisibility(GONE);
        headerTexts.addView(mHeaderTime);
        addHeaderView(header);
        // Sets the initial "pull" hint and hides the spinner.
        setHeaderState(false);

        // 尾部: 点击加载更多
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mFooterContent.setPadding(padding, padding, padding, padding);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterContent.addView(mFooterProgress);
        mFooterHint = new TextView(context);
        mFooterHint.setTextSize(14);
        mFooterHint.setPadding((int) (10 * density), 0, 0, 0);
        mFooterContent.addView(mFooterHint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The outer footer stays a list row even while its content is GONE. Taps on it still reach
        // startLoadMore, which returns early until loading is enabled.
        addFooterView(footer);
        setFooterLoading(false);
        mFooterContent.setVisibility(GONE);
    }

    // ------------------------------ 对外方法 ------------------------------
    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        // Disabling also collapses the header, but it does not clear a refresh already in
        // progress.
        mEnablePullRefresh = enable;
        if (!enable) {
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    // 刷新结束, 收起头部
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls have no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(false);
            setVisibleHeight(0);
        }
    }

    // 加载更多结束
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    public void setRefreshTime(String time) {
        // The time line stays hidden until the first call.
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(VISIBLE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener instead of replacing this view as the list's listener; both
        // scroll callbacks pass events on to it.
        mScrollListener = l;
    }

    // ------------------------------ 头部 ------------------------------
    private int getVisibleHeight() {
        // Reads the height stored by setVisibleHeight, in exact pixels from 0 upward, not a
        // measured height.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamps at 0, so pushing up cannot make the height negative.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    // ready: 已拉过头部高度, 松开即刷新
    private void setHeaderState(boolean ready) {
        // Always hides the spinner; only startRefresh shows it.
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint.setText(ready ? "松开刷新" : "下拉刷新");
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight(getVisibleHeight() + (int) delta);
        // During a refresh the hint keeps its loading text.
        if (!mPullRefreshing) {
            setHeaderState(getVisibleHeight() > mHeaderHeight);
        }
        // Keeps the list at its first row so that the growing header stays in view.
        setSelection(0);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText("正在加载...");
        // Snaps the header to exactly the row height during the refresh, whatever height the
        // release left.
        setVisibleHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    // ------------------------------ 尾部 ------------------------------
    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
        mFooterHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private void startLoadMore() {
        // Any tap or scroll that arrives while loading is ignored until stopLoadMore clears the
        // flag.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    // ------------------------------ 触摸与滚动 ------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the first event seen is not ACTION_DOWN, this seeds the last Y so that the first
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉(或头部已露出时上推), 改变头部高度
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Any other action, such as up or cancel, ends the gesture.
            default:   // 抬起或取消
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > 0) {
                    // The height must be strictly more than the row height. Releasing at exactly
                    // 180px at density 3 collapses the header.
                    if (getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderState(false);
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        // Always passes the event on to ListView, so the list still scrolls during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部停下时加载更多(列表已向下滚动过, 尾部可见)
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
