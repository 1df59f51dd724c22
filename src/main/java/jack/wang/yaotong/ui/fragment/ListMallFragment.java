/*
 * Shows a list of sample strings under the activity's toolbar and hides or shows that toolbar as
 * the user scrolls. Once the activity is ready it finds the toolbar and the content view, sets a
 * negative bottom margin on the content, and fills the list after one second.
 * ListViewScrollDetector measures how far a tracked row moved between scroll-state changes. It
 * feeds the resulting mActionBarShown into onActionBarAutoShowOrHide, which fades the toolbar and
 * slides the content. onDestroy restores the toolbar, the offset and the margin.
 */
package jack.wang.yaotong.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Category;
import jack.wang.yaotong.ui.activity.MallDetailActivity;

public class ListMallFragment extends ListFragment {
    Toolbar mToolbar;
    View mFragmentContainer;
    View mFragmentWrapper;
    /**
     * Toolbar state shared by the scroll detector and the animation method. It starts true and
     * keeps its last value when a scroll moves too little to decide.
     */
    private boolean mActionBarShown = true;

    public static Fragment newInstance(Category category) {
        Fragment fragment = new ListMallFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The toolbar fades over 250 ms and the content slides over 300 ms. Hiding moves the content
     * up by the toolbar's bottom edge, so a toolbar ending at 168 px lifts the content 168 px;
     * showing returns it to 0.
     */
    @TargetApi(14)
    protected void onActionBarAutoShowOrHide(boolean shown) {
        if (shown) {
            mActionBarShown = true;
            mToolbar.animate().setDuration(250).alpha(1).setInterpolator(new DecelerateInterpolator()).start();
            mFragmentWrapper.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            mActionBarShown = false;
            mToolbar.animate().setDuration(250).alpha(0).setInterpolator(new DecelerateInterpolator()).start();
            mFragmentWrapper.animate().translationY(-mToolbar.getBottom()).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Zero-length animations reset the activity's toolbar and content view so they are not left
     * faded or shifted. The negative margin set in onActivityCreated is also cleared.
     */
    @TargetApi(14)
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActionBarShown = true;
        mFragmentWrapper.animate().translationY(0).setDuration(0).start();
        mToolbar.animate().alpha(1).setDuration(0).start();
        if (mFragmentContainer != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFragmentContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Multiplies by screen density; at density 2.0, -55 dp becomes -110 px.
     */
    public float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Both fields hold the same R.id.content view: one is used for animation, the other for
        // the margin change.
        mFragmentWrapper = getActivity().findViewById(R.id.content);
        mFragmentContainer = getActivity().findViewById(R.id.content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFragmentContainer.getLayoutParams();
        // Sets a bottom margin of -55 dp, converted with dp2px. The cast requires the content
        // view's parent to be a LinearLayout.
        layoutParams.setMargins(0, 0, 0, (int) dp2px(getActivity(), -55));

        // Shows the progress indicator until the delayed runnable below sets an adapter.
        setListShown(false);
        // Fill the list with sample rows after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after the fragment is detached, so it touches the activity
                // and list only while both are still present.
                if (getActivity() != null && isAdded()) {
                    String[] data = {"hello world", "hello worlddddd", "fadfadasdfsa", "hello world", "hello worlddddd", "fadfadasdfsa", "hello world", "hello worlddddd", "fadfadasdfsa", "hello world", "hello worlddddd", "fadfadasdfsa"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_mall_basic, R.id.title, data);
                    setListAdapter(adapter);
                    setListShown(true);
                }
            }
        }, 1000);
        getListView().setDividerHeight(4);
        getListView().setScrollbarFadingEnabled(false);
        // The detector reads getListView() on every scroll-state change, so it needs the list view
        // to exist from here on.
        getListView().setOnScrollListener(new ListViewScrollDetector());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), MallDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Tracks one row's top edge across scroll-state changes, not across every scroll frame,
     * because onScroll does nothing.
     */
    private class ListViewScrollDetector implements AbsListView.OnScrollListener {

        private int mTrackedChildPrevPosition;
        private int mTrackedChildPrevTop;
        private View mTrackedChild;

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // On the first event it picks the middle visible child, e.g. child 3 of 7, and stores
            // its top and adapter position. An empty list leaves tracking off until a later event.
            if (mTrackedChild == null) {
                if (getListView().getChildCount() > 0) {
                    mTrackedChild = getListView().getChildAt(getListView().getChildCount() / 2);
                    mTrackedChildPrevTop = mTrackedChild.getTop();
                    mTrackedChildPrevPosition = getListView().getPositionForView(mTrackedChild);
                }
            } else {
                // A recycled view may now show another position or be detached. The stored top is
                // compared only while the same view still shows the same position.
                boolean childIsSafeToTrack
                        = mTrackedChild.getParent() == getListView()
                        && getListView().getPositionForView(mTrackedChild)
                        == mTrackedChildPrevPosition;

                if (childIsSafeToTrack) {
                    final int top = mTrackedChild.getTop();
                    float deltaY = top - mTrackedChildPrevTop;
                    mTrackedChildPrevTop = top;
                    // The two thresholds differ: moving down more than 20 px shows the toolbar,
                    // and moving up more than 5 px hides it. A top going from 300 to 250 gives -50
                    // and hides it; a change between -5 and 20 re-applies the previous state.
                    if (deltaY > 20) {
                        mActionBarShown = true;
                    }
                    if (deltaY < -5) {
                        mActionBarShown = false;
                    }
                    onActionBarAutoShowOrHide(mActionBarShown);
                } else {
                    // Clearing the child makes the next state change pick a new one.
                    mTrackedChild = null;
                }
            }
        }
    }
}
