/*
 * Shows the help list fragment under a toolbar with a back arrow, passing an optional category
 * from the starting intent.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrirel.util.AppUtils;

public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils.styleToolbar(this,myToolbar);
        // The fragment is built on every creation but added only on the first one; after
        // recreation the restored fragment, with its saved arguments, is used.
        FragmentHelpList fragment = new FragmentHelpList();
        // The "cat" extra is copied into the fragment's arguments under the same key; without it,
        // the fragment gets no arguments at all.
        if (getIntent() != null && getIntent().hasExtra("cat")) {
            String cat = getIntent().getStringExtra("cat");
            Bundle b=new Bundle();
            b.putString("cat", cat);
            fragment.setArguments(b);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.list_container, fragment);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            transaction.commit();

    }
}
