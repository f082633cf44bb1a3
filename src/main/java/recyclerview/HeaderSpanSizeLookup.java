/*
 * Gives header and footer rows of a grid the span passed in, while every other position takes one
 * column; the adapter decides per position which rows count as headers or footers.
 */
package recyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private HeaderAndFooterRecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(
            HeaderAndFooterRecyclerViewAdapter adapter,
            int spanSize){
        this.adapter = adapter;
        mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
        // Passing the grid's total span count as spanSize makes header and footer rows full width.
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
