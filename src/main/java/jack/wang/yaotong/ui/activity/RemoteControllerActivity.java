/*
 * Shows remote monitoring in one of two modes chosen by the "battery" extra. Without it the screen
 * hosts HostManagementFragment in a container layout. With it the screen shows the battery number
 * and asks the panel-detail API for that battery's readings. The parsed list then feeds
 * PanelDataAdapter, which renders one row per reading with its update time and three energy
 * values.
 */
package jack.wang.yaotong.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.Battery;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.SearchHostData;
import jack.wang.yaotong.ui.fragment.HostManagementFragment;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

/**
 * 远程监控：没有"battery"时显示主机列表(HostManagementFragment)，
 * 有"battery"时显示该电池板的监测数据
 */
public class RemoteControllerActivity extends BaseActivity {

    /**
     * Set only in the battery branch, so the request callback that uses it only runs after this is
     * assigned.
     */
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("远程监控");

        Battery battery = (Battery) getIntent().getSerializableExtra("battery");
        // The two branches inflate different layouts, so each one looks up only the views its own
        // layout contains.
        if (battery == null) {
            setContentView(R.layout.activity_center_managent);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, new HostManagementFragment()).commit();
            }
        } else {
            setContentView(R.layout.activity_remote_controller);
            TextView batteryText = (TextView) findViewById(R.id.batterySN);
            batteryText.setText("电池编号：" + battery.BatterySN);
            mListView = (ListView) findViewById(R.id.list);
            initPanelData(battery);
        }
    }

    /* 获取电池板的监测数据 */
    private void initPanelData(Battery battery) {
        // Fills the API's format string with BatteryId and parses the reply as
        // DataResult<SearchHostData>. SimpleIon hands onRequestComplete the unwrapped list.
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(String.format(APIs.apiPanelDetail, battery.BatteryId))
                .as(new TypeToken<DataResult<SearchHostData>>() {
                }), new SimpleIon.RequestCallback<List<SearchHostData>>() {
            @Override
            public void onRequestComplete(List<SearchHostData> dataList) {
                // An empty list shows a toast and leaves the ListView without an adapter, so the
                // screen stays blank.
                if (dataList.isEmpty()) {
                    Toast.makeText(RemoteControllerActivity.this, "当前暂无相关数据...", Toast.LENGTH_SHORT).show();
                } else {
                    mListView.setAdapter(new PanelDataAdapter(RemoteControllerActivity.this, dataList));
                }
            }
        });
    }

    class PanelDataAdapter extends ArrayAdapter<SearchHostData> {
        public PanelDataAdapter(Context context, List<SearchHostData> data) {
            // Passes resource 0 because getView inflates item_search_host_data itself and never
            // uses the base class's resource-based view creation.
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; a reused row is re-bound below, so
            // every field is set on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_search_host_data, parent, false);
            }
            TextView updateTime = (TextView) convertView.findViewById(R.id.updateTime);
            TextView valueText = (TextView) convertView.findViewById(R.id.valueText);
            SearchHostData data = getItem(position);
            updateTime.setText("更新时间：" + data.updateDt);
            valueText.setText("发电量：" + data.Data1 + "    用电量：" + data.Data2 + "    上网电量：" + data.Data3);
            return convertView;
        }
    }
}
