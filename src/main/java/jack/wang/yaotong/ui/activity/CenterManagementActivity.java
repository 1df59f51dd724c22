/*
 * Shows the multiple-device fragment in the content container, using the same layout as the
 * battery screen; the fragment is added only on first creation.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;
import jack.wang.yaotong.ui.fragment.MultipleDeviceFragment;

public class CenterManagementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_managent);

        if (savedInstanceState == null) {   // 重建时片段已由系统恢复
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content,new MultipleDeviceFragment())
                    .commit();
        }

    }
}
