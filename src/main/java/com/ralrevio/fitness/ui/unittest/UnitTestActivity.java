/*
 * Sets unit_test_activity as its whole content on creation and keeps no state or behavior of its
 * own.
 */
package com.ralrevio.fitness.ui.unittest;

import android.app.Activity;
import android.os.Bundle;

import com.ralrevio.fitness.R;

/**
 * Activity hosting the unit test layout.
 */
public class UnitTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unit_test_activity);
    }
}
