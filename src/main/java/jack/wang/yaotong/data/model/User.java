/*
 * User profile with public fields. toString joins PhotoFolder and Photo with no separator, so it
 * yields the photo path, and a null part appears as the text null.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class User implements Serializable {
    public String NickName;
    public String UserId;
    public String TrueName;
    public String Photo;
    public String PhotoFolder;
    public String Sex;
    public int UserSN;
    public String Tel;
    public String Mob;
    public String QQ;
    public String Email;
    public String Addr;
    public String Addr2;
    public String Zip;
    public String RegDt;
    public int Status;
    public String LastLogDt;//上次更新时间
    public int LogonTimes;//登陆次数
    public String Mark;//标记
    public String InfoId;
    public String UserName;
    public int Score;//积分
    public int dingNum;
    public String Reference;//推荐人
    /**
     * Ignored by toString, but kept with the rest of the object when the object is serialized.
     */
    public String localPwd;
    @Override
    public String toString() {
        return PhotoFolder + Photo;
    }
}
