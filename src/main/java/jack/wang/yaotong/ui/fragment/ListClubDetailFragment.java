/*
 * Shows one forum post as a header above a paged list of its replies. newInstance stores the Post
 * in the arguments bundle, onCreate reads it back into mPost, and onActivityCreated builds the
 * header from it only when it is present. The inherited list flow asks createResponseFuture for a
 * request per action and createAdapter for the row adapter. loadMoreDone and refreshDone keep
 * pageIndex in step, so load-more requests send the next value while init and refresh always send
 * 0.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Post;

import java.util.List;

public class ListClubDetailFragment extends CommonListFragment<Post> {

    /**
     * Set once in onCreate from the "post" argument; stays null when the fragment was created
     * without arguments.
     */
    Post mPost;
    /**
     * Value sent by load-more requests; it starts at 1 because init and refresh already send 0,
     * and it grows by one after each finished load-more.
     */
    private int pageIndex = 1;

    /**
     * The Post is kept in the arguments bundle, so it must be Serializable; Android restores the
     * arguments when it recreates the fragment.
     */
    public static Fragment newInstance(Post post) {
        ListClubDetailFragment fragment = new ListClubDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("post", post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPost = (Post) getArguments().getSerializable("post");
        }
    }


    /**
     * Shows the root view only while the fragment reports its menu as visible and uses GONE
     * otherwise; before the view exists, only the menu flag is updated.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPost != null) {
            initHeader();
        }

    }

    /**
     * Fills a header from mPost and adds it above the reply rows, so in the ListView every reply
     * sits one position after its index in the data.
     */
    private void initHeader() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.view_club_detail_header, null);
        TextView name = (TextView) header.findViewById(R.id.nickName);
        TextView title = (TextView) header.findViewById(R.id.title);
        TextView date = (TextView) header.findViewById(R.id.time);
        TextView content = (TextView) header.findViewById(R.id.content);
        TextView count = (TextView) header.findViewById(R.id.commentCount);
        ImageView avatar = (ImageView) header.findViewById(R.id.avatar);
        ImageView image = (ImageView) header.findViewById(R.id.image);

        name.setText(mPost.NickName);
        title.setText(mPost.Title);
        date.setText(mPost.pubDt);
        content.setText(mPost.Content);
        count.setText("评论数" + mPost.ReplyCount);
        // Host, folder and file name are joined with no separator, so the folder value must carry
        // any slashes it needs; a failed avatar load shows the launcher icon.
        String avatarUrl = APIs.HOST +  mPost.PhotoFolder + mPost.Photo;
        Glide.with(this).load(avatarUrl).error(R.mipmap.ic_launcher).crossFade().into(avatar);
        // The post image keeps the visibility the layout gives it unless Pic is non-empty.
        if (!TextUtils.isEmpty(mPost.Pic)) {
            String pic = APIs.HOST + mPost.PicFolder + mPost.Pic;
            image.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(pic).crossFade().into(image);
        }
        getListView().addHeaderView(header);
    }

    @Override
    protected ArrayAdapter<Post> createAdapter(List<Post> data) {
        return new CommentListAdapter(getActivity(), data);
    }

    /**
     * Init and Refresh build the same request, except that Init also logs verbosely; both pass the
     * post's bbsId, 10 and 0 to the reply-list format, while LoadMore passes pageIndex in place of
     * 0.
     */
    @Override
    protected ResponseFuture<DataResult<Post>> createResponseFuture(Action action) {
        ResponseFuture<DataResult<Post>> future = null;
        switch (action) {
            case Init:
                future = Ion.with(this).load(String.format(APIs.apiReplyList,
                        mPost.bbsId, 10, 0)).setLogging("ListMallFragment", Log.VERBOSE).as(new TypeToken<DataResult<Post>>() {
                });
                break;
            case Refresh:
                future = Ion.with(this).load(String.format(APIs.apiReplyList,
                        mPost.bbsId, 10, 0)).as(new TypeToken<DataResult<Post>>() {
                });
                break;
            case LoadMore:
                future = Ion.with(this).load(String.format(APIs.apiReplyList,
                        mPost.bbsId, 10, pageIndex)).as(new TypeToken<DataResult<Post>>() {
                });
                break;
        }
        return future;
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    /**
     * The counter moves only after the parent has handled the new rows, so successive load-mores
     * send 1, then 2, then 3.
     */
    @Override
    void loadMoreDone(List<Post> data) {
        super.loadMoreDone(data);
        pageIndex++;
    }

    /**
     * Resets the counter so the first load-more after a refresh, which sent 0, sends 1 again.
     */
    @Override
    void refreshDone(List<Post> data) {
        super.refreshDone(data);
        pageIndex = 1;
    }

    /**
     * Caches the four row views, so a recycled row needs no new findViewById lookups.
     */
    class CommentListHolder {
        TextView nickName;
        ImageView avatar;
        TextView time;
        TextView content;

        public CommentListHolder(View v) {
            nickName = (TextView) v.findViewById(R.id.nickName);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            time = (TextView) v.findViewById(R.id.time);
            content = (TextView) v.findViewById(R.id.content);
        }
    }

    class CommentListAdapter extends ArrayAdapter<Post> {

        public CommentListAdapter(Context context, List<Post> objects) {
            super(context, R.layout.item_club_comment, objects);
        }

        /**
         * A recycled convertView already carries its holder as its tag, and only a fresh row is
         * inflated and tagged. Every field is rewritten on each call, so a reused row keeps no
         * text from an earlier position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentListHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_club_comment, parent, false);
                holder = new CommentListHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentListHolder) convertView.getTag();
            }
            Post item = getItem(position);
            holder.nickName.setText(item.NickName);
            holder.time.setText(item.pubDt);
            holder.content.setText(item.Content);
            String avatarUrl = APIs.HOST + item.PhotoFolder + item.Photo;
            Log.d("ClubDetailFragment", "avatarUrl=" + avatarUrl);
            Log.d("ClubDetailFragment", "item.nickname=" + item.NickName);
            Glide.with(getActivity()).load(avatarUrl).error(R.mipmap.ic_launcher).crossFade().into(holder.avatar);
            return convertView;
        }
    }
}
