/*
 * Shows a bar chart of three energy series (generated, consumed, fed to the grid) for one host,
 * loaded by day, month or year from HTTP endpoints, plus a summary of daily and total generation.
 * onCreate sets up the tabs and the chart first. It then takes the host from the intent extra
 * "host", or else fetches the host list and uses its first entry. Each tab starts its own request,
 * and the asynchronous callback replaces the chart only while its tab is still selected, so a late
 * reply for an old tab is dropped. mHost is shared state: every fetch is skipped while it is null.
 */
package jack.wang.yaotong.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.data.model.YaoTongChart;
import jack.wang.yaotong.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarChartActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "BarChartActivity";

    /**
     * Configured once by setupBarChart; every successful fetch replaces its data wholesale through
     * setData.
     */
    BarChart chart;
    Button dayQuery, monthQuery, yearQuery;

    TabLayout mTabLayout;
    /**
     * Null until the intent extra or the host-list request supplies one; its HostSN is formatted
     * into every request URL.
     */
    Host mHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_chart);

        // initView must run before any request starts, because each reply callback reads the
        // selected tab from mTabLayout; setupBarChart must likewise come first, since replies
        // write into chart.
        this.initView();

        this.setupBarChart();

        // getSerializableExtra returns null when the extra is absent, which selects the fallback
        // branch below.
        mHost = (Host) getIntent().getSerializableExtra("host");

        if(mHost!=null){
            // The tab listener is attached after the day tab is already selected, so it never
            // fires for that first selection; this explicit call loads the day data instead.
            this.initDate();
            this.updateHostSNText();
            this.initOtherInfo();
        }else{
            // Until this request answers, mHost stays null and tab switches issue no requests.
            this.initHostData();
        }

    }

    /**
     * Called only once mHost is set, because it dereferences mHost directly.
     */
    void updateHostSNText(){
        TextView hostSN = (TextView) findViewById(R.id.hostSN);
        hostSN.setText("主机编号："+mHost.HostSN);
    }

    private void initView(){
        dayQuery = (Button) findViewById(R.id.dayQuery);
        monthQuery = (Button) findViewById(R.id.monthQuery);
        yearQuery = (Button) findViewById(R.id.yearQuery);

        dayQuery.setOnClickListener(this);
        monthQuery.setOnClickListener(this);
        yearQuery.setOnClickListener(this);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        // Passing true selects the day tab at creation; the listener is not registered yet, so
        // this selection starts no fetch.
        mTabLayout.addTab(mTabLayout.newTab().setText("按日查询"), true);
        mTabLayout.addTab(mTabLayout.newTab().setText("按月查询"));
        mTabLayout.addTab(mTabLayout.newTab().setText("按年查询"));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs were added: 0 day, 1 month, 2 year.
                // onTabReselected is empty, so tapping the current tab does not refresh it.
                switch (tab.getPosition()){
                    case 0:
                        initDate();
                        break;
                    case 1:
                        initMonth();
                        break;
                    case 2:
                        initYear();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    private void setupBarChart() {
        chart = (BarChart) findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5);
        // Reserves 20 percent of the axis range as headroom above the tallest bar on the right
        // axis.
        rightAxis.setSpaceTop(20f);
        rightAxis.setTextColor(Color.WHITE);
    }

    /**
     * Builds twelve random bars labeled with month abbreviations; cnt only goes into the data set
     * label. Each value is (int)(random*70)+30, so values always fall in 30..99; with random 0.5
     * the bar is 35+30 = 65.
     */
    private BarData generateDataBar(int cnt) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            entries.add(new BarEntry((int) (Math.random() * 70) + 30, i));
        }

        BarDataSet d = new BarDataSet(entries, "New DataSet " + cnt);
        d.setBarSpacePercent(20f);
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setHighLightAlpha(255);

        return new BarData(getMonths(), d);
    }

    /**
     * Turns the rows into three bar data sets that share x indices. Row i contributes d1, d2 and
     * d3 at index i, and its key becomes label i, so the labels and entries have equal length.
     * Float.valueOf throws on a null or non-numeric field, which aborts the whole chart; the
     * caller catches this and shows the no-data toast. d1 keeps the library default color, d2
     * takes the first template color and d3 is red.
     */
    private BarData setupDayChart(List<YaoTongChart> yaoTongCharts)throws Exception{
        final int size = yaoTongCharts.size();

        ArrayList<BarEntry> e1 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {

            float value = Float.valueOf(yaoTongCharts.get(i).d1);
            e1.add(new BarEntry(value, i));
        }

        BarDataSet d1 = new BarDataSet(e1, "发电量");
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);

        ArrayList<BarEntry> e2 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d2);
            e2.add(new BarEntry(value, i));
        }

        BarDataSet d2 = new BarDataSet(e2, "用电量");
        d2.setHighLightColor(Color.rgb(244, 117, 117));
        d2.setDrawValues(false);
        d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        ArrayList<BarEntry> e3 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d3);
            e3.add(new BarEntry(value, i));
        }

        BarDataSet d3 = new BarDataSet(e3, "上网电量");
        d3.setHighLightColor(Color.rgb(244, 117, 117));
        d3.setDrawValues(false);
        d3.setColor(Color.RED);

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d1);
        sets.add(d2);
        sets.add(d3);

        List<String> days = new ArrayList<>();

        for (int i = 0; i < yaoTongCharts.size(); i++) {
            days.add(yaoTongCharts.get(i).key);
        }

        return new BarData(days, sets);
    }

    /**
     * Same construction as setupDayChart, applied to month rows; each key becomes one month label
     * on the x axis.
     */
    private BarData setupMonthChart(List<YaoTongChart> yaoTongCharts)throws Exception{
        final int size = yaoTongCharts.size();

        ArrayList<BarEntry> e1 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {

            float value = Float.valueOf(yaoTongCharts.get(i).d1);
            e1.add(new BarEntry(value, i));
        }

        BarDataSet d1 = new BarDataSet(e1, "发电量");
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);

        ArrayList<BarEntry> e2 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d2);
            e2.add(new BarEntry(value, i));
        }

        BarDataSet d2 = new BarDataSet(e2, "用电量");
        d2.setHighLightColor(Color.rgb(244, 117, 117));
        d2.setDrawValues(false);
        d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        ArrayList<BarEntry> e3 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d3);
            e3.add(new BarEntry(value, i));
        }

        BarDataSet d3 = new BarDataSet(e3, "上网电量");
        d3.setHighLightColor(Color.rgb(244, 117, 117));
        d3.setDrawValues(false);
        d3.setColor(Color.RED);

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d1);
        sets.add(d2);
        sets.add(d3);

        List<String> months = new ArrayList<>();

        for (int i = 0; i < yaoTongCharts.size(); i++) {
            months.add(yaoTongCharts.get(i).key);
        }

        return new BarData(months, sets);
    }

    /**
     * Same construction again for year rows, with each key used as a year label.
     */
    private BarData setupYearChart(List<YaoTongChart> yaoTongCharts)throws Exception{
        final int size = yaoTongCharts.size();

        ArrayList<BarEntry> e1 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {

            float value = Float.valueOf(yaoTongCharts.get(i).d1);
            e1.add(new BarEntry(value, i));
        }

        BarDataSet d1 = new BarDataSet(e1, "发电量");
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);

        ArrayList<BarEntry> e2 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d2);
            e2.add(new BarEntry(value, i));
        }

        BarDataSet d2 = new BarDataSet(e2, "用电量");
        d2.setHighLightColor(Color.rgb(244, 117, 117));
        d2.setDrawValues(false);
        d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        ArrayList<BarEntry> e3 = new ArrayList<BarEntry>();

        for (int i = 0; i < size; i++) {
            float value = Float.valueOf(yaoTongCharts.get(i).d3);
            e3.add(new BarEntry(value, i));
        }

        BarDataSet d3 = new BarDataSet(e3, "上网电量");
        d3.setHighLightColor(Color.rgb(244, 117, 117));
        d3.setDrawValues(false);
        d3.setColor(Color.RED);

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d1);
        sets.add(d2);
        sets.add(d3);

        List<String> years = new ArrayList<>();

        for (int i = 0; i < yaoTongCharts.size(); i++) {
            years.add(yaoTongCharts.get(i).key);
        }

        return new BarData(years, sets);
    }
    /**
     * Twelve labels, one for each entry index 0..11 that generateDataBar produces.
     */
    private ArrayList<String> getMonths() {

        ArrayList<String> m = new ArrayList<String>();
        m.add("Jan");
        m.add("Feb");
        m.add("Mar");
        m.add("Apr");
        m.add("May");
        m.add("Jun");
        m.add("Jul");
        m.add("Aug");
        m.add("Sep");
        m.add("Okt");
        m.add("Nov");
        m.add("Dec");

        return m;
    }

    /**
     * Requests the day series for mHost; the HostSN replaces the format placeholder in the
     * endpoint template. Does nothing while mHost is null.
     */
    void initDate() {
        if(mHost!=null){
            Ion.with(this)
                    .load(String.format(APIs.apiGetDataDay, mHost.HostSN))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A network failure shows its toast even if the user has since left
                            // this tab; only the success path checks the tab.
                            if (e != null) {
                                Toast.makeText(BarChartActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                            } else if (mTabLayout.getSelectedTabPosition() == 0) {   // 已换到别的页时不覆盖图表
                                try {
                                    Log.d("LineChartActivity", result);
                                    // An empty list and any parse or conversion exception both end
                                    // in the same no-data toast, and the chart keeps its previous
                                    // data.
                                    List<YaoTongChart> yaoTongCharts = YaoTongChart.jsonInit(result);
                                    if (yaoTongCharts.isEmpty()) {
                                        Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                    } else {
                                        chart.setData(setupDayChart(yaoTongCharts));
                                        // Animates the bars in along the x axis over 750 ms.
                                        chart.animateX(750);
                                    }
                                } catch (Exception e1) {
                                    Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Month counterpart of initDate: the same flow, guarded by tab position 1 and built with
     * setupMonthChart.
     */
    void initMonth(){
        if(mHost!=null){
            Ion.with(this)
                    .load(String.format(APIs.apiGetDataMonty, mHost.HostSN))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e != null) {
                                Toast.makeText(BarChartActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                            } else if (mTabLayout.getSelectedTabPosition() == 1) {   // 已换到别的页时不覆盖图表
                                try {
                                    Log.d("LineChartActivity", result);
                                    List<YaoTongChart> yaoTongCharts = YaoTongChart.jsonInit(result);
                                    if (yaoTongCharts.isEmpty()) {
                                        Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                    } else {
                                        chart.setData(setupMonthChart(yaoTongCharts));
                                        chart.animateX(750);
                                    }
                                } catch (Exception e1) {
                                    Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Year counterpart of initDate, guarded by tab position 2 and built with setupYearChart.
     */
    void initYear(){
        if(mHost!=null){
            Ion.with(this)
                    .load(String.format(APIs.apiGetDataYear, mHost.HostSN))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e != null) {
                                Toast.makeText(BarChartActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                            } else if (mTabLayout.getSelectedTabPosition() == 2) {   // 已换到别的页时不覆盖图表
                                try {
                                    Log.d("LineChartActivity", result);
                                    List<YaoTongChart> yaoTongCharts = YaoTongChart.jsonInit(result);
                                    if (yaoTongCharts.isEmpty()) {
                                        Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                    } else {
                                        chart.setData(setupYearChart(yaoTongCharts));
                                        chart.animateX(750);
                                    }
                                } catch (Exception e1) {
                                    Toast.makeText(BarChartActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fetches the summary for mHost and fills the daily and total generation texts from the "res"
     * array. Any failure, network or parsing, is dropped without feedback, and the texts keep
     * their old content.
     */
    void initOtherInfo(){
        if(mHost!=null){
        Ion.with(this)
                .load(String.format(APIs.apiGetSumData, mHost.HostSN))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                Log.d("BarChartActivity", "initOtherInfo=" + result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject != null) {
                                    JSONArray array = jsonObject.optJSONArray("res");
                                    if (array != null) {
                                        // An empty or missing array leaves both texts unchanged.
                                        if (array.length() != 0) {
                                            // the last item of the array wins
                                            String dateT = "";
                                            String totalT = "";
                                            for (int i = 0; i < array.length(); i++) {
                                                // Given [{v1:"7",v2:"120"},{v1:"8",v2:"130"}], the
                                                // loop ends with dateT "8" and totalT "130". A
                                                // non-object element yields null here, and the
                                                // exception that follows is swallowed below.
                                                JSONObject item = array.optJSONObject(i);
                                                dateT = item.optString("v1");
                                                totalT = item.optString("v2");
                                            }

                                            TextView dateTText = (TextView) findViewById(R.id.dateT);
                                            TextView totalTText = (TextView) findViewById(R.id.totalT);

                                            dateTText.setText("日发电量：" + dateT);
                                            totalTText.setText("发电总量：" + totalT);
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
        }
    }

    /**
     * Used when no host came with the intent: requests the host list, adopts the first host, then
     * runs the same three loads as onCreate in the same order.
     */
    private void initHostData() {
        SimpleIon.createRequestFuture(this,
                Ion.with(this)
                        .load(APIs.apiHost)
                        .setLogging("Multi", Log.VERBOSE)
                        .as(new TypeToken<DataResult<Host>>() {
                        }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {


                        // Only the first host in this list is charted; any others are ignored.
                        List<Host> hosts = (List<Host>) object;

                        if (hosts.isEmpty()) {
                            Toast.makeText(BarChartActivity.this, "当前暂无主机信息,请先添加主机", Toast.LENGTH_SHORT).show();
                        } else {
                            int count = hosts.size();

                            if (count > 0) {
                                // mHost must be set before the calls below, because each one reads
                                // its HostSN.
                                mHost = hosts.get(0);
                                initDate();
                                updateHostSNText();
                                initOtherInfo();
                            }
                        }
                    }
                });
    }
}
