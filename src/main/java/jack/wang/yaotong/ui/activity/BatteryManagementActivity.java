/*
 * Hosts the battery management fragment for the host passed in the "host" intent extra, adding it
 * once into the content container.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Host;
import jack.wang.yaotong.ui.fragment.BatteryManagementFragment;

public class BatteryManagementActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_managent);

        // Null when the launching intent lacks the extra.
        Host host = (Host) getIntent().getSerializableExtra("host");

        if (savedInstanceState == null) {   // 重建时片段已由系统恢复
            getSupportFragmentManager().beginTransaction().add(R.id.content, BatteryManagementFragment.newInstance(host)).commit();
        }


    }
}
