/*
 * One host data row: six string values, Data1 to Data6, two timestamps kept as strings, and
 * HostSN.
 */
package jack.wang.yaotong.data.model;

public class SearchHostData {
    public String Data1;
    public String Data2;
    public String Data3;
    public String Data4;
    public String Data5;
    public String Data6;
    public String logDt;
    public String updateDt;
    public String HostSN;

}
