/*
 * Plain holder with int Money and Score fields and string fields for ids, names, a date and a
 * money text.
 */
package jack.wang.yaotong.data.model;

public class Points {
    public String Id;
    public String UserId;
    public String UserName;
    public int Money;
    public int Score;
    public String Ticket;
    public String lastUpDt;
    public String MoneyText;
}
