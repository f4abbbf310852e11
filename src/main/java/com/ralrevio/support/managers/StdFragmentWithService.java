/*
 * Fragment base that binds to the StdService subclass named by getStdServiceClass in onCreate and
 * unbinds in onDestroy. The base poller's ticks are turned into onPoll(service), which runs only
 * once a service is bound. mStarted and mPollOnStart make the first poll happen as soon as the
 * service is both bound and the fragment started, whichever of the two comes last.
 */
package com.ralrevio.support.managers;

import android.app.Service;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.service.ServiceBinder;

/**
 * StdFragment that will automatically bind to a subclass of StdService.
 */
@SuppressWarnings("CanBeFinal")
public abstract class StdFragmentWithService extends StdFragment {

    /**
     * Set only in onServiceBound; null until the bind completes.
     */
    private StdService mService; // May be null
    /**
     * True between onStart and onStop.
     */
    private boolean mStarted;
    /**
     * Set when the bind completes while the fragment is stopped; onStart then runs the deferred
     * poll and clears the flag.
     */
    private boolean mPollOnStart;

    /**
     * Once bound, the service is kept and polled at once if started (else on the next start), so
     * the subclass gets data before the first poller tick.
     */
    private final ServiceBinder mBinder = new ServiceBinder("StdFragment") {
        @Override
        public void onServiceBound(@NonNull Service service) {
            // The cast fails with ClassCastException if the bound service is not a StdService.
            mService = (StdService) service;
            onStdServiceBound(mService);
            if (mStarted) {
                StdFragmentWithService.this.onPoll(mService);
            } else {
                mPollOnStart = true;
            }
        }
    };

    @Nullable
    public StdService getService() {
        return mService;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bind starts after super.onCreate, so the service becomes available only once the
        // binder's callback arrives.
        mBinder.bind(getActivity(), getStdServiceClass());
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        mStarted = true;
        if (mPollOnStart && mService != null) {
            mPollOnStart = false;
            onPoll(mService);
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        mStarted = false;
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBinder.unbind();
    }

    @Override
    protected final void onPoll() {
        if (mService != null) {
            onPoll(mService);
        }
    }

    @Override
    protected void pollNow() {
        onPoll();
    }

    @NonNull
    protected abstract Class<? extends StdService> getStdServiceClass();

    protected void onStdServiceBound(@NonNull StdService service) {

    }

    protected abstract void onPoll(@NonNull StdService service);

}
