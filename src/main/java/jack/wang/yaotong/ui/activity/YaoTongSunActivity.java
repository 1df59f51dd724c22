/*
 * Presents a four-entry menu whose rows open remote monitoring, a calculation chart,
 * troubleshooting and segmented query screens. onCreate first checks for a network, and without
 * one a non-cancelable dialog finishes the activity. Otherwise the host comes from the "host"
 * intent extra. When that extra is absent, it comes from an asynchronous request whose first
 * result is kept in mHost. setupListView runs right after that request is started, so mHost stays
 * null until the callback assigns it, and the chart entry forwards whatever mHost holds at click
 * time.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class YaoTongSunActivity extends BaseActivity {

    ListView mListView;

    /**
     * Host forwarded to the chart screen, set either from the intent extra or by the initHostData
     * callback.
     */
    Host mHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaotong_sun);
        if (!Utils.isNetworkAvailable(this))

        {
            // setCancelable(false) keeps back presses and outside taps from dismissing the dialog,
            // so the only way out is the button that finishes the activity.
            new AlertDialog.Builder(this).setTitle("提示").setCancelable(false)
                    .setMessage("当前没有网络连接，请检查网络后重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }

        else

        {

            mHost = (Host) getIntent().getSerializableExtra("host");
            if (mHost == null)

            {
                initHostData();
            }
            setupListView();
        }
    }

    void setupListView()

    {
        mListView = (ListView) findViewById(R.id.listView);
        // The click handler maps rows by index, so the order entries are added here must match its
        // branches: 0 remote, 1 chart, 2 troubleshooting, 3 segmented query.
        List<YaoTongSun> yaoTongSuns = new ArrayList<>();
        yaoTongSuns.add(new YaoTongSun("远程监控", R.drawable.yc));
        yaoTongSuns.add(new YaoTongSun("计算查询", R.drawable.js));
        yaoTongSuns.add(new YaoTongSun("故障排查", R.drawable.gz));
        yaoTongSuns.add(new YaoTongSun("分段查询", R.drawable.js_blue));
        mListView.setAdapter(new YaoTongSunAdapter(this, yaoTongSuns));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(YaoTongSunActivity.this, RemoteControllerActivity.class));
                }

                else if (position == 1)

                {
                    Intent chartIntent = new Intent(YaoTongSunActivity.this, BarChartActivity.class);
                    chartIntent.putExtra("host", mHost);
                    startActivity(chartIntent);
                }

                else if (position == 2)

                {
                    // Troubleshooting has no activity of its own; FragmentSharedActvity is given a
                    // title and the fully qualified class name of the fragment to show.
                    Intent intent = new Intent(YaoTongSunActivity.this, FragmentSharedActvity.class);
                    intent.putExtra("title", "故障排查");
                    intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.TroubleShootFragment");
                    startActivity(intent);
                }

                else if (position == 3)

                {
                    startActivity(new Intent(YaoTongSunActivity.this, SeparateActivity.class));
                }
            }
        });

    }

    /**
     * Requests the host list and keeps its first entry; an empty list or a null first entry shows
     * the dialog that ends the activity instead.
     */
    private void initHostData() {

        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.apiHost)
                .setLogging("Multi", Log.VERBOSE).as(new TypeToken<DataResult<Host>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // The result is cast to a list of hosts, although the request itself is typed as
                // DataResult<Host>.
                List<Host> hosts = (List<Host>) object;
                if (hosts.isEmpty()) {
                    showEmptyHost();
                } else {
                    mHost = hosts.get(0);
                    if (mHost == null) {
                        showEmptyHost();
                    }
                }
            }
        });

    }

    /**
     * Unlike the no-network dialog, this one stays cancelable, so dismissing it without the button
     * leaves the activity open with mHost still null.
     */
    void showEmptyHost() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("当前暂无主机信息,请在集中管理中先添加主机设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    class YaoTongSun

    {

        public YaoTongSun(String text, int iconResId) {
            this.text = text;
            this.iconResId = iconResId;
        }

        public String text;

        public int iconResId;

    }

    /**
     * Renders each entry as a single text view with its icon drawn on the left.
     */
    public class YaoTongSunAdapter extends ArrayAdapter<YaoTongSun> {

        public YaoTongSunAdapter(Context context, List<YaoTongSun> data) {
            super(context, R.layout.item_yaotong_sun, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates only when there is no recycled row; a recycled view already has the layout
            // and just gets new text and a new icon.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_yaotong_sun, parent, false);
            }

            YaoTongSun item = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(item.text);
            Drawable drawable = getResources().getDrawable(item.iconResId);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return view;
        }

    }

}
