/*
 * Wraps WifiManager to read the Wi-Fi state and turn Wi-Fi on. It builds a WifiConfiguration for
 * an open, WEP or WPA network, then adds that network and connects to it.
 */
package jack.wang.yaotong.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * WLAN管理：状态、打开WLAN、添加并连接指定热点
 */
public class WifiAdmin {

    //加密方式
    public static final int TYPE_NO_PASSWORD = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * WLAN状态：0正在关闭，1已关闭，2正在打开，3已打开，4未知
     */
    public int checkState() {
        // Returns WifiManager's state constants unchanged.
        return mWifiManager.getWifiState();
    }

    //打开WLAN
    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            // Turning Wi-Fi on is only requested when it is off, and the call does not wait for it
            // to come up.
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 生成热点配置，type：1无密码，2 WEP，3 WPA（其它按无密码处理）
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects ASCII SSIDs and keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            // WEP uses key slot 0 and allows both open and shared-key authentication.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Any type other than WEP or WPA, including unknown values, gives an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * 添加热点并连接，成功返回true
     */
    public boolean addNetWork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. enableNetwork with true asks to connect to this
        // network and disable the others. Both calls must succeed to return true.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }
}
