/*
 * Fetches the user's points record once on creation and shows its Score as a currency amount,
 * dividing it by 100 and formatting it with Utils.formatScoreDouble. Only the first record is
 * used; an empty list leaves the text view as the layout set it.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.future.ResponseFuture;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Points;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.Utils;

import java.util.List;

public class UserPointsActivity extends BaseActivity{
    TextView mPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_points);
        mPoints = (TextView)findViewById(R.id.points);
        initData();
    }

    /**
     * Called once from onCreate; SimpleIon runs the request and calls back with the parsed list.
     */
    private void initData(){
        final ResponseFuture<DataResult<Points>> future = Ion.with(UserPointsActivity.this).
                load(APIs.apiGetPoints).
                as(new TypeToken<DataResult<Points>>() {
                });

        SimpleIon.createRequestFuture(UserPointsActivity.this, future, new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object result) {
                List<Points> points = (List<Points>)result;
                if (!points.isEmpty()) {
                    Points point = points.get(0);
                    // Dividing by 100.0 makes this floating-point division, so a score of 1234
                    // gives 12.34, not 12, even when Score is a whole-number type.
                    double money = point.Score / 100.0;
                    String moneyStr = Utils.formatScoreDouble(money);
                    mPoints.setText("当前红包为："+moneyStr+"元");
                }
            }
        });
    }
}
