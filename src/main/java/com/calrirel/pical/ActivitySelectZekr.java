/*
 * Hosts SelectZekrFragment in list_container, adding it only on first creation. From Lollipop on,
 * the container takes the transition name "selectZekr" and gets the enter transition, or a morph
 * transition when EnterTransition.setup returns false.
 */
package com.calrirel.pical;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrirel.pical.utils.transition.EnterTransition;
import com.calrirel.pical.utils.transition.MorphTransition;

public class ActivitySelectZekr extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.activity_select_zekr);
        View listContainer=findViewById(R.id.list_container);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            listContainer.setTransitionName("selectZekr");
            if(!EnterTransition.setup(this,listContainer))
                MorphTransition.setup(this,listContainer, ContextCompat.getColor(this,R.color.white),getResources().getDimensionPixelSize(R.dimen.default_card_corner_radius));
        }
        // A recreated activity gets its fragment back from the saved state.
        if(b!=null)
            return;
        SelectZekrFragment szf=new SelectZekrFragment();
        FragmentTransaction tran= getSupportFragmentManager().beginTransaction();
        // Before Lollipop the fragment slides in. From Lollipop on no fragment animation is used,
        // so it does not run on top of the window transition.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            tran.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
        else
            tran.setCustomAnimations(0,0);
        tran.add(R.id.list_container,szf);
        tran.commit();
    }
}
