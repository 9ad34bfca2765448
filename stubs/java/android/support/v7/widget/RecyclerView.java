// Stand-in for the support library's RecyclerView: only the types that the in-tree
// SortedListAdapterCallback, ItemTouchUIUtilImpl and the gallery spacing decorations name.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        /**
         * These notify methods do nothing, where the support library's Adapter tells its
         * registered observers so that the RecyclerView showing it updates.
         */
        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        }
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }
}
