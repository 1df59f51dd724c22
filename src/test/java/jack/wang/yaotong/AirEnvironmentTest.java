/*
 * Exercises the city search and environment screens and the purifier set-up and control flow end
 * to end, against the BackendServer that also records hotspot settings and the purifier's relayed
 * control frames. City tests type into AddCityActivity's search, read results through
 * ContactItemInterface, then check the weather shown and what DBHelper.ExecData stored. Purifier
 * tests walk AirConnectActivity, AirBroadcastActivity and YaoTongAirController in turn, faking
 * Wi-Fi, DHCP and connectivity state through Robolectric shadows, and a local socket plays a
 * purifier that answers with chosen bytes. Screen helpers such as tile, dialogMessage and positive
 * come from SolarTest.
 */
package jack.wang.yaotong;

import static jack.wang.yaotong.SolarTest.dialogMessage;
import static jack.wang.yaotong.SolarTest.positive;
import static jack.wang.yaotong.SolarTest.text;
import static jack.wang.yaotong.SolarTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jack.wang.yaotong.data.DBHelper;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.Air;
import jack.wang.yaotong.data.model.Environment;
import jack.wang.yaotong.ui.activity.AddCityActivity;
import jack.wang.yaotong.ui.activity.EnvironmentActivity;
import jack.wang.yaotong.ui.activity.wifi.AirBroadcastActivity;
import jack.wang.yaotong.ui.activity.wifi.AirConnectActivity;
import jack.wang.yaotong.ui.activity.wifi.DataSocketManager;
import jack.wang.yaotong.ui.activity.wifi.YaoTongAirController;
import jack.wang.yaotong.util.citylist.widget.ContactItemInterface;

/**
 * The environment screens and the air purifier.
 */
public class AirEnvironmentTest extends AppTestBase {
    /** The purifier stand-in's identity: company, product serial number, factory number. */
    private static final String PURIFIER = "59540A0B0C0D0E0F20240401000000000002";

    /**
     * Reads the adapter rather than visible rows, so every matching city is listed even if not
     * laid out; each item must implement ContactItemInterface.
     */
    static List<String> cities(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactItemInterface) list.getAdapter().getItem(i)).getDisplayInfo());
        }
        return names;
    }

    /** Home tile 环境监测 with no city saved: search, pick the first match. */
    static EnvironmentActivity pickCity(String search, String city) {
        AddCityActivity add = tile(0, AddCityActivity.class);
        ListView list = add.findViewById(R.id.listview);
        type(add, R.id.input_search_query, search);
        // Waits until the list holds exactly the one expected city before clicking position 0, so
        // the click cannot land on an older result list.
        assertTrue(idleUntil(() -> cities(list).equals(Arrays.asList(city))));
        // A null view with position 0 fires the list's item listener as a tap on the first row
        // would.
        list.performItemClick(null, 0, 0);
        return next(add, EnvironmentActivity.class);
    }

    @Test
    public void environmentSearchesCityShowsWeatherAndSavesIt() throws InterruptedException {
        AddCityActivity add = tile(0, AddCityActivity.class);
        ListView list = add.findViewById(R.id.listview);
        type(add, R.id.input_search_query, "南");
        // 南 matches anywhere in the Chinese name, so 济南 is included even though the character is
        // not first.
        assertTrue(idleUntil(() -> cities(list).equals(Arrays.asList("济南", "南昌", "南京", "南宁"))));
        // 再输入一个字：后台搜索不动正在显示的列表，结果交回主线程后才换上
        type(add, R.id.input_search_query, "南京");
        // Sleeping without idling the looper lets the background search finish while its result
        // waits on the main thread, which is what makes the following assertion meaningful.
        Thread.sleep(300);
        assertEquals(Arrays.asList("济南", "南昌", "南京", "南宁"), cities(list));
        assertTrue(idleUntil(() -> cities(list).equals(Arrays.asList("南京"))));
        add.finish();

        EnvironmentActivity env = pickCity("bei", "北京");
        // Weather arrives asynchronously, so AQI is polled; the other fields are then checked
        // once, as they are expected to arrive in the same update.
        assertTrue(idleUntil(() -> "AQI：86".equals(text(env, R.id.env_aqi))));
        assertEquals("北京", text(env, R.id.env_city));
        assertEquals("22℃", text(env, R.id.env_current_temp));
        assertEquals("晴", text(env, R.id.env_weather));
        assertEquals("13~26℃", text(env, R.id.env_temperature));
        assertEquals("北风3-4级", text(env, R.id.env_wind));
        assertEquals("空气质量：良", text(env, R.id.env_quality));
        assertEquals("PM2.5：62", text(env, R.id.env_pm25));

        // Reading the database directly proves the city was saved, not only shown; find() fills
        // weatherList and airList.
        DBHelper.ExecData db = new DBHelper.ExecData(context());
        assertTrue(db.find());
        assertEquals("北京", db.weatherList.get(0).getCity());
        assertEquals("22", db.weatherList.get(0).getCurrentTemp());
        assertEquals("86", db.airList.get(0).getAQI());

        // With a city now saved, the same tile opens EnvironmentActivity directly, and its values
        // are asserted at once without polling.
        EnvironmentActivity again = tile(0, EnvironmentActivity.class);
        assertEquals("北京", text(again, R.id.env_city));
        assertEquals("AQI：86", text(again, R.id.env_aqi));
    }

    /** 天气再写入时星期和时间也更新；已有天气的城市照样存下空气质量 */
    @Test
    public void environmentDbUpdatesWeatherAndAddsAirToACityWithWeather() {
        DBHelper.ExecData db = new DBHelper.ExecData(context());
        Environment env = new Environment();
        env.setCity("上海");
        env.setWeek("周一");
        env.setWeatherTime("08:00");
        // The second argument picks the record kind, weather for 0 and air for 1, as the lists
        // read by find() below show; inserting the same city again with 0 must leave the later
        // week and time at index 0.
        db.insert(env, 0);
        env.setWeek("周二");
        env.setWeatherTime("11:00");
        env.setAQI("55");
        db.insert(env, 0);
        db.insert(env, 1);
        assertTrue(db.find());
        assertEquals("周二", db.weatherList.get(0).getWeek());
        assertEquals("11:00", db.weatherList.get(0).getWeatherTime());
        assertEquals("55", db.airList.get(0).getAQI());
    }

    @Test
    public void unknownCityShowsServiceError() {
        // 鞍山 is in the city list but the weather service does not know it, so the error toast
        // appears, AQI keeps its -- placeholder and nothing is saved.
        EnvironmentActivity env = pickCity("anshan", "鞍山");
        assertTrue(toastShown("没有找到该城市：鞍山"));
        assertEquals("AQI：--", text(env, R.id.env_aqi));
        assertFalse(new DBHelper.ExecData(context()).find());
    }

    static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The phone joins the named Wi-Fi and gets 127.0.0.1 as its gateway. Android hands a receiver registered by an
     * activity that activity as its context; Robolectric hands it the base context, so the screen's receiver is
     * called here the way the device calls it.
     */
    static void joinWifi(AirConnectActivity connect, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0200007F;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected so the screen's connectivity check passes when its receiver
        // runs below.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The prefix match also covers inner and anonymous classes of AirConnectActivity, whose
        // names start with the outer class name.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            if (r.getClass().getName().startsWith(AirConnectActivity.class.getName())) {
                r.onReceive(connect, intent);
            }
        }
    }

    static void sendHotspot(AirBroadcastActivity broadcast, String ip, int port) {
        // All four fields are filled before share, so a single bad ip or port argument exercises
        // just that field's check.
        type(broadcast, R.id.ssid, "MyHome");
        type(broadcast, R.id.password, "home1234");
        type(broadcast, R.id.ip, ip);
        type(broadcast, R.id.port, String.valueOf(port));
        click(broadcast, R.id.share);
    }

    /** Sends one control and waits for the relay to hold the purifier's new state. */
    static void control(YaoTongAirController air, int button, String state) {
        // Resetting toasts first ensures 发送成功 comes from this click.
        ShadowToast.reset();
        click(air, button);
        assertTrue(toastShown("发送成功"));
        String frame = server.relayState(PURIFIER);
        // Only the frame's start (9911, the purifier identity, the expected state) and its AADD
        // end are checked; anything between is free.
        assertTrue(frame, frame != null && frame.startsWith("9911" + PURIFIER + state) && frame.endsWith("AADD"));
    }

    @Test
    public void purifierSetupCachesItAndControlFramesReachTheRelay() {
        // With no purifier cached, opening the controller asks whether to configure one, and
        // accepting leads to AirConnectActivity.
        YaoTongAirController empty = tile(2, YaoTongAirController.class);
        assertEquals("当前暂无空净信息，是否连接空净的WLAN进行配置？", dialogMessage());
        positive();
        AirConnectActivity connect = next(empty, AirConnectActivity.class);

        type(connect, R.id.ssid, "YT-AIR");
        click(connect, R.id.connect);
        assertTrue(toastShown("正在连接..."));
        // The configured network's SSID carries surrounding quotes, the form WifiConfiguration
        // uses for plain names.
        assertEquals("\"YT-AIR\"", wifi().getConfiguredNetworks().get(0).SSID);
        joinWifi(connect, "YT-AIR");
        assertTrue(idleUntil(() -> "连接成功，当前连入的WIFI为：YT-AIR".equals(dialogMessage())));
        positive();

        AirBroadcastActivity broadcast = next(connect, AirBroadcastActivity.class);
        // The IP field is filled from the DHCP gateway set in joinWifi, so it is polled.
        assertTrue(idleUntil(() -> "127.0.0.1".equals(text(broadcast, R.id.ip))));
        assertEquals("IP地址：127.0.0.2\n子网掩码：255.255.255.0\n网关地址：127.0.0.1", text(broadcast, R.id.IPInfo));
        // The port is the server's purifier listener, which keeps the SSID and password it
        // receives and answers with the PURIFIER identity.
        sendHotspot(broadcast, "127.0.0.1", server.purifierPort());
        // The controller is started only after a valid reply; the cache must then hold exactly one
        // Air with that identity.
        assertTrue(idleUntil(() -> shadowOf(broadcast).peekNextStartedActivity() != null));
        assertEquals("MyHome", server.purifierSsid());
        assertEquals("home1234", server.purifierPassword());
        List<Air> cached = new DataCache<Air>(context(), "t_air").query();
        assertEquals(1, cached.size());
        assertEquals(PURIFIER, cached.get(0).newCompanyProductFactory);

        YaoTongAirController air = next(broadcast, YaoTongAirController.class);
        // The identity's first four characters are not shown; the next twelve are the serial and
        // the remaining twenty the factory number.
        assertEquals("序列号：0A0B0C0D0E0F\n出厂号：20240401000000000002", text(air, R.id.airInfo));
        // Frames carry the state left by earlier controls (DA000000, then DA00F100, DA02F100,
        // A502F100), so these steps must stay in this order.
        control(air, R.id.powerOn, "DA000000");
        ((Spinner) air.findViewById(R.id.modeSpinner)).setSelection(2);
        control(air, R.id.modeButton, "DA00F100");
        ((Spinner) air.findViewById(R.id.timingSpinner)).setSelection(2);
        control(air, R.id.timingButton, "DA02F100");
        ((Spinner) air.findViewById(R.id.windSpinner)).setSelection(4);
        control(air, R.id.windButton, "A502F100");
        // 关机BY：字母按36进制取值，B*16+Y = 0xD2
        control(air, R.id.powerOff, "D202F100");
        // 重新打开：风速帧带着界面上恢复的定时和模式
        control(tile(2, YaoTongAirController.class), R.id.windButton, "A502F100");
    }

    @Test
    public void purifierWifiJoinChecksNameAndWlan() {
        AirConnectActivity connect = start(AirConnectActivity.class);
        click(connect, R.id.connect);
        assertTrue(toastShown("热点名称不能为空"));

        // With Wi-Fi off, connect offers to turn WLAN on instead of adding the network, which is
        // why none is configured yet.
        wifi().setWifiEnabled(false);
        type(connect, R.id.ssid, "YT-AIR");
        click(connect, R.id.connect);
        assertEquals("当前网络不可用，是否打开WLAN", dialogMessage());
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        positive();
        assertTrue(wifi().isWifiEnabled());

        // Joining a network other than the one typed only shows an info dialog; confirming it must
        // not move on to another screen.
        joinWifi(connect, "OtherWifi");
        assertTrue(idleUntil(() -> "当前连入的WIFI为：OtherWifi".equals(dialogMessage())));
        positive();
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    /** A device on a free port that reads the hotspot lines once and answers with the given bytes. */
    static int device(byte[] reply) throws IOException {
        // Port 0 lets the system choose a free port, bound to loopback only.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both sockets after one exchange, so this device answers a
            // single connection.
            try (ServerSocket s = socket; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                // Consumes the two hotspot lines before writing the reply.
                in.readLine();
                in.readLine();
                c.getOutputStream().write(reply);
            } catch (IOException ignored) {
                // 测试结束
            }
        }).start();
        // Returning the port before the thread accepts is enough, since the socket is already
        // bound and listening.
        return socket.getLocalPort();
    }

    @Test
    public void purifierHotspotSendChecksInputAndRejectsBadReply() throws IOException {
        // An empty DhcpInfo means no gateway, which the screen reports as soon as it starts.
        shadowOf(wifi()).setDhcpInfo(new DhcpInfo());
        AirBroadcastActivity broadcast = start(AirBroadcastActivity.class);
        assertTrue(toastShown("网关地址未获取，请重试"));
        click(broadcast, R.id.share);
        assertTrue(toastShown("热点名称不能为空"));
        sendHotspot(broadcast, "", 1);
        assertTrue(toastShown("网关不能为空"));
        type(broadcast, R.id.ip, "127.0.0.1");
        type(broadcast, R.id.port, "");
        click(broadcast, R.id.share);
        assertTrue(toastShown("端口不能为空"));
        type(broadcast, R.id.port, "x");
        click(broadcast, R.id.share);
        assertTrue(toastShown("端口解析错误"));

        // Nothing is expected to listen on local port 1, so the send fails.
        sendHotspot(broadcast, "127.0.0.1", 1);
        assertTrue(toastShown("未能发送热点信息，请重试"));
        // Lacks the 99 prefix and AADD ending that the relay's frames carry; the app must show it
        // in a parse error, cache nothing and not open the controller.
        String bad = "11" + PURIFIER + "00AA";
        sendHotspot(broadcast, "127.0.0.1", device(DataSocketManager.hexStr2ByteArr(bad)));
        assertTrue(idleUntil(() -> ("解析出现问题\n 错误信息：" + bad).equals(dialogMessage())));
        assertTrue(new DataCache<Air>(context(), "t_air").query().isEmpty());
        assertNull(shadowOf(broadcast).getNextStartedActivity());
    }
}
