/*
 * Base fragment for a grid inside a pull-to-refresh layout. A view switcher shows the loading,
 * content and error states, and an optional footer handles load-more. Subclasses supply the
 * request for each action and build the adapter; onActivityCreated wires the views and starts the
 * initial load. Each request carries its action in a callback made by callbackFor, which restores
 * mCurrentAction before onCompleted branches on it. Init, refresh and load-more results then reach
 * initializeDone, refreshDone or loadMoreDone, while failures show the error state, a toast or a
 * footer error, depending on the action.
 */
package jack.wang.yaotong.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.ui.view.GridViewWithHeaderAndFooter;
import jack.wang.yaotong.ui.view.LoadingFooter;
import jack.wang.yaotong.ui.view.UtilityLayout;
import jack.wang.yaotong.util.CommonDialog;

import java.util.List;

/* 该对象封装了下拉刷新以及加载更多功能的GridView */
@SuppressWarnings("unchecked")
public abstract class CommonGridFragment<E> extends Fragment implements
        FutureCallback<Response<DataResult<E>>>,
        SwipeRefreshLayout.OnRefreshListener, LoadingFooter.OnLoadMoreListener, AdapterView.OnItemClickListener {

    private GridViewWithHeaderAndFooter mListView;              /* 列表 */
    private SwipeRefreshLayout mRefreshLayout;           /* 刷新 */
    private UtilityLayout mUtilityLayout;                /* 视图切换 */

    private ArrayAdapter<E> mAdapter;                     /* 适配器 */
    /**
     * Package-visible list that initializeDone and refreshDone set and loadMoreDone grows. It is
     * null until the first successful load.
     */
    List<E> mDataList;                            /* 数据列表 */

    /**
     * This is set when a request starts, and again from the request's own callback when its
     * response arrives, so a response is handled as the action it was sent for.
     */
    private Action mCurrentAction;                       /* 当前操作类型 */
    private LoadingFooter mLoadingFooter;                /* 加载尾部 */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_common_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initialize needs mUtilityLayout to show the loading
        // state.
        initView();
        initialize();
    }

    // ------------------------------ 初始化视图 -------------------------------
    private void initView() {
        mListView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        mUtilityLayout = (UtilityLayout) getView().findViewById(R.id.utilityLayout);

        // 如果数据加载失败, 点击重试
        mUtilityLayout.setOnRetryClickListener(new UtilityLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry restarts the whole initial load, including the loading state.
                initialize();
            }
        });
        // 设置下拉进度的主题颜色
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        mRefreshLayout.setOnRefreshListener(this);

        // ------ 加载更多 ------
        if (isEnableLoadMore()) {
            // Runs only when a subclass overrides isEnableLoadMore to return true. Otherwise
            // mLoadingFooter stays null, which the null checks in onCompleted and refreshDone
            // allow for.
            setupLoadingFooter();
        }
    }

    // 初始化加载的FooterView
    private void setupLoadingFooter() {
        mLoadingFooter = new LoadingFooter(getActivity());
        mListView.addFooterView(mLoadingFooter);
        // The footer receives the grid's scroll events and reports back to this fragment through
        // onLoadMore.
        mListView.setOnScrollListener(mLoadingFooter);
        mLoadingFooter.setOnLoadMoreListener(this);
    }

    // ------------------------------ 启用加载更多 --------------------------------
    public boolean isEnableLoadMore() { return false; }

    // ------------------------------ 初始化加载数据 ----------------------------------
    private void initialize() {
        mCurrentAction = Action.Init;
        mUtilityLayout.setViewState(UtilityLayout.STATE_LOADING);
        // Unlike refresh and load-more, this does not check the future for null, so a subclass
        // must return a request for Init.
        createResponseFuture(mCurrentAction).withResponse().setCallback(callbackFor(mCurrentAction));
    }

    // ------------------------------ 刷新数据的回调方法 -------------------------------
    @Override
    public void onRefresh() {
        refresh();
    }

    // 请求下拉刷新的数据
    void refresh() {
        // A null future from the subclass means no refresh is made and nothing changes. Otherwise
        // mCurrentAction is set and the request goes out with a callback bound to Refresh.
        if (createResponseFuture(Action.Refresh) != null) {
            mCurrentAction = Action.Refresh;
            createResponseFuture(mCurrentAction).withResponse().setCallback(callbackFor(mCurrentAction));
        }
    }

    @Override
    public void onLoadMore() {
        if (createResponseFuture(Action.LoadMore) != null) {
            mCurrentAction = Action.LoadMore;
            // The footer enters its loading state before the request goes out. onCompleted later
            // moves it to Default, End or Error.
            mLoadingFooter.setLoadState(LoadingFooter.State.Loading);
            createResponseFuture(mCurrentAction).withResponse().setCallback(callbackFor(mCurrentAction));
        }
    }

    public GridView getListView() {
        return mListView;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    // ------------------------------ 初始化 ---------------------------------
    void initializeDone(List<E> datas) {
        mDataList = datas;
        // The adapter is created only here, so refreshDone and loadMoreDone depend on a successful
        // init having run first.
        mAdapter = createAdapter(mDataList);
        mListView.setAdapter(mAdapter);

    }

    // ------------------------------ 刷新 ---------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void refreshDone(List<E> datas) {
        // Old items are cleared from the adapter and the new ones added. A footer left at End by
        // an earlier load-more is then reset to Default, since the refreshed data starts over.
        mDataList = datas;  // 重新赋值
        mAdapter.clear();
        mAdapter.addAll(datas);

        // 如果已加载结束后, 进行下拉刷新, 重置状态
        if (mLoadingFooter != null && mLoadingFooter.getCurrentState() == LoadingFooter.State.End) {
            resetLoadState();
        }
    }

    // ------------------------------ 加载更多 ---------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void loadMoreDone(List<E> datas) {
        mDataList.addAll(datas);  // 追加数据
        mAdapter.addAll(datas);
    }
    // ------------------------------ 创建请求 ---------------------------------
    protected abstract ResponseFuture<DataResult<E>> createResponseFuture(Action action);

    protected abstract ArrayAdapter<E> createAdapter(List<E> dataList);

    // 每个请求的回调带着它自己的操作类型，回来时按它处理
    private FutureCallback<Response<DataResult<E>>> callbackFor(final Action action) {
        // The returned callback stores its own action before delegating. A response therefore gets
        // handled as the action that sent it, even if a newer request has changed mCurrentAction
        // in the meantime.
        return new FutureCallback<Response<DataResult<E>>>() {
            @Override
            public void onCompleted(Exception e, Response<DataResult<E>> response) {
                mCurrentAction = action;
                CommonGridFragment.this.onCompleted(e, response);
            }
        };
    }

    Action getCurrentAction() {
        return mCurrentAction;
    }

    /**
     * Empty by default; subclasses override it to react to taps, reading items through
     * getListAdapter.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onCompleted(Exception e, Response<DataResult<E>> response) {
        // With no response at all to Init, the whole view switches to error state 3. A refresh or
        // load-more without a response is handled below as its own failure.
        if (response == null && mCurrentAction == Action.Init) {
            mUtilityLayout.setViewState(UtilityLayout.STATE_ERROR);
        } else if (response != null && response.getHeaders() != null && response.getHeaders().code() == 401) {
            // A 401 status shows the unauthorized dialog and stops both the refresh spinner and
            // the footer's loading state. The list and the view state are left as they were.
            CommonDialog.showUnautorized(getActivity());
            mRefreshLayout.setRefreshing(false);
            if (mLoadingFooter != null) mLoadingFooter.setLoadState(LoadingFooter.State.Default);
        } else {
            // A null response reaches here only for Refresh or LoadMore. It yields a null
            // dataResult, unless e is set, which is checked first.
            DataResult<E> dataResult = response == null ? null : response.getResult();
            // This branches on the action the request was sent for (callbackFor sets it).
            switch (mCurrentAction) {
                // Success needs no exception, a parsed body and code 1. Any other code also shows
                // the server's message in a toast.
                case Init: {
                    if (e != null) {            // 异常
                        mUtilityLayout.setViewState(UtilityLayout.STATE_ERROR);
                    } else if (dataResult == null) {    // 空数据
                        mUtilityLayout.setViewState(UtilityLayout.STATE_ERROR);
                    } else if (dataResult.code != 1) { // 网络服务错误
                        mUtilityLayout.setViewState(UtilityLayout.STATE_ERROR);
                        Toast.makeText(getActivity(),
                                dataResult.message, Toast.LENGTH_SHORT).show();
                    } else {   // 有数据
                        mUtilityLayout.setViewState(UtilityLayout.STATE_CONTENT);
                        // The result list is passed on with no emptiness check, so the subclass
                        // adapter receives whatever list the body held.
                        initializeDone(dataResult.result);
                    }
                    break;
                }
                case Refresh: {
                    // The spinner is stopped for every outcome, before the result is examined.
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    if (e != null) {
                        Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
                    } else if (dataResult == null) {
                        Toast.makeText(getActivity(), "出错啦...", Toast.LENGTH_SHORT).show();
                    } else if (dataResult.code != 1) {
                        Toast.makeText(getActivity(), dataResult.message, Toast.LENGTH_SHORT).show();
                    } else {
                        // A refresh that returns 3 items replaces whatever was shown with those 3.
                        refreshDone(dataResult.result);
                    }
                    break;
                }
                case LoadMore: {
                    if (e != null) {
                        mLoadingFooter.setLoadState(LoadingFooter.State.Error);
                    } else if (dataResult == null) {
                        mLoadingFooter.setLoadState(LoadingFooter.State.Error);
                    } else if (dataResult.code != 1) {
                        mLoadingFooter.setLoadState(LoadingFooter.State.Error);
                        Toast.makeText(getActivity(), dataResult.message, Toast.LENGTH_SHORT).show();
                    } else {
                        final List<E> list = dataResult.result;
                        // The footer update and the append wait 1500 ms. They are posted through a
                        // Handler on the looper of the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty page marks the end of the data: the footer goes
                                // to End and nothing is appended. Any other page resets the footer
                                // to Default and is added, so 10 items grow a 20-item grid to 30.
                                if (list == null || list.size() == 0) { // 到底了
                                    mLoadingFooter.setLoadState(LoadingFooter.State.End);
                                } else {
                                    mLoadingFooter.setLoadState(LoadingFooter.State.Default);
                                    loadMoreDone(list);
                                }
                            }
                        }, 1500);
                    }
                    break;
                }
            }
        }
    }

    // 重置状态
    private void resetLoadState() {
        mLoadingFooter.setLoadState(LoadingFooter.State.Default);
    }

    /**
     * The action a request was sent for. It selects the onCompleted branch and is passed to
     * createResponseFuture so that subclasses can vary the request.
     */
    enum Action {
        Init,      /* 初始化 */
        Refresh,   /* 下拉刷新 */
        LoadMore,  /* 加载更多 */
    }
}
