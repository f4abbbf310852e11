/*
 * Base Service that returns one shared binder for every bind, through which a client gets this
 * StdService instance, and counts bound clients for logging.
 */
package com.ralrevio.support.managers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.service.IServiceBinder;

public abstract class StdService extends Service {

    private final StdServiceBinder mBinder = new StdServiceBinder();

    /**
     * Incremented in onBind and decremented in onUnbind, and only read by the log lines.
     */
    private int mBindCount;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mBindCount += 1;
        Log.v(TAG(), "onBind clients=" + mBindCount);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBindCount -= 1;
        Log.v(TAG(), "onUnbind clients=" + mBindCount);
        return super.onUnbind(intent);
    }

    protected abstract String TAG();

    private class StdServiceBinder extends Binder implements IServiceBinder {
        @NonNull
        @Override
        public StdService getService() {
            return StdService.this;
        }
    }
}
