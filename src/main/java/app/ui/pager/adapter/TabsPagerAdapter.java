/*
 * Supplies the six pages of the "My files" pager, building one new fragment per position.
 */
package app.ui.pager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorsalia.swipetab.AudioListFragment;
import com.dorsalia.swipetab.ConvertedListFragment;
import com.dorsalia.swipetab.MergedListFragment;
import com.dorsalia.swipetab.SongListFragment;
import com.dorsalia.swipetab.TrimmedFilesFragment;
import com.dorsalia.swipetab.TrimmedFragment;

/**
 * The six "My files" pages, in the order of SwapMainActivity's tab titles.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when it holds no fragment for that position
        // yet, so a fresh instance per call is expected; position 5, and any position past it,
        // falls to the default.
        switch (position) {
            case 0:
                return new AudioListFragment();
            case 1:
                return new TrimmedFragment();
            case 2:
                return new TrimmedFilesFragment();
            case 3:
                return new MergedListFragment();
            case 4:
                return new SongListFragment();
            default:
                return new ConvertedListFragment();
        }
    }

    @Override
    public int getCount() {
        // Six pages, positions 0 to 5; a larger count would show extra converted-list pages
        // through the default case.
        return 6;
    }
}
