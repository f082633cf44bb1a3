/*
 * Shows an inner adapter with header views before its rows and footer views after them, so
 * RecyclerView positions run headers, then inner rows, then footers. Header and footer rows get
 * view types counted up from two reserved bases, and onCreateViewHolder maps those back to the
 * stored views. Every other type, and every bind of an inner row, goes to the inner adapter with
 * the header count subtracted. An observer registered at construction passes on the inner
 * adapter's change notices, shifted by the header count.
 */
package recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views before its rows and footer views after them.
 * Positions seen by the RecyclerView count the headers first; changes the inner adapter
 * announces are passed on with that offset.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are reserved view-type bases far below the small types inner adapters usually use.
     * Header i gets MIN_VALUE + i and footer j gets MIN_VALUE + 1000 + j, so more than 1000
     * headers would collide with the footer types.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private RecyclerView.Adapter mInnerAdapter;
    private List<View> mHeaderViews = new ArrayList<>();
    private List<View> mFooterViews = new ArrayList<>();

    /**
     * Passes inner change notices on to the RecyclerView. Range notices are shifted by the header
     * count: with 2 headers, inner rows 3 and 4 inserted become positions 5 and 6. Moves are not
     * translated; a full refresh is sent instead.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // Without this registration, the RecyclerView would never hear of changes made to the
        // inner adapter after it was wrapped.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        // A full refresh is sent because a new header shifts every later position by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        // The new footer lands after all rows, but a full refresh is still sent.
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    /**
     * @return the first footer view, or null when there is none
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public boolean isHeader(int position) {
        return position < mHeaderViews.size();
    }

    public boolean isFooter(int position) {
        // True for every position past the last inner row, so with no footers it only matches
        // positions out of range.
        return position >= mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Each header has its own type, so onCreateViewHolder can hand back that exact view.
            // For example, position 1 gives MIN_VALUE + 1.
            return TYPE_HEADER + position;
        }
        int innerCount = mInnerAdapter.getItemCount();
        if (isFooter(position)) {
            // The footer's index comes from its position: with 2 headers and 5 inner rows,
            // position 8 is footer 1 and gets MIN_VALUE + 1001.
            return TYPE_FOOTER + position - mHeaderViews.size() - innerCount;
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // A type inside a reserved range decodes to the index of the stored view, which is reused
        // as it is rather than inflated anew.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
            view = mHeaderViews.get(viewType - TYPE_HEADER);
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
            view = mFooterViews.get(viewType - TYPE_FOOTER);
        } else {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        // A view inflated without a parent has no layout params; let it fill the list's width.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header or
        // footer view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are complete as added, so only inner rows are bound, at their
        // inner positions.
        if (!isHeader(position) && !isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }
}
