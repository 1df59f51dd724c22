package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.Goods;
import jack.wang.yaotong.data.model.ShoppingCart;
import jack.wang.yaotong.ui.fragment.GoodsFragment;
import jack.wang.yaotong.util.Utils;

import java.util.List;

/**
 * 商品详情，可加入购物车（本地"ShoppingCarts"表）
 */
public class MallDetailActivity extends BaseActivity {

    Goods mGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_detail);
        getSupportActionBar().setTitle("商品详情");
        mGoods = (Goods) getIntent().getSerializableExtra("goods");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GoodsFragment.newInstance(mGoods)).commit();
        }
        Button addCart = (Button) findViewById(R.id.addCart);
        // 没有商品信息时不能加入购物车
        addCart.setVisibility(mGoods == null ? View.GONE : View.VISIBLE);
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
    }

    /**
     * 已在购物车中的商品数量加1，否则新增一条
     */
    private void addToCart() {
        DataCache<ShoppingCart> cache = new DataCache<ShoppingCart>(this, "ShoppingCarts");
        ShoppingCart cart = new ShoppingCart();
        cart.id = String.valueOf(mGoods.Id);
        cart.productName = mGoods.Title;
        cart.price = String.valueOf(mGoods.Price);
        cart.goods = mGoods;
        cart.count = 1;
        List<ShoppingCart> carts = cache.query();
        for (ShoppingCart item : carts) {
            if (cart.equals(item)) {
                cart.count = item.count + 1;
            }
        }
        cart.total = Utils.formatScoreDouble(mGoods.Price * cart.count);
        if (cart.count > 1) {
            cache.update(cart);
        } else {
            cache.add(cart);
        }
        Toast.makeText(this, "已加入购物车", Toast.LENGTH_SHORT).show();
    }
}
