/*
 * Lets the user pick a start and an end date, then queries the server for the readings of one host
 * in that range, lists them, and shows their summed total. The "title" intent extra decides which
 * reading column (Data1, Data2 or Data3) the list rows and the total use. initHostData runs once
 * in onCreate and asynchronously stores the first returned host in mHost. initData runs only when
 * mHost is set, so a search tapped before that request finishes does nothing. Each chosen date is
 * kept in two forms: compact yyyyMMdd digits for the order check, and dashed yyyy-MM-dd for
 * display and the query.
 */
package jack.wang.yaotong.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.future.ResponseFuture;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.data.model.SearchHostData;
import jack.wang.yaotong.util.SimpleIon;

import java.util.Calendar;
import java.util.List;

public class SeparateItemActivity extends BaseActivity {

    private String title;
    private TextView textTitle, textStart, textEnd;
    private Button btn;
    /**
     * Captured once in init at the current moment and never updated, so both pickers always open
     * on that day rather than on the date last chosen.
     */
    Calendar c;
    /**
     * Eight digits with zero-padded month and day, so comparing them as integers matches calendar
     * order; the start and end dialogs overwrite them.
     */
    String startTime;
    String endTime;
    /**
     * Dashed form, shown in textStart and passed as the first argument of the search URL format.
     */
    String startTimeParams;
    String endTimeParams;
    ListView mListView;
    /**
     * Stays null until the host request returns a non-empty list whose first entry is not null.
     */
    Host mHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_separate_item);
        getSupportActionBar().setTitle(title);
        init();
        initHostData();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.list);
        c = Calendar.getInstance();
        textTitle = (TextView) findViewById(R.id.text1);
        textStart = (TextView) findViewById(R.id.text3);
        textEnd = (TextView) findViewById(R.id.text4);
        btn = (Button) findViewById(R.id.btn);
        textTitle.setText(title);
        // Calendar.MONTH is zero-based, so one is added, and indices 0 to 8 (months 1 to 9) get a
        // leading zero: index 2 gives "03" and index 11 gives "12". Days 1 to 9 are padded the
        // same way, so 5 gives "05". Both ends of the range start at today.
        startTimeParams = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) <= 8 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + (c.get(Calendar.DATE) <= 9 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
        textStart.setText(startTimeParams);
        endTimeParams = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) <= 8 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + (c.get(Calendar.DATE) <= 9 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
        textEnd.setText(endTimeParams);
        // Same padded parts without separators. A four-digit year gives eight digits, which fits
        // in an int for the parseInt comparison in the button handler.
        startTime = "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) <= 8 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + (c.get(Calendar.DATE) <= 9 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
        endTime = "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) <= 8 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + (c.get(Calendar.DATE) <= 9 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));

        View mLayoutStart = findViewById(R.id.startlayout);
        mLayoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts on the date held in c, not on the previously chosen start.
                new DatePickerDialog(SeparateItemActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month;
                        // Same padding rule as in init: monthOfYear 2 becomes "03" and dayOfMonth
                        // 5 becomes "05".
                        if (monthOfYear <= 8) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = String.valueOf((monthOfYear + 1));
                        }
                        String day;
                        if (dayOfMonth <= 9) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        // The int year is concatenated with the padded strings, which gives string
                        // concatenation rather than addition.
                        startTime = year + month + day;
                        startTimeParams = year + "-" + month + "-" + day;
                        textStart.setText(startTimeParams);
                        // Picks the button background by checking both displayed dates against the
                        // all-zero placeholder text after each pick.
                        if (textStart.getText().equals("0000-00-00") || textEnd.getText().equals("0000-00-00")) {
                            btn.setBackgroundResource(R.drawable.btn_login_gray);
                        } else {
                            btn.setBackgroundResource(R.drawable.btn_login);
                        }
                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();

            }
        });

        View mLayoutEnd = findViewById(R.id.endlayout);
        mLayoutEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(SeparateItemActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month;
                        if (monthOfYear <= 8) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = String.valueOf((monthOfYear + 1));
                        }
                        String day;
                        if (dayOfMonth <= 9) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        // Only the end fields change here; the start fields keep their last value.
                        endTime = year + month + day;
                        endTimeParams = year + "-" + month + "-" + day;
                        textEnd.setText(endTimeParams);
                        if (textStart.getText().equals("0000-00-00") || textEnd.getText().equals("0000-00-00")) {
                            btn.setBackgroundResource(R.drawable.btn_login_gray);
                        } else {
                            btn.setBackgroundResource(R.drawable.btn_login);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing both compact strings as integers puts them in calendar order. An equal
                // start and end pass, so a single-day range is allowed.
                if (Integer.parseInt(startTime) > Integer.parseInt(endTime)) {
                    Toast.makeText(SeparateItemActivity.this, "请输入正确的查询时间", Toast.LENGTH_LONG).show();
                    return;
                }
                initData();
            }
        });
    }

    /**
     * Fills APIs.apiHostDataSearch with the dashed start date, the dashed end date and the host's
     * HostSN, then hands the request to SimpleIon, which calls back with the rows.
     */
    void initData() {
        Log.d("SeparateItemActivity", "start=" + startTimeParams + ",end=" + endTimeParams);

        // If the host is not known yet, or none was returned, the tap gives no request and no
        // message.
        if (mHost != null) {
            ResponseFuture future = Ion.with(SeparateItemActivity.this).
                    load(String.format(APIs.apiHostDataSearch, startTimeParams, endTimeParams, mHost.HostSN)).
                    as(new TypeToken<DataResult<SearchHostData>>() {
                    });
            SimpleIon.createRequestFuture(SeparateItemActivity.this, future, new SimpleIon.RequestCallback() {
                @Override
                public void onRequestComplete(Object result) {
                    // The callback result is cast to the list of rows without a type check.
                    List<SearchHostData> dataList = (List<SearchHostData>) result;
                    if (!dataList.isEmpty()) {
                        // A new adapter is built for every search, which replaces any rows from an
                        // earlier search.
                        SearchHostDataAdapter adapter = new SearchHostDataAdapter(SeparateItemActivity.this, dataList);
                        mListView.setAdapter(adapter);
                        // setTotal parses server strings with Integer.parseInt. A non-integer
                        // value throws, the total line goes back to the bare title, and the list
                        // stays shown.
                        try {
                            setTotal(dataList);//动态设置总量
                        } catch (Exception e) {
                            e.printStackTrace();
                            textTitle.setText(title);
                        }
                    } else {
                        Toast.makeText(SeparateItemActivity.this, "当前没有相关数据...", Toast.LENGTH_SHORT).show();
                        // Clears the rows and the total from an earlier search so stale results
                        // don't stay on screen.
                        mListView.setAdapter(null);
                        textTitle.setText(title);
                    }
                }
            });
        }
    }

    /**
     * Resource 0 is passed to super because getView inflates its own row layout. With a title
     * other than the three known ones, valueText is not set, so a new row keeps the layout's text
     * and a recycled row keeps its old text.
     */
    class SearchHostDataAdapter extends ArrayAdapter<SearchHostData> {
        public SearchHostDataAdapter(Context context, List<SearchHostData> data) {
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_search_host_data, parent, false);
            }
            TextView updateTime = (TextView) convertView.findViewById(R.id.updateTime);
            TextView valueText = (TextView) convertView.findViewById(R.id.valueText);
            SearchHostData data = getItem(position);
            updateTime.setText("更新时间：" + data.updateDt);
            if (title.equals("上网总电量")) {
                valueText.setText("上网总电量：" + data.Data3);
            } else if (title.equals("发电总量")) {
                valueText.setText("发电总量：" + data.Data1);
            } else if (title.equals("实际用电总量")) {
                valueText.setText("实际用电总量：" + data.Data2);
            }
            return convertView;
        }
    }

    /**
     * Adds up the column chosen by the title over all rows and writes "title：total". For example,
     * with 发电总量 and Data1 values "12" and "30", the label becomes 发电总量：42. An unknown title counts
     * every row as 0. A value that Integer.parseInt rejects throws out to the caller before the
     * label is written, and the int sum is not checked for overflow.
     */
    private void setTotal(List<SearchHostData> data) throws Exception {
        int total = 0;
        for (int i = 0; i < data.size(); i++) {
            SearchHostData row = data.get(i);
            int value;
            if (title.equals("上网总电量")) {
                textTitle.setText("上网总电量：" + row.Data3);
                value = Integer.parseInt(row.Data3);
            } else if (title.equals("发电总量")) {
                value = Integer.parseInt(row.Data1);
            } else if (title.equals("实际用电总量")) {
                value = Integer.parseInt(row.Data2);
            } else {
                value = 0;
            }
            total += value;
        }
        textTitle.setText(title + "：" + total);
    }

    /**
     * Requests the host list with verbose Ion logging under the tag "Multi" and keeps only the
     * first host. An empty list or a null first entry shows the same toast and leaves mHost null.
     */
    private void initHostData() {
        ResponseFuture<DataResult<Host>> future = Ion.with(this).
                load(APIs.apiHost).
                setLogging("Multi", Log.VERBOSE).
                as(new TypeToken<DataResult<Host>>() {
                });

        SimpleIon.createRequestFuture(SeparateItemActivity.this, future, new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object result) {
                List<Host> hosts = (List<Host>) result;
                if (!hosts.isEmpty()) {
                    mHost = hosts.get(0);
                    // A null first entry leaves mHost null, so later searches are skipped just as
                    // they are when there is no host.
                    if (mHost == null) {
                        Toast.makeText(SeparateItemActivity.this, "当前暂无主机信息...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SeparateItemActivity.this, "当前暂无主机信息...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
