/*
 * Robolectric tests that walk the solar-host flows: the four-entry solar menu (remote monitoring,
 * energy charts, troubleshooting, range queries) and the device centre. Each test logs in and
 * opens a home tile. It follows each click to the activity it started, waits until asynchronous
 * loading settles, and compares screen texts and chart data with values read from the seed.json
 * resource. In the seed arrays, index 0 is today. The dialog helpers all read ShadowDialog's
 * latest dialog, so each one must be called after the dialog it is meant to act on has been shown.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import jack.wang.yaotong.ui.activity.BarChartActivity;
import jack.wang.yaotong.ui.activity.BatteryManagementActivity;
import jack.wang.yaotong.ui.activity.CenterManagementActivity;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.RemoteControllerActivity;
import jack.wang.yaotong.ui.activity.SeparateActivity;
import jack.wang.yaotong.ui.activity.SeparateItemActivity;
import jack.wang.yaotong.ui.activity.YaoTongSunActivity;
import jack.wang.yaotong.ui.activity.wifi.YaoTongAirController;

/**
 * The solar host menu, its four screens and the device centre.
 */
public class SolarTest extends AppTestBase {
    /**
     * The seed user's first host. The tests expect it at position 0 of host lists and as the host
     * that charts, troubleshooting and range queries use by default.
     */
    private static final String HOST1 = "YT20240001";

    /** Opens a home tile and returns the screen it starts. */
    static <T extends Activity> T tile(int position, Class<T> type) {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        // Each call pops one queued started intent, so the loop empties the queue. The later
        // next(home, type) then sees the activity the tile click starts, not one opened earlier.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // 丢掉登录等先前打开的界面
        }
        GridView grid = home.findViewById(R.id.gridView);
        // A null view with the position reused as id is enough to fire the grid's item listener,
        // as a tap would.
        grid.performItemClick(null, position, position);
        return next(home, type);
    }

    /** Logged in as the seed user with two hosts: tile 太阳能主机, then one of its entries. */
    static <T extends Activity> T sunMenu(int position, Class<T> type) {
        login(PHONE, PASSWORD);
        YaoTongSunActivity sun = tile(1, YaoTongSunActivity.class);
        // The menu is clicked only after loaded() holds, because rows clicked while the
        // host-loading progress dialog is up would act before the host list exists.
        assertTrue(idleUntil(SolarTest::loaded));
        return rowClick(sun, R.id.listView, position, type);
    }

    /**
     * Works for both ListView and GridView through the AdapterView cast. The id must name an
     * AdapterView inside `from`, or the cast throws ClassCastException.
     */
    static <T extends Activity> T rowClick(Activity from, int list, int position, Class<T> type) {
        ((AdapterView<?>) from.findViewById(list)).performItemClick(null, position, position);
        return next(from, type);
    }

    /** The latest dialog is not a loading dialog that is still showing. */
    static boolean loaded() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True when no dialog has been shown yet (null is no instance of ProgressDialog), when the
        // latest dialog is of another kind, or once the progress dialog is dismissed.
        return !(d instanceof ProgressDialog) || !d.isShowing();
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null for no dialog, a hidden dialog, or a dialog without the standard message
        // view. A dismissed alert therefore reads as null, which sunMenuListsFourEntries uses to
        // check that no error is showing.
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static AlertDialog dialog() {
        // Unchecked cast: if the latest dialog is a DatePickerDialog or a plain Dialog, this
        // throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the latest dialog's positive button; the dialog hands the click on through the looper. */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the button's listener, and any finish() it calls, would not yet have run
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A seed device's daily readings; index i is i days ago. */
    static int[] seed(String list, String field, String id, String key) {
        // The resource is parsed again on every call. Each named list holds objects whose "daily"
        // member maps keys such as Data1 to per-day int arrays.
        JsonObject seed = new Gson().fromJson(new InputStreamReader(
                SolarTest.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            // The first object whose field matches wins. If an object lacks the field, o.get
            // returns null and the lookup throws before later objects are checked.
            if (o.get(field).getAsString().equals(id)) {
                return new Gson().fromJson(o.getAsJsonObject("daily").get(key), int[].class);
            }
        }
        // No match fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    static int sum(int[] values, int days) {
        // Sums the newest `days` readings, from today back to days-1 ago. For example, {5, 3, 2}
        // with days 2 gives 8. A days value above the array length throws.
        return Arrays.stream(values, 0, days).sum();
    }

    static int sum(BarData data, int set) {
        // Bar values are floats, so they are summed as float and rounded to compare with the int
        // seed sums; for example, 12.0 and 7.0 give 19.
        float total = 0;
        for (BarEntry e : data.getDataSetByIndex(set).getYVals()) {
            total += e.getVal();
        }
        return Math.round(total);
    }

    /** Menu "添加" of a device list; kind picks from the 添加主机/添加空净 list, -1 when there is none. */
    static void addDevice(Activity a, int kind, String number) {
        shadowOf(a).clickMenuItem(R.id.action_add);
        // With a kind, the first dialog is the device-type list. With -1 the menu goes straight to
        // the number dialog.
        if (kind >= 0) {
            dialog().getListView().performItemClick(null, kind, kind);
        }
        ((EditText) dialog().findViewById(R.id.hostEdit)).setText(number);
        positive();
    }

    /** Recreates the screen (as a rotation does) and counts the fragments in its container. */
    static int fragmentsAfterRecreate(Class<? extends FragmentActivity> type, Intent intent) {
        // setup() runs create, start and resume; recreate() tears down and rebuilds the activity
        // as a configuration change does. A screen that re-adds its fragment on top of the
        // restored one would count 2.
        FragmentActivity a = Robolectric.buildActivity(type, intent).setup().recreate().get();
        int count = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only fragments in R.id.content count; fragments in other containers or without a
            // view (id 0) are ignored.
            count += f.getId() == R.id.content ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sunMenuListsFourEntries() {
        login(PHONE, PASSWORD);
        YaoTongSunActivity sun = tile(1, YaoTongSunActivity.class);
        assertTrue(idleUntil(SolarTest::loaded));
        ListView list = sun.findViewById(R.id.listView);
        String[] entries = new String[list.getAdapter().getCount()];
        for (int i = 0; i < entries.length; i++) {
            // Rows are built through getView with no convertView, so their labels can be read
            // without a layout pass. The asserted order is what sunMenu's positions 0 to 3 rely
            // on.
            entries[i] = text(list.getAdapter().getView(i, null, list), R.id.text);
        }
        assertEquals(Arrays.asList("远程监控", "计算查询", "故障排查", "分段查询"), Arrays.asList(entries));
        // No message dialog is showing and the menu stayed open, so the seed user's hosts loaded
        // without error.
        assertNull(dialogMessage());
        assertFalse(sun.isFinishing());
    }

    @Test
    public void sunMenuWithoutHostOrLoginShowsDialog() {
        // Not logged in: opening the tile must show the login-required message.
        tile(1, YaoTongSunActivity.class);
        assertTrue(idleUntil(() -> "您还没有登录或登录已失效，请先登录".equals(dialogMessage())));

        // This account has no hosts. Confirming the message has to close the solar menu.
        login("13800000003", "654321");
        YaoTongSunActivity sun = tile(1, YaoTongSunActivity.class);
        assertTrue(idleUntil(() -> "当前暂无主机信息,请在集中管理中先添加主机设备".equals(dialogMessage())));
        positive();
        assertTrue(sun.isFinishing());
    }

    @Test
    public void remoteMonitoringAddsHostAndShowsPanelReadings() {
        RemoteControllerActivity remote = sunMenu(0, RemoteControllerActivity.class);
        GridView hosts = remote.findViewById(R.id.list);
        assertTrue(idleUntil(() -> "当前共有2台主机".equals(text(remote, R.id.count))));
        assertEquals(HOST1, hosts.getAdapter().getItem(0).toString());

        // An empty number must be refused with a toast. Kind -1 because this screen's add menu has
        // no type list.
        addDevice(remote, -1, "");
        assertTrue(toastShown("内容不能为空..."));
        addDevice(remote, -1, "YT20240003");
        assertTrue(toastShown("添加成功..."));
        // The new host shows up only after the list reloads, so the test waits for a third item
        // and then checks that it is the added number.
        assertTrue(idleUntil(() -> hosts.getAdapter().getItem(2) != null));
        assertEquals("YT20240003", hosts.getAdapter().getItem(2).toString());

        BatteryManagementActivity panels = rowClick(remote, R.id.list, 0, BatteryManagementActivity.class);
        assertTrue(idleUntil(() -> "当前共有3台电池".equals(text(panels, R.id.count))));
        assertEquals("BT1-01", ((GridView) panels.findViewById(R.id.list)).getAdapter().getItem(0).toString());
        // Recreating the battery screen must leave exactly one fragment in the content container,
        // not a duplicate.
        assertEquals(1, fragmentsAfterRecreate(BatteryManagementActivity.class, panels.getIntent()));

        // The same activity class that lists hosts also shows one panel's readings when opened
        // from the battery list.
        RemoteControllerActivity panel = rowClick(panels, R.id.list, 0, RemoteControllerActivity.class);
        assertEquals("电池编号：BT1-01", text(panel, R.id.batterySN));
        ListView rows = panel.findViewById(R.id.list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null));
        int[] d1 = seed("panels", "BatteryId", "1", "Data1");
        int[] d2 = seed("panels", "BatteryId", "1", "Data2");
        int[] d3 = seed("panels", "BatteryId", "1", "Data3");
        // One row per seed day, oldest first. With 30 readings, row 29 is today and shows d1[0],
        // d2[0] and d3[0].
        assertEquals(d1.length, rows.getAdapter().getCount());
        View today = rows.getAdapter().getView(d1.length - 1, null, rows);
        // The time stamp is today's date with a fixed 18:00:00.
        assertEquals("更新时间：" + LocalDate.now() + " 18:00:00", text(today, R.id.updateTime));
        assertEquals("发电量：" + d1[0] + "    用电量：" + d2[0] + "    上网电量：" + d3[0], text(today, R.id.valueText));
    }

    @Test
    public void energyChartsShowSummedReadingsByDayMonthYear() {
        BarChartActivity chart = sunMenu(1, BarChartActivity.class);
        BarChart view = chart.findViewById(R.id.chart);
        int[] gen = seed("hosts", "HostSN", HOST1, "Data1");
        int[] use = seed("hosts", "HostSN", HOST1, "Data2");
        int[] fed = seed("hosts", "HostSN", HOST1, "Data3");
        // The wait covers both the chart data and the daily text, since they may arrive at
        // different times; dateT shows today's generation gen[0].
        assertTrue(idleUntil(() -> view.getData() != null && text(chart, R.id.dateT).equals("日发电量：" + gen[0])));
        assertEquals("主机编号：" + HOST1, text(chart, R.id.hostSN));
        // The total covers every seed day, not only the 30 shown in the chart.
        assertEquals("发电总量：" + sum(gen, gen.length), text(chart, R.id.totalT));

        BarData day = view.getData();
        LocalDate now = LocalDate.now();
        // Day tab: 30 groups ending today. Index 29 carries today's day of month and gen[0]. Data
        // sets 0, 1 and 2 hold generation, use and fed-in energy, so each sums to the first 30
        // values of Data1, Data2 and Data3.
        assertEquals(30, day.getXValCount());
        assertEquals(String.valueOf(now.getDayOfMonth()), day.getXVals().get(29));
        assertEquals(gen[0], Math.round(day.getDataSetByIndex(0).getYVals().get(29).getVal()));
        assertEquals(sum(gen, 30), sum(day, 0));
        assertEquals(sum(use, 30), sum(day, 1));
        assertEquals(sum(fed, 30), sum(day, 2));

        TabLayout tabs = chart.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // The tab switch installs a new BarData object, so the wait compares identity rather than
        // content.
        assertTrue(idleUntil(() -> view.getData() != day));
        BarData month = view.getData();
        // Month labels are year-month with an unpadded month, for example 2024-3. The monthly sums
        // must equal the whole seed arrays, so every seed day has to fall within the months shown.
        assertEquals(now.getYear() + "-" + now.getMonthValue(), month.getXVals().get(month.getXValCount() - 1));
        assertEquals(sum(gen, gen.length), sum(month, 0));
        assertEquals(sum(use, use.length), sum(month, 1));

        tabs.getTabAt(2).select();
        assertTrue(idleUntil(() -> view.getData() != month));
        BarData year = view.getData();
        assertEquals(String.valueOf(now.getYear()), year.getXVals().get(year.getXValCount() - 1));
        // On the year tab only the fed-in set is checked against all seed days.
        assertEquals(sum(fed, fed.length), sum(year, 2));
    }

    @Test
    public void troubleshootingShowsHostStateAndSwitchesHost() {
        FragmentSharedActvity trouble = sunMenu(2, FragmentSharedActvity.class);
        // HOST1 reports a normal state, and the error-code view stays hidden.
        assertTrue(idleUntil(() -> "主机运行正常".equals(text(trouble, R.id.hostState))));
        assertEquals("主机编号：" + HOST1, text(trouble, R.id.host));
        assertEquals(View.GONE, trouble.findViewById(R.id.error).getVisibility());

        trouble.findViewById(R.id.host).performClick();
        // Clicking the host number opens a host list; item 1 is YT20240002, whose abnormal state
        // shows its error code.
        dialog().getListView().performItemClick(null, 1, 1);
        assertTrue(idleUntil(() -> "主机运行异常".equals(text(trouble, R.id.hostState))));
        assertEquals("主机编号：YT20240002", text(trouble, R.id.host));
        assertEquals(View.VISIBLE, trouble.findViewById(R.id.error).getVisibility());
        assertEquals("0x0102", text(trouble, R.id.error));
    }

    static void pickDate(Activity a, int layout, LocalDate date) {
        a.findViewById(layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence the -1. For example, 2024-03-05 becomes (2024, 2,
        // 5).
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener write the chosen date into the screen before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The range list opened from 分段查询 at the given title, once its host has loaded. */
    static SeparateItemActivity rangeItem(SeparateActivity separate, int position) {
        SeparateItemActivity item = rowClick(separate, R.id.listView, position, SeparateItemActivity.class);
        // The range screen loads its host behind a progress dialog, so queries are made only after
        // that dialog closes.
        assertTrue(idleUntil(SolarTest::loaded));
        return item;
    }

    @Test
    public void rangeTotalsSumTheChosenDays() {
        SeparateActivity separate = sunMenu(3, SeparateActivity.class);
        // titles and fields are paired by index. Rows 0 to 2 of the range menu read Data3, Data1
        // and Data2 respectively.
        String[] titles = {"上网总电量", "发电总量", "实际用电总量"};
        String[] fields = {"Data3", "Data1", "Data2"};
        for (int i = 0; i < 3; i++) {
            SeparateItemActivity item = rangeItem(separate, i);
            assertEquals(titles[i], item.getSupportActionBar().getTitle());
            // Only the start is set, six days back. The expected 7 rows and the sum of
            // values[0..6] assume that the end stays at today.
            pickDate(item, R.id.startlayout, LocalDate.now().minusDays(6));
            assertEquals(LocalDate.now().minusDays(6).toString(), text(item, R.id.text3));
            click(item, R.id.btn);
            int[] values = seed("hosts", "HostSN", HOST1, fields[i]);
            String total = titles[i] + "：" + sum(values, 7);
            assertTrue(total, idleUntil(() -> total.equals(text(item, R.id.text1))));
            ListView rows = item.findViewById(R.id.list);
            assertEquals(7, rows.getAdapter().getCount());
            // The last of the 7 rows is today and shows values[0].
            assertEquals(titles[i] + "：" + values[0], text(rows.getAdapter().getView(6, null, rows), R.id.valueText));
        }
    }

    @Test
    public void rangeEndingBeforeStartOrWithoutDataIsRefused() {
        // Position 1 is 发电总量 (generation), which reads Data1.
        SeparateItemActivity item = rangeItem(sunMenu(3, SeparateActivity.class), 1);
        // Only the end is moved to yesterday. The test relies on the start still being today, so
        // the range ends before it starts.
        pickDate(item, R.id.endlayout, LocalDate.now().minusDays(1));
        click(item, R.id.btn);
        assertTrue(toastShown("请输入正确的查询时间"));
        // A refused query leaves the list without any adapter.
        assertNull(((ListView) item.findViewById(R.id.list)).getAdapter());

        // 先查到数据，再查一段没有数据的日子：行和总量都清掉
        pickDate(item, R.id.startlayout, LocalDate.now().minusDays(1));
        click(item, R.id.btn);
        assertTrue(idleUntil(() -> text(item, R.id.text1).startsWith("发电总量：")));
        // A range with no seed readings must give the no-data toast and reset the total text to
        // the bare title.
        pickDate(item, R.id.startlayout, LocalDate.of(2001, 1, 1));
        pickDate(item, R.id.endlayout, LocalDate.of(2001, 1, 9));
        click(item, R.id.btn);
        assertTrue(toastShown("当前没有相关数据..."));
        assertEquals("发电总量", text(item, R.id.text1));
    }

    @Test
    public void deviceCentreListsAddsAndOpensDevices() {
        login(PHONE, PASSWORD);
        // Tile 7 of the home grid opens the device centre.
        CenterManagementActivity centre = tile(7, CenterManagementActivity.class);
        LinearLayout hosts = centre.findViewById(R.id.hostDeviceLayout);
        LinearLayout airs = centre.findViewById(R.id.airDeviceLayout);
        // The host count is matched against however many rows exist, at least the seed's two,
        // while the seed user has exactly one air purifier.
        assertTrue(idleUntil(() -> hosts.getChildCount() >= 2 && airs.getChildCount() == 1));
        assertEquals("当前共有" + hosts.getChildCount() + "台主机", text(centre, R.id.hostCount));
        assertEquals("当前共有1台空净", text(centre, R.id.airCount));
        assertEquals("101010101", text(airs.getChildAt(0), R.id.number));

        // Kind 1 adds an air purifier. The row shows the last 9 characters of the number, here
        // 000000002.
        addDevice(centre, 1, "59540A0B0C0D0E0F20240401000000000002");
        assertTrue(toastShown("添加成功..."));
        assertTrue(idleUntil(() -> airs.getChildCount() == 2));
        assertEquals("当前共有2台空净", text(centre, R.id.airCount));
        assertEquals("000000002", text(airs.getChildAt(1), R.id.number));
        addDevice(centre, 1, "AB12345");   // 不到9位的序列号整个显示
        assertTrue(idleUntil(() -> airs.getChildCount() == 3));
        assertEquals("AB12345", text(airs.getChildAt(2), R.id.number));
        // Recreating the centre must also keep a single content fragment.
        assertEquals(1, fragmentsAfterRecreate(CenterManagementActivity.class, centre.getIntent()));
        // Kind 0 adds a host; adding HOST1 again must be refused.
        addDevice(centre, 0, HOST1);
        assertTrue(toastShown("您已添加过该主机"));

        airs.getChildAt(1).performClick();
        YaoTongAirController air = next(centre, YaoTongAirController.class);
        // For the purifier added above, the info splits its number: the 12 characters after the
        // first four are the serial and the last 20 are the factory number.
        assertEquals("序列号：0A0B0C0D0E0F\n出厂号：20240401000000000002", text(air, R.id.airInfo));

        hosts.getChildAt(1).performClick();
        YaoTongSunActivity sun = next(centre, YaoTongSunActivity.class);
        // The host picked in the centre is carried through the solar menu into the chart screen.
        BarChartActivity chart = rowClick(sun, R.id.listView, 1, BarChartActivity.class);
        assertEquals("主机编号：YT20240002", text(chart, R.id.hostSN));
    }
}
