// Stand-in for the support library's SortedList: only its Callback, which the in-tree
// SortedListAdapterCallback extends.
package android.support.v7.util;

/**
 * Holds no items; unlike the support library's SortedList, there is no add, get or remove.
 */
public class SortedList<T> {

    public abstract static class Callback<T2> {

        public abstract int compare(T2 o1, T2 o2);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);

        public abstract void onMoved(int fromPosition, int toPosition);

        public abstract void onChanged(int position, int count);

        public void onChanged(int position, int count, Object payload) {
            onChanged(position, count);
        }

        public abstract boolean areContentsTheSame(T2 oldItem, T2 newItem);

        public abstract boolean areItemsTheSame(T2 item1, T2 item2);
    }
}
