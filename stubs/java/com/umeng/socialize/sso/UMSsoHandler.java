// Plain stand-in for the outside library com.umeng.socialize (share SDK), written from this app's calls.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * 一个平台的处理器。addToSocialSDK() 把平台加入分享面板。
 */
public abstract class UMSsoHandler {
    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    /** 处理器对应的平台 */
    public abstract SHARE_MEDIA getPlatform();

    public int getRequestCode() {
        return mRequestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().addHandler(this);
    }

    /** 授权回调；没有登录服务，这里什么也不做 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
