/*
 * Hosts the post editor in R.id.container. Without a "post" extra it shows PostFragment and titles
 * the bar for a new topic; with one it shows ReplyPostFragment built from that post and titles the
 * bar for a comment.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Post;
import jack.wang.yaotong.ui.fragment.PostFragment;
import jack.wang.yaotong.ui.fragment.ReplyPostFragment;

/**
 * 发表新话题；带"post"时为回复该话题。发表成功后由Fragment设置RESULT_OK并关闭
 */
public class PostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        Post post = (Post) getIntent().getSerializableExtra("post");
        getSupportActionBar().setTitle(post == null ? "发表话题" : "评论");
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and replacing it again would drop the restored fragment's state.
        if (savedInstanceState == null) {
            Fragment fragment = post == null ? new PostFragment() : ReplyPostFragment.newInstance(post);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
