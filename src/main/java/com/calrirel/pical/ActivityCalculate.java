/*
 * Hosts three calculator pages as tabs in a ViewPager, each a NumberFragment subclass. The
 * floating action button finds the fragment for the visible tab through the FragmentManager and
 * asks it to refresh, so one button serves whichever calculator is shown. Tabs and the pager are
 * wired once in onCreate and never rebuilt.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.calrirel.util.AppUtils;

public class ActivityCalculate extends AppCompatActivity {

    private CalculatePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public class CalculatePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public CalculatePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The local is typed as NumberFragment so every page can take the button's refresh
            // call. Positions beyond 2 give null, which getCount keeps from being requested.
            NumberFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new GoldCalculatorFragment();
                    break;
                case 1:
                    fragment = new LoanCalculatorFragment();
                    break;
                case 2:
                    fragment = new DailyProfitFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, so tab labels match their pages.
            String title = null;
            switch (position) {
                case 0:
                    title = "محاسبه طلا";
                    break;
                case 1:
                    title = "محاسبه سود وام";
                    break;
                case 2:
                    title = "محاسبه سود سپرده";
                    break;
            }
            return title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculate);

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

        pagerAdapter = new CalculatePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout mSlidingTabLayout = (SmartTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(viewPager);

        // FragmentPagerAdapter creates pages lazily and keeps them under a tag, so looking the
        // fragment up by tag reaches the live instance instead of a new one from getItem. If that
        // page has not been created yet, the lookup gives null and the click does nothing.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the pager adapter tags its fragments as "android:switcher:<pagerId>:<position>"
                String tag = "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem();
                Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
                if(frag != null && frag instanceof NumberFragment) {
                    ((NumberFragment) frag).refresh();
                }
            }
        });
    }
}
