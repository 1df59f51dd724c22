/*
 * toString returns HostSN alone, so views that render the object show only the serial.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Host implements Serializable {
	public String UserId;
	public String HostId;
	public String HostSN;
	@Override
	public String toString() {
		return HostSN;
	}
}
