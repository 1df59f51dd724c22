/*
 * Shows one club post. The post is passed in the arguments and read once in onCreate. It is
 * written into the header views after the activity is created, and the avatar and an optional
 * attached picture are loaded through Glide from the API host.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Post;

public class ClubDetailFragment extends BaseFragment {

    public static Fragment newInstance(Post post) {
        Fragment fragment = new ClubDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("post", post);
        fragment.setArguments(args);
        return fragment;
    }

    Post mPost;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set, which makes onActivityCreated skip filling
            // the header.
            mPost = (Post) getArguments().getSerializable("post");
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_club_detail, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPost != null) {
            initHeader();
        }
    }

    /* 初始化头部 */
    private void initHeader() {
        // Each of these ids is expected in the fragment_club_detail layout inflated above, because
        // every lookup result is used without a null check.
        TextView nickNameTv = (TextView)getView().findViewById(R.id.nickName);
        TextView title = (TextView)getView().findViewById(R.id.title);
        TextView time = (TextView)getView().findViewById(R.id.time);
        TextView content = (TextView)getView().findViewById(R.id.content);
        TextView commentCountTv = (TextView)getView().findViewById(R.id.commentCount);
        ImageView avatar = (ImageView)getView().findViewById(R.id.avatar);
        ImageView image = (ImageView)getView().findViewById(R.id.image);

        nickNameTv.setText(mPost.NickName);
        title.setText(mPost.Title);
        time.setText(mPost.pubDt);
        content.setText(mPost.Content);
        // The label is the fixed prefix followed by ReplyCount, so 12 replies shows the prefix and
        // then 12.
        commentCountTv.setText("评论数" + mPost.ReplyCount);

        // The host, folder and file name are joined as they are, with no separator added, so any
        // separators must already be part of those values. If the load fails, the launcher icon is
        // shown instead.
        String avatarUrl = APIs.HOST + mPost.PhotoFolder + mPost.Photo;
        Glide.with(this).load(avatarUrl).error(R.mipmap.ic_launcher).crossFade().into(avatar);
        // The picture view is made visible only when Pic has text. This load is tied to the
        // activity through getActivity(), while the avatar load above is tied to the fragment.
        if (!TextUtils.isEmpty(mPost.Pic)) {
            String imageUrl = APIs.HOST + mPost.PicFolder + mPost.Pic;
            image.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(imageUrl).crossFade().into(image);
        }
    }
}
