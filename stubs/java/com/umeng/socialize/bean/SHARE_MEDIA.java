// Plain stand-in for the outside library com.umeng.socialize (share SDK), written from this app's calls.
package com.umeng.socialize.bean;

/**
 * 分享平台，带面板上显示的中文名。
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("新浪微博"),
    SMS("短信"),
    RENREN("人人网"),
    DOUBAN("豆瓣"),
    TENCENT("腾讯微博");

    private final String mName;

    SHARE_MEDIA(String name) {
        mName = name;
    }

    /** 面板上显示的中文名 */
    public String getName() {
        return mName;
    }
}
