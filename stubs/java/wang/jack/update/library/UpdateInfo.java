// Plain stand-in for the outside library wang.jack.update.library (update check), written from this app's calls.
package wang.jack.update.library;

/**
 * 服务器上最新版本的信息。
 */
public class UpdateInfo {
    public String appName;
    public String appDescription;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String apkUrl;
}
