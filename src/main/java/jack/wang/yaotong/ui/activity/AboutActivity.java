package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import jack.wang.yaotong.R;
import jack.wang.yaotong.util.Utils;

/**
 * 关于我们：显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("关于我们");
        TextView name = (TextView) findViewById(R.id.appName);
        TextView version = (TextView) findViewById(R.id.version);
        name.setText(R.string.app_name);
        version.setText("版本：" + Utils.getVersion(this));
    }
}
