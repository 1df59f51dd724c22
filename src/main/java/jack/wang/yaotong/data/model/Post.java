/*
 * Forum post record. The first block holds the post's own fields, and the block from NickName to
 * ReplyCount holds publisher profile fields and the reply count. dingNum, OptInt and ReplyCount
 * are int, and every other field, including dates and isDel, is a String.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Post implements Serializable {
    public String bbsId;
    public String Title;
    public String Content;
    public String pubDt;
    public String pubLisher;
    public String replyToId;
    public String bordId;
    public String isDel;
    public int dingNum;
    public String tag;
    public String Opt1;
    public String Opt2;
    public String Mark;
    public String Pic;
    public String PicFolder;
    public int OptInt;

    public String NickName;
    public String TrueName;
    public String Photo;
    public String Addr;
    public String PhotoFolder;
    public int ReplyCount;//回复数量



}
