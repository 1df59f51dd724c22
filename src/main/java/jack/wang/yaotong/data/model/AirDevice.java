/*
 * Air device record with string fields. toString lists every field as name:value pairs separated
 * by commas and ends with a period.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class AirDevice implements Serializable {
    public String AirId;
    public String AirSN;
    public String UserId;
    public String Title;
    public String Opt;
    public String OptInt;
    @Override
    public String toString() {
        return "AirId:"+AirId+",AirSN:"+AirSN+",UserId:"+UserId+",Title:"+Title+",Opt:"+Opt+",OptInt:"+OptInt+".";

    }
}
