// Plain stand-in for the outside library com.umeng.socialize (share SDK), written from this app's calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享服务：保存每个平台的分享内容，打开分享面板，把所选平台的内容交给系统的发送界面。
 */
public class UMSocialService {
    private final String mDescriptor;
    private final Map<SHARE_MEDIA, BaseShareContent> mContents = new HashMap<>();

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** 设置该内容所属平台的分享内容，替换之前的 */
    public void setShareMedia(BaseShareContent content) {
        mContents.put(content.getTargetPlatform(), content);
    }

    public BaseShareContent getShareContent(SHARE_MEDIA platform) {
        return mContents.get(platform);
    }

    /**
     * 显示分享面板：已注册平台的列表。forceLogin 无登录服务，不起作用。
     */
    public void openShare(final Activity activity, boolean forceLogin) {
        // The Umeng SDK shows its own share board and posts through each platform's client or API;
        // this stub only lists the registered platforms in an AlertDialog and hands the chosen one
        // to a system intent.
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 短信走 sms: 发送界面，其他平台走系统的文本分享选择器 */
    private void share(Activity activity, SHARE_MEDIA platform) {
        // The content's share image is never read, so only the text, title and link are sent,
        // while the Umeng SDK also shares the image.
        BaseShareContent content = mContents.get(platform);
        String text = "";
        String title = "";
        if (content != null) {
            text = content.getShareContent() == null ? "" : content.getShareContent();
            title = content.getTitle() == null ? "" : content.getTitle();
            if (!TextUtils.isEmpty(content.getTargetUrl())) {
                text = text + "\n" + content.getTargetUrl();
            }
        }
        try {
            if (platform == SHARE_MEDIA.SMS) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
                intent.putExtra("sms_body", text);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(intent, "分享到" + platform.getName()));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
