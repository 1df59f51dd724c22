/*
 * Items provide display text and the key used for sorting.
 */
package jack.wang.yaotong.util.citylist.widget;

public interface ContactItemInterface {
    public String getDisplayInfo();

    public String getItemForIndex();
}
