/*
 * Lists the goods of one Category as a paged list, taking the category from the fragment arguments
 * set by newInstance and putting its Id into every request URL. The base CommonListFragment asks
 * createResponseFuture for a request on each Action. pageIndex advances on loadMoreDone and resets
 * on refreshDone. Rows show title and price through GoodsListAdapter, and a tap opens
 * MallDetailActivity with the chosen Goods under "goods".
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Category;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Goods;
import jack.wang.yaotong.ui.activity.MallDetailActivity;

import java.util.List;

/**
 * This is mall goods's List style
 */
public class ListGoodsFragment extends CommonListFragment<Goods> {
    /**
     * Last format argument for the next LoadMore request. Init and Refresh always use 0, so paging
     * continues from 1.
     */
    private int pageIndex = 1;

    /**
     * Fragments made here carry the "category" argument that createResponseFuture reads on every
     * request. One built any other way has no arguments, and getArguments() returns null there.
     */
    public static Fragment newInstance(Category category) {
        Fragment fragment = new ListGoodsFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts 4 px between rows and keeps the scrollbar visible rather than letting it fade.
        getListView().setDividerHeight(4);
        getListView().setScrollbarFadingEnabled(false);
    }

    @Override
    protected ArrayAdapter<Goods> createAdapter(List<Goods> dataList) {
        return new GoodsListAdapter(getActivity(), dataList);
    }

    /**
     * Formats apiGoodsListByCategory with the category Id, 10, and then either 0 (Init, Refresh)
     * or pageIndex (LoadMore). Only Init turns on verbose logging, under the tag ListMallFragment.
     * The category is read from the arguments on each call, not cached, and an action matching no
     * case returns null.
     */
    @Override
    protected ResponseFuture<DataResult<Goods>> createResponseFuture(Action action) {
        ResponseFuture<DataResult<Goods>> future = null;
        Category category = (Category) getArguments().getSerializable("category");

        switch (action) {
            case Init:
                future = Ion.with(this)
                        .load(String.format(APIs.apiGoodsListByCategory, category.Id, 10, 0))
                        .setLogging("ListMallFragment", Log.VERBOSE)
                        .as(new TypeToken<DataResult<Goods>>() {
                        });
                break;
            case Refresh:
                future = Ion.with(this)
                        .load(String.format(APIs.apiGoodsListByCategory, category.Id, 10, 0))
                        .as(new TypeToken<DataResult<Goods>>() {
                        });
                break;
            case LoadMore:
                future = Ion.with(this)
                        .load(String.format(APIs.apiGoodsListByCategory, category.Id, 10, pageIndex))
                        .as(new TypeToken<DataResult<Goods>>() {
                        });
                break;
        }
        return future;
    }

    /**
     * With pages 0 and 1 loaded, pageIndex goes from 1 to 2 here, so the next LoadMore fetches 2.
     */
    @Override
    void loadMoreDone(List<Goods> dataList) {
        super.loadMoreDone(dataList);
        pageIndex++;
    }

    /**
     * Refresh fetched with 0 again, so the following LoadMore must ask for 1.
     */
    @Override
    void refreshDone(List<Goods> dataList) {
        super.refreshDone(dataList);
        pageIndex = 1;
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MallDetailActivity.class);
        intent.putExtra("goods", mDataList.get(position));
        startActivity(intent);
    }


    class GoodsListAdapter extends ArrayAdapter<Goods> {
        LayoutInflater mInflater;

        public GoodsListAdapter(Context context, List<Goods> objects) {
            // The layout id handed to ArrayAdapter is the same one getView inflates itself.
            super(context, R.layout.item_mall_basic, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Reuse a recycled row and its tagged ViewHolder whenever the ListView passes one in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_mall_basic, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Goods item = getItem(position);
            viewHolder.title.setText(item.Title);
            // Price is shown as its plain string value, with no currency or number formatting.
            viewHolder.price.setText(String.valueOf(item.Price));
            return convertView;
        }
    }

    /**
     * Holds the views of one item_mall_basic row; image is looked up, but getView sets only title
     * and price.
     */
    class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView price;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.icon);
            title = (TextView) convertView.findViewById(R.id.title);
            price = (TextView) convertView.findViewById(R.id.price);
        }
    }
}
