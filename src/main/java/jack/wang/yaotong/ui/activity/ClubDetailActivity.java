package jack.wang.yaotong.ui.activity;

import android.os.Bundle;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Post;
import jack.wang.yaotong.ui.fragment.ListClubDetailFragment;

/**
 * 话题详情：帖子内容及其回复列表
 */
public class ClubDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);
        getSupportActionBar().setTitle("话题详情");
        if (savedInstanceState == null) {
            Post post = (Post) getIntent().getSerializableExtra("post");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ListClubDetailFragment.newInstance(post)).commit();
        }
    }
}
