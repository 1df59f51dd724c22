/*
 * Plain data holder with public fields and no logic; being Serializable, it can be written with
 * ObjectOutputStream.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Banner implements Serializable {
    public int Id;
    public String Title;
    public String picUrl;
    public String picFolder;
    public String Content;
    public String showOrder;
    public String Click;
    public String GoUrl;
}
