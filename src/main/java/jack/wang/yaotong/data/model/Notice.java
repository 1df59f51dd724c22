/*
 * Mixes int ids and flags, such as IFREAD, with string text fields. toString returns TITLE only,
 * so a list rendering the object shows just the title.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class Notice implements Serializable {
	public int ID;
	public String YZZH;
	public int LDH;
	public int UnitID;
	public int XMID;
	public String CONTENT;
	public String CondTxt;
	public String CondVal;

	public String TITLE;
	public String READTIME;
	public String AUTHOR;
	public String MODTIME;
	public int NOTICEID;
	public int IFREAD;
	@Override
	public String toString() {
		return TITLE;
	}
}
