/*
 * Builds a hex text command for an air device. The command joins fixed markers, the identity
 * fields and four two-character control fields, and adds a checksum computed over the body. getCS
 * and toHexString both depend on the same field order, so any change to the body must be made in
 * both.
 */
package jack.wang.yaotong.data.model;

import jack.wang.yaotong.ui.activity.wifi.DataSocketManager;

import java.io.Serializable;

public class Air  implements Serializable{
    public static final String START_FLAG = "11";
    public static final String START_FROM_SERVER = "99";
    public static final String END_FLAG = "AA";
    public static final String END_FROM_SERVER = "DD";
    public String company = "5954";
    public String productSerialNo = "010101010101";
    public String factoryNo = "01010101010101010101";
    public String controlStatus = "00";//控制命令的状态；开机，关机（DA），按摩，（BY）按摩时间；（60*XX）出风（AX）：取值（1-9等级），灭菌（MX）:取值1灭菌，高温，普通；
    public String controlTiming = "00";//时间XX(DA开机XX小时00分钟，BY关机XX小时00分钟）
    public String controlEnvironmental = "00";// 28/35/45FX  场景模式；F1睡眠模式，F4宿舍模式，F3办公模式
    public String controlKeep = "00";// 保留
    /**
     * Computed once from the initial values above it, when the object is constructed. Later
     * assignments to company, productSerialNo or factoryNo do not update this field, so it must
     * then be set directly.
     */
    public String newCompanyProductFactory = company+productSerialNo+factoryNo;
    public String getCS(){
        // The checksum covers START_FLAG through controlKeep; it does not include
        // START_FROM_SERVER or either end marker.
        String s = START_FLAG+newCompanyProductFactory+controlStatus+controlTiming+controlEnvironmental+controlKeep;
        return DataSocketManager.makeChecksum(s);
    }

    /**
     * 生成发送的十六进制命令串
     */
    public String toHexString(){
        // Order: START_FROM_SERVER, START_FLAG, identity, the four control fields, the checksum,
        // then END_FLAG and END_FROM_SERVER.
        return START_FROM_SERVER + START_FLAG + newCompanyProductFactory + controlStatus +
                controlTiming + controlEnvironmental + controlKeep +
                getCS() + END_FLAG + END_FROM_SERVER;
    }
}
