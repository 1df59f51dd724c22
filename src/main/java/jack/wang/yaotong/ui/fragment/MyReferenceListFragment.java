/*
 * Shows the current user's referral records in a pull-to-refresh list, ten rows per page.
 * onCreateView registers a broadcast receiver and starts the first load. loadData fetches a page
 * with Ion, appends users to the shared list and sends an Init or LoadMore broadcast. Receiver
 * turns that broadcast into a handler message, which rebinds or notifies the adapter and closes
 * the progress dialog. onRefresh and onLoadMore adjust pageIndex and list before calling loadData,
 * and a second request fills in the total record count. A connectivity check after each request
 * replaces the progress dialog with an error alert when offline.
 */
package jack.wang.yaotong.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.ui.view.XListView;
import jack.wang.yaotong.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyReferenceListFragment extends Fragment implements XListView.IXListViewListener {

    private XListView xListView;
    private View view;
    private ReferenceListAdapter adapter;
    /**
     * Backs every ReferenceListAdapter this fragment creates; loadData appends to it in Ion's
     * callback, and the rows appear only after the handler notifies or rebinds the adapter.
     */
    private ArrayList<User> list = new ArrayList<User>();

    private TextView number;

    Context context;

    IntentFilter filter;

    Receiver receiver;

    /**
     * Zero-based page passed to the list API; onRefresh resets it to 0, onLoadMore advances it,
     * and loadData uses 0 to choose between the Init and LoadMore broadcasts.
     */
    int pageIndex = 0;

    boolean pageLoaded = false;


    AlertDialog.Builder builder;

    AlertDialog alertDialog;

    ProgressDialog dialog;
    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 (from Init or
     * Refresh) builds a new adapter over the same list and sets it, while 2000 (from LoadMore)
     * only notifies the current adapter. Both close the progress dialog, so onCreateView must have
     * created it first.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter = new ReferenceListAdapter(context, list);
                    xListView.setAdapter(adapter);
                    dialog.dismiss();
                    break;
                case 2000:
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Last refresh time as HH:mm:ss, set in onRefresh and shown by resetRefresh; null until the
     * first pull-to-refresh.
     */
    String time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myreference_list, null);
        xListView = (XListView) view.findViewById(R.id.list);
        number = (TextView) view.findViewById(R.id.number);
        // Enables both pull gestures and routes them to onRefresh and onLoadMore.
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);

        context = getActivity();

        dialog= new ProgressDialog(context);
        dialog.setMessage("数据正在加载,请稍后...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // An empty adapter is set now so the list has one before the first reply arrives; the Init
        // reply replaces it.
        adapter = new ReferenceListAdapter(context, list);
        xListView.setAdapter(adapter);


        // Registered on the activity context for the three actions that loadData broadcasts. It is
        // unregistered in onDestroyView, so the two calls must stay paired.
        receiver = new Receiver(context);
        filter = new IntentFilter();
        filter.addAction("Init");
        filter.addAction("Refresh");
        filter.addAction("LoadMore");
        context.registerReceiver(receiver, filter);

        // Requests page 0, whose successful reply broadcasts Init.
        init();

        // The alert's OK button only closes it; every offline or failed-request path reuses this
        // builder to show a new alert.
        builder = new AlertDialog.Builder(context).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // This check runs after the request is queued. A reply dismisses the dialog, a successful
        // one through the broadcast, so when offline the dialog is closed here at once and the
        // error alert is shown instead.
        if (!isConnect(context)) {
            dialog.dismiss();
            alertDialog = builder.show();
        }


        return view;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error----->", e.toString());
        }
        return false;
    }

    /**
     * Fetches one page of 10 rows at pageIndex and appends them to list. Page 0 broadcasts Init
     * and later pages broadcast LoadMore, which the receiver turns into a handler message. On an
     * error no broadcast is sent, list is left as it was and the network error alert shows.
     */
    public void loadData() {
        // String.format fills the page size 10 and pageIndex into the URL template; for example,
        // the second load-more after a refresh requests size 10 at index 2.
        Ion.with(getActivity())
                .load(String.format(APIs.apiMyReferenceList, 10, pageIndex))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            // Each element must carry UserName, RegDt, Score, PhotoFolder and
                            // Photo; a missing key makes get return null, and the following getAs
                            // call throws inside the callback.
                            JsonArray array = result.getAsJsonArray("result");

                            for (int i = 0; i < array.size(); i++) {
                                JsonObject userJson = array.get(i).getAsJsonObject();
                                User user = new User();
                                user.UserName = userJson.get("UserName").getAsString();
                                user.RegDt = userJson.get("RegDt").getAsString();
                                user.Score = userJson.get("Score").getAsInt();
                                user.PhotoFolder = userJson.get("PhotoFolder").getAsString();
                                user.Photo = userJson.get("Photo").getAsString();

                                list.add(user);

                                Log.d("MyReferenceListFragment","result="+result);
                            }
                            pageLoaded = true;

                            // pageIndex is read when the reply arrives, not when the request was
                            // sent.
                            if (pageIndex == 0) {
                                Intent intent = new Intent();
                                intent.setAction("Init");
                                context.sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("LoadMore");
                                context.sendBroadcast(intent);
                            }

                        } else if (dialog.isShowing()) {   // 请求失败：关掉等待框，提示网络错误
                            dialog.dismiss();
                            alertDialog = builder.show();
                        }
                    }
                });

        // Fetch all records at once to show the total count
        Ion.with(getActivity())
                .load(String.format(APIs.apiMyReferenceList, 1000000, 0))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Runs on every loadData call, so the count is refreshed with each page;
                        // on error the label keeps its previous text.
                        if (e == null) {
                            JsonArray array = result.getAsJsonArray("result");
                             int count = array.size();

                            // For example, 23 rows in the reply show 共有邀请记录： 23 条.
                            number.setText("共有邀请记录： "+count+" 条");


                        }
                    }
                });
    }

    /**
     * Called right after loadData is queued, so the pull header closes without waiting for the
     * reply; the progress dialog covers the wait.
     */
    private void resetRefresh() {
        xListView.stopRefresh();
        xListView.setRefreshTime(time);
    }

    private void resetLoadMore() {
        xListView.stopLoadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // context is the activity set in onCreateView, the same one the receiver was registered
        // on.
        context.unregisterReceiver(receiver);
    }

    /**
     * Receives the actions broadcast by loadData and forwards them to handler as message codes:
     * Init or Refresh give 1 and LoadMore gives 2000. Matching ignores case.
     */
    class Receiver extends BroadcastReceiver {

        public Context context;

        public Receiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Init") || intent.getAction().equalsIgnoreCase("Refresh")) {

                handler.sendEmptyMessage(1);
                System.out.println("--------------->22222222222222222");
            } else if (intent.getAction().equalsIgnoreCase("LoadMore")) {
                handler.sendEmptyMessage(2000);
            }
        }
    }

    public void init() {
        loadData();
        System.out.println("--------------->333333333333333333");
    }

    @Override
    public void onRefresh() {
        // The list is cleared and pageIndex reset before loading, so the reply is treated as page
        // 0 and its Init broadcast rebuilds the adapter over only the new rows.
        dialog.show();
        pageIndex = 0;
        list.clear();
        loadData();

        if (!isConnect(context)) {
            dialog.dismiss();
            alertDialog = builder.show();
        }
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        time = df.format(date);
        resetRefresh();
    }

    @Override
    public void onLoadMore() {
        dialog.show();
        // The index advances only when something is already loaded; with an empty list the next
        // request repeats page 0, whose reply broadcasts Init instead of LoadMore.
        if (list.size() != 0) {
            pageIndex++;
        }
        loadData();
        if (!isConnect(context)) {
            dialog.dismiss();
            alertDialog = builder.show();
        }
        resetLoadMore();
    }


    /**
     * Binds User rows to item_reference views through a CommentListHolder cached in each view's
     * tag. The layout passed to super is not inflated, because getView inflates its own and never
     * calls the default implementation.
     */
    class ReferenceListAdapter extends ArrayAdapter<User> {

        public ReferenceListAdapter(Context context, List<User> objects) {
            super(context, R.layout.item_club_comment, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentListHolder holder;
            // A recycled view already has its holder in the tag, so inflation and view lookups
            // happen once per row view.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_reference, parent, false);
                holder = new CommentListHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentListHolder) convertView.getTag();
            }
            User item = getItem(position);


            // Mask the middle digits of 11-digit phone-number user names
            if(item.UserName.length() == 11) {
                String phone = item.UserName;
                phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
                holder.nickName.setText(phone);
            }else{
                holder.nickName.setText(item.UserName);
            }


            holder.time.setText("注册时间："+item.RegDt);
            Log.d("MyReferenceListFragment","regdt="+item.RegDt);

            // A zero Score is not divided; it always shows the fixed +5元 text.
            if(item.Score==0){
                holder.score.setText("+5元");
            }else{
                // Score is stored in hundredths, e.g. 1500 -> 15
                double yuan = item.Score / 100.0;

                String yuanText = Utils.formatScoreDouble(yuan);
                holder.score.setText("+"+yuanText+"元");
            }

            // The friend's PhotoFolder + Photo, copied from the reply in loadData. If the load
            // fails, Glide shows the launcher icon instead.
            String avatarUrl = APIs.HOST +item.PhotoFolder + item.Photo;

            Glide.with(getActivity())
                    .load(avatarUrl)
                    .error(R.mipmap.ic_launcher)
                    .crossFade()
                    .into(holder.avatar);

            return convertView;
        }
    }

    /**
     * Builds an adapter over the given list rather than over the list field.
     */
    protected ArrayAdapter<User> createAdapter(List<User> dataList) {
        return new ReferenceListAdapter(getActivity(), dataList);
    }

    class CommentListHolder {
        TextView nickName;
        ImageView avatar;
        TextView time;
        TextView content;
        TextView score;


        public CommentListHolder(View view) {
            nickName = (TextView) view.findViewById(R.id.nickName);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            score = (TextView) view.findViewById(R.id.score);
        }
    }


}
