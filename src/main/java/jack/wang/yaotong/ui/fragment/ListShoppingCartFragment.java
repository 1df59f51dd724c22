/*
 * Shows the cart entries stored in a DataCache under the key "ShoppingCarts" as a one-line list,
 * revealed after a one-second delay. An empty-state message appears when there are none. Tapping
 * an entry opens MallDetailActivity with that entry's goods under "goods".
 */
package jack.wang.yaotong.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.ShoppingCart;
import jack.wang.yaotong.ui.activity.MallDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This is All Goods in cart's ListView page
 */
public class ListShoppingCartFragment extends ListFragment {
    /**
     * Backs both the adapter and the click handler, so a clicked position indexes the same entry
     * that was shown.
     */
    List<ShoppingCart> shoppingCarts;
    private final Handler mHandler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // The text appears whenever the adapter set up in init holds no entries.
        setEmptyText("您还有没有添加任何商品到购物车中");
    }

    private void init() {
        shoppingCarts = new DataCache<ShoppingCart>(getActivity(), "ShoppingCarts").query();
        // A null query result becomes an empty list, so the adapter still gets a list and the
        // empty text can show.
        if (shoppingCarts == null) {
            shoppingCarts = new ArrayList<>();
        }
        // simple_list_item_1 shows each ShoppingCart's toString().
        final ArrayAdapter<ShoppingCart> adapter = new ArrayAdapter<ShoppingCart>(getActivity(), android.R.layout.simple_list_item_1, shoppingCarts);
        // Show the cart list after a short delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListAdapter(adapter);
                setListShown(true);
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback on this handler, including the delayed
        // adapter setup.
        mHandler.removeCallbacksAndMessages(null);   // 视图没了就不再显示列表
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), MallDetailActivity.class);
        // Sends the entry's goods rather than the cart entry, so the detail screen gets the same
        // kind of "goods" extra as from the goods list.
        intent.putExtra("goods", shoppingCarts.get(position).goods);
        startActivity(intent);
    }
}
