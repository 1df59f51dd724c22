/*
 * Links user, host and battery ids. toString returns only BatterySN, so any view that renders the
 * object shows the serial.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Battery implements Serializable {
    public String UserId;
    public String HostId;
    public String BatteryId;
    public String BatterySN;

    @Override
    public String toString() {
        return BatterySN;
    }
}
