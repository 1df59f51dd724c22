package jack.wang.yaotong.ui.activity;

import android.support.v4.app.Fragment;

/**
 * 以Fragment组成页面的界面，子类按位置创建各个Fragment
 */
public abstract class FragmentManagerActivity extends BaseActivity {

    public abstract Fragment createFragment(int position);
}
