package com.dorsalia.audioeditor.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.videotomp3.converter.mp3converter.R;

/**
 * Hosts two tabs, "Folder" and "Video", with one pager page each.
 */
public class Gallery_activity extends android.support.v7.app.d {


    /**
     * Static, so the last selected page is shared across instances. Leaving through home resets it
     * to 0.
     */
    public static int currentPage = 0;


    ViewPager viewPager;
    TabLayout tabLayout;
    GalleryPagerAdapter pagerAdapter;
    public static Handler backHandler;


    /**
     * Back is handed to backHandler as what=1 instead of closing. backHandler must be assigned
     * before the first back press.
     */
    @Override
    public void onBackPressed() {
        Message message = new Message();
        message.what = 1;
        backHandler.sendMessage(message);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        g().c(true);
        g().d(true);
        setContentView(R.layout.activity_gallery_activity);
        // Fullscreen is set after the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new GalleryPagerAdapter(b());
        tabLayout.a(getResources().getColor(R.color.black_color), getResources().getColor(R.color.colorPrimaryDark));

        viewPager.setAdapter(pagerAdapter);

        // Tabs are added in page order, because a tab's index is used directly as the page index.
        TabLayout.g folderTab = tabLayout.b();
        folderTab.b("Folder");
        tabLayout.a(folderTab);
        TabLayout.g videoTab = tabLayout.b();
        videoTab.b("Video");
        tabLayout.a(videoTab);
        // With two pages, a limit of 2 keeps both pages alive when switching.
        viewPager.setOffscreenPageLimit(2);


        viewPager.a(new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                // Both branches store the same position.
                if (position == 0) {
                    currentPage = position;
                } else
                    currentPage = position;
            }

            @Override
            public void a(int state) {

            }
        });

        // This keeps the tabs in step with pager swipes. The listener below moves the pager when a
        // tab is tapped.
        viewPager.a(new TabLayout.h(tabLayout));
        tabLayout.a(new TabLayout.d() {
            @Override
            public void a(TabLayout.g tab) {
                viewPager.setCurrentItem(tab.c());
            }

            @Override
            public void b(TabLayout.g tab) {

            }

            @Override
            public void c(TabLayout.g tab) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Reset so the next reader of currentPage sees the first page.
            currentPage = 0;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Always two pages. Each page is a new Ig_GalleryActivityNew instance.
     */
    public class GalleryPagerAdapter extends k {
        public GalleryPagerAdapter(android.support.v4.app.h fm) {
            super(fm);
        }


        @Override
        public Fragment c(int position) {
            return new Ig_GalleryActivityNew();
        }

        @Override
        public int a() {
            return 2;
        }
    }

}
