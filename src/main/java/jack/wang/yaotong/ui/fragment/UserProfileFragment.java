/*
 * Shows the signed-in user's profile as a list: a header with nickname and avatar sits above fixed
 * rows whose values are filled from the user details API. When the activity is created, the header
 * is attached, the fixed rows are built, and a request loads the user. Its callback stores mUser,
 * fills the rows and header, saves the account and sets the host's subtitle. Tapping a row is
 * dispatched by its title to edit screens, web pages, scanning or logout; edits and area picks
 * come back through onActivityResult and trigger a reload. The avatar goes from pick or capture
 * through crop to a multipart upload, and two static helpers, remote logout and daily sign-in,
 * need only a Context.
 */
package jack.wang.yaotong.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.SendResult;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.ui.activity.AreaPickerActivity;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.HomeManagerActivity;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.ui.activity.WechatActivity;
import jack.wang.yaotong.ui.activity.UserPointsActivity;
import jack.wang.yaotong.ui.activity.qrcode.SimpleScannerFragment;
import jack.wang.yaotong.ui.activity.userupdate.EditInfoActivity;
import jack.wang.yaotong.ui.activity.userupdate.EditPwdActivity;
import jack.wang.yaotong.util.CommonDialog;
import jack.wang.yaotong.util.CookieUtils;
import jack.wang.yaotong.util.PhotoSelectedInFragmentHelper;
import jack.wang.yaotong.util.SimpleIon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListFragment whose list position 0 is the header view, so every list position is one ahead of
 * its adapter index.
 */
public class UserProfileFragment extends ListFragment {
    private static final String TAG = "UserProfileFragment";

    /**
     * Created in setupHeaderView; onActivityResult reads its capture Uri and crop path to continue
     * the avatar flow.
     */
    PhotoSelectedInFragmentHelper mPhotoSelectedHelper;
    TextView mHeaderName;
    ImageView mHeaderAvatar;

    UserProfileAdapter mAdapter;
    /**
     * Null until the first details response arrives; several rows show the unauthorized dialog
     * while it is null.
     */
    User mUser;

    /**
     * Request codes that let onActivityResult tell the area picker and the edit screen apart; a
     * RESULT_OK from either leads to a reload.
     */
    private final static int REQUEST_AREA_PICKER = 222;
    private final static int REQUEST_EDIT = 111;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, so the refresh item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh re-runs the details request, and its callback updates the adapter and header in
        // place.
        if (item.getItemId() == R.id.action_refresh) {
            initData();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before the view is created; once it exists, the whole list is hidden
        // with GONE whenever this fragment's menu is hidden, and shown again with it.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added before setupAdapter calls setListAdapter, which older ListView
        // versions require for addHeaderView. initData runs last because its callback writes into
        // mAdapter and the header views.
        setupHeaderView();
        setupAdapter();

        initData();
    }

    public User getUser() {
        return mUser;
    }

    public void initData() {

        SimpleIon.RequestCallback requestCallback = new SimpleIon.RequestCallback() {

            @Override
            public void onRequestComplete(Object object) {
                // guard method against fragment lifecycle
                if (mAdapter == null) {
                    return;
                }

                // The callback receives the parsed result as a List of User; element 0 becomes
                // mUser, replacing any earlier copy.
                List<User> resultUsers = (List<User>) object;
                mUser = resultUsers.get(0);

                if (mUser != null) {
                    updateUser(resultUsers.get(0));
                    // The fresh details are persisted through AccountData right after the rows and
                    // header are updated.
                    AccountData.saveSafeAccount(getActivity(), mUser);

                    String nickName = mUser.NickName;
                    // A null or empty nickname is normalised to "" before it reaches the subtitle.
                    if (TextUtils.isEmpty(mUser.NickName)) {
                        nickName = "";
                    }

                    // Only when the host is HomeManagerActivity is the subtitle view looked up by
                    // R.id.subTitle; other hosts are left untouched.
                    if (getActivity() != null && getActivity() instanceof HomeManagerActivity) {
                        TextView subTitle = (TextView) getActivity().findViewById(R.id.subTitle);
                        subTitle.setText(nickName);
                    }

                }

            }
        };


        // The body is parsed as DataResult<User>, and the callback above treats what it receives
        // as a List<User>.
        SimpleIon.createRequestFuture(getActivity(),
                Ion.with(this)
                        .load(APIs.apiUserDetails)
                        .as(new TypeToken<DataResult<User>>() {
                        }),
                requestCallback, false);
    }

    /**
     * Keeps the rows and header in step; both need the adapter and header views set up in
     * onActivityCreated.
     */
    private void updateUser(User user) {
        mAdapter.updateData(user);
        updateHeader(user);
    }

    /**
     * Builds 15 fixed entries: 12 menu rows and 3 divider rows with empty titles. Each title is
     * also a key: onListItemClick and updateData compare against these exact strings, so a title
     * renamed here must be renamed there too. Contents start empty until updateData fills them.
     */
    private void setupAdapter() {
        List<UserProfileItem> items = new ArrayList<>();
        items.add(new UserProfileItem("姓名", "", false));
        items.add(new UserProfileItem("住址", "", false));
        items.add(new UserProfileItem("级别", "", false));
        items.add(new UserProfileItem("", "", true));
        items.add(new UserProfileItem("我要邀请", "", false));
        items.add(new UserProfileItem("我的邀请记录", "", false));
        items.add(new UserProfileItem("我的钱包", "", false));
        items.add(new UserProfileItem("我的购物车", "", false));
        // 扫一扫
        items.add(new UserProfileItem("扫一扫", "", false));
        items.add(new UserProfileItem("", "", true));
        items.add(new UserProfileItem("更改密码", "", false));
        items.add(new UserProfileItem("联系方式", "", false));
        items.add(new UserProfileItem("邮箱", "", false));
        items.add(new UserProfileItem("", "", true));
        items.add(new UserProfileItem("退出登录", "", false));

        mAdapter = new UserProfileAdapter(getActivity(), items);
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // bypass header view
        if (position > 0) {
            // Position 0 is the header, so list position p maps to adapter index p - 1; tapping
            // the first row (position 1) yields item 0, "姓名". Divider rows have an empty title,
            // match no branch, and do nothing.
            UserProfileAdapter adapter = (UserProfileAdapter) getListAdapter();
            UserProfileItem item = adapter.getItem(position - 1);

            EditText editText = new EditText(getActivity());

            // Titles are unique, so at most one of the following branches runs per tap.
            if (item.title.equals("姓名")) {
                // The key names the User field to edit; intentToEditInfo itself checks for a null
                // mUser.
                intentToEditInfo("姓名", "TrueName");
            }

            if (item.title.equals("住址")) {
                if (mUser == null) {
                    CommonDialog.showUnautorized(getActivity());
                } else {
                    // The current user is passed to the picker; a RESULT_OK from it reloads the
                    // details in onActivityResult.
                    Intent intent = new Intent(getActivity(), AreaPickerActivity.class);
                    intent.putExtra("user", mUser);
                    startActivityForResult(intent, REQUEST_AREA_PICKER);
                }

            }

            if (item.title.equals("更改密码")) {
                if (mUser == null) {
                    CommonDialog.showUnautorized(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), EditPwdActivity.class));
                }

            }

            if (item.title.equals("联系方式")) {
                intentToEditInfo("联系方式", "Mob");
            }

            if (item.title.equals("邮箱")) {
                intentToEditInfo("邮箱", "Email");
            }

            if (item.title.equals("我要邀请")) {
                // The invite and invite-record rows open without checking mUser.
                Intent intent = new Intent(getActivity(), WechatActivity.class);
                startActivity(intent);
            }

            if (item.title.equals("我的邀请记录")) {
                // FragmentSharedActvity gets a title and the fully qualified class name of the
                // fragment it should show.
                Intent intent = new Intent(getActivity(), FragmentSharedActvity.class);
                intent.putExtra("title", "邀请列表");
                intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.MyReferenceListFragment");
                startActivity(intent);
            }

            if (item.title.equals("我的钱包")) {
                Intent myIntent = new Intent(getActivity(), FragmentSharedActvity.class);
                myIntent.putExtra("title", "我的钱包");
                myIntent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.CommonWebViewFragment");
                // The wallet page URL travels as the "url" extra for CommonWebViewFragment; unlike
                // the cart below, this row does not check mUser.
                Bundle bundle = new Bundle();
                bundle.putString("url", APIs.apiWallet);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
            if (item.title.equals("退出登录")) {
                exit();
            } else if (item.title.equals("我的购物车")) {

                // The cart page opens only once a user has been loaded.
                if (mUser == null) {
                    CommonDialog.showUnautorized(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), FragmentSharedActvity.class);
                    intent.putExtra("title", "我的购物车");
                    intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.CommonWebViewFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", APIs.apiShopCart);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            if (item.title.equals("扫一扫")) {
                Intent intent = new Intent(getActivity(), FragmentSharedActvity.class);
                intent.putExtra("title", "扫一扫");
                // The fragment name comes from the class literal rather than a typed string, so it
                // follows renames of SimpleScannerFragment.
                intent.putExtra("fragment_name", SimpleScannerFragment.class.getName());
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation first; the cancel button only closes the dialog.
     */
    void exit() {
        new AlertDialog.Builder(getActivity()).setTitle("提示")
                .setMessage("是否要退出当前登录用户？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // 远程继续退出
                        loginOutRemoteUser(getActivity().getApplicationContext());

                        // The remote logout request is started before anything local is cleared,
                        // using the application context so it does not depend on the activity
                        // finished below; then the stored account and the cookies are cleared.
                        AccountData.loginOut(getActivity());
                        CookieUtils.clearCookie(getActivity());

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host after starting LoginActivity removes the profile
                        // screen from the back stack.
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    // 远程退出登录
    public static void loginOutRemoteUser(final Context context) {
        // Fire-and-forget: success only logs the body and a failure is dropped, so callers get no
        // signal either way.
        Ion.with(context).load(APIs.apiLoginOut).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                    Log.d(TAG, "result=" + result);
                }

            }
        });
    }

    /**
     * Daily sign-in: shows a progress dialog, then requests apiSigns with the stored user name
     * appended. The dialog is closed when the response arrives, or at once when no user is logged
     * in.
     */
    public static void signs(final Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();

        if (AccountData.isLogin(context)) {
            // With apiSigns ending in "/signs" and UserName "u1", the request goes to
            // ".../signs/u1".
            String url = APIs.apiSigns + "/" + AccountData.loadAccount(context).UserName;
            Ion.with(context).load(url).setLogging(TAG, Log.VERBOSE).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // The dialog is cancelled before any early return, so it never stays up after
                    // a response or an error.
                    if (progressDialog.isShowing()) progressDialog.cancel();
                    try {
                        // Network errors and empty bodies end silently, with no toast.
                        if (e != null || TextUtils.isEmpty(result)) {
                            return;
                        }
                        Log.d(TAG, "result=" + result);

                        // LoginActivity.isError decides whether the body is an error response; the
                        // JSON is read only when it returns false.
                        if (!LoginActivity.isError(context, result)) {

                            try {
                                JSONObject json = new JSONObject(result);
                                // optInt returns 0 when "code" is missing, so only an explicit
                                // code of 1 shows the reward dialog; any other code shows nothing.
                                int code = json.optInt("code");
                                if (code == 1) {
                                    // 有签到成功
                                    JSONArray array = json.optJSONArray("result");
                                    String ads = "";
                                    String score = "";
                                    String message = "";
                                    // Each pass overwrites ads, score and message, so only the
                                    // last array element is shown: with two entries the dialog
                                    // uses index 1, and with none all three stay empty. If
                                    // "result" is absent, array is null, length() throws, and the
                                    // outer catch shows the already-signed toast.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject child = array.optJSONObject(i);
                                        ads = child.optString("ads");
                                        score = child.optString("score");
                                        message = child.optString("message");
                                    }
                                    // The message is the server text, a tab, the reward line with
                                    // score followed by 元 and a newline, then ads; score "2" gives
                                    // "当前奖励红包为：2元" on the first line.
                                    new AlertDialog.Builder(context).setTitle("提示")
                                            .setMessage(message + "\t当前奖励红包为：" + score + "元\n" + ads)
                                            .setPositiveButton("查看红包", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // 转跳去 用户红包列表界面
                                                    Intent intent = new Intent(context, UserPointsActivity.class);
                                                    context.startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .show();

                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();

                                // 解析失败时当成 已签到过
                                Toast.makeText(context, "亲，您今天已签到过了", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception ex) {
                        // 出错时当成 已签到过
                        Toast.makeText(context, "亲，您今天已签到过了", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {

            // Without a login no request is made; the dialog shown above is dismissed right after
            // the toast.
            Toast.makeText(context, "亲，请先登录", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }


    /**
     * Must run after the fragment's view exists, because getListView needs it; onActivityCreated
     * meets that.
     */
    private void setupHeaderView() {

        mPhotoSelectedHelper = new PhotoSelectedInFragmentHelper(this);

        // Inflated with no parent, so the header becomes part of the list only through
        // addHeaderView below.
        View headerView = getActivity().getLayoutInflater()
                .inflate(R.layout.view_userprofile_avatar, null);

        // update name
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header edits the NickName field under the title "昵称".
                intentToEditInfo("昵称", "NickName");
            }
        });

        mHeaderName = (TextView) headerView.findViewById(R.id.nameTev);
        mHeaderAvatar = (ImageView) headerView.findViewById(R.id.avatar);
        // The avatar has its own listener, so a tap on it starts image selection instead of the
        // nickname edit; the chosen image comes back through onActivityResult.
        mHeaderAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelectedHelper.imageSelection();
            }
        });

        getListView().addHeaderView(headerView);
        // divider line view
        getListView().setHeaderDividersEnabled(true);
        // A divider height of zero hides the ListView's own dividers; visible separation comes
        // from the divider rows in the adapter.
        getListView().setDividerHeight(0);
    }

    void updateHeader(User user) {

        // An empty nickname shows a prompt to edit it instead of a blank.
        if (TextUtils.isEmpty(user.NickName)) {
            mHeaderName.setText("请点击编辑您的昵称");
        } else {
            mHeaderName.setText(user.NickName);
        }

        String avatarUrl = APIs.HOST + user.PhotoFolder + user.Photo;
        Log.d(TAG, "avatarUrl=" + avatarUrl);

        // The same drawable shows while loading and when the load fails; dontAnimate skips the
        // transition when the image replaces the placeholder.
        Glide.with(this).load(avatarUrl)
                .placeholder(R.drawable.icon_avatar_big)
                .error(R.drawable.icon_avatar_big)
                .dontAnimate()
                .into(mHeaderAvatar);

    }

    /**
     * Sends the cropped file as multipart part "image" with a generic binary content type; the
     * response is parsed as DataResult<SendResult>.
     */
    void uploadAvatar(final File file) {
        Builders.Any.M builder = Ion.with(this)
                .load(APIs.apiUpdateUserPhoto)
                .setMultipartFile("image", "application/octet-stream", file);

        SimpleIon.RequestCallback requestCallback = new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                List<SendResult> result = (List<SendResult>) object;
                // An empty result list ends here, with no toast and no preview change.
                if (result.isEmpty())
                    return;

                SendResult sendResult = result.get(0);

                Log.d(TAG, "sendResult=" + sendResult);

                // The server's errmsg is shown whatever it says, success or not.
                Toast.makeText(getActivity(), sendResult.errmsg + "...", Toast.LENGTH_SHORT).show();

                if (!TextUtils.isEmpty(sendResult.file) && mUser != null) {   // 资料还没载入时只显示新头像
                    // Only the file name from the response is stored; updateHeader later puts HOST
                    // and PhotoFolder in front of it.
                    mUser.Photo = sendResult.file;
                    AccountData.saveSafeAccount(getActivity(), mUser);
                }

                // the crop file keeps its name: clear first, or the same Uri is ignored
                mHeaderAvatar.setImageURI(null);
                mHeaderAvatar.setImageURI(Uri.fromFile(file));
            }
        };

        SimpleIon.createRequestFuture(getActivity(),
                builder.as(new TypeToken<DataResult<SendResult>>() {
                }),
                requestCallback);
    }


    /**
     * Opens the generic editor with a display title and the User field key (TrueName, Mob, Email
     * or NickName here); without a loaded user it shows the unauthorized dialog instead. A
     * RESULT_OK from the editor triggers initData.
     */
    private void intentToEditInfo(String title, String key) {
        if (mUser == null) {
            CommonDialog.showUnautorized(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), EditInfoActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("key", key);
            intent.putExtra("user", mUser);
            startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored by both blocks below.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // update user profile
            if (requestCode == REQUEST_EDIT) {
                // Edits show up by reloading the details from the server; the returned data Intent
                // is not read.
                initData();
            }
        }


        if (resultCode == Activity.RESULT_OK) {
            // 3000 / 2000: photo picked from camera or album, 4000: cropped image ready
            if (requestCode == PhotoSelectedInFragmentHelper.REQUEST_PICK || requestCode == PhotoSelectedInFragmentHelper.REQUEST_CAPTURE) {
                // A picker returns the chosen Uri in data; when data is null, as with camera
                // capture into a preset file, the helper's capture Uri is cropped instead. The
                // crop is requested at 200 by 200.
                if (data != null) {
                    mPhotoSelectedHelper.cropImageUri(data.getData(), 200, 200);
                } else {
                    mPhotoSelectedHelper.cropImageUri(mPhotoSelectedHelper.getCaptureUri(), 200, 200);
                }

            } else if (requestCode == PhotoSelectedInFragmentHelper.REQUEST_CROP) {
                // The cropped image is read from the helper's path, not from data; the upload runs
                // only if that file exists.
                String cropPath = mPhotoSelectedHelper.getCropPath();
                Log.d(TAG, "cropPath=" + cropPath);
                File file = new File(cropPath);
                if (file != null && file.exists()) {
                    uploadAvatar(file);
                }

            } else if (requestCode == REQUEST_AREA_PICKER) {
                // refresh user info
                initData();
            }
        }
    }

    /**
     * One list entry: title is both the label and the key matched by the click handler and
     * updateData, content is the value text, and divider entries carry empty strings.
     */
    class UserProfileItem {

        String title;
        String content;
        boolean isDivider;

        public UserProfileItem(String title, String content, boolean isDivider) {
            this.title = title;
            this.content = content;
            this.isDivider = isDivider;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it works on the list it was given and
     * changes entries in place.
     */
    private static class UserProfileAdapter extends BaseAdapter {

        /**
         * View type ids must stay within 0 to getViewTypeCount() - 1, here 0 and 1, for ListView's
         * per-type recycling.
         */
        private static final int TYPE_MENU_ITEM = 0;
        private static final int TYPE_DIVIDER = 1;

        Context mContext;
        List<UserProfileItem> items;
        LayoutInflater mInflater;

        public UserProfileAdapter(Context context, List<UserProfileItem> items) {
            mContext = context;
            this.items = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is replaced with an empty one, so the adapter then shows zero rows
            // instead of failing.
            if (items == null) {
                items = new ArrayList<>();
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Divider entries get type 1 and others type 0, so a convertView passed to getView
            // always comes from a row of the same type.
            return items.get(position).isDivider ? TYPE_DIVIDER : TYPE_MENU_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public UserProfileItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the entries never change order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = this.getItemViewType(position);
            UserProfileViewHolder viewHolder;
            // Menu rows reuse the holder stored in the view's tag, so only newly inflated views
            // pay for findViewById.
            if (itemViewType == TYPE_MENU_ITEM) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_userprofile_menu, parent, false);
                    viewHolder = new UserProfileViewHolder();
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (UserProfileViewHolder) convertView.getTag();
                }

                UserProfileItem item = getItem(position);
                viewHolder.title.setText(item.title);
                viewHolder.content.setText(item.content);

            } else {
                // Divider rows are inflated fresh each time, ignoring convertView; they have no
                // data to bind.
                convertView = mInflater.inflate(R.layout.view_userprofile_divider, parent, false);
            }
            return convertView;
        }

        /**
         * Copies User fields into the matching rows by title and refreshes the list once at the
         * end; rows with other titles, and dividers, keep their content.
         */
        void updateData(User user) {
            if (items != null) {
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        UserProfileItem item = items.get(i);

                        if (item.title.equals("姓名")) {
                            item.content = user.TrueName;
                            // set stores back the same object already at i; the field assignment
                            // above is what changes the row.
                            items.set(i, item);
                        } else if (item.title.equals("住址")) {
                            item.content = user.Addr;
                            items.set(i, item);
                        } else if (item.title.equals("联系方式")) {
                            item.content = user.Mob;
                            items.set(i, item);
                        } else if (item.title.equals("邮箱")) {
                            item.content = user.Email;
                            items.set(i, item);
                        } else if (item.title.equals("级别")) {
                            // Status 2 labels the user as VIP; any other value, including 0, gives
                            // the ordinary-user label.
                            if (user.Status == 2) {
                                item.content = "VIP用户";
                            } else {
                                item.content = "普通用户";
                            }
                            items.set(i, item);
                        }

                    }

                    // Runs only when the list has entries; it makes ListView call getView again
                    // with the new contents.
                    notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Holds the two TextViews of a menu row, kept in the row's tag between uses.
     */
    private static class UserProfileViewHolder {
        public TextView title;
        public TextView content;
    }

}
