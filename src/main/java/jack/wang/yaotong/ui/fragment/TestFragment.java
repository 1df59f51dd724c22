/*
 * Fills a CommonListFragment with Linqbbs items fetched from the get_linqbbs.ashx endpoint under
 * APIs.HOST. createResponseFuture builds one request for each Action, sending ukey, startindex and
 * endindex as body parameters. Init and Refresh both ask for items 1 to 10, and Init also turns on
 * verbose logging. LoadMore asks for the ten items after those already loaded. Rows show each
 * item's toString, and a tap shows the same text in a toast.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.data.model.DataResult;

import java.util.List;

public class TestFragment extends CommonListFragment<TestFragment.Linqbbs> {

    String url = APIs.HOST + "api/get_linqbbs.ashx";

    @Override
    protected ArrayAdapter<Linqbbs> createAdapter(List<Linqbbs> dataList) {
        // simple_list_item_1 shows each item's toString, so a row shows the title and the content
        // on two lines.
        return new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dataList);
    }

    @Override
    protected ResponseFuture<DataResult<Linqbbs>> createResponseFuture(Action action) {
        // If action matches none of the cases, the method returns null.
        ResponseFuture<DataResult<Linqbbs>> future = null;
        switch (action) {
            case Init:
                future = Ion.with(this)
                    .load(url)
                    .setLogging("TestFragment", Log.VERBOSE)
                    .setBodyParameter("ukey", "10000000000")
                    .setBodyParameter("startindex", "1")
                    .setBodyParameter("endindex", "10")
                    .as(new TypeToken<DataResult<Linqbbs>>(){});
                break;
            case Refresh:
                future = Ion.with(this)
                    .load(url)
                    .setBodyParameter("ukey", "10000000000")
                    .setBodyParameter("startindex", "1")
                    .setBodyParameter("endindex", "10")
                    .as(new TypeToken<DataResult<Linqbbs>>(){});
                break;
            // This asks for the next 10-item window after the items loaded (1-based, as Init).
            // For example, with 10 items loaded it sends startindex 11 and endindex 20. Only this
            // request sets a 3000 ms timeout.
            case LoadMore:
                future = Ion.with(this)
                    .load(url)
                    .setTimeout(3000)
                    .setBodyParameter("ukey", "10000000000")
                    .setBodyParameter("startindex", String.valueOf(mDataList.size() + 1))
                    .setBodyParameter("endindex", String.valueOf(mDataList.size() + 10))
                    .as(new TypeToken<DataResult<Linqbbs>>(){});
                break;
        }
        return future;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the list adapter being the ArrayAdapter that createAdapter builds.
        ArrayAdapter<Linqbbs> adapter = (ArrayAdapter<Linqbbs>) getListAdapter();
        Linqbbs linqbbs = adapter.getItem(position);
        Toast.makeText(getActivity(), "category=" + linqbbs.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    /**
     * Gson fills title and content from each response item; toString supplies both the row text
     * and the toast text.
     */
    public class Linqbbs {
        public String title;
        public String content;
        @Override
        public String toString() {
            return title + "\n" + content;
        }
    }
}
