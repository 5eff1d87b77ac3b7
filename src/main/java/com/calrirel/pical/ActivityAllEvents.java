/*
 * Shows two event lists as swipeable tabs under a toolbar whose back arrow finishes the activity.
 * EventsPagerAdapter creates AllEventsFragment for tab 0 and MonthRemindersFragment for tab 1,
 * each with a fixed title. SmartTabLayout draws the tab strip from the pager, and the screen opens
 * on the second tab.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.calrirel.util.AppUtils;

public class ActivityAllEvents extends AppCompatActivity {

    private EventsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public class EventsPagerAdapter extends FragmentPagerAdapter {

        public EventsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment for a position. FragmentPagerAdapter calls this only when a page's
         * fragment does not exist yet, and any position other than 0 or 1 gives null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new AllEventsFragment();
                    break;
                case 1:
                    fragment = new MonthRemindersFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Keep in step with the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab 0 is titled "all occasions" and tab 1 "this month's occasions"; other positions
            // get null.
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = "همه مناسبت ها";
                    break;
                case 1:
                    title = "مناسبت های این ماه";
                    break;
            }
            return title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_events);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.styleToolbar(this, toolbar);

        pagerAdapter = new EventsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.sliding_tabs);
        // The tab strip is bound after the pager has its adapter, so the page titles are available
        // when the strip is built.
        viewPagerTab.setViewPager(viewPager);
        // Opens on index 1, the current month's list, instead of the full list.
        viewPager.setCurrentItem(1);
    }
}
