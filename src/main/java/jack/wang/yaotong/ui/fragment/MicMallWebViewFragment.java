/*
 * Shows a mall web page with a back label, a refresh action and a share action. Sharing downloads
 * the current page's HTML again with Ion and reads the description, shareTitle and shareImage meta
 * tags from its head into a ShareInfo. It then asks the short-URL API for a shortened link and
 * passes the link and the ShareInfo to UMengWXShare. mWebView comes from CommonWebViewFragment and
 * is read again at each step, so the URL that gets shortened is whatever the web view shows when
 * the HTML callback runs.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.ShareInfo;
import jack.wang.yaotong.data.model.ShortUrl;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.UMengWXShare;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MicMallWebViewFragment extends CommonWebViewFragment {
    TextView backText;

    /**
     * The page address goes into the arguments bundle under the key "url", so it survives the
     * fragment being recreated.
     */
    public static Fragment newInstance(String url) {
        MicMallWebViewFragment fragment = new MicMallWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * super is not called, so this fragment adds only the items from menu_mic_mall_share.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_mic_mall_share, menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup is null-checked because not every host activity has a search view; when one
        // exists it is hidden while this page is shown.
        if (getActivity().findViewById(R.id.search) != null) {
            getActivity().findViewById(R.id.search).setVisibility(View.GONE);
        }
        // R.id.back exists because onCreateView inflates the "haveback" layout. Tapping it steps
        // the web view back one page in its own history.
        backText = (TextView) getView().findViewById(R.id.back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_webview_haveback, container, false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and refresh are handled here and report true; any other item takes its result from
        // the base class.
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                parseHtmlFromURL(getActivity(), mWebView.getUrl());
                break;
            case R.id.action_refresh:
                mWebView.reload();
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    /**
     * Uri.encode percent-escapes the page URL before it is formatted into the API address, so
     * characters such as ? and & in the page URL do not break the query. Only the first ShortUrl
     * is used. Sharing starts only if that entry is non-null with a non-empty url; an empty list
     * does nothing.
     */
    void getShortUrl(String url, final ShareInfo shareInfo) {
        Builders.Any.B builder = Ion.with(this).load(String.format(APIs.apiGetShortUrl, Uri.encode(url)));
        SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<ShortUrl>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                List<ShortUrl> shortUrls = (List<ShortUrl>) object;
                if (!shortUrls.isEmpty()) {
                    ShortUrl shortUrl = shortUrls.get(0);
                    if (shortUrl != null && !TextUtils.isEmpty(shortUrl.url)) {
                        UMengWXShare.startShare(getActivity(), shortUrl,shareInfo);
                    }
                }
            }
        });
    }

    /**
     * The page is fetched over a separate HTTP request, not taken from the web view's DOM. Meta
     * names must match exactly, and a later duplicate tag overwrites an earlier one. Tags that are
     * missing leave the ShareInfo fields unset. jsoup's attr returns an empty string for an absent
     * attribute, so name is never null here.
     */
    public void parseHtmlFromURL(Context context, String url) {
        Builders.Any.B builder = Ion.with(context).load(url);
        SimpleIon.createRequestFuture(context, builder.asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                String result = (String) object;
                Log.d("MicMallWebViewFragment", "result=" + result);
                Document document = Jsoup.parse(result);
                Elements metaElements = document.head().getElementsByTag("meta");
                ShareInfo shareInfo = new ShareInfo();
                for (Element element:metaElements){
                    String name = element.attr("name");
                    if(name.equals("description")){
                        shareInfo.description = element.attr("content");
                    }
                    if(name.equals("shareTitle")){
                        shareInfo.shareTitle = element.attr("content");
                    }
                    if(name.equals("shareImage")){
                        shareInfo.shareImage = element.attr("content");
                    }
                    Log.d("MicMallWebViewFragment", ",name=" + name + ",content=" + element.attr("content"));
                }
                // The URL to shorten is read from the web view again, not taken from the url
                // parameter that was parsed.
                getShortUrl(mWebView.getUrl(),shareInfo);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
