package com.calrirel.pical;

import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrirel.util.AppUtils;

/**
 * Shows DuaListFragment in list_container below a toolbar.
 */
public class ActivityDuas extends c {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duas);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        a(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves the same as the system back key.
                onBackPressed();
            }
        });
        AppUtils.styleToolbar(this,myToolbar);

        DuaListFragment fragment = new DuaListFragment();

        android.support.v4.app.y transaction =j().a();
        transaction.a(R.anim.slide_in_right,R.anim.slide_out_left);
        transaction.a(R.id.list_container, fragment);

        transaction.b();


    }
}
