// Plain stand-in for the outside library com.umeng.socialize (share SDK), written from this app's calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 全局配置：已注册的平台（按加入顺序，即面板顺序）和它们的处理器。
 */
public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new LinkedHashMap<>();
    private final Map<Integer, UMSsoHandler> mSsoHandlers = new LinkedHashMap<>();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    /** 注册一个平台；同一平台再次注册时替换旧的处理器 */
    public void addHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getPlatform(), handler);
    }

    /** 面板上不显示这些平台 */
    public void removePlatform(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            mHandlers.remove(platform);
        }
    }

    /** 已注册的平台，按注册顺序 */
    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<>(mHandlers.keySet());
    }

    /** 设置用于授权登录的 SSO 处理器，按它的请求码保存 */
    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    /** 请求码对应的 SSO 处理器；不是 SDK 发起的请求返回 null */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }
}
