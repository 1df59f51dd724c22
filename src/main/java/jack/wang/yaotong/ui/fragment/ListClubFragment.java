/*
 * Lists forum posts page by page under a header that shows forum totals and the five most-liked
 * users, and lets the user open, comment on or like a post. onActivityCreated inflates and binds
 * the header, points the floating button at the posting screen and starts the two header requests;
 * the inherited list flow calls createResponseFuture and createAdapter for the rows. loadMoreDone
 * advances pageIndex and refreshDone resets it. A like is remembered in shared preferences, so one
 * account can like a post only once, and a successful like or an OK result from the posting screen
 * triggers a refresh.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;
import com.melnykov.fab.FloatingActionButton;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.model.BbsMainInfo;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Post;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.ui.activity.ClubDetailActivity;
import jack.wang.yaotong.ui.activity.PostActivity;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

public class ListClubFragment extends CommonListFragment<Post> {

    /**
     * Shared by the floating button and by each row's comment button, so onActivityResult handles
     * a new post and a new comment the same way.
     */
    private static final int REQUEST_POST = 111;
    /**
     * Header views bound in initHeaderView and filled later by the callbacks in initHeaderInfo.
     */
    TextView bbsName;
    TextView bbsCount;

    ImageView avatar1;
    ImageView avatar2;
    ImageView avatar3;
    ImageView avatar4;
    ImageView avatar5;
    TextView topCount1;
    TextView topCount2;
    TextView topCount3;
    TextView topCount4;
    TextView topCount5;
    View hotUsersLayout;

    FloatingActionButton mActionButton;
    /**
     * Value sent by load-more requests; it starts at 1 because init and refresh already send 0.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    /**
     * initHeaderView must bind the header fields before initHeaderInfo runs, because its callbacks
     * write into them. getView() is non-null here because onCreateView returned the inflated
     * layout, and that layout holds the fab.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View header = getActivity().getLayoutInflater().inflate(R.layout.view_club_header, null);
        initHeaderView(header);
        getListView().addHeaderView(header);
        getListView().setDividerHeight(16);
        getListView().setHeaderDividersEnabled(true);
        mActionButton = (FloatingActionButton) getView().findViewById(R.id.fab);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PostActivity.class), REQUEST_POST);
            }
        });
        initHeaderInfo();
    }


    /**
     * Only looks views up; nothing is filled until the requests in initHeaderInfo complete.
     */
    void initHeaderView(View header) {
        avatar1 = (ImageView) header.findViewById(R.id.topAvatar1);
        avatar2 = (ImageView) header.findViewById(R.id.topAvatar2);
        avatar3 = (ImageView) header.findViewById(R.id.topAvatar3);
        avatar4 = (ImageView) header.findViewById(R.id.topAvatar4);
        avatar5 = (ImageView) header.findViewById(R.id.topAvatar5);

        topCount1 = (TextView) header.findViewById(R.id.topCount1);
        topCount2 = (TextView) header.findViewById(R.id.topCount2);
        topCount3 = (TextView) header.findViewById(R.id.topCount3);
        topCount4 = (TextView) header.findViewById(R.id.topCount4);
        topCount5 = (TextView) header.findViewById(R.id.topCount5);

        bbsName = (TextView) header.findViewById(R.id.bbsName);
        bbsCount = (TextView) header.findViewById(R.id.bbsCount);

        hotUsersLayout = header.findViewById(R.id.hotUsersLayout);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends two independent requests, each with a 5-second timeout, and their callbacks may arrive
     * in either order; each callback writes only its own header views. onActivityResult calls this
     * again so the totals reflect a new post.
     */
    private void initHeaderInfo() {
        SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load(APIs.apiGetBbsMainInfo)
                .setTimeout(5000).as(new TypeToken<DataResult<BbsMainInfo>>() {
        }), new SimpleIon.RequestCallback<List<BbsMainInfo>>() {
            @Override
            public void onRequestComplete(List<BbsMainInfo> object) {
                // Only the first element of the list is read, and the forum name is a fixed label
                // rather than a value from the response.
                if (object != null) {
                    BbsMainInfo bbsMainInfo = object.get(0);
                    if (bbsMainInfo != null) {
                        bbsName.setText("示例论坛");
                        bbsCount.setText("话题" + bbsMainInfo.total + "\t\t成员" + bbsMainInfo.userCount);
                    }
                }
            }
        }, false);

        //top 5 user
        SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load(String.format(APIs.apiGetTopUser, 5))
                .setLogging("HeaderInfo", Log.VERBOSE).setTimeout(5000).as(new TypeToken<DataResult<User>>() {
        }), new SimpleIon.RequestCallback<List<User>>() {
            @Override
            public void onRequestComplete(List<User> object) {
                // Any count other than exactly five leaves the hot-users block untouched, because
                // the five slots are filled by fixed index: element 0 goes to slot 1 and element 4
                // to slot 5.
                if (object.size() == 0 || object.size() != 5) {
                    return;
                }
                hotUsersLayout.setVisibility(View.VISIBLE);
                topCount1.setText(object.get(0).dingNum + "赞");
                topCount2.setText(object.get(1).dingNum + "赞");
                topCount3.setText(object.get(2).dingNum + "赞");
                topCount4.setText(object.get(3).dingNum + "赞");
                topCount5.setText(object.get(4).dingNum + "赞");


                // Same host + folder + file joining as the row avatars, with no separator added.
                String avatar1Url = APIs.HOST +  object.get(0).PhotoFolder + object.get(0).Photo;
                String avatar2Url = APIs.HOST +  object.get(1).PhotoFolder + object.get(1).Photo;
                String avatar3Url = APIs.HOST +  object.get(2).PhotoFolder + object.get(2).Photo;
                String avatar4Url = APIs.HOST +  object.get(3).PhotoFolder + object.get(3).Photo;
                String avatar5Url = APIs.HOST +  object.get(4).PhotoFolder + object.get(4).Photo;


                // The placeholder shows the launcher icon at once, dontAnimate swaps in the loaded
                // image without a fade, and a failed load keeps the icon.
                Glide.with(getActivity()).load(avatar1Url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).dontAnimate().into(avatar1);
                Glide.with(getActivity()).load(avatar2Url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).dontAnimate().into(avatar2);
                Glide.with(getActivity()).load(avatar3Url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).dontAnimate().into(avatar3);
                Glide.with(getActivity()).load(avatar4Url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).dontAnimate().into(avatar4);
                Glide.with(getActivity()).load(avatar5Url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).dontAnimate().into(avatar5);
            }
        }, false);
    }

    @Override
    protected ArrayAdapter<Post> createAdapter(List<Post> data) {
        return new ListPostAdapter(getActivity(), data);
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    @Override
    void loadMoreDone(List<Post> data) {
        super.loadMoreDone(data);
        pageIndex++;
    }

    @Override
    void refreshDone(List<Post> data) {
        super.refreshDone(data);
        pageIndex = 1;
    }

    /**
     * Init and Refresh pass 10 and 0 to the post-list format, and Init also logs verbosely;
     * LoadMore passes pageIndex in place of 0.
     */
    @Override
    protected ResponseFuture<DataResult<Post>> createResponseFuture(Action action) {
        ResponseFuture<DataResult<Post>> future = null;
        switch (action) {
            case Init:
                future = Ion.with(this).load(String.format(APIs.apiPostList,
                        10, 0)).setLogging("ListMallFragment", Log.VERBOSE).as(new TypeToken<DataResult<Post>>() {
                });
                break;
            case Refresh:
                future = Ion.with(this).load(String.format(APIs.apiPostList,
                        10, 0)).as(new TypeToken<DataResult<Post>>() {
                });
                break;
            case LoadMore:
                future = Ion.with(this).load(String.format(APIs.apiPostList,
                        10, pageIndex)).as(new TypeToken<DataResult<Post>>() {
                });
                break;
        }
        return future;
    }

    /**
     * Header and list are reloaded only when the started screen returns RESULT_OK for
     * REQUEST_POST; a cancelled or other result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_POST) {
            initHeaderInfo();
            refresh();
        }
    }

    /**
     * Position 0 is the header added in onActivityCreated, so clicks on it are ignored and row
     * positions are shifted back by one: position 3 opens mDataList.get(2).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("ListClubFragment", "position" + position);
        if (position > 0) {
            Post item = mDataList.get(position - 1);
            Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
            intent.putExtra("post", item);
            startActivity(intent);
        }
    }

    /**
     * Binds each post to a recycled item_club row through ViewHolder, setting the texts, avatar,
     * optional thumbnail and the comment and like buttons.
     */
    public class ListPostAdapter extends ArrayAdapter<Post> {

        LayoutInflater mInflater;

        public ListPostAdapter(Context context, List<Post> data) {
            super(context, R.layout.item_club, data);
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_club, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Post item = getItem(position);
            viewHolder.name.setText(item.NickName);
            viewHolder.content.setText(item.Title);
            viewHolder.timeAndAddress.setText(item.pubDt + "\t\t" + item.Addr);
            // A zero count shows only the label; any other count is put in front of the label, so
            // 3 replies shows 3 before the label.
            if (item.ReplyCount == 0) {
                viewHolder.comment.setText("评论");
            } else {
                viewHolder.comment.setText(item.ReplyCount + "评论");
            }
            if (item.dingNum == 0) {
                viewHolder.praise.setText("点赞");
            } else {
                viewHolder.praise.setText(item.dingNum + "点赞");
            }
            String avatarUrl = APIs.HOST +  item.PhotoFolder + item.Photo;
            Glide.with(getActivity()).load(avatarUrl).error(R.mipmap.ic_launcher).crossFade().into(viewHolder.avatar);
            // Rows are recycled, so a post without a picture must hide the image explicitly, or
            // the previous post's image would stay visible.
            if (TextUtils.isEmpty(item.Pic)) {
                viewHolder.image.setVisibility(View.GONE);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
                // Every '.' in the file name becomes "_ss.", so photo.jpg is loaded as
                // photo_ss.jpg from the same folder.
                String pic = APIs.HOST + item.PicFolder + item.Pic.replace(".", "_ss.");
                Glide.with(getActivity()).load(pic).crossFade().into(viewHolder.image);
                Log.d("ListClubFragment", "pic=" + pic);
            }

            // Listeners are replaced on every bind, so a recycled row acts on the post now at its
            // position; item is final so the listeners can capture it.
            viewHolder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ListClubFragment.this.getActivity(), PostActivity.class);
                    intent.putExtra("post", item);
                    ListClubFragment.this.startActivityForResult(intent, REQUEST_POST);
                }
            });

            viewHolder.praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Liked posts are kept in the private "dianzan" preferences as one
                    // comma-joined string of "userId_bbsId" keys, each matched whole.
                    // Example: UserId "7" liking bbsId "42" appends ",7_42".
                    SharedPreferences likePrefs = getActivity().getSharedPreferences("dianzan", Context.MODE_PRIVATE);
                    String likedKeys = likePrefs.getString("string", "");
                    String likeKey = AccountData.loadAccount(getActivity()).UserId + "_" + item.bbsId;
                    // Adding a trailing comma and searching for the key between commas stops
                    // partial matches: with likedKeys ",7_42", the key 7_4 looks for ",7_4,"
                    // inside ",7_42," and finds nothing.
                    if ((likedKeys + ",").contains("," + likeKey + ",")) {
                        Toast.makeText(getActivity(), "您已点过赞啦...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The extended string only goes to praise, which stores it after the
                        // server answers, so an empty answer leaves no record of the like.
                        praise(item, likedKeys + "," + likeKey);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Sends the like for item.bbsId. Only when the answer string is non-empty does it save
     * likedKeys as the new full list and refresh the posts to show the new count; an empty answer
     * leaves both the preferences and the list as they were.
     */
    private void praise(final Post item, final String likedKeys) {
        SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load(String.format(APIs.apiUp, item.bbsId)).asString(), new SimpleIon.RequestCallback<String>() {
            @Override
            public void onRequestComplete(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.d("ListClubFragment", "result=" + result);
                    SharedPreferences likePrefs = getActivity().getSharedPreferences("dianzan", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = likePrefs.edit();
                    // commit writes the preference synchronously, not in the background as apply
                    // would.
                    editor.putString("string", likedKeys).commit();
                    ListClubFragment.this.refresh();
                }
            }
        });
    }

    /**
     * Holds the seven row views, looked up once for each inflated row.
     */
    public class ViewHolder {
        public ImageView image, avatar;
        public TextView comment, praise;
        public TextView content;
        public TextView name, timeAndAddress;

        public ViewHolder(View itemView) {
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            image = (ImageView) itemView.findViewById(R.id.image);
            content = (TextView) itemView.findViewById(R.id.content);
            praise = (TextView) itemView.findViewById(R.id.praise);
            comment = (TextView) itemView.findViewById(R.id.comment);
            name = (TextView) itemView.findViewById(R.id.name);
            timeAndAddress = (TextView) itemView.findViewById(R.id.timeAndAddress);
        }
    }
}
