/*
 * Loads the "url" argument in a WebView with JavaScript and DOM storage turned on, after copying
 * the login cookies for that URL into it. A WebViewClient watches for the mall login page both
 * when a link is followed and when any page starts loading; it then opens LoginActivity for a
 * result and stops the load. When login returns RESULT_OK the cookies are copied again and the
 * page is loaded again. The view's back button steps back through the WebView history, and the
 * WebView is destroyed with the fragment's view.
 */
package jack.wang.yaotong.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.ui.activity.LoginActivity;
import jack.wang.yaotong.util.CookieUtils;

/**
 * 通用网页: 加载参数"url"的页面(先同步登录Cookie)。
 * 页面跳到商城登录页时打开LoginActivity登录, 登录成功后同步Cookie并重新加载。
 */
public class CommonWebViewFragment extends BaseFragment {

    /**
     * Marks the login request so that onActivityResult acts only on results for it.
     */
    private static final int REQUEST_WEB_LOGIN = 1001;

    protected WebView mWebView;
    protected String mUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 子类(如MicMallWebViewFragment)的菜单需要显示
        setHasOptionsMenu(true);
        // With no arguments or no "url" mUrl is null, and the load in onActivityCreated is
        // skipped.
        mUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_webview_haveback, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView returns the inflated layout here.
        mWebView = (WebView) getView().findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's navigation to the login page, which
                // LoginActivity replaces.
                return startWebLogin(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 直接打开或重定向到登录页时也交给LoginActivity
                if (startWebLogin(url)) {
                    // Stops this load because the native login screen replaces it; the page then
                    // stays on whatever it showed before.
                    view.stopLoading();
                }
            }
        });

        // 返回: 在网页历史中后退
        View back = getView().findViewById(R.id.back);
        // Not every layout has to contain a back view, so the listener is attached only when one
        // is found.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no history the press does nothing; leaving the screen is up to the
                    // activity.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }

        // Copies cookies before the first load so that the first request already carries the login
        // state.
        CookieUtils.synWebViewCookies(getActivity(), mUrl);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    // 商城登录页: 打开LoginActivity登录, 返回true表示已处理
    private boolean startWebLogin(String url) {
        // Any URL starting with the login prefix counts, including ones with extra query
        // parameters. isAdded is checked because startActivityForResult needs the fragment to be
        // attached.
        if (url == null || !url.startsWith(APIs.apiWebViewLogin) || !isAdded()) {
            return false;
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("action", "action.web.login");
        // Passes mUrl, the page this fragment opened, rather than the login page URL that
        // triggered this call.
        intent.putExtra("url", mUrl);
        startActivityForResult(intent, REQUEST_WEB_LOGIN);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mWebView is checked because a result can be delivered while the view does not exist yet.
        if (requestCode == REQUEST_WEB_LOGIN && resultCode == Activity.RESULT_OK && mWebView != null) {
            CookieUtils.synWebViewCookies(getActivity(), mUrl);
            String current = mWebView.getUrl();
            // Reloading an empty page or the login page would not return the user to their page,
            // so mUrl is loaded instead; any other page is reloaded with the new cookies.
            if (TextUtils.isEmpty(current) || current.startsWith(APIs.apiWebViewLogin)) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.reload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is recreated in onActivityCreated, so the old one is destroyed to
            // release it with its view.
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}
