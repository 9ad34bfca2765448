/*
 * Moves a dragged or swiped RecyclerView item by setting its translation, and on API 21 and up
 * raises it above every sibling while it is active. onDraw saves the view's own elevation in a
 * view tag the first time it runs while active, then sets the elevation to one more than the
 * highest sibling. clearView reads that tag back, restores the elevation, clears the tag and
 * zeroes the translation. The tag is the only state the two calls share, so clearView must come
 * after onDraw for the same view.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemTouchUIUtilImpl implements ItemTouchUIUtil {
    static final ItemTouchUIUtil INSTANCE = new ItemTouchUIUtilImpl();

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // The null check means the raise happens once per gesture: later frames find the
                // saved tag and leave the raised elevation as it is, so the tag keeps the pre-drag
                // value.
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    // With siblings at elevations 2 and 4, the dragged item gets 5.
                    float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
        }
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    /**
     * Skips the item itself so its own raised elevation never feeds into the result; returns 0
     * when the item is the only child.
     */
    private static float findMaxElevation(RecyclerView recyclerView, View itemView) {
        final int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            final float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView,
            View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void clearView(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // ViewCompat.getElevation returns a float, so the saved tag is a boxed Float; a null
            // tag fails instanceof and leaves the elevation unchanged.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            // Clearing the tag lets the next gesture on this view save a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public void onSelected(View view) {
    }
}
