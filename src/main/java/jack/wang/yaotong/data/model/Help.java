/*
 * Help entry whose fields are all strings with upper-case names, so dates and ids arrive unparsed.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Help implements Serializable {

    public String NEWSGROUP;
    public String GROUPNAME;
    public String SOURCE;
    public String PHOTO;
    public String AUTHOR;
    public String MODTIME;
    public String CONTENT;
    public String NEWSID;
    public String TITLE;
}
