/*
 * A footer row for an AbsListView that also acts as its scroll listener. It shows a spinner and a
 * status text for four states and asks an OnLoadMoreListener for more data. Loading fires when
 * scrolling stops with the last row visible in Default state, or when the footer is tapped in
 * Error state. After construction the footer never changes its own state; only setLoadState moves
 * it between states.
 */
package jack.wang.yaotong.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载更多视图
 * <p>
 * 作为列表的FooterView及滚动监听使用：列表滚动到底部且处于Default状态时回调加载更多，
 * 加载出错时点击重试。
 */
public class LoadingFooter extends LinearLayout implements AbsListView.OnScrollListener {

    public enum State {
        Default,  /* 正常, 可加载更多 */
        Loading,  /* 加载中 */
        Error,    /* 加载出错, 点击重试 */
        End,      /* 已全部加载 */
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private State mState = State.Default;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp, for example 36px at density 3, is used for the outer padding and for the text's
        // left inset.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // AbsListView.LayoutParams let the view be added as a list footer row.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        mTextView = new TextView(context);
        mTextView.setTextSize(14);
        mTextView.setPadding(padding, 0, 0, 0);
        addView(mTextView);

        // 点击: 出错时重试
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other state do nothing. The state stays Error until setLoadState is
                // called, so each further tap calls onLoadMore again.
                if (mState == State.Error && mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
        // Brings the views into line with the initial Default state.
        setLoadState(State.Default);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public State getCurrentState() {
        return mState;
    }

    /**
     * Stores the state and updates the spinner and the text together; only Loading shows the
     * spinner.
     */
    public void setLoadState(State state) {
        mState = state;
        switch (state) {
            case Default:
                mProgressBar.setVisibility(GONE);
                mTextView.setText("上拉加载更多");
                break;
            case Loading:
                mProgressBar.setVisibility(VISIBLE);
                mTextView.setText("正在加载...");
                break;
            case Error:
                mProgressBar.setVisibility(GONE);
                mTextView.setText("加载失败，点击重试");
                break;
            case End:
                mProgressBar.setVisibility(GONE);
                mTextView.setText("已经到底啦");
                break;
        }
    }

    // 滚动停止时, 若底部视图已露出且处于Default状态, 加载更多
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A last visible position equal to the adapter count minus one means the final row is on
        // screen; with a ListView footer that count includes this footer row. Because the state
        // stays Default, each such idle stop calls onLoadMore again until the state is changed.
        if (scrollState == SCROLL_STATE_IDLE && mState == State.Default && mOnLoadMoreListener != null
                && view.getAdapter() != null && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
