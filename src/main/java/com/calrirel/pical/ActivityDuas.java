/*
 * Hosts the dua list fragment below a toolbar whose back arrow acts like the system back button.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrirel.util.AppUtils;

public class ActivityDuas extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duas);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added without addToBackStack, so a back press finishes the
                // activity.
                onBackPressed();
            }
        });
        AppUtils.styleToolbar(this,myToolbar);

        // A new fragment is built on every creation but committed only on the first one; after
        // recreation the restored fragment is shown, and this instance is dropped.
        DuaListFragment fragment = new DuaListFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The slide animations apply to this add once it is committed.
        transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
        transaction.add(R.id.list_container, fragment);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            transaction.commit();


    }
}
