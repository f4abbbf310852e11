/*
 * Binds to an Android service and hands the bound instance to the subclass. A bind call starts
 * binding with BIND_AUTO_CREATE. The connection callback takes the service out of an
 * IServiceBinder and passes it to onServiceBound. unbind releases the binding. mContext serves as
 * the bound flag: while it is non-null, further bind calls only log a warning, until unbind clears
 * it. The tag-only constructor requires bind(Context, Class); the other constructor fixes the
 * class for bind(Context).
 */
package com.ralrevio.support.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrevio.common.log.Log;

public abstract class ServiceBinder {

    private final String TAG;

    /**
     * Service class used by bind(Context); it is null after the tag-only constructor, and then
     * bind(Context) throws.
     */
    private final Class<? extends Service> mClass;

    /**
     * Set when the connection is made and cleared on disconnect or unbind, so getService returns
     * null until the first connection.
     */
    private Service mService;

    public ServiceBinder(String tag) {
        TAG = tag + "-ServiceBinder";
        mClass = null;
    }

    public ServiceBinder(Class<? extends Service> clazz, String tag) {
        TAG = tag + "-ServiceBinder";
        mClass = clazz;
    }

    /**
     * Runs every time onServiceConnected fires, including a reconnect after onServiceDisconnected.
     */
    public abstract void onServiceBound(Service service);

    /**
     * Non-null while a binding is in effect; unbind needs this same context to release it.
     */
    private Context mContext;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service's onBind must return an IServiceBinder; any other binder ends in an
            // AssertionError.
            if (!(binder instanceof IServiceBinder)) {
                String msg = "Unexpected binder type " + binder.getClass().getSimpleName();
                Log.e(TAG, "onServiceConnected msg");
                throw new AssertionError(msg);
            }

            mService = ((IServiceBinder) binder).getService();
            onServiceBound(mService);
        }

        // Only the service reference is dropped; mContext stays set because the binding itself
        // remains.
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Uses the given class and ignores mClass; it returns this so it can be chained after
     * construction.
     */
    public ServiceBinder bind(Context context, Class<? extends Service> clazz) {
        if (mContext == null) {
            Log.d(TAG, "bind", clazz.getSimpleName());
            mContext = context;
            context.bindService(new Intent(context, clazz), mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.w(TAG, "bind already bound");
        }
        return this;
    }

    public ServiceBinder bind(Context context) {
        if (mContext == null) {
            if (mClass == null) {
                throw new AssertionError("You call the wrong bind() for the contructor");
            }
            Log.d(TAG, "bind", mClass);
            mContext = context;
            context.bindService(new Intent(context, mClass), mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.w(TAG, "bind already bound");
        }
        return this;
    }

    public Service getService() {
        return mService;
    }

    /**
     * mService is cleared here because Android does not call onServiceDisconnected for a
     * client-side unbind. Clearing mContext lets a later bind work again.
     */
    public void unbind() {
        if (mContext != null) {
            Log.d(TAG, "unbind");
            mContext.unbindService(mServiceConnection);
            mContext = null;
            mService = null;
        } else {
            Log.v(TAG, "unbind already unbound");
        }
    }
}
