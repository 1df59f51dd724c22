/*
 * Holds chart rows as four text fields and builds lists of them, either by parsing a JSON response
 * or from fixed in-memory rows. jsonInit reads the "result" array of objects with key, d1, d2 and
 * d3 and keeps their order. It does not throw on bad input: a parse failure is only printed, and
 * it returns an empty list, as it does for an absent or empty array. The three fixed builders
 * return new lists of fixed sample rows.
 */
package jack.wang.yaotong.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoTongChart {
    /**
     * Row label, kept as text like the three values, so callers that need numbers must parse key
     * and d1 to d3 themselves.
     */
    public String key;
    public String d1;
    public String d2;
    public String d3;


    /**
     * Returns a fresh list on each call and never null; for example
     * {"result":[{"key":"23","d1":"100"}]} yields one row whose d2 and d3 are empty strings,
     * because optString gives "" for a missing name.
     */
    public static List<YaoTongChart> jsonInit(String result) {
        List<YaoTongChart> yaoTongCharts = new ArrayList<>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            // Only printed, so jsonObject stays null and the method falls through to return the
            // empty list.
            e.printStackTrace();
        }
        YaoTongChart yaotongChart;
        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray("result");
            // A missing "result" or one that is not an array makes optJSONArray return null, so
            // both cases end with the empty list.
            if (array == null || array.length() == 0) {
                return yaoTongCharts;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                yaotongChart = new YaoTongChart();
                yaotongChart.key = item.optString("key");
                yaotongChart.d1 = item.optString("d1");
                yaotongChart.d2 = item.optString("d2");
                yaotongChart.d3 = item.optString("d3");
                // Rows are appended in array order, so index i of the list matches element i of
                // the response.
                yaoTongCharts.add(yaotongChart);
            }
        }
        return yaoTongCharts;
    }

    // 测试数据
    public static List<YaoTongChart> test() {
        List<YaoTongChart> yaoTongCharts = new ArrayList<>();
        YaoTongChart yaoTongChart1 = new YaoTongChart();
        yaoTongChart1.key = "23";
        yaoTongChart1.d1 = "100";
        yaoTongChart1.d2 = "100";
        yaoTongChart1.d3 = "5";

        YaoTongChart yaoTongChart2 = new YaoTongChart();
        yaoTongChart2.key = "24";
        yaoTongChart2.d1 = "138";
        yaoTongChart2.d2 = "261";
        yaoTongChart2.d3 = "7";

        YaoTongChart yaoTongChart3 = new YaoTongChart();
        yaoTongChart3.key = "25";
        yaoTongChart3.d1 = "220";
        yaoTongChart3.d2 = "400";
        yaoTongChart3.d3 = "9";

        yaoTongCharts.add(yaoTongChart1);
        yaoTongCharts.add(yaoTongChart2);
        yaoTongCharts.add(yaoTongChart3);
        return yaoTongCharts;
    }

    /**
     * Same three value rows as test(), differing only in the key text.
     */
    public static List<YaoTongChart> testMonth() {
        List<YaoTongChart> yaoTongCharts = new ArrayList<>();
        YaoTongChart yaoTongChart1 = new YaoTongChart();
        yaoTongChart1.key = "2015-1";
        yaoTongChart1.d1 = "100";
        yaoTongChart1.d2 = "100";
        yaoTongChart1.d3 = "5";

        YaoTongChart yaoTongChart2 = new YaoTongChart();
        yaoTongChart2.key = "2015-3";
        yaoTongChart2.d1 = "138";
        yaoTongChart2.d2 = "261";
        yaoTongChart2.d3 = "7";

        YaoTongChart yaoTongChart3 = new YaoTongChart();
        yaoTongChart3.key = "2015-7";
        yaoTongChart3.d1 = "220";
        yaoTongChart3.d2 = "400";
        yaoTongChart3.d3 = "9";

        yaoTongCharts.add(yaoTongChart1);
        yaoTongCharts.add(yaoTongChart2);
        yaoTongCharts.add(yaoTongChart3);
        return yaoTongCharts;
    }

    /**
     * Only two rows; their values equal the first two rows of test().
     */
    public static List<YaoTongChart> testYear() {
        List<YaoTongChart> yaoTongCharts = new ArrayList<>();
        YaoTongChart yaoTongChart1 = new YaoTongChart();
        yaoTongChart1.key = "2014";
        yaoTongChart1.d1 = "100";
        yaoTongChart1.d2 = "100";
        yaoTongChart1.d3 = "5";

        YaoTongChart yaoTongChart2 = new YaoTongChart();
        yaoTongChart2.key = "2015";
        yaoTongChart2.d1 = "138";
        yaoTongChart2.d2 = "261";
        yaoTongChart2.d3 = "7";


        yaoTongCharts.add(yaoTongChart1);
        yaoTongCharts.add(yaoTongChart2);
        return yaoTongCharts;
    }
}
