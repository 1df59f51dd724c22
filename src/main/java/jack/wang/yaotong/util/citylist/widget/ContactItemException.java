/*
 * Checked exception for contact items, with or without a message.
 */
package jack.wang.yaotong.util.citylist.widget;

public class ContactItemException extends Exception {
    public ContactItemException() {
    }

    public ContactItemException(String msg) {
        super(msg);
    }
}
