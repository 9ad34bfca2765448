// Stand-in for the support library's ViewPager, written as a plain framework ViewGroup.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the pages within the offscreen limit of the current one instantiated by the adapter and
 * shows the current page alone, filling the pager; the other pages' views are GONE. Pages change
 * through setCurrentItem and a horizontal swipe, and each change is told to the listener set with
 * setOnPageChangeListener and to every listener added with addOnPageChangeListener.
 */
public class ViewPager extends ViewGroup {
    /**
     * Nothing here is kept by onSaveInstanceState, unlike the support library's ViewPager, which
     * restores the current item after the view is recreated.
     */
    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private OnPageChangeListener pageChangeListener;
    private final ArrayList<OnPageChangeListener> pageChangeListeners = new ArrayList<OnPageChangeListener>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the adapter: the old adapter's pages are destroyed and the new one starts at page 0.
     */
    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo item : items) {
                adapter.destroyItem(this, item.position, item.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item);
    }

    /** The page changes at once, with smoothScroll or without. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item);
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    /**
     * Sets the single listener of this slot; the listeners added with addOnPageChangeListener are kept.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void setCurrentItemInternal(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && !items.isEmpty()) {
            return;
        }
        boolean selected = item != currentItem;
        currentItem = item;
        populate();
        if (selected) {
            dispatchPageSelected(item);
        }
    }

    /**
     * Destroys the pages outside the offscreen range, instantiates the missing ones in it (the
     * current page first) and shows the current page.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        // Reads the count afresh each time with no check against the previous one, unlike the
        // support library's ViewPager, which throws IllegalStateException when the count changed
        // without notifyDataSetChanged.
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo item = it.next();
            if (item.position < first || item.position > last) {
                it.remove();
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        if (count > 0) {
            addItem(currentItem);
            for (int i = first; i <= last; i++) {
                addItem(i);
            }
        }
        // setPrimaryItem is never called. The support library's ViewPager calls it here, before
        // finishUpdate, to hand the adapter the current page's object.
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            updateVisibility(getChildAt(i));
        }
        requestLayout();
    }

    private void addItem(int position) {
        for (ItemInfo item : items) {
            if (item.position == position) {
                return;
            }
        }
        items.add(new ItemInfo(adapter.instantiateItem(this, position), position));
    }

    /**
     * Moves the pages to the positions the adapter now gives them; a page at POSITION_NONE is
     * destroyed and instantiated again if it stays in range.
     */
    private void dataSetChanged() {
        int count = adapter.getCount();
        int newCurrentItem = currentItem;
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo item = it.next();
            int newPosition = adapter.getItemPosition(item.object);
            if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == PagerAdapter.POSITION_NONE) {
                it.remove();
                adapter.destroyItem(this, item.position, item.object);
                continue;
            }
            if (item.position == currentItem) {
                newCurrentItem = newPosition;
            }
            item.position = newPosition;
        }
        adapter.finishUpdate(this);
        newCurrentItem = Math.max(0, Math.min(newCurrentItem, count - 1));
        boolean selected = newCurrentItem != currentItem;
        currentItem = newCurrentItem;
        populate();
        if (selected) {
            dispatchPageSelected(currentItem);
        }
    }

    /**
     * onPageScrollStateChanged is never called, and onPageScrolled comes once, with offset 0 and
     * after onPageSelected, where the support library's ViewPager reports each step of the drag
     * and the settle.
     */
    private void dispatchPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        for (int i = 0; i < pageChangeListeners.size(); i++) {
            pageChangeListeners.get(i).onPageSelected(position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, 0f, 0);
        }
        for (int i = 0; i < pageChangeListeners.size(); i++) {
            pageChangeListeners.get(i).onPageScrolled(position, 0f, 0);
        }
    }

    private void updateVisibility(View child) {
        child.setVisibility(isCurrentPage(child) ? View.VISIBLE : View.GONE);
    }

    private boolean isCurrentPage(View child) {
        for (ItemInfo item : items) {
            if (item.position == currentItem && adapter.isViewFromObject(child, item.object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages may arrive after instantiateItem (a fragment's view is added when the fragment manager
     * creates it).
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            updateVisibility(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Pages always fill the pager, whatever size their layout asks for.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    /**
     * A swipe to the left shows the next page, to the right the previous one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                // The page changes only when the finger lifts, and by one page. The finger must
                // have moved more than the touch slop across, and more across than down. The
                // support library's ViewPager instead follows the finger and weighs fling speed
                // and distance.
                if (isHorizontalSwipe(ev)) {
                    setCurrentItemInternal(currentItem + (ev.getX() < downX ? 1 : -1));
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private static class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
