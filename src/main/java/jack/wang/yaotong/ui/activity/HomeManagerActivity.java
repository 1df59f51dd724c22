/*
 * Runs the main screen. A radio group swaps one of four fragments into layout_frame, and the
 * toolbar shows the logged-in nickname or a login prompt. On creation the activity registers a
 * custom update parser and checks for an app update. onStart selects the home tab only when
 * nothing is checked; because checking a button fires the group listener, that is what first loads
 * HomeFragment. Back must be pressed twice within two seconds to finish. Activity results refresh
 * the toolbar and are passed on to the share service's SSO handler.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.ui.activity.qrcode.SimpleScannerFragment;
import jack.wang.yaotong.ui.fragment.HomeFragment;
import jack.wang.yaotong.ui.fragment.UserProfileFragment;
import jack.wang.yaotong.ui.fragment.ListClubFragment;
import jack.wang.yaotong.util.UMengWXShare;
import jack.wang.yaotong.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import wang.jack.update.library.HandyUpdate;
import wang.jack.update.library.UpdateInfo;

public class HomeManagerActivity extends FragmentManagerActivity {
    private static final String TAG = "HomeManagerActivity";

    private static final int HOME = 0;
    private static final int FORUM = 1;
    private static final int SHARE = 2;
    private static final int USER_PROFILE = 3;

    FragmentManager manager;
    public RadioGroup radioGroup;
    RadioButton rb_home;
    FrameLayout layout_frame;

    public Toolbar toolbar;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        manager = getSupportFragmentManager();
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        layout_frame = (FrameLayout) findViewById(R.id.layout_frame);
        // Each check builds a fresh fragment instance that replaces whatever sits in layout_frame;
        // an id outside the four cases commits an empty transaction.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = manager.beginTransaction();
                switch (checkedId) {
                    case R.id.rb_home:
                        transaction.replace(R.id.layout_frame, new HomeFragment());
                        break;
                    case R.id.rb_forum:
                        transaction.replace(R.id.layout_frame, new ListClubFragment());
                        break;
                    case R.id.rb_scan:
                        transaction.replace(R.id.layout_frame, new SimpleScannerFragment());
                        break;
                    case R.id.rb_mine:
                        transaction.replace(R.id.layout_frame, new UserProfileFragment());
                        break;
                }
                transaction.commit();
            }
        });
        // These calls come after setContentView because setupToolbar looks up toolbar and subTitle
        // in the inflated layout.
        setupUpdate();
        setupToolbar();
        checkNetwork();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {   // 回到应用时保留所在的页
            rb_home.setChecked(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    void setupUpdate() {
        // the update check returns a list; the last entry's "updateInfo" is used
        HandyUpdate.setCustomParseListener(new HandyUpdate.UpdateParseListener() {
            @Override
            public UpdateInfo getUpdateInfo(String res) {
                UpdateInfo updateInfo = null;
                try {
                    Log.d(TAG, "res=" + res);
                    // If the response has no "result" array, arr is null; the exception from
                    // arr.length() is caught and null is returned.
                    JSONArray arr = new JSONObject(res).optJSONArray("result");
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject obj = arr.optJSONObject(j);
                        JSONObject updateObj = obj.optJSONObject("updateInfo");
                        updateInfo = new UpdateInfo();
                        updateInfo.appName = updateObj.optString("appName");
                        updateInfo.appDescription = updateObj.optString("appDescription");
                        updateInfo.packageName = updateObj.optString("packageName");
                        updateInfo.versionCode = updateObj.optInt("versionCode");
                        updateInfo.versionName = updateObj.optString("versionName");
                        updateInfo.apkUrl = updateObj.optString("apkUrl");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return updateInfo;
            }
        });
        // The parser must be registered before update is called so that the version response goes
        // through it.
        HandyUpdate.update(this, APIs.apiCheckVersion);
    }

    private void checkNetwork() {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(HomeManagerActivity.this);
        if (!isNetworkAvailable) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        System.out.println("activity---onWindowFocusChanged--->");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dspWidth = dm.widthPixels;
        int dspHigh = dm.heightPixels;

    }

    /**
     * Also called from onActivityResult after a login, re-reading the account so the subtitle
     * shows the new nickname.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView subTitle = (TextView) findViewById(R.id.subTitle);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user is sent to the profile tab; otherwise LoginActivity starts and
                // this activity finishes, and a successful login there opens a new
                // HomeManagerActivity.
                if (AccountData.isLogin(HomeManagerActivity.this)) {
                    radioGroup.check(R.id.rb_mine);
                } else {
                    startActivity(new Intent(HomeManagerActivity.this, LoginActivity.class));
                    HomeManagerActivity.this.finish();
                }

            }
        });
        // Logged in shows the nickname, or blank text if it is empty; logged out shows the login
        // label.
        if (AccountData.isLogin(this)) {
            String name = AccountData.loadAccount(this).NickName;
            if (!TextUtils.isEmpty(name)) {
                subTitle.setText(name);
            } else {
                subTitle.setText("");
            }
        } else {
            subTitle.setText("登录");
        }

    }

    /**
     * Inflates a tab view and sets its label and icon resource; null is passed as the root, so the
     * view has no parent.
     */
    View createCustomTab(String title, int ico) {
        View view = getLayoutInflater().inflate(R.layout.view_custom_tab, null);
        TextView tabText = (TextView) view.findViewById(R.id.tabText);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.tabIcon);
        tabText.setText(title);
        tabIcon.setImageResource(ico);
        return view;
    }

    @Override
    public Fragment createFragment(int position) {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_signs) {
            // Delegates to a static helper on UserProfileFragment, so it works whichever tab is
            // showing.
            UserProfileFragment.signs(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; exitApp decides.
        exitApp();
    }

    private void exitApp() {
        // Example: a first press at 10000 ms with exitTime 0 gives 10000 > 2000, so the hint shows
        // and exitTime becomes 10000. A press at 11500 gives 1500 and finishes; a press at 12500
        // instead would give 2500 and show the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出示例应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The toolbar is refreshed whenever a result returns and the user is logged in, whatever
        // the request code.
        if (AccountData.isLogin(this)) {
            setupToolbar();
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // The share service keeps an SSO handler per request code; only a matching handler
        // receives the authorization result.
        UMSsoHandler ssoHandler = UMengWXShare.getUMSocialService(this).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }
}
