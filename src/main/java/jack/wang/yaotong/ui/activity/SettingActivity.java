/*
 * Shows a fixed five-row settings menu. Tapping a row opens a screen or starts an update check.
 * The switch acts on the row position, so the order of the list.add calls and the case numbers
 * must stay in step. The update row's label has the app version appended.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jack.wang.yaotong.R;
import jack.wang.yaotong.util.Utils;

import java.util.ArrayList;
import java.util.List;

import wang.jack.update.library.HandyUpdate;
import wang.jack.update.library.UpdateParam;

public class SettingActivity extends BaseActivity {

    ListView mListView;
    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.listView);
        // The version string is appended directly after the update label, with no separator.
        String version = Utils.getVersion(this);
        List<WeIcon> list = new ArrayList<>();
        list.add(new WeIcon("系统反馈", R.drawable.requirement5));
        list.add(new WeIcon("检查更新"+version, R.drawable.requirement6_1));
        list.add(new WeIcon("产品保养", R.drawable.requirement7_1));
        list.add(new WeIcon("使用帮助", R.drawable.requirement8));
        list.add(new WeIcon("关于我们", R.drawable.guanyu));
        mListView.setAdapter(new YaoTongSunAdapter(this, list));
        // Positions 0 to 4 match the order in which the rows were added above. Moving a row means
        // changing its case number too.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                        break;
                    case 1:
                        // Starts the update check against the version URL, with the update prompt
                        // turned on.
                        HandyUpdate.update(SettingActivity.this, APIs.apiCheckVersion,new UpdateParam.Builder(SettingActivity.this)
                                .setUpdatePrompt(true)
                                .build());
                        break;
                    case 2:
                        startActivity(new Intent(SettingActivity.this, BaoYangActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(SettingActivity.this, HelpChapterActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * getView ignores the row resource given to super and always inflates item_setting_menu.
     */
    class YaoTongSunAdapter extends ArrayAdapter<WeIcon> {
        public YaoTongSunAdapter(Context context, List<WeIcon> data) {
            super(context, R.layout.item_yaotong_sun, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_menu, parent, false);
            }
            WeIcon icon = getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(icon.text);
            // Puts the item's icon on the left and the arrow drawable on the right of the text,
            // each at its intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon.iconResId),null,getResources().getDrawable(R.drawable.arrow1),null);//图标显示
            return convertView;
        }
    }

    /**
     * Pairs a menu label with the drawable resource shown beside it.
     */
    class WeIcon {
        public WeIcon(String text, int iconResId) {
            this.text = text;
            this.iconResId = iconResId;
        }

        public String text;
        public int iconResId;
    }
}
