/*
 * An ArrayAdapter for ContactItemInterface rows. It draws a letter header above the first row of
 * each initial-letter group and exposes those groups to fast scrolling as a SectionIndexer. Each
 * group's letter is the first character of getItemForIndex, upper-cased, or # when the value is
 * empty. The section tables are built once in the constructor from the given list, which must keep
 * items with the same letter next to each other. Search mode only hides the row headers.
 */
package jack.wang.yaotong.util.citylist.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import jack.wang.yaotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表适配器：拼音首字母变化时显示分组字母，搜索模式下不显示
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
    private int resource;
    private boolean inSearchMode = false;
    private List<String> sections = new ArrayList<String>();
    private List<Integer> sectionPositions = new ArrayList<Integer>();

    public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
        // 统计每个字母分组的起始位置，供快速滚动使用
        for (int i = 0; i < items.size(); i++) {
            String letter = getLetter(items.get(i));
            // A new section starts whenever the letter differs from the previous one: letters A,
            // A, B, C, C give sections [A, B, C] at positions [0, 2, 3]. In an unsorted list the
            // same letter would appear as separate sections.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    /**
     * 拼音首字母（大写）
     */
    private static String getLetter(ContactItemInterface item) {
        String index = item.getItemForIndex();
        if (index == null || index.length() == 0) {
            return "#";
        }
        // Only the first character counts: "beijing" gives B.
        return index.substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ContactItemInterface item = getItem(position);
        // The row layout passed as resource must contain sectionTextView and cityName.
        TextView sectionTev = (TextView) convertView.findViewById(R.id.sectionTextView);
        TextView nameTev = (TextView) convertView.findViewById(R.id.cityName);

        String letter = getLetter(item);
        // The header shows on the first row and wherever the letter changes from the previous row,
        // and is hidden in search mode.
        boolean showSection = !inSearchMode
                && (position == 0 || !letter.equals(getLetter(getItem(position - 1))));
        if (showSection) {
            sectionTev.setText(letter);
            sectionTev.setVisibility(View.VISIBLE);
        } else {
            sectionTev.setVisibility(View.GONE);
        }
        nameTev.setText(item.getDisplayInfo());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) {
            return 0;
        }
        // Out-of-range indexes are clamped to the first or the last section.
        sectionIndex = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Finds the last section starting at or before the position: with starts [0, 2, 3],
        // position 4 gives section 2.
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }
}
