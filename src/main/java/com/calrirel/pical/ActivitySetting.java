/*
 * Shows the app settings as SettingsFragment inside R.id.content. Tapping a nested preference
 * screen opens a new SettingsFragment rooted at that screen on the back stack, and a "root" intent
 * extra starts the first fragment at a chosen screen. Permission results are passed on to every
 * fragment in the manager.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrirel.util.AppUtils;

import java.util.List;

public class ActivitySetting extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
    /**
     * Preference key names for showing the date and owqat in the calendar notification, kept as
     * public statics.
     */
    public static String showDateKey = "pref_cal_notification_showdate";
    public static String showOwqatKey = "pref_cal_notification_showOwqat";

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen p)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment f = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", p.getKey());
        f.setArguments(args);
        transaction.add(R.id.content, f, p.getKey());
        transaction.addToBackStack(p.getKey());
        transaction.commit();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolb);
        toolb.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ActivitySetting.this.finish();
            }
        });
        AppUtils.styleToolbar(this, toolb);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager already holds the settings fragment, so a new
        // one is committed only when none is found. Otherwise there would be two fragments stacked
        // in the container.
        Fragment fragment = fm.findFragmentById(R.id.content);
        Fragment settingsFragment = new SettingsFragment();
        if (getIntent() != null && getIntent().hasExtra("root"))
        {
            String root = getIntent().getStringExtra("root");
            Bundle args = new Bundle();
            args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", root);
            settingsFragment.setArguments(args);
        }
        if (fragment == null)
            fm.beginTransaction().replace(R.id.content, settingsFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to each fragment, including rooted screens on the back stack.
        // getFragments is checked for null before the loop.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (Fragment fragment : fragments)
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
