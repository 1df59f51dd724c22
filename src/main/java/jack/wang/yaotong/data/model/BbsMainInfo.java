/*
 * Plain holder for forum summary values: a logo, two integer counts and a name.
 */
package jack.wang.yaotong.data.model;

public class BbsMainInfo {
    public String logo;
    public int total;
    public int userCount;
    public String bbsName;
}
