/*
 * GridView that shows footer views as full-width rows after the data. setAdapter and addFooterView
 * wrap the caller's adapter in FooterAdapter, which pads the last data row with empty cells and
 * then gives each footer a whole row. The footer sits in the row's first cell inside a
 * FullWidthLayout that widens it to the grid's content width. The other cells in that row get
 * invisible PlaceholderViews. A placeholder copies the tallest of the cells to its left in the
 * same row, so footer rows take the footer's height. Data-change observers pass through to the
 * wrapped adapter.
 */
package jack.wang.yaotong.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加FooterView的GridView
 * <p>
 * 适配器被包装: 数据之后补齐最后一行, 每个FooterView占一整行(第一格放FooterView并撑满整行宽度,
 * 其余格为等高的空白占位)。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The list index of each wrapper is the footer's order, and getView uses it to pick the footer
     * for each footer row.
     */
    private final List<FullWidthLayout> mFooterViews = new ArrayList<FullWidthLayout>();
    /**
     * Kept unwrapped so addFooterView can build a new FooterAdapter around it.
     */
    private ListAdapter mOriginalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 添加一个占满整行的FooterView
    public void addFooterView(View v) {
        FullWidthLayout layout = new FullWidthLayout(getContext());
        layout.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mFooterViews.add(layout);
        if (mOriginalAdapter != null) {
            // Replaces the wrapper so the grid sees the new count; before any adapter is set, the
            // footer is only stored and setAdapter includes it later.
            super.setAdapter(new FooterAdapter(mOriginalAdapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        // A null adapter clears the grid; footers added meanwhile stay stored.
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        // Treats a non-positive column count as one column, so the divisions in FooterAdapter
        // never divide by zero.
        return n > 0 ? n : 1;
    }

    /* FooterView的容器: 宽度为GridView内容区的整行宽度 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The footer cell's width becomes the grid's measured width minus its left and right
            // padding, so it spans the row instead of one column.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Before the grid has a measured width, the width spec passed in is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /* 空白占位格: 高度与同一行前面的格子相同, 以保证行高正确 */
    private class PlaceholderView extends View {
        /**
         * Set by getView to the cell's column, which is how many siblings to its left onMeasure
         * looks at.
         */
        int column;

        PlaceholderView(Context context) {
            super(context);
            // INVISIBLE keeps the cell in the layout while drawing nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int index = parent.indexOfChild(this);
                // Scans the column children just before this one in the parent; for example in
                // column 2 it takes the tallest of the two cells before it.
                for (int i = Math.max(0, index - column); i < index; i++) {
                    height = Math.max(height, parent.getChildAt(i).getMeasuredHeight());
                }
            }
            // Width follows the spec; height is 0 when the view has no parent yet.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /* 包装原适配器, 在数据之后追加FooterView所在的行 */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        FooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        // 数据补齐整行后的格数
        private int paddedDataCount() {
            int cols = columns();
            // Rounds the data count up to a whole row; for example 7 items in 3 columns give (7 +
            // 2) / 3 * 3 = 9 cells.
            return (mAdapter.getCount() + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            // With 7 items, 3 columns and 2 footers this is 9 + 2 * 3 = 15 cells, and the footers
            // fall at positions 9 and 12.
            return paddedDataCount() + mFooterViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Padding and footer cells have no data item, so they return null, and their ids are
            // -1.
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Must be false because padding and footer cells are disabled, so GridView asks
            // isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding and footer cells are never enabled, so they cannot be clicked or selected.
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // Adds one type after the wrapped adapter's types for placeholders, numbered so it
            // cannot clash with types 0 to n-1.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            int padded = paddedDataCount();
            // A footer is the first cell of a footer row, where (position - padded) is a multiple
            // of the column count.
            if (position >= padded && (position - padded) % columns() == 0) {
                // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling a footer container into
                // another position.
                return IGNORE_ITEM_VIEW_TYPE;    // FooterView不复用
            }
            // Remaining positions are placeholders, both the padding of the last data row and the
            // cells after each footer.
            return mAdapter.getViewTypeCount();  // 占位格
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            int cols = columns();
            int padded = paddedDataCount();
            if (position >= padded && (position - padded) % cols == 0) {
                // With 3 columns and padded 9, position 12 gives (12 - 9) / 3 = 1, the second
                // footer.
                return mFooterViews.get((position - padded) / cols);
            }
            // Reuses a recycled placeholder; the shared placeholder view type keeps data views
            // from arriving here.
            PlaceholderView placeholder = convertView instanceof PlaceholderView
                    ? (PlaceholderView) convertView : new PlaceholderView(parent.getContext());
            // For example with 3 columns position 8 gets column 2, so it matches the height of the
            // two cells before it.
            placeholder.column = position % cols;
            return placeholder;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registers with the wrapped adapter so that its notifyDataSetChanged reaches the grid
            // and the padding and footer rows are recounted.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
