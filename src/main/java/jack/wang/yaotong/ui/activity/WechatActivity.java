/*
 * Shows a ranking list of nine rows built locally with the same placeholder name and value, plus a
 * button that shares the app's download link through UMengWXShare. In onCreate, initData must run
 * before the adapter is set, because it is what creates the list. onActivityResult passes returned
 * results to the SSO handler registered for that request code, so the share flow receives its
 * authorization callback.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.sso.UMSsoHandler;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.ShareInfo;
import jack.wang.yaotong.data.model.ShortUrl;
import jack.wang.yaotong.util.UMengWXShare;

import java.util.ArrayList;
import java.util.List;

public class WechatActivity extends BaseActivity {

    ListView mListView;
    List<WechatData> mWechatDatas;
    Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        initView();
        // Creates mWechatDatas; setting the adapter before this would hand it a null list, which
        // getCount treats as zero rows.
        initData();
        mListView.setAdapter(new WechatListAdapter(WechatActivity.this,mWechatDatas));
    }

    private void initData(){
        mWechatDatas = new ArrayList<>();
        // Builds nine rows numbered "1" to "9". The number text is the position plus one.
        for(int i=0;i<9;i++){
            WechatData mWechatData = new WechatData();
            mWechatData.number = String.valueOf((i+1));
            mWechatData.name = "用户昵称";
            mWechatData.contentdata = "总发电量：130度";
            mWechatDatas.add(mWechatData);
        }
    }

    private void initView(){
        mListView = (ListView)findViewById(R.id.listView2);
        mButton = (Button)findViewById(R.id.commit_but);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link and the share image both point to the download path under
                // APIs.HOST.
                ShortUrl shortUrl = new ShortUrl();
                shortUrl.url = APIs.HOST + "app/download";
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.description = "下载示例App，赢取红包啦";
                shareInfo.shareTitle = "示例App下载地址";
                shareInfo.shareImage = APIs.HOST + "app/download";
                UMengWXShare.startShare(WechatActivity.this,shortUrl,shareInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the SSO handler for this request code. It is null when the result does not belong
        // to any handler, and then the result is ignored.
        UMSsoHandler ssoHandler = UMengWXShare.getUMSocialService(WechatActivity.this).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class WechatData{
        String number;
        String name;
        String contentdata;
    }
    /**
     * Plain BaseAdapter that uses a view holder stored in each row's tag.
     */
    class WechatListAdapter extends BaseAdapter{
        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<WechatData> mList;

        private WechatListAdapter(Context context,List<WechatData> list){
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            return mList == null ? 0:mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView mHoldView;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_wechat, null);
                // The holder is stored in the tag so recycled rows skip the three findViewById
                // lookups.
                mHoldView = new HoldView(convertView);
                convertView.setTag(mHoldView);
            }else{
                mHoldView = (HoldView)convertView.getTag();
            }
            // Positions 0, 1 and 2 get their own backgrounds and every later row gets bg_wechat4.
            // Each branch sets both views, so a recycled row never keeps the background of the
            // rank it showed before.
            if(position ==0){
                mHoldView.number.setBackgroundResource(R.drawable.bg_wechat1);
                mHoldView.content.setBackgroundResource(R.drawable.bg_wechat1);
            }else if(position ==1){
                mHoldView.number.setBackgroundResource(R.drawable.bg_wechat2);
                mHoldView.content.setBackgroundResource(R.drawable.bg_wechat2);
            }else if(position ==2){
                mHoldView.number.setBackgroundResource(R.drawable.bg_wechat3);
                mHoldView.content.setBackgroundResource(R.drawable.bg_wechat3);
            }else{
                mHoldView.number.setBackgroundResource(R.drawable.bg_wechat4);
                mHoldView.content.setBackgroundResource(R.drawable.bg_wechat4);
            }
            mHoldView.number.setText(mList.get(position).number);
            mHoldView.name.setText(mList.get(position).name);
            mHoldView.content.setText(mList.get(position).contentdata);
            return convertView;
        }

        /**
         * Caches the number, name and content views of one inflated row.
         */
        class HoldView{
            TextView number;
            TextView name;
            TextView content;

            public HoldView(View view){
                number = (TextView)view.findViewById(R.id.wechat_number);
                name = (TextView)view.findViewById(R.id.wechat_name);
                content = (TextView)view.findViewById(R.id.wechat_content);
            }
        }
    }
}
