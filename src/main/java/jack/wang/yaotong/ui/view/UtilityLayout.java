/*
 * Switches a FrameLayout between four exclusive children: one content view from XML plus loading,
 * empty and error views. The constructor adds the three state views first and reads initState.
 * Each state view is either inflated from the loadingLayout, emptyLayout or errorLayout attribute
 * or built in code. The XML child is attached after construction, so onFinishInflate can identify
 * it as the one child that is not a state view. From then on setViewState makes a single child
 * visible and records mCurrentState. A retry listener can be attached to the error view.
 */
package jack.wang.yaotong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jack.wang.yaotong.R;

/**
 * 多状态显示布局：内容、加载中、空数据、出错
 * <p>
 * xml中只能包含一个直接子View作为内容View
 * <p/>
 */

public class UtilityLayout extends FrameLayout {
	/**
	 * Three state views plus exactly one content child from XML; any other count fails in
	 * setViewContent.
	 */
	private static final int CHILD_COUNT = 4;

	private static final String TAG = "UtilityLayout";

	View mViewContent;

	View mViewLoading;

	View mViewEmpty;

	View mViewError;

	/**
	 * State codes shared by setViewState and getViewFromState, also used as values of the
	 * initState attribute.
	 */
	public static final int STATE_CONTENT = 0;

	public static final int STATE_LOADING = 1;

	public static final int STATE_EMPTY = 2;

	public static final int STATE_ERROR = 3;

	public interface OnRetryClickListener {
		void onRetryClick();
	}

	OnRetryClickListener mOnRetryClickListener;

	public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
		this.mOnRetryClickListener = onRetryClickListener;
		// The retry click is installed on the error view only when the listener is non-null, and
		// removed when it is cleared. mViewError already exists, because the constructor always
		// creates it.
		if (mOnRetryClickListener != null) {
			mViewError.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnRetryClickListener.onRetryClick();
				}
			});
		} else {
			mViewError.setOnClickListener(null);
		}
	}

	public UtilityLayout(Context context) {
		this(context, null);
	}

	public UtilityLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UtilityLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UtilityLayout);

		// loadingView
		int layoutLoading = a.getResourceId(R.styleable.UtilityLayout_loadingLayout, -1);
		if (layoutLoading > -1) {
			mViewLoading = inflater.inflate(layoutLoading, this, false);
			addView(mViewLoading, mViewLoading.getLayoutParams());
		} else {
			mViewLoading = createDefaultLoading();
		}

		// emptyView
		int layoutEmpty = a.getResourceId(R.styleable.UtilityLayout_emptyLayout, -1);
		if (layoutEmpty > -1) {
			mViewEmpty = inflater.inflate(layoutEmpty, this, false);
			addView(mViewEmpty, mViewEmpty.getLayoutParams());
		} else {
			mViewEmpty = createDefaultEmpty();
		}

		// errorView
		int layoutError = a.getResourceId(R.styleable.UtilityLayout_errorLayout, -1);
		if (layoutError > -1) {
			mViewError = inflater.inflate(layoutError, this, false);
			addView(mViewError, mViewError.getLayoutParams());
		} else {
			mViewError = createDefaultError();
		}

		// initial state
		mCurrentState = STATE_LOADING;
		int initState = a.getInt(R.styleable.UtilityLayout_initState, -1);
		if (initState != -1) {
			mCurrentState = initState;
		}
		a.recycle();
	}

	/**
	 * Default error view: a centred message filling the layout and hidden until selected. The
	 * retry click is attached to this whole container, so a tap anywhere on it triggers
	 * onRetryClick.
	 */
	private View createDefaultError() {
		LinearLayout errorView = new LinearLayout(getContext());
		errorView.setOrientation(LinearLayout.VERTICAL);
		errorView.setVisibility(View.GONE);
		errorView.setGravity(Gravity.CENTER);

		TextView errorText = new TextView(getContext(), null,
				android.R.attr.textAppearanceMedium);
		errorText.setText("加载出问题啦\n点击一下重试");

		errorView.addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		return errorView;
	}

	private View createDefaultEmpty() {
		LinearLayout emptyView = new LinearLayout(getContext());
		emptyView.setOrientation(LinearLayout.VERTICAL);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);

		TextView emptyText = new TextView(getContext(), null,
				android.R.attr.textAppearanceMedium);
		emptyText.setText("暂无更多数据");

		emptyView.addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return emptyView;
	}

	private View createDefaultLoading() {
		LinearLayout loadingView = new LinearLayout(getContext());
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setVisibility(View.GONE);
		loadingView.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleLarge);

		loadingView.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return loadingView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML child has been added. setViewContent must run first so that
		// STATE_CONTENT resolves to a view before the initial state is shown.
		setViewContent();
		setViewState(mCurrentState);
	}

	private void setViewContent() {
		int childCount = getChildCount();
		Log.d(TAG, "getChildCount=" + childCount);
		// Example: one XML child gives 3 + 1 = 4 and passes. No child gives 3 and two children
		// give 5, and both throw.
		if (childCount != CHILD_COUNT) {
			throw new NullPointerException(
					"The UtilityLayout should be contains a contentView or "
							+ "can host only one direct child in xml");
		} else {
			for (int i = 0; i < childCount; i++) {
				View childAt = getChildAt(i);
				// The content view is whichever child is none of the three state views; it stays
				// hidden until a state selects it.
				if ((childAt != mViewEmpty) & (childAt != mViewError) & (childAt != mViewLoading)) {
					mViewContent = childAt;
					mViewContent.setVisibility(View.GONE);
				}
			}
		}
	}

	public View getViewFromState(int state) {
		View requestView;
		switch (state) {
		case STATE_CONTENT:
			requestView = mViewContent;
			break;
		case STATE_LOADING:
			requestView = mViewLoading;
			break;
		case STATE_EMPTY:
			requestView = mViewEmpty;
			break;
		case STATE_ERROR:
			requestView = mViewError;
			break;
		default:
			Log.w(TAG, "Unknown ViewState value...");
			requestView = null;
			break;
		}
		return requestView;
	}

	private int mCurrentState;

	public int getCurrentState() {
		return mCurrentState;
	}

	/**
	 * 调用此方法切换状态
	 * 
	 * @param state
	 *            状态
	 */
	public void setViewState(int state) {
		View stateView = getViewFromState(state);
		// An unknown state code yields null and throws here, and so does STATE_CONTENT before
		// onFinishInflate has found the content view.
		if (stateView == null) {
			throw new NullPointerException("stateView can not be null");
		}

		// Skips redundant work when the state is unchanged and its view is already visible.
		// Example: the constructor sets mCurrentState to loading and the default loading view
		// starts hidden. The first call from onFinishInflate with loading still passes because
		// that view is not yet visible.
		if ((mCurrentState != state) || (stateView.getVisibility() != View.VISIBLE)) {
			Log.d(TAG, "setViewState=" + state);
			setViewShow(stateView);
			mCurrentState = state;
		}
	}

	private void setViewShow(View viewShow) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			if (childAt == viewShow) {
				childAt.setVisibility(View.VISIBLE);
			} else {
				// Only direct children are checked, so a SwipeRefreshLayout nested deeper inside
				// the content view is not stopped when hidden.
				if (childAt instanceof SwipeRefreshLayout) {
					fixSwipeRefreshLayout((SwipeRefreshLayout) childAt);
				}
				childAt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 隐藏前停止SwipeRefreshLayout的刷新状态
	 */
	void fixSwipeRefreshLayout(SwipeRefreshLayout childAt) {
		if (childAt.isRefreshing()) {
			childAt.setRefreshing(false);
		}
	}

}
