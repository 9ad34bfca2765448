// Stand-in for the design library's TabLayout (with its ProGuard member names): a
// HorizontalScrollView holding a row of TextView tabs.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A tap on a tab selects it (its text takes the selected colour) and tells the listeners. The
 * first tab added is selected. The XML element must have no children.
 */
public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final ArrayList<g> tabs = new ArrayList<g>();
    private final ArrayList<d> listeners = new ArrayList<d>();
    private g selectedTab;
    private ColorStateList textColors;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** newTab */
    public g b() {
        return new g(this);
    }

    /** addTab */
    public void a(g tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        if (tabs.size() == 1) {
            select(tab);
        }
    }

    /** addOnTabSelectedListener */
    public void a(d listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** setTabTextColors */
    public void a(int normalColor, int selectedColor) {
        textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{selectedColor, normalColor});
        for (g tab : tabs) {
            tab.view.setTextColor(textColors);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    void select(g tab) {
        if (tab == selectedTab) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).c(tab);
            }
            return;
        }
        for (g each : tabs) {
            each.view.setSelected(each == tab);
        }
        if (tab.view.getWidth() > 0) {
            smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
        }
        g previous = selectedTab;
        if (previous != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).b(previous);
            }
        }
        selectedTab = tab;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).a(tab);
        }
    }

    /** Tab */
    public static final class g {
        final TabLayout parent;
        final TextView view;
        int position = -1;

        g(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setAllCaps(true);
            view.setPadding(padding, padding, padding, padding);
            if (parent.textColors != null) {
                view.setTextColor(parent.textColors);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    g.this.parent.select(g.this);
                }
            });
        }

        /** setText */
        public g b(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** getPosition */
        public int c() {
            return position;
        }
    }

    /** OnTabSelectedListener */
    public interface d {
        /** onTabSelected */
        void a(g tab);

        /** onTabUnselected */
        void b(g tab);

        /** onTabReselected */
        void c(g tab);
    }

    /** TabLayoutOnPageChangeListener: selects the tab of the page shown. */
    public static class h implements ViewPager.j {
        private final TabLayout tabLayout;

        public h(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void b(int position) {
            if (position >= 0 && position < tabLayout.tabs.size()
                    && tabLayout.selectedTab != tabLayout.tabs.get(position)) {
                tabLayout.select(tabLayout.tabs.get(position));
            }
        }

        @Override
        public void a(int state) {
        }
    }
}
