/*
 * Reads the auth cookie that Ion's cookie store holds and hands it on in one of two forms: as an
 * Authorization header value, or as a cookie string pushed into the WebView cookie manager. Both
 * readers take the first cookie named .AuthCookie in the store. They return an empty string if
 * none is found or any exception is thrown.
 */
package jack.wang.yaotong.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.cookie.CookieMiddleware;

import java.net.HttpCookie;
import java.util.List;

public class CookieUtils {
	public final static String Authorization = "Authorization";

	public static String getCookie(Context context) {
		try {
			CookieMiddleware middleware = Ion.getDefault(context)
					.getCookieMiddleware();
			List<HttpCookie> cookies = middleware.getCookieManager()
					.getCookieStore().getCookies();
			Log.d(Authorization, "cookies length=" + cookies.size());
			for (int i = 0; i < cookies.size(); i++) {
				String name = cookies.get(i).getName();
				Log.d(Authorization, "name=" + name);
				Log.d(Authorization, "length="
						+ cookies.get(i).getValue().length());
				// Example: a cookie value v yields "basic v".
				if (name.equals(".AuthCookie")) {
					return "basic " + cookies.get(i).getValue();
				}
			}
		} catch (Exception e) {
			Log.d(Authorization, "Exception=" + e.toString());
		}

		return "";
	}

	public static void clearCookie(Context context) {
		CookieMiddleware middleware = Ion.getDefault(context)
				.getCookieMiddleware();
		// Clears only Ion's cookies; the WebView store is cleared separately in synWebViewCookies.
		middleware.clear();
	}

	@SuppressWarnings("deprecation")
	public static void synWebViewCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// All WebView cookies are removed first, even when url is empty or context is null.
		// Afterwards the only cookie set is the string from formatWebViewCookies.
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		if (!TextUtils.isEmpty(url) && null != context) {
			String cookies = formatWebViewCookies(context);
			cookieManager.setCookie(url, cookies);
			CookieSyncManager.getInstance().sync();
		}
	}

	public static String formatWebViewCookies(Context context) {
		try {
			CookieMiddleware middleware = Ion.getDefault(context)
					.getCookieMiddleware();
			List<HttpCookie> cookies = middleware.getCookieManager()
					.getCookieStore().getCookies();
			Log.d(Authorization, "cookies length=" + cookies.size());
			for (int i = 0; i < cookies.size(); i++) {
				String name = cookies.get(i).getName();
				Log.d(Authorization, "name=" + name);
				if (name.equals(".AuthCookie")) {
					String value = cookies.get(i).getValue();
					// Example: value v and domain d give ".AuthCookie=v; domain=d", one cookie
					// with its domain attribute for setCookie.
					String pairValue = name + "=" + value;
					String domainValue = "domain="
							+ cookies.get(i).getDomain();
					String cookie = pairValue + "; " + domainValue;
					Log.d("formatWebViewCookies", "cookies =" + name + "; " + domainValue);
					return cookie;

				}
			}
		} catch (Exception e) {
			Log.d(Authorization, "Exception=" + e.toString());
		}
		return "";
	}
}
