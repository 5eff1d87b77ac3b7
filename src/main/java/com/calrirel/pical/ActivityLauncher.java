/*
 * An activity that only runs the base onCreate; it sets no layout and starts nothing else.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityLauncher extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
