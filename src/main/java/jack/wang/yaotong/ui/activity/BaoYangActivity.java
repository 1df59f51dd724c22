/*
 * Displays the activity_baoyang layout and adds no logic beyond BaseActivity's own setup.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;

public class BaoYangActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoyang);
    }
}
