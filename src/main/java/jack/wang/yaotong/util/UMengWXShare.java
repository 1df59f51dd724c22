/*
 * Sets up the UMeng social SDK for WeChat, WeChat Moments, QQ, Qzone, Sina and SMS, then builds
 * one share payload per platform from a ShareInfo and a ShortUrl and opens the share panel. The
 * constructor keeps the activity, fetches the service under a fixed descriptor into a static field
 * and registers the platform handlers through init. Every setter and openShare then act on that
 * stored service. startShare drives the whole flow: it fills a missing description and title in
 * place, falls back to the launcher icon when no image is given, sets each platform's content, and
 * opens the panel last.
 */
package jack.wang.yaotong.util;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.ShareInfo;
import jack.wang.yaotong.data.model.ShortUrl;

public class UMengWXShare {
    /**
     * Static and reassigned by every constructor, so getUMSocialService and all instances see
     * whatever service the most recent construction stored.
     */
    private static UMSocialService mController;
    private Activity mContext;
    // 微信开发平台注册应用的AppID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 微信开发平台注册应用的AppSecret
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String QQ_ID =  "YOUR_QQ_APP_ID";
    private static final String QQ_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Calls init at once, so a new instance can take share content straight away; the stored
     * activity is later handed to the handlers and to openShare.
     */
    public UMengWXShare(Activity context) {
        mContext = context;
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        init();
    }

    /**
     * The WeChat and Moments handlers use the same app id and secret and differ only by
     * setToCircle. QQ and Qzone likewise share the QQ id and key.
     */
    private void init() {
        // 不显示的分享平台
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);

        // 支持微信
        UMWXHandler wxHandler = new UMWXHandler(mContext, APP_ID, APP_SECRET);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, APP_ID,
                APP_SECRET);
        // Marks this second WeChat handler as the Moments target; without it, it would register as
        // another plain WeChat handler.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 支持QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, QQ_ID,
                QQ_KEY);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext, QQ_ID,
                QQ_KEY);
        qZoneSsoHandler.addToSocialSDK();
        // sina 分享
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(mContext);
        sinaSsoHandler.addToSocialSDK();

        // Sina is also set as the config's SSO handler, on top of being added to the SDK above.
        mController.getConfig().setSsoHandler(sinaSsoHandler);
        // 支持短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    /**
     * Each setter passes its content to the shared service; startShare calls one per platform
     * before openShare.
     */
    public void setWeiXinShareContent(WeiXinShareContent weixinContent) {
        mController.setShareMedia(weixinContent);
    }

    public void setCircleShareContent(CircleShareContent circleMedia) {
        mController.setShareMedia(circleMedia);
    }

    public void setQQShareContent(QQShareContent qQShareContent) {
        mController.setShareMedia(qQShareContent);
    }

    public void setQZoneShareContent(QZoneShareContent qZoneShareContent) {
        mController.setShareMedia(qZoneShareContent);
    }

    public void setSMS(SmsShareContent smsShareContent) {
        mController.setShareMedia(smsShareContent);
    }

    /**
     * Private, so only startShare can set Sina content.
     */
    private void setSinaShareContent(SinaShareContent sinaShareContent) {
        mController.setShareMedia(sinaShareContent);
    }
    /**
     * The panel shows whatever content was set on the service before this call, so all setters
     * must run first.
     */
    public void openShare() {
        mController.openShare(mContext, false);
    }

    /**
     * Returns the service stored by the latest constructor; if none has run yet, it asks the
     * factory with the same descriptor but does not store the result.
     */
    public static UMSocialService getUMSocialService(Activity activity) {
        if (mController != null) {
            return mController;
        } else {
            return UMServiceFactory.getUMSocialService("com.umeng.share");
        }
    }

    /**
     * Writes defaults back into shareInfo, so the caller's object keeps them afterwards. For
     * example, a null title becomes the fixed default before any platform reads it.
     */
    public static void startShare(Activity activity, ShortUrl shareShort, ShareInfo shareInfo) {
        UMengWXShare umengShare = new UMengWXShare(activity);
        WeiXinShareContent weixinContent = new WeiXinShareContent();

        // TextUtils.isEmpty treats null and "" alike, so either one gets the default description.
        if (TextUtils.isEmpty(shareInfo.description)) {
            shareInfo.description  = "来自耀通社交分享功能，微信";
        }
        weixinContent.setShareContent(shareInfo.description);
        if (TextUtils.isEmpty(shareInfo.shareTitle)) {
            shareInfo.shareTitle  = "耀通分享";
        }
        weixinContent.setTitle(shareInfo.shareTitle);
        weixinContent.setTargetUrl(shareShort.url);
        if (TextUtils.isEmpty(shareInfo.shareImage)) {
          // With no image URL the launcher icon is used; every platform below makes the same
          // choice.
          weixinContent.setShareImage(new UMImage(activity, R.mipmap.ic_launcher));
        }else {
            weixinContent.setShareImage(new UMImage(activity, shareInfo.shareImage));
        }

        umengShare.setWeiXinShareContent(weixinContent);

        // 支持微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        if (TextUtils.isEmpty(shareInfo.description)) {
            shareInfo.description  = "来自耀通社交分享功能，微信";
        }
        circleMedia.setShareContent(shareInfo.description);
        if (TextUtils.isEmpty(shareInfo.shareTitle)) {
            shareInfo.shareTitle  = "耀通分享";
        }
        circleMedia.setTitle(shareInfo.shareTitle);
        circleMedia.setTargetUrl(shareShort.url);
        if (TextUtils.isEmpty(shareInfo.shareImage)) {
            circleMedia.setShareImage(new UMImage(activity, R.mipmap.ic_launcher));
        } else {
            circleMedia.setShareImage(new UMImage(activity, shareInfo.shareImage));
        }
        umengShare.setCircleShareContent(circleMedia);

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        // QQ, Qzone and Sina reuse the description and title that were already defaulted above, so
        // they never get empty values.
        qqShareContent.setShareContent(shareInfo.description);
        qqShareContent.setTitle(shareInfo.shareTitle);
        if (TextUtils.isEmpty(shareInfo.shareImage)) {
            qqShareContent.setShareImage(new UMImage(activity, R.mipmap.ic_launcher));
        }else {
            qqShareContent.setShareImage(new UMImage(activity, shareInfo.shareImage));
        }
        qqShareContent.setTargetUrl(shareShort.url);
        umengShare.setQQShareContent(qqShareContent);
        // 设置空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareInfo.description);
        qzone.setTargetUrl(shareShort.url);
        qzone.setTitle(shareInfo.shareTitle);

        if (TextUtils.isEmpty(shareInfo.shareImage)) {
            qzone.setShareImage(new UMImage(activity, R.mipmap.ic_launcher));
        }else {
            qzone.setShareImage(new UMImage(activity, shareInfo.shareImage));
        }
        umengShare.setQZoneShareContent(qzone);
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareInfo.description);
        sinaShareContent.setTargetUrl(shareShort.url);
        sinaShareContent.setTitle(shareInfo.shareTitle);
        if (TextUtils.isEmpty(shareInfo.shareImage)) {
            sinaShareContent.setShareImage(new UMImage(activity, R.mipmap.ic_launcher));
        }else {
            sinaShareContent.setShareImage(new UMImage(activity, shareInfo.shareImage));
        }
        umengShare.setSinaShareContent(sinaShareContent);

        // 设置短信分享内容
        SmsShareContent smsShareContent = new SmsShareContent();
        // SMS gets a single string with title, description and URL joined with no separators:
        // title "A", description "B" and url "u" give "ABu".
        smsShareContent.setShareContent(shareInfo.shareTitle+shareInfo.description+shareShort.url);

        umengShare.setSMS(smsShareContent);

        // 显示分享界面
        umengShare.openShare();
    }
}
