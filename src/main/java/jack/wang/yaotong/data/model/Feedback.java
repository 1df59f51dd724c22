/*
 * Serializable feedback record. State is an int and every other single field is a String. The
 * reply fields start with re, and the string array AttachmentsArray sits beside UploadFolder.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Feedback implements Serializable {
    public String suggesId;
    public String Title;
    public String Content;
    public String pubDt;
    public String optInt;
    public String Opt;
    public String Mark;
    public String reManager;
    public String reContent;
    public String reDt;
    public int State;
    public String UserId;



    public String UploadFolder;
    public String[] AttachmentsArray;

}
