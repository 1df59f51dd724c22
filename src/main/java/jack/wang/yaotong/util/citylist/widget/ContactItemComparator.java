package jack.wang.yaotong.util.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        // A null key sorts before any other key, and two null keys are equal. Otherwise
        // String.compareTo applies, which is case-sensitive.
        if (lhs.getItemForIndex() == null || rhs.getItemForIndex() == null) {
            return (rhs.getItemForIndex() == null ? 1 : 0) - (lhs.getItemForIndex() == null ? 1 : 0);
        } else {
            return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
        }
    }
}
