package com.ralrevio.support.managers;

import android.os.Bundle;

/**
 * Follows the lifecycle of the activity or fragment it is added to (see
 * StdActivity.addStdLifeCycleListener and StdFragment.addStdLifeCycleListener), which calls each
 * method from its own callback of the same name.
 */
public interface StdLifeCycleListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();

    /** Called by fragments only. */
    void onDestroyView();

    void onDestroy();
}
