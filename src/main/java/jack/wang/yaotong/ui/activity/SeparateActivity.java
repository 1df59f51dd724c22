/*
 * Lists three total-energy entries from TITLES. Tapping one opens SeparateItemActivity with the
 * chosen title as its "title" extra, and that activity uses the string to decide which time-range
 * query to run. Item order follows the array, so a position maps straight to a title.
 */
package jack.wang.yaotong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jack.wang.yaotong.R;

/**
 * 分段查询：三个总量入口，点击进入SeparateItemActivity按时间段查询
 */
public class SeparateActivity extends BaseActivity {

    /* 标题需与SeparateItemActivity中比较的字符串完全一致 */
    static final String[] TITLES = {"上网总电量", "发电总量", "实际用电总量"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_separate);
        getSupportActionBar().setTitle("分段查询");

        ListView listView = (ListView) findViewById(R.id.listView);
        // Each title goes into the R.id.text view of item_yaotong_sun; the list rows keep the same
        // order as TITLES.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_yaotong_sun, R.id.text, TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SeparateActivity.this, SeparateItemActivity.class);
                // Sends the title text itself rather than the position, so renaming an entry
                // changes what SeparateItemActivity receives.
                intent.putExtra("title", TITLES[position]);
                startActivity(intent);
            }
        });
    }
}
