/*
 * Hosts a six-tab screen in which a TabLayout and a ViewPager fed by TabsPagerAdapter are wired to
 * follow each other: pager swipes select tabs and tab taps move the pager. The activity also
 * completes ringtone assignments that had to wait for a permission. RingtoneHelper's static fields
 * carry that pending work between calls: a tone path and type, a contact, and waiting flags.
 * onRequestPermissionsResult handles the contacts-permission reply, while onResume retries a
 * pending system tone or contact ringtone once the user comes back to this screen.
 */
package com.dorsalia.swipetab;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.PathPreferences;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.videotomp3.converter.mp3converter.R;

import app.ui.pager.adapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SwapMainActivity extends FragmentActivity implements ActionBar.TabListener {

    private TabsPagerAdapter pagerAdapter;
    //Tablayout object
    TabLayout tabLayout;
    //Viewpager object
    private ViewPager viewPager;
    /**
     * Static reference to the activity from the latest onCreate; later callbacks use it for
     * toasts, strings and the write-settings check.
     */
    public static Context appContext;
    ImageView backButton;
    private List<String> tabTitles = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swap_activity);

        // Clears any pending system-tone request when the screen is created, so onResume does
        // nothing for it until the flag is set again; the contact-ringtone flag is not reset here.
        RingtoneHelper.waitingForWriteSettings = false;
        RingtoneHelper.pendingTonePath = "";
        RingtoneHelper.pendingToneType = -1;

        appContext=this;
        this.tabLayout = (TabLayout) findViewById(R.id.simpleTabLayout);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setBackground(new
                ColorDrawable(getResources().getColor(R.color.white)));
        MainActivity.initialize(appContext);


        tabTitles.clear();

        tabTitles.add(getString(R.string.main_activity_VideoToMp3_button));
        tabTitles.add(getString(R.string.trimed_tab_text));

        tabTitles.add(getString(R.string.mixed_tab_text));
        tabTitles.add(getString(R.string.merged_tab_text));
        tabTitles.add(getString(R.string.tag_tab_text));
        tabTitles.add(getString(R.string.convert_tab_text));

        // The bound of 6 must match the six titles added above; a larger bound makes tabTitles.get
        // throw IndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabTitles.get(i));
            tabLayout.addTab(tab);
        }


        // Pager swipes select the matching tab, and the listener below moves the pager when a tab
        // is tapped, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.setTabTextColors(getResources().getColor(R.color.black_color), getResources().getColor(R.color.ig_colorPrimaryDark));
        // The limit equals the tab count (6), so every page's fragment is kept alive instead of
        // being torn down while swiping.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());


        PathPreferences.getInstance(getApplicationContext()).setGalleryActivity("false");
        // The listener set through this setter is held apart from those added with
        // addOnPageChangeListener, so the tab-syncing listener above keeps working; all three
        // handlers here are empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // On a grant, assigns contactTonePath to selectedContact and toasts on success. On a
            // denial (an empty result array counts as one), the last dialog argument is true when
            // the system would show a WRITE_CONTACTS rationale and false otherwise.
            case 1009:

                // If request is cancelled, the result arrays are empty.

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // granted
                    if (RingtoneHelper.assignContactRingtone( RingtoneHelper.contactTonePath, SwapMainActivity.this, RingtoneHelper.selectedContact)) {
                        Toast.makeText(SwapMainActivity.this, R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // no granted
                    if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS) )
                    {
                        RingtoneHelper.showPermissionDialog(SwapMainActivity.this, appContext.getString( R.string.allow_permission ), appContext.getString( R.string.contact_permission_required ), true );
                    }
                    else {
                        RingtoneHelper.showPermissionDialog(SwapMainActivity.this, appContext.getString(R.string.allow_permission), appContext.getString(R.string.contact_permission_required), false);
                    }

                }

        }

    }

    @Override
    public void onResume() {
        super.onResume();


        // Acts only when a write-settings request is pending and only on API 23 and above, where
        // Settings.System.canWrite exists; the flag is cleared after the block either way, so each
        // request is checked on one resume only.
        if(RingtoneHelper.waitingForWriteSettings)
        {

                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
                {
                    if (RingtoneHelper.pendingToneType != -1) {
                        if (Settings.System.canWrite(appContext)) {

                            if (RingtoneHelper.setTone( RingtoneHelper.pendingTonePath, RingtoneHelper.pendingToneType, this)) {
                                // Type codes map to toasts: 1 is an alarm tone, 2 a notification
                                // tone, 3 a ringtone; any other value sets no toast.
                                switch (RingtoneHelper.pendingToneType) {
                                    case 1:
                                        Toast.makeText(appContext, R.string.alarmtone_set_text, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        Toast.makeText(appContext, R.string.notification_tone_set_text, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        Toast.makeText(appContext, R.string.ringtone_set_text, Toast.LENGTH_SHORT).show();
                                        break;
                                }


                                // Pending state is cleared here only after setTone succeeds; a
                                // failed setTone leaves the path and type, though the waiting flag
                                // is still cleared below.
                                RingtoneHelper.pendingTonePath = "";
                                RingtoneHelper.pendingToneType = -1;
                                RingtoneHelper.waitingForWriteSettings = false;
                            }
                        } else
                        {
                            // Permission still missing: shows the system-permission dialog
                            // carrying the pending tone type.
                            if( RingtoneHelper.pendingToneType > 0 ) {
                                RingtoneHelper.showSystemPermissionDialog( getString( R.string.system_permission_not_given ), SwapMainActivity.this, RingtoneHelper.pendingToneType );
                            }
                        }
                    }
                }

                RingtoneHelper.waitingForWriteSettings = false;
        }

        // A pending contact ringtone is tried once per resume and its flag is cleared whether or
        // not the assignment succeeded.
        if(RingtoneHelper.waitingForContactRingtone)
        {

            if(RingtoneHelper.assignContactRingtone( RingtoneHelper.contactTonePath, SwapMainActivity.this, RingtoneHelper.selectedContact))
            {
                Toast.makeText(SwapMainActivity.this,R.string.ringtone_assing_text,Toast.LENGTH_SHORT).show();
            }

            RingtoneHelper.waitingForContactRingtone = false;


        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    /**
     * ActionBar tab callback that, like the TabLayout listener, moves the pager to the tab's
     * position; the reselect and unselect callbacks below do nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


}
