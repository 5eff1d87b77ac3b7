/*
 * Shows alarm settings for one prayer in a tabbed pager. The prayer id comes from the "PrayId"
 * intent extra and sets the toolbar subtitle. It also decides whether the pager has one page
 * (pre-azan alarm only) or two (pre-azan alarm and the azan alarm). The inner adapter reads the
 * activity's prayId field, so that field must be set before the adapter is built.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrirel.pical.azan.AzanUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.calrirel.util.AppUtils;

public class ActivityAzanAlarm extends AppCompatActivity {

    /**
     * Page 0 is PreAzanAlarmFragment and page 1 is AzanAlarmFragment. Any other position yields
     * null, and getCount keeps the pager from asking for one.
     */
    class AzanPagerAdapter extends FragmentPagerAdapter {
        public AzanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new PreAzanAlarmFragment();
                    break;
                case 1:
                    fragment = new AzanAlarmFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Ids 1, 4 and 7 get only the first page; every other id, including the default 0,
            // gets both.
            return (prayId == 1 || prayId == 4 || prayId == 7) ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    // With a single page, the lone tab is named after the prayer instead of using
                    // the generic pre-azan label.
                    if (getCount() == 2)
                        title = "هشدار قبل از اذان";
                    else
                        title = "هشدار " + AzanUtils.getAdhanTitle(prayId);
                    break;
                case 1:
                    title = "اذان";
                    break;
            }
            return title;
        }
    }

    SmartTabLayout tabLayout;
    ViewPager viewPager;
    int prayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_azan_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller whether or not any setting changed.
                setResult(RESULT_OK);
                finish();
            }
        });

        prayId = getIntent().getIntExtra("PrayId", 0);
        PrayerTimes.getNotificationId(ActivityAzanAlarm.this, prayId);
        toolbar.setSubtitle(AzanUtils.getAdhanTitle(prayId));
        toolbar.setTitle("تنظیمات");

        AppUtils.styleToolbar(this, toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) findViewById(R.id.sliding_tabs);

        AzanPagerAdapter fragmentPageAdapter = new AzanPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentPageAdapter);
        // With two pages the screen opens on the azan page. With one page the tab strip is hidden,
        // since there is nothing to switch between.
        if (fragmentPageAdapter.getCount() == 2) {
            viewPager.setCurrentItem(1);
        }
        else
            tabLayout.setVisibility(View.GONE);

        tabLayout.setViewPager(viewPager);
    }
}
