package recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import recyclerview.weight.LoadingFooter;

/**
 * Shows the load-more state (加载中, 没有更多了, 网络错误) in a LoadingFooter at the end of a list
 * whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewStateUtils {

    /**
     * Sets the footer state, adding the footer first if the list has none. With a pageSize the
     * footer is only shown once the list holds at least one full page.
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // A screen that is finishing gets no footer change.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        // Any other adapter, or none, makes every method here do nothing.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
        // With pageSize 0 the footer is always set. With pageSize 10 a list of 7 rows gets no
        // footer, since it cannot have another page.
        if (wrapper.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer;
        if (wrapper.getFooterViewsCount() > 0) {
            // Assumes the first footer is a LoadingFooter; any other view throws
            // ClassCastException.
            footer = (LoadingFooter) wrapper.getFooterView();
        } else {
            footer = new LoadingFooter(instance);
            wrapper.addFooterView(footer);
        }
        footer.setState(state);
        // The error listener is attached only in NetWorkError. Other states clear it.
        footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        // Set after the listener because setOnClickListener makes the view clickable. Without a
        // listener the error footer does not take taps.
        footer.setClickable(state == LoadingFooter.State.NetWorkError && errorListener != null);
        // Scrolls to the footer so the new state is in view.
        recyclerView.scrollToPosition(wrapper.getItemCount() - 1);
    }

    public static void setFooterViewState(Activity instance, RecyclerView recyclerView,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // pageSize 0, so the footer is set however few rows the list holds.
        setFooterViewState(instance, recyclerView, 0, state, errorListener);
    }

    /**
     * Changes the state of a footer already shown; does nothing when there is none.
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Never adds a footer. The first footer is assumed to be a LoadingFooter.
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterViewsCount() > 0) {
            ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterView()).setState(state);
        }
    }

    /**
     * @return the footer's state, or Normal when the list shows no footer
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterViewsCount() > 0) {
            return ((LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterView()).getState();
        }
        return LoadingFooter.State.Normal;
    }
}
