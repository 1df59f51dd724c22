/*
 * Hosts WeChatShareFragment in R.id.container under the friend-share title; the fragment does the
 * sharing work.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;
import jack.wang.yaotong.ui.fragment.WeChatShareFragment;

/**
 * 好友分享：分享注册链接、红包查询、红包兑换
 */
public class WeChatShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_share);
        getSupportActionBar().setTitle(R.string.friend_share);
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WeChatShareFragment()).commit();
        }
    }
}
