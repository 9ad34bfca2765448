// Stand-in for the support library's FragmentPagerAdapter, on the framework FragmentManager and
// FragmentTransaction, as the old support-v13 adapter did.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each page is the fragment getItem(position), added to the pager's own id (so the pager needs an id
 * and must be found by that id in the activity) under the tag "android:switcher:id:position".
 * A page that leaves the offscreen range is detached and attached again when it comes back.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm.fragmentManager;
    }

    /**
     * The fragment shown on that page.
     */
    public abstract Fragment getItem(int position);

    /**
     * Unlike the library adapter, a new fragment is not given setMenuVisibility(false) or
     * setUserVisibleHint(false), and no setPrimaryItem override marks the current page, so every
     * attached page keeps its default menu visibility.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, name);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((android.app.Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
