/*
 * Product record with an int Id and a double Price; its other fields are strings.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Goods implements Serializable {
    public int Id;
    public String Title;
    public String Content;
    public String Img;
    public double Price;
}
