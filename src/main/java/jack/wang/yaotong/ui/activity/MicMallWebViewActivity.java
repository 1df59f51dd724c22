package jack.wang.yaotong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.ShareInfo;
import jack.wang.yaotong.data.model.ShortUrl;
import jack.wang.yaotong.ui.fragment.MicMallWebViewFragment;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.UMengWXShare;

import java.util.List;

/**
 * 微商城 / 微店网页，地址取"url"，默认为商城首页
 */
public class MicMallWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic_mall_webview);
        getSupportActionBar().setTitle(R.string.micro_mall);
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                url = APIs.apiMicMall;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MicMallWebViewFragment.newInstance(url)).commit();
        }
    }

    /**
     * 获取url的短链接，然后打开分享面板
     */
    public static void getShortUrl(final Activity activity, String url, final ShareInfo shareInfo) {
        Builders.Any.B builder = Ion.with(activity).load(String.format(APIs.apiGetShortUrl, Uri.encode(url)));
        SimpleIon.createRequestFuture(activity, builder.as(new TypeToken<DataResult<ShortUrl>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                List<ShortUrl> shortUrls = (List<ShortUrl>) object;
                if (!shortUrls.isEmpty()) {
                    ShortUrl shortUrl = shortUrls.get(0);
                    if (shortUrl != null && !TextUtils.isEmpty(shortUrl.url)) {
                        UMengWXShare.startShare(activity, shortUrl, shareInfo);
                    }
                }
            }
        });
    }
}
