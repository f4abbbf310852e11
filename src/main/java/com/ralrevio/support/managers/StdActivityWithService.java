package com.ralrevio.support.managers;

import android.app.Service;
import android.os.Bundle;

import com.ralrevio.support.service.ServiceBinder;

public abstract class StdActivityWithService extends StdActivity {

    /**
     * On binding, the subclass is notified and then polled once immediately, so it need not wait
     * for the next one-second tick.
     */
    private final ServiceBinder mBinder = new ServiceBinder("StdActivity") {
        
        @Override
        public void onServiceBound(Service service) {
            mStdService = (StdService) service;
            StdActivityWithService.this.onStdServiceBound(mStdService);
            StdActivityWithService.this.onPoll(mStdService);
        }
    };
    
    private StdService mStdService;
    
    public StdService getStdService() {
        return mStdService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts only after the base onCreate has run.
        mBinder.bind(this, getStdServiceClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mStdService is left set after unbinding, so getStdService() can still return it.
        mBinder.unbind();
    }

    /**
     * Final so subclasses poll only through onPoll(StdService); ticks before binding are skipped.
     */
    @Override
    protected final void onPoll() {
        if (mStdService != null) {
            onPoll(mStdService);
        }
    }
    
    /**
     * Does nothing before the service is bound.
     */
    protected void stopStdService() {
        if (mStdService != null) {
            mStdService.stopSelf();
        }
    }
    
    /**
     * Returns the class of the {@link StdService} to bind.
     * 
     * @return the class of the {@link StdService} to bind.
     */
    abstract protected Class<? extends StdService> getStdServiceClass();
    
    /**
     * Invoked once the {@link StdService} has been bound.
     */
    protected void onStdServiceBound(StdService stdService) {
    }

    /**
     * Invoked on each poll if the {@link StdService} has been bound, and once right after binding.
     */
    protected abstract void onPoll(StdService stdService);

}
