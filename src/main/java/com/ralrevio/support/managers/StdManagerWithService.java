/*
 * Ties a StdService to a manager's lifetime. onStart() binds through a ServiceBinder built in the
 * constructor, whose bound callback forwards to the subclass's onServiceBound(). onStop() stops
 * the service and unbinds, and getService() exposes the bound service, possibly null.
 */
package com.ralrevio.support.managers;

import android.app.Service;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.service.ServiceBinder;

/**
 * Manager that binds to a service of the given class.
 */
public abstract class StdManagerWithService extends StdManager {

    private static final String TAG = "StdManagerWithService";

    @NonNull
    private final Class<? extends StdService> mServiceClass;

    @NonNull
    private final ServiceBinder mServiceBinder;

    protected StdManagerWithService(@NonNull Context context,
                                    @NonNull Class<? extends StdService> serviceClass) {
        super(context);
        mServiceClass = serviceClass;

        mServiceBinder = new ServiceBinder(serviceClass, serviceClass.getName()) {

            @Override
            public void onServiceBound(@NonNull Service service) {
                Log.v(TAG, "<< ServiceBinder onServiceBound", service);
                StdManagerWithService.this.onServiceBound();
            }
        };
    }

    @Nullable
    protected StdService getService() {
        // The cast assumes the binder holds an instance of the StdService subclass given to the
        // constructor.
        return (StdService) mServiceBinder.getService();
    }

    @NonNull
    protected Class<? extends StdService> getServiceClass() {
        return mServiceClass;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, ">> ServiceBinder bind in onStart");
        mServiceBinder.bind(getContext());
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        stopAndUnbind();
    }

    protected void stopAndUnbind() {
        Log.v(TAG, "stopAndUnbind");

        Service service = mServiceBinder.getService();
        if (service != null) {
            // Passing true also removes the foreground notification, and stopSelf() then asks the
            // service to end before the binding is dropped.
            service.stopForeground(true);
            service.stopSelf();
        } else {
            // May not be bound anymore
            Log.w(TAG, "stopService cannot stop, no service");
        }

        // Unbinding runs whether or not a service was found.
        mServiceBinder.unbind();
    }

    /**
     * Called once the connection to the service is complete.
     */
    protected abstract void onServiceBound();
}
