package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;

import java.net.InetAddress;

/**
 * Wraps one NSD service entry. It resolves the entry, connects a WFTNPCommsClient to it, and polls
 * for discovery while that client is not connected. Subclasses decide what a discovery poll does.
 */
public abstract class WFTNPService {

    private static final String TAG = "WFTNPService"; //$NON-NLS-1$

    private WFTNPConnectionParams mConnectionParams;

    private boolean mIgnorePoll = false;

    /**
     * The poller fires on its own schedule, but the connection check and onPollDiscovery run on
     * the worker thread shared by all services. mClient is assigned in the constructor and the
     * poller is only started later, so mClient is set before the first poll.
     */
    private final Poller mPoller = new Poller(1000, "WFTNPService") { //$NON-NLS-1$
        @Override
        protected void onPoll() {
            WORKER_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    if (!mClient.isConnected()) {
                        onPollDiscovery(createConnectionParams());
                    }
                }
            });
        }
    };

    /**
     * One worker thread, started once, serves every service; services are never ended, so it is
     * never stopped.
     */
    private static final HandlerThreadPoster WORKER_THREAD = new HandlerThreadPoster("WFTNPService-WorkerThread").start(); //$NON-NLS-1$
    private final WFTNPCommsClient mClient;

    private final NsdManager.ResolveListener mResolveListener = new NsdManager.ResolveListener() {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            WFTNPService.this.onResolveFailed(serviceInfo, errorCode);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            WFTNPService.this.onServiceResolved(serviceInfo);
        }
    };

    private OnResolveListener mOnResolveListener;

    private NsdServiceInfo mService;

    public WFTNPService(NsdServiceInfo service) {
        mService = service;
        mClient = new WFTNPCommsClient(this);

        // Params are built eagerly from the name of the not-yet-resolved entry. Later calls to
        // createConnectionParams return this same object, even after resolution changes the name.
        createConnectionParams();
    }

    public WFTNPService(NsdServiceInfo service, WFTNPConnectionParams connectionParams) {
        mService = service;
        mClient = new WFTNPCommsClient(this);

        // The supplied params are kept as given, and createConnectionParams never rebuilds them.
        this.mConnectionParams = connectionParams;
    }

    /**
     * Connect the client to the service. When the client reports the service as resolved, the
     * connection is requested again. Discovery polling runs while the client is not connected.
     */
    public WFTNPCommsClient connect(final Context context, final Handler handlerClientCallback,
                                    final WFTNPCommsClientCallback commsCallback,
                                    final String logPrefix) {
        Log.d(TAG, "connect", this); //$NON-NLS-1$

        // Each resolution calls connect again with the same arguments and a new status callback.
        // Polling stops on connect and starts on disconnect or failure, and the guards keep a
        // running poller from being restarted.
        mClient.connect(context, handlerClientCallback, commsCallback, logPrefix, new WFTNPCommsClient.OnConnectionStatusCallback() {

            @Override
            public void onResolved() {
                Log.d(TAG, "<< WFTMPCommsClient onResolved"); //$NON-NLS-1$

                WFTNPService.this.connect(context, handlerClientCallback, commsCallback, logPrefix);
            }

            @Override
            public void onConnected() {
                Log.d(TAG, "<< WFTMPCommsClient onConnected"); //$NON-NLS-1$
                if (mPoller.isPolling()) {
                    mPoller.stop();
                }
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "<< WFTMPCommsClient onDisconnected"); //$NON-NLS-1$
                if (!mPoller.isPolling()) {
                    mPoller.start(true);
                }
            }

            @Override
            public void onConnectionFailed() {
                Log.d(TAG, "<< WFTMPCommsClient onConnectionFailed"); //$NON-NLS-1$
                if (!mPoller.isPolling()) {
                    mPoller.start(true);
                }
            }
        });

        return mClient;
    }

    public abstract void onPollDiscovery(WFTNPConnectionParams connectionParams);

    /**
     * Returns the connection params for this service, creating them on first use
     *
     * @return the object
     */
    public WFTNPConnectionParams createConnectionParams() {
        // The params are cached after the first call. The product type comes from getName(), which
        // never returns null.
        if (mConnectionParams != null) {
            return mConnectionParams;
        }

        ProductType productType = ProductType.fromName(getName());
        mConnectionParams = new WFTNPConnectionParams(this, productType.getSensorType());
        return mConnectionParams;
    }

    /**
     * Checking if two objects are equals.
     *
     * @param other - the object to check
     * @return <code>true</code> if the services present the same service device and <code>false</code> if not.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof WFTNPService))
            return false;

        WFTNPService otherService = (WFTNPService)other;

        String host = getHostAddress();
        String otherHost = otherService.getHostAddress();
        if (host == null && otherHost != null) {
            return false;
        }
        if (host != null && otherHost == null) {
            return false;
        }
        if (host == null) {
            return false;
        }
        if (!host.equals(otherHost)) {
            return false;
        }

        int port = getPort();
        int otherPort = otherService.getPort();
        if (port != otherPort) {
            return false;
        }

        return true;
    }

    public InetAddress getHost() {
        return mService.getHost();
    }

    public String getHostAddress() {
        InetAddress host = mService.getHost();
        if (host == null) {
            return null;
        }
        return host.getHostAddress();
    }

    public String getName() {
        String name = mService.getServiceName();
        if (name == null) {
            name = "";
        }
        return name;
    }

    public int getPort() {
        return mService.getPort();
    }

    public String getType() {
        String type = mService.getServiceType();
        if (type == null) {
            type = "";
        }
        return type;
    }

    @Override
    public int hashCode() {
        // Equality rests on host and port, which change when the entry resolves, so the hash
        // must not depend on them.
        return WFTNPService.class.hashCode();
    }

    public boolean isPollingDiscovery() {
        return mPoller.isPolling();
    }

    /**
     * Resolving the service to have access for its details.
     *
     * @param manager - the manager to use for resolving the service
     */
    public void resolve(NsdManager manager) {
        // This reuses the ignorePoll value from the previous call and clears any listener set
        // earlier. After a failed resolve with ignorePoll true, the flag is still set, so this
        // call also skips polling.
        resolve(manager, mIgnorePoll, null);
    }

    /**
     * @param manager       - the manager to use for resolving the service
     * @param ignorePoll    - if true then discovery polling is not started when the service resolves
     * @param onResolveList - if set, called when resolve operation completes (fails or succeeds)
     */
    public void resolve(NsdManager manager, boolean ignorePoll, OnResolveListener onResolveList) {
        Log.d(TAG, "resolve", this); //$NON-NLS-1$
        mIgnorePoll = ignorePoll;
        mOnResolveListener = onResolveList;
        manager.resolveService(mService, mResolveListener);
    }

    public void stopPollingDiscovery() {
        mPoller.stop();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WFTNPService [mResolveListener="); //$NON-NLS-1$
        builder.append(mResolveListener);
        builder.append(", mService="); //$NON-NLS-1$
        builder.append(mService);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

    private void onResolveFailed(NsdServiceInfo service, int errorCode) {
        Log.e(TAG, "onResolveFailed: " + service + ", Error code: " + errorCode); //$NON-NLS-1$ //$NON-NLS-2$
        if (mOnResolveListener != null) {
            mOnResolveListener.onResolveFailed(this);
        }
    }

    /**
     * The resolved info replaces mService, so host, port, name and type come from the resolved
     * entry from now on. Connection params created earlier are not rebuilt.
     */
    private void onServiceResolved(NsdServiceInfo service) {
        Log.d(TAG, "onServiceResolved " + service); //$NON-NLS-1$
        mService = service;

        // Polling starts before the listener is notified.
        if (!mIgnorePoll) {
            mPoller.start(true);
        }

        if (mOnResolveListener != null) {
            mOnResolveListener.onResolved(this);
        }

        // The flag is reset only here, so ignorePoll covers exactly one successful resolve.
        mIgnorePoll = false;
    }

    public interface OnResolveListener {

        void onResolved(WFTNPService wftmpService);

        void onResolveFailed(WFTNPService wftmpService);
    }
}
