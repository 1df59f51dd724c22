package jack.wang.yaotong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.DBHelper;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.Environment;
import jack.wang.yaotong.data.model.WeatherData;
import jack.wang.yaotong.data.model.WeatherResult;
import jack.wang.yaotong.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

/**
 * 环境监测：显示所选城市的天气和空气质量，并保存到environment.db
 * 城市来自AddCityActivity传入的"city"，从首页进入时取数据库中保存的城市
 */
public class EnvironmentActivity extends BaseActivity {
    private static final int MENU_ADD_CITY = 1;

    TextView mCityTev, mCurrentTempTev, mWeatherTev, mTemperatureTev, mWindTev, mDateTev;
    TextView mAqiTev, mQualityTev, mPm25Tev, mPm10Tev, mCoTev, mNo2Tev, mO3Tev, mSo2Tev, mAirTimeTev;
    ListView mCityListView;

    String mCity;
    DBHelper.ExecData mExecData;
    List<String> mCities = new ArrayList<String>();
    ArrayAdapter<String> mCityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment);
        mCityTev = (TextView) findViewById(R.id.env_city);
        mCurrentTempTev = (TextView) findViewById(R.id.env_current_temp);
        mWeatherTev = (TextView) findViewById(R.id.env_weather);
        mTemperatureTev = (TextView) findViewById(R.id.env_temperature);
        mWindTev = (TextView) findViewById(R.id.env_wind);
        mDateTev = (TextView) findViewById(R.id.env_date);
        mAqiTev = (TextView) findViewById(R.id.env_aqi);
        mQualityTev = (TextView) findViewById(R.id.env_quality);
        mPm25Tev = (TextView) findViewById(R.id.env_pm25);
        mPm10Tev = (TextView) findViewById(R.id.env_pm10);
        mCoTev = (TextView) findViewById(R.id.env_co);
        mNo2Tev = (TextView) findViewById(R.id.env_no2);
        mO3Tev = (TextView) findViewById(R.id.env_o3);
        mSo2Tev = (TextView) findViewById(R.id.env_so2);
        mAirTimeTev = (TextView) findViewById(R.id.env_air_time);
        mCityListView = (ListView) findViewById(R.id.env_city_list);

        mExecData = new DBHelper.ExecData(this);
        mCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities);
        mCityListView.setAdapter(mCityAdapter);
        // 点击切换城市
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCity(mCities.get(position));
            }
        });
        // 长按删除城市
        mCityListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(mCities.get(position));
                return true;
            }
        });

        // 从AddCityActivity进入时带有选中的城市，从首页进入时取已保存的城市
        String city = getIntent().getStringExtra("city");
        loadCities();
        if (TextUtils.isEmpty(city) && !mCities.isEmpty()) {
            city = mCities.get(mCities.size() - 1);
        }
        if (TextUtils.isEmpty(city)) {
            addCity();
            return;
        }
        showCity(city);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_CITY, Menu.NONE, "添加城市")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD_CITY) {
            addCity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 打开城市列表；选中城市后AddCityActivity会重新打开本界面
     */
    private void addCity() {
        startActivity(new Intent(this, AddCityActivity.class));
        finish();
    }

    /**
     * 读取数据库中保存的城市列表
     */
    private void loadCities() {
        mExecData.find();
        mCities.clear();
        for (Environment env : mExecData.weatherList) {
            mCities.add(env.getCity());
        }
        mCityAdapter.notifyDataSetChanged();
    }

    /**
     * 先显示数据库中保存的数据，再联网获取最新的天气和空气质量
     */
    private void showCity(String city) {
        mCity = city;
        setTitle(city);
        Environment saved = new Environment();
        saved.setCity(city);
        for (Environment env : mExecData.weatherList) {
            if (city.equals(env.getCity())) {
                saved = env;
            }
        }
        showWeather(saved);
        Environment air = new Environment();
        for (Environment env : mExecData.airList) {
            if (city.equals(env.getCity())) {
                air = env;
            }
        }
        showAir(air);
        loadWeather(city);
    }

    private void loadWeather(final String city) {
        ResponseFuture<WeatherResult> future = Ion.with(this)
                .load(String.format(APIs.apiWeather, Uri.encode(city)))
                .as(new TypeToken<WeatherResult>() {
                });
        SimpleIon.createRequestFuture(this, future, new SimpleIon.RequestCallback<Object>() {
            @Override
            public void onRequestComplete(Object result) {
                WeatherResult weatherResult = (WeatherResult) result;
                if (weatherResult.errNum != 0 || weatherResult.retData == null) {
                    Toast.makeText(EnvironmentActivity.this, weatherResult.errMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                WeatherData data = weatherResult.retData;
                Environment env = new Environment();
                env.setCity(TextUtils.isEmpty(data.city) ? city : data.city);
                env.setCurrentTemp(data.temp);
                env.setTemperature(data.l_tmp + "~" + data.h_tmp);
                env.setWeather(data.weather);
                env.setWind(data.WD + data.WS);
                env.setDate(data.date);
                env.setWeatherTime(data.time);
                if (city.equals(mCity)) {
                    showWeather(env);
                }
                loadAir(city, env);
            }
        });
    }

    /**
     * 获取空气质量后保存；空气质量获取失败时只保存天气
     */
    private void loadAir(final String city, final Environment env) {
        Ion.with(this)
                .load(String.format(APIs.apiAirQuality, Uri.encode(city)))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        boolean airOk = false;
                        if (e != null || result == null) {
                            Toast.makeText(EnvironmentActivity.this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                        } else if (!"0".equals(getString(result, "errNum"))
                                || !result.has("retData") || !result.get("retData").isJsonObject()) {
                            Toast.makeText(EnvironmentActivity.this, getString(result, "errMsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            JsonObject data = result.getAsJsonObject("retData");
                            env.setAQI(getString(data, "AQI"));
                            env.setQuality(getString(data, "quality"));
                            env.setPM25(getString(data, "PM25"));
                            env.setPM10(getString(data, "PM10"));
                            env.setCO(getString(data, "CO"));
                            env.setNO2(getString(data, "NO2"));
                            env.setO3(getString(data, "O3"));
                            env.setSO2(getString(data, "SO2"));
                            env.setAirTime(getString(data, "time"));
                            airOk = true;
                            if (city.equals(mCity)) {
                                showAir(env);
                            }
                        }
                        save(env, airOk);
                    }
                });
    }

    /**
     * 保存到数据库：城市在表里已有记录时更新，没有时插入
     */
    private void save(Environment env, boolean airOk) {
        if (airOk) {
            mExecData.insert(env, 1);
        }
        mExecData.insert(env, 0);
        loadCities();
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.getAsString();
    }

    private void confirmDelete(final String city) {
        new AlertDialog.Builder(this)
                .setMessage("删除城市“" + city + "”？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mExecData.delete(city);
                        loadCities();
                        if (city.equals(mCity)) {
                            // 删除的是当前城市：切换到其他已保存的城市，没有则重新选择城市
                            if (mCities.isEmpty()) {
                                addCity();
                            } else {
                                showCity(mCities.get(mCities.size() - 1));
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showWeather(Environment env) {
        mCityTev.setText(text(env.getCity()));
        mCurrentTempTev.setText(env.getCurrentTemp() == null ? "--" : env.getCurrentTemp() + "℃");
        mWeatherTev.setText(text(env.getWeather()));
        mTemperatureTev.setText(env.getTemperature() == null ? "--" : env.getTemperature() + "℃");
        mWindTev.setText(text(env.getWind()));
        mDateTev.setText("发布时间：" + text(env.getDate()) + " " + text(env.getWeatherTime()));
    }

    private void showAir(Environment env) {
        mAqiTev.setText("AQI：" + text(env.getAQI()));
        mQualityTev.setText("空气质量：" + text(env.getQuality()));
        mPm25Tev.setText("PM2.5：" + text(env.getPM25()));
        mPm10Tev.setText("PM10：" + text(env.getPM10()));
        mCoTev.setText("CO：" + text(env.getCO()));
        mNo2Tev.setText("NO2：" + text(env.getNO2()));
        mO3Tev.setText("O3：" + text(env.getO3()));
        mSo2Tev.setText("SO2：" + text(env.getSO2()));
        mAirTimeTev.setText("更新时间：" + text(env.getAirTime()));
    }

    private static String text(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }
}
