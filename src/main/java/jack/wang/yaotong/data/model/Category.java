/*
 * Category record of one int Id and string fields. toString returns Title alone, so any view that
 * renders the object through toString displays only the title.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Category implements Serializable{
	public int Id;
	public String Title;
	public String ParentId;
    public String Demons;
    public String Catecode;
    public String SuserId;
    public String SorNumber;
    public String IsOpen;

    @Override
    public String toString() {
        return Title;
    }
}
