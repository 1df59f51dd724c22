/*
 * Shows one product's title and price, taken from the Goods object in the fragment arguments once
 * the activity is created.
 */
package jack.wang.yaotong.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Goods;

public class GoodsFragment extends BaseFragment {

    public static Fragment newInstance(Goods goods) {
        Fragment fragment = new GoodsFragment();
        Bundle args = new Bundle();
        args.putSerializable("goods", goods);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // The arguments bundle is read without a null check, so the fragment must be built through
        // newInstance. A missing goods entry leaves the views as they were inflated.
        Goods goods = (Goods)getArguments().getSerializable("goods");
        if (goods != null) {
            TextView priceText = (TextView) getView().findViewById(R.id.price);
            TextView titleText = (TextView) getView().findViewById(R.id.title);

            // The price text is a fixed prefix character followed by String.valueOf of Price, so a
            // Price of 30 shows the prefix and then 30.
            priceText.setText("\uffe5" + String.valueOf(goods.Price));
            titleText.setText(goods.Title);
        }
    }
}
