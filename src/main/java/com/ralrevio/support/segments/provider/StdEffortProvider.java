package com.ralrevio.support.segments.provider;

import com.ralrevio.support.cloud.StdProviderSyncManager;

/**
 * Base class for providers that can fetch Efforts from a remote server.
 */
public abstract class StdEffortProvider extends StdProviderSyncManager.StdProvider {

    /**
     * Returns one of the StdEffortProviderType constants identifying this provider.
     */
    public abstract int getProviderType();
}
