package jack.wang.yaotong.util.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        // If either key is null, lhs is reported as smaller. Otherwise String.compareTo applies,
        // which is case-sensitive.
        if (lhs.getItemForIndex() == null || rhs.getItemForIndex() == null) {
            return -1;
        } else {
            return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
        }
    }
}
