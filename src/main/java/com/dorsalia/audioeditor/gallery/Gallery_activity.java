/*
 * Full-screen activity with two tabs, Folder and Video, over a ViewPager whose two pages are each
 * a new Ig_GalleryActivityNew fragment. Tabs and pager are linked both ways: swipes move the tab
 * indicator and tab taps set the pager item. The selected page index is kept in the static
 * currentPage and reset to 0 when Up is pressed. Back presses are posted as message 1 to the
 * static backHandler rather than handled here.
 */
package com.dorsalia.audioeditor.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.videotomp3.converter.mp3converter.R;

public class Gallery_activity extends AppCompatActivity {


    /**
     * Static, so it is shared by every instance and outlives the activity; holds the last selected
     * page index.
     */
    public static int currentPage = 0;


    ViewPager viewPager;
    TabLayout tabLayout;
    GalleryPagerAdapter pagerAdapter;
    /**
     * Never assigned in this class; onBackPressed needs it to be non-null before the first back
     * press.
     */
    public static Handler backHandler;


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing the screen on back depends on whoever
        // handles message 1.
        Message message = new Message();
        message.what = 1;
        backHandler.sendMessage(message);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_gallery_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        tabLayout.setTabTextColors(getResources().getColor(R.color.black_color), getResources().getColor(R.color.colorPrimaryDark));

        viewPager.setAdapter(pagerAdapter);

        TabLayout.Tab folderTab = tabLayout.newTab();
        folderTab.setText("Folder");
        tabLayout.addTab(folderTab);
        TabLayout.Tab videoTab = tabLayout.newTab();
        videoTab.setText("Video");
        tabLayout.addTab(videoTab);
        // A limit of 2 keeps both pages alive, since the adapter has only two.
        viewPager.setOffscreenPageLimit(2);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected index, 0 for Folder and 1 for Video.
                if (position == 0) {
                    currentPage = position;
                } else
                    currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps the tab indicator in step with swipes; the listener below covers the opposite
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions equal page positions because the tabs are added in the same order
                // as the pages.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Reset so the next opening of the gallery starts on the first page.
            currentPage = 0;
        }
        return super.onOptionsItemSelected(item);
    }


    public class GalleryPagerAdapter extends FragmentPagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Both positions get a fresh fragment of the same class; the pager adapter asks for
            // one only when that page has no fragment yet.
            return new Ig_GalleryActivityNew();
        }

        @Override
        public int getCount() {
            // Must match the two tabs added in onCreate.
            return 2;
        }
    }

}
