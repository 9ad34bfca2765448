/*
 * Forwards SortedList change callbacks to a RecyclerView adapter as the matching notify calls, so
 * the adapter sees each insert, remove, move and change at the same positions. Subclasses still
 * supply the comparison and sameness checks that SortedList.Callback leaves abstract.
 */
package android.support.v7.widget.util;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

public abstract class SortedListAdapterCallback<T2> extends SortedList.Callback<T2> {
    /**
     * Set once in the constructor; every callback notifies this adapter.
     */
    final RecyclerView.Adapter mAdapter;

    public SortedListAdapterCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    public void onInserted(int position, int count) {
        this.mAdapter.notifyItemRangeInserted(position, count);
    }

    public void onRemoved(int position, int count) {
        this.mAdapter.notifyItemRangeRemoved(position, count);
    }

    public void onMoved(int fromPosition, int toPosition) {
        this.mAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        this.mAdapter.notifyItemRangeChanged(position, count);
    }

    /**
     * Passes the payload through so the adapter can bind a partial change instead of a full
     * rebind.
     */
    @Override
    public void onChanged(int position, int count, Object payload) {
        this.mAdapter.notifyItemRangeChanged(position, count, payload);
    }
}
