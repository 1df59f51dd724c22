/*
 * Extends ListView with one switch and passes its three constructors straight through, so it works
 * from code or layout XML.
 */
package jack.wang.yaotong.util.citylist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 城市列表：支持快速滚动，搜索模式下关闭快速滚动
 */
public class ContactListViewImpl extends ListView {
    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True turns fast scrolling off and false turns it back on; callers leaving search must pass
     * false.
     */
    public void setInSearchMode(boolean inSearchMode) {
        setFastScrollEnabled(!inSearchMode);
    }
}
