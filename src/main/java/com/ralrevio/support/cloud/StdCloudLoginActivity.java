/*
 * Hosts the fragment returned by CharacteristicBase.newInstance(false) and finishes itself when
 * onFinished is called. It stores the container id passed to setContainerId and uses that id to
 * find the hosted fragment when passing on activity results.
 */
package com.ralrevio.support.cloud;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.managers.BaseActivity;

public class StdCloudLoginActivity extends BaseActivity implements CharacteristicBase.BTLEConnection {

    /**
     * Holds the id given to setContainerId; it is 0 until that call happens.
     */
    private int containerId;

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request 64206 are forwarded to the hosted fragment
        if (requestCode == 64206) {
            FragmentManager fm = getFragmentManager();
            // If the manager or the fragment is missing, the result is dropped and the superclass
            // does not see it either.
            if (fm != null) {
                Fragment fragment = fm.findFragmentById(containerId);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            // Every other request code goes to BaseActivity's own handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return CharacteristicBase.newInstance(false);
    }

    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, StdCloudLoginActivity.class));
    }

}
