/*
 * Lists notices page by page from apiNotice in plain notice_list_item rows, and opens
 * NoticeContentActivity with the tapped Notice under "notice". Init and Refresh request with 0 and
 * LoadMore with pageIndex. loadMoreDone advances pageIndex and refreshDone resets it to 1.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Notice;
import jack.wang.yaotong.ui.activity.NoticeContentActivity;

import java.util.List;

/**
 * This is notice List page
 */
public class ListNoticeFragment extends CommonListFragment<Notice> {
    private int pageIndex = 1;

    /**
     * With only a layout id, ArrayAdapter needs notice_list_item to be a TextView itself and fills
     * it with each Notice's toString().
     */
    @Override
    protected ArrayAdapter<Notice> createAdapter(List<Notice> dataList) {
        return new ArrayAdapter<Notice>(getActivity(),
                R.layout.notice_list_item, dataList);
    }

    /**
     * No request here turns on Ion logging, and an action matching no case returns null.
     */
    @Override
    protected ResponseFuture<DataResult<Notice>> createResponseFuture(Action action) {
        ResponseFuture<DataResult<Notice>> future = null;
        switch (action) {
            case Init:
                future = Ion.with(this)
                        .load(String.format(APIs.apiNotice, 10, 0))
                        .as(new TypeToken<DataResult<Notice>>() {
                        });
                break;
            case Refresh:
                future = Ion.with(this)
                        .load(String.format(APIs.apiNotice, 10, 0))
                        .as(new TypeToken<DataResult<Notice>>() {
                        });
                break;
            case LoadMore:
                future = Ion.with(this)
                        .load(String.format(APIs.apiNotice, 10, pageIndex))
                        .as(new TypeToken<DataResult<Notice>>() {
                        });
                break;
        }
        return future;
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    /**
     * After pages 0 and 1, pageIndex moves from 1 to 2 for the next LoadMore.
     */
    @Override
    void loadMoreDone(List<Notice> dataList) {
        super.loadMoreDone(dataList);
        pageIndex++;
    }

    @Override
    void refreshDone(List<Notice> dataList) {
        super.refreshDone(dataList);
        pageIndex = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NoticeContentActivity.class);
        intent.putExtra("notice", mDataList.get(position));
        startActivity(intent);
    }
}
