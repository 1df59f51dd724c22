/*
 * Shows the club list by placing a ListClubFragment into the content container of the
 * activity_center_managent layout.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;
import jack.wang.yaotong.ui.fragment.ListClubFragment;

public class ListClubActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the R.id.content container that the fragment is added to below.
        setContentView(R.layout.activity_center_managent);
        if (savedInstanceState == null) {   // 重建时片段已由系统恢复
            getSupportFragmentManager().beginTransaction().add(R.id.content,new ListClubFragment()).commit();
        }
    }
}
