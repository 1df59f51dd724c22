package jack.wang.yaotong.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.sso.UMSsoHandler;

import jack.wang.yaotong.R;
import jack.wang.yaotong.ui.fragment.WeChatShareFragment;
import jack.wang.yaotong.util.UMengWXShare;

/**
 * 好友分享：分享注册链接、红包查询、红包兑换
 */
public class WeChatShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_share);
        getSupportActionBar().setTitle(R.string.friend_share);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WeChatShareFragment()).commit();
        }
    }

    /**
     * 分享面板的授权结果交给分享SDK处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = UMengWXShare.getUMSocialService(this).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
