/*
 * A test screen for DataCache that stores ShoppingCart items in a cache file named ShoppingCart.
 * Its buttons trigger add, update, delete, deleteBy and existence checks. After every click, and
 * once at creation, setText refills the text view from query, so the view shows the file's current
 * contents. The count field numbers new items. Update, deleteBy and exist all target id count-1,
 * which is the item added most recently in this session.
 */
package jack.wang.yaotong.data.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.ShoppingCart;

import java.util.List;

public class DataTest extends AppCompatActivity implements View.OnClickListener {
    DataLoader<ShoppingCart> mDataLoader;
    Button add;
    Button addAll;
    Button update;
    Button delete;
    Button exist;
    TextView textView;
    /**
     * Starts at 0 on every launch, even when the file still holds items from an earlier run. A new
     * item can then repeat an older id, and equals-based operations act on both items.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_test);
        // The table name is also the file name, so this screen reads and writes the same file each
        // time it is opened.
        mDataLoader = new DataCache<ShoppingCart>(this, "ShoppingCart");
        initView();
        setText();
    }

    private void initView() {
        add = (Button) findViewById(R.id.add);
        addAll = (Button) findViewById(R.id.addAll);
        update = (Button) findViewById(R.id.update);
        delete = (Button) findViewById(R.id.delete);
        exist = (Button) findViewById(R.id.exist);
        textView = (TextView) findViewById(R.id.text);
        add.setOnClickListener(this);
        addAll.setOnClickListener(this);
        update.setOnClickListener(this);
        delete.setOnClickListener(this);
        exist.setOnClickListener(this);
        findViewById(R.id.deleteBy).setOnClickListener(this);
    }

    /**
     * Builds one line per item using ShoppingCart.toString, which falls back to productName
     * because these test items have no goods.
     */
    void setText() {
        textView.setText("");
        List<ShoppingCart> list = mDataLoader.query();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i).toString() + "\n");
        }
        textView.setText(buffer.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: {
                ShoppingCart shoppingCart = new ShoppingCart();
                // Example: on the first click count is 0, so the id is "0" and the product name
                // ends in 0; count then becomes 1.
                shoppingCart.id = String.valueOf(count);
                shoppingCart.productName = "产品名称" + shoppingCart.id;
                mDataLoader.add(shoppingCart);
                count++;
                break;
            }
            case R.id.update:
                ShoppingCart shop = new ShoppingCart();
                // If nothing was added this session, count-1 is -1 and the target id is "-1".
                shop.id = String.valueOf(count-1);
                shop.productName = "update后的产品名称"+String.valueOf(count-1);
                mDataLoader.update(shop);
                break;
            case R.id.delete:
                int result = mDataLoader.delete();
                // Shows 1 if the file existed and was removed, and 0 if there was no file.
                Toast.makeText(this, String.valueOf(result), Toast.LENGTH_SHORT).show();
                break;
            case R.id.deleteBy:
                ShoppingCart shopToDelete = new ShoppingCart();
                shopToDelete.id = String.valueOf(count-1);
                // Only id is set, because ShoppingCart.equals compares ids alone.
                mDataLoader.deleteBy(shopToDelete);
                break;
            case R.id.exist:
                ShoppingCart shopToFind = new ShoppingCart();
                shopToFind.id = String.valueOf(count-1);
                int isExist = mDataLoader.isExist(shopToFind);
                // Shows the 1 or 0 that isExist returns.
                Toast.makeText(this, String.valueOf(isExist), Toast.LENGTH_SHORT).show();
                break;
        }
        setText();
    }
}
