/*
 * Keeps an Android ANT service binding alive through a small state machine, and hands out adapter
 * info, providers and configured channels from the bound service. Public bind and unbind calls,
 * the service connection callbacks, a poller and a package-install listener each become an Event.
 * Each Event is dispatched under the ML lock to the current State, which may unbind, call
 * AntService.bindService, or replace itself through setState. Only the Bound state holds an
 * AntService, so the getters return null or empty results in every other state. A RemoteException
 * from the service raises an unbound event, which moves Bound or Binding into Recovering. A static
 * RSSI bias is decided on the first successful channel acquisition and is applied by fixRssi.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dsi.ant.AntService;
import com.dsi.ant.channel.AdapterInfo;
import com.dsi.ant.channel.AntAdapterProvider;
import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntChannelProvider;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.Capabilities;
import com.dsi.ant.channel.ChannelNotAvailableException;
import com.dsi.ant.channel.NetworkKey;
import com.dsi.ant.channel.PredefinedNetwork;
import com.dsi.ant.channel.UnsupportedFeatureException;
import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.ExtendedAssignment;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.PackageInstallIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Binds the AntService and handles recovery. 
 */
public class AntServiceBinderAndroid {

    /**
     * Static, and rewritten by setState to carry the current state's name, so later log lines from
     * every instance show that state.
     */
    private static String TAG = "ANTServiceBinder";

    /**
     * Used for binding, unbinding, status checks, adapter queries and the install listener.
     */
    private final Context mContext;

    AntServiceBinderAndroid(Context context) {
        mContext = context;
    }

    /**
     * Never returns null: it returns an empty list when there is no provider, when the provider
     * returns null, or on any exception. Only exceptions other than ChannelNotAvailableException
     * also raise unbound, which starts recovery from Bound.
     */
    public Collection<AdapterInfo> getAdaptersInfo() {

        AntAdapterProvider antAdapterProvider = getAntAdapterProvider();

        if (antAdapterProvider == null) {
            Log.w(TAG, "getAdaptersInfo no adapter provider (yet)");
            return new ArrayList<>();
        }

        try {
            long asOf = TimePeriod.upTimeMs();
            Collection<AdapterInfo> adaptersInfo = antAdapterProvider.getAdaptersInfo(mContext);
            if (adaptersInfo == null) {
                adaptersInfo = new ArrayList<>();
            }
            Log.v(TAG, "getAdaptersInfo", Integer.valueOf(adaptersInfo.size()), "took",
                    (TimePeriod.upTimeMs() - asOf), "");
            return adaptersInfo;

        } catch (ChannelNotAvailableException channelError) {
            Log.e(TAG, "getAdaptersInfo ChannelNotAvailableException", channelError);
            channelError.printStackTrace();
            return new ArrayList<>();

        } catch (Exception ex) {
            Log.e(TAG, "getAdaptersInfo Exception", ex);
            ex.printStackTrace();
            handleEvent(Event.unbound);
            return new ArrayList<>();
        }
    }

    /**
     * Get a new ANT adapter provider. If this returns null then the ANT service is not available. 
     */
    public AntAdapterProvider getAntAdapterProvider() {

        AntService antService = getAntService();

        if (antService == null) {
            Log.w(TAG, "getAntAdapterProvider no service (yet)");
            return null;
        }

        // A RemoteException means the remote service is gone, so it raises unbound.
        // UnsupportedFeatureException returns null and leaves the state machine as it is.
        try {
            return antService.getAdapterProvider();
        } catch (RemoteException remoteError) {
            Log.e(TAG, "getAntAdapterProvider RemoteException", remoteError);
            remoteError.printStackTrace();
            handleEvent(Event.unbound);
            return null;
        } catch (UnsupportedFeatureException ufe) {
            Log.e(TAG, "getAntAdapterProvider UnsupportedFeatureException", ufe);
            ufe.printStackTrace();
            return null;
        }
    }

    /**
     * Get a new ANT channel provider. If this returns null then the ANT service is not available. 
     */
    public AntChannelProvider getAntChannelProvider() {

        AntService antService = getAntService();

        if (antService == null) {
            Log.e(TAG, "getAntChannelProvider no service");
            return null;
        }

        try {
            return antService.getChannelProvider();
        } catch (RemoteException remoteError) {
            Log.e(TAG, "getAntChannelProvider RemoteException", remoteError);
            remoteError.printStackTrace();
            // Same recovery trigger as in getAntAdapterProvider.
            handleEvent(Event.unbound);
            return null;
        }
    }

    /**
     * Lets callers force recovery. Bound and Binding move to Recovering, Recovering ignores the
     * event, and Ready and WaitServices log it as unexpected.
     */
    public void interrupt() {

        Log.w(TAG, "interrupt");
        handleEvent(Event.unbound);
    }

    @Override
    public String toString() {
        return "ANTServiceBinder []";
    }

    /**
     * Acquires a channel on the network chosen by the config, makes it a bidirectional slave with
     * the config's period, proximity and optional frequency and search timeout, then wraps it.
     * Returns null when there is no provider, when the network type is unknown, or when any step
     * throws. A channel acquired before a failure is released below. Only a RemoteException also
     * raises unbound.
     */
    AntChannelAndroid acquireChannel(Context context, AntChannelCfg antChannelCfg,
                                     AntChannelCallbackAndroid antChannelCallback) {

        long asOf = TimePeriod.upTimeMs();

        AntChannelProvider antChannelProvider = getAntChannelProvider();

        if (antChannelProvider == null) {
            Log.d(TAG, "acquireChannel getAntChannelProvider FAILED");
            return null;
        }

        Log.v(TAG, "acquireChannel", antChannelCfg);

        AntChannelAndroid antChannel = null;
        AntChannel channel = null;

        try {

            int antNetworkType = antChannelCfg.getAntNetworkType();

            // configure a channel
            ExtendedAssignment assignment = new ExtendedAssignment();
            Capabilities capabilities = null;

            // Background scanning is both requested as a capability at acquisition and enabled on
            // the assignment. For foreground channels the capabilities stay null.
            if (antChannelCfg.isBackground()) {
                capabilities = new Capabilities();
                capabilities.supportBackgroundScanning(true);
                assignment.enableBackgroundScanning();
            }

            // For example, ANT_PLUS uses the predefined ANT+ network, PIONEER the predefined
            // public network, and SHIMANO a private network with its own key. Any other value
            // returns null before a channel exists, so there is nothing to release.
            switch (antNetworkType) {
                case CruxAntNetworkType.ANT_PLUS:
                    channel = antChannelProvider.acquireChannel(context, PredefinedNetwork.ANT_PLUS, null,
                            capabilities);
                    break;
                case CruxAntNetworkType.SHIMANO:
                    channel = antChannelProvider.acquireChannelOnPrivateNetwork(context, getShimanoKey(), null,
                            capabilities);
                    break;
                case CruxAntNetworkType.PIONEER:
                    channel = antChannelProvider.acquireChannel(context, PredefinedNetwork.PUBLIC, null,
                            capabilities);
                    break;
                default:
                    return null;
            }

            // associate our event handler with the AntChannel
            channel.setAdapterEventHandler(antChannelCallback);
            // One callback object receives both adapter events and channel events.
            channel.setChannelEventHandler(antChannelCallback);

            try {
                channel.assign(ChannelType.BIDIRECTIONAL_SLAVE, assignment);
            } catch (AntCommandFailedException e) {
                e.printStackTrace();
                // Rethrown as UnsupportedFeatureException so that the catch below logs it and the
                // release step still frees the channel.
                throw new UnsupportedFeatureException(e.getMessage());
            }

            channel.disableEventBuffer();

            try {
                // A failed frequency command is only logged, and configuration continues without
                // it.
                channel.setRfFrequency(antChannelCfg.getFrequency());
            } catch (AntCommandFailedException e) {
                Log.d(TAG, "acquireChannel", e);
            }

            channel.setPeriod(antChannelCfg.getMessagePeriod());
            channel.setProximityThreshold(antChannelCfg.getProximity());
            if (antChannelCfg.isUseSearchTimeout()) {
                channel.setSearchTimeout(LowPrioritySearchTimeout.TEN_SECONDS);
            }

            // Set through the adapter-wide call, so channel ID and RSSI output are switched on for
            // the adapter rather than for this channel alone.
            LibConfig libConfig = new LibConfig();
            libConfig.setEnableChannelIdOutput(true);
            libConfig.setEnableRssiOutput(true);
            channel.setAdapterWideLibConfig(libConfig);

            antChannel = new AntChannelAndroid(channel);

            // The bias is decided once per process, from the version string of the first wrapped
            // channel.
            checkSetRssiBias(context, antChannel.getVersionString());

        } catch (ChannelNotAvailableException channelError) {
            Log.e(TAG, "acquireChannel ChannelNotAvailableException", channelError);
            channelError.printStackTrace();
        } catch (RemoteException remoteError) {
            Log.e(TAG, "acquireChannel RemoteException", remoteError);
            remoteError.printStackTrace();
            handleEvent(Event.unbound);
        } catch (UnsupportedFeatureException ufe) {
            Log.e(TAG, "acquireChannel UnsupportedFeatureException", ufe);
            ufe.printStackTrace();
        } catch (AntCommandFailedException afe) {
            Log.e(TAG, "acquireChannel", AntStrings.toString(afe));
            afe.printStackTrace();
        }

        // antChannel is assigned only after all configuration succeeds, so it stays null whenever
        // an exception hit after acquisition.
        if (antChannel == null && channel != null) {
            // Attempted to obtain an AntChannel but failed - let's make sure that channel is released
            Log.w(TAG, "acquireChannel releasing leaked channel");
            try {
                channel.release();
            } catch (Exception ex) {
                Log.e(TAG, "acquireChannel Exception (release)", ex);
                ex.printStackTrace();
            }
        }

        Log.d(TAG, "acquireChannel OK took", TimePeriod.upTimeElapsedMs(asOf) + "");

        return antChannel;
    }

    /**
     * Starts listening for package installs before requesting the bind, so that WaitServices can
     * retry when services appear. From Ready, bind_req runs checkBind. Binding, Recovering and
     * Bound ignore it, and WaitServices logs it as unexpected.
     */
    void bind() {
        Log.d(TAG, "bind");
        mPackageInstallIntentListener.start(mContext);

        handleEvent(Event.bind_req);
    }

    /**
     * Non-null only while the current state is Bound. It is read under ML so that it sees the
     * latest state.
     */
    AntService getAntService() {
        synchronized (ML) {
            return ML.state.getAntService();
        }
    }

    /**
     * Every state ends in Ready. Binding, Recovering and Bound unbind the service first,
     * WaitServices skips that, and Ready ignores the request.
     */
    void unbind() {

        Log.d(TAG, "unbind");
        mPackageInstallIntentListener.stop();

        handleEvent(Event.unbind_req);
    }

    //******************************************************************************************
    // States
    //******************************************************************************************

    private enum Event {
        /**
         * bind_req and unbind_req come from callers, bound and unbound from the connection and
         * from service errors, poll from the poller, and ant_install from the package listener.
         */
        bind_req,
        unbind_req,
        bound,
        unbound,
        poll,
        ant_install
    }

    /**
     * Base for the five states: it holds the shared bind and logging helpers, and by default a
     * state does not poll and has no service.
     */
    private abstract class State {

        /**
         * Implementations react to one event and may call setState. The dispatcher discards the
         * returned flag.
         */
        abstract boolean handleEvent(Event event, Object... args);

        // Overrides
        boolean polls() {
            // When the new state returns true here, setState restarts the poller; otherwise it
            // stops it.
            return false;
        }

        AntService getAntService() {
            return null;
        }

        @Override
        public abstract String toString();

        /**
         * Shared bind attempt. When the status is SUPPORTED, it binds and moves to Binding on
         * success or to Recovering on refusal. Without support or services it moves to
         * WaitServices to await an install. Returns true only when the bind request was accepted.
         */
        protected boolean checkBind() {

            AntStatus antStatus = AntAdapterAndroid.getAntStatus(mContext);
            Log.d(TAG, "checkBind", antStatus);

            switch (antStatus) {
                case NOT_SUPPORTED:
                case MISSING_SERVICES:
                    Log.d(TAG, "checkBind waiting for services");
                    setState(new State_WaitServices());
                    return false;

                case SUPPORTED:

                    if (AntService.bindService(mContext, mServiceConnection)) {
                        Log.d(TAG, "checkBind bindService OK");
                        setState(new State_Binding());
                        return true;
                    } else {
                        Log.e(TAG, "checkBind bindService FAIL");
                        setState(new State_Recovering());
                        return false;
                    }

                default:
                    Log.assert_(antStatus);
                    return false;
            }
        }

        boolean ignore(Event event) {
            Log.d(TAG, "handleEvent ignore", event);
            return true;
        }

        boolean unexpected(Event event) {
            Log.e(TAG, "handleEvent unexpected", event);
            return false;
        }
    }

    /**
     * Initial state and the state after unbinding: nothing is bound and there is no polling.
     */
    private class State_Ready extends State {

        @Override
        public String toString() {
            return "Ready";
        }

        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
                case unbind_req:
                case ant_install:
                    return ignore(event);

                case bind_req:
                    Log.d(TAG, "handleEvent", event);
                    return checkBind();

                case bound:
                    Log.w(TAG, "handleEvent", event, "unbindService");
                    // A late connection is not kept: the service is unbound and the state stays
                    // Ready.
                    unbindService("unexpected " + event + " in READY");
                    return true;

                case unbound:
                case poll:
                    return unexpected(event);

                default:
                    Log.assert_(event);
                    return false;
            }
        }
    }

    private class State_Binding extends State {

        @Override
        public String toString() {
            return "Binding";
        }

        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
                case bind_req:
                case ant_install:
                    return ignore(event);

                case bound:
                    Log.d(TAG, "handleEvent", event);
                    // onServiceConnected passes the wrapped AntService as the first argument.
                    AntService antService = (AntService) args[0];
                    return setState(new State_Bound(antService));

                case unbound:
                    Log.e(TAG, "handleEvent", event, "recovering");
                    return setState(new State_Recovering());

                case unbind_req:
                    Log.d(TAG, "handleEvent", event, "unbindService");
                    unbindService(event + " in BINDING");
                    return setState(new State_Ready());

                case poll:
                    Long i = (Long) args[0];
                    // For example, at counts 0, 5, 10 and so on up to 30, a still-binding warning
                    // is logged. The first count above 30 moves to Recovering, which unbinds on
                    // its next poll.
                    if (i > 30) {
                        Log.e(TAG, "handleEvent", event, "timeout");
                        setState(new State_Recovering());
                    } else if (i % 5 == 0) {
                        Log.w(TAG, "handleEvent still binding");
                    }
                    return true;

                default:
                    Log.assert_(event);
                    return false;
            }
        }

        @Override
        boolean polls() {
            return true;
        }
    }

    /**
     * Polls until a bind can be retried; it leaves on unbind_req, on a late connection, or through
     * checkBind.
     */
    private class State_Recovering extends State {

        @Override
        public String toString() {
            return "Recovering";
        }

        @Override
        boolean handleEvent(Event event, Object... args) {

            switch (event) {
                case bind_req:
                case unbound:
                case ant_install:
                    return ignore(event);

                case unbind_req:
                    Log.d(TAG, "handleEvent", event, "unbindService");
                    unbindService(event + " in RECOVERING");
                    return setState(new State_Ready());

                case bound:
                    // A connection that arrives during recovery is accepted and becomes the bound
                    // service.
                    Log.w(TAG, "handleEvent", event, "unexpected");
                    AntService antService = (AntService) args[0];
                    return setState(new State_Bound(antService));

                case poll:
                    // Each poll unbinds, so no earlier binding remains when checkBind binds again.
                    // From count 5 on it also runs checkBind. That either leaves this state, or
                    // replaces it with a new Recovering, and setState then restarts the poller.
                    unbindService("recovery poll");
                    Long i = (Long) args[0];
                    if (i >= 5)
                        checkBind();
                    return true;

                default:
                    Log.assert_(event);
                    return false;
            }

        }

        @Override
        boolean polls() {
            return true;
        }
    }

    private class State_Bound extends State {

        final AntService antService;

        State_Bound(AntService antService) {
            this.antService = antService;
        }

        @Override
        public String toString() {
            return "Bound";
        }

        @Override
        boolean handleEvent(Event event, Object... args) {

            switch (event) {
                case bind_req:
                case ant_install:
                    return ignore(event);

                case bound:
                case poll:
                    return unexpected(event);

                // A lost connection, a RemoteException in a getter, interrupt, and a failed
                // channel-count check all arrive here as unbound.
                case unbound:
                    Log.d(TAG, "handleEvent", event);
                    return setState(new State_Recovering());

                case unbind_req:
                    Log.d(TAG, "handleEvent", event, "unbindService");
                    unbindService(event + " in BOUND");
                    return setState(new State_Ready());

                default:
                    Log.assert_(event);
                    return false;
            }
        }

        @Override
        AntService getAntService() {
            return antService;
        }

    }

    /**
     * Entered when ANT is unsupported or its services are missing. Only a package install retries
     * the bind, and this state does not poll.
     */
    private class State_WaitServices extends State {

        @Override
        public String toString() {
            return "WaitServices";
        }

        @Override
        boolean handleEvent(Event event, Object... args) {

            switch (event) {
                case bind_req:
                case bound:
                case unbound:
                case poll:
                    return unexpected(event);

                case unbind_req:
                    // No bind exists in this state, so it returns to Ready without unbinding.
                    return setState(new State_Ready());

                case ant_install:
                    return checkBind();

                default:
                    Log.assert_(event);
                    return false;
            }
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "<< SERVICE onServiceConnected", name);
            // The binder is wrapped in AntService here and carried as args[0] to the bound
            // handlers.
            handleEvent(Event.bound, new AntService(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "<< SERVICE onServiceDisconnected", name);
            handleEvent(Event.unbound);
        }

    };

    /**
     * Each tick feeds poll with the poller's count. setState keeps the poller running only in
     * Binding and Recovering.
     */
    private final Poller mPoller = new Poller(1000, "ANTService") {

        @Override
        protected void onPoll() {

            handleEvent(Event.poll, mPoller.getPollCountSec());
        }

    };

    /**
     * Mutex for all non-thread-safe member variables.
     */
    private final MustLock ML = new MustLock();

    /**
     * Synchronized class containing all non-thread-safe member variables. 
     */
    private class MustLock {
        /**
         * Read and written only while ML is held; starts as Ready.
         */
        State state = new State_Ready();
    }

    private final PackageInstallIntentListener mPackageInstallIntentListener = new PackageInstallIntentListener() {

        @Override
        protected void onPackageAdded(String packageName) {

            if (packageName.contains("")&& packageName.contains("")) {

                Log.d(TAG, "<< PackageInstallIntentListener onPackageAdded", packageName);
                // Only WaitServices reacts, by retrying checkBind; every other state ignores the
                // event.
                handleEvent(Event.ant_install);
            }
        }
    };

    /**
     * Single entry point for every event. Holding ML serializes calls from the service connection,
     * the poller, the install listener and callers.
     */
    private void handleEvent(Event event, Object... args) {
        synchronized (ML) {
            ML.state.handleEvent(event, args);
        }
    }

    /**
     * Called from state code while ML is already held, which works because Java monitors are
     * reentrant. It swaps the state and log tag, starts or stops the poller to match, and on
     * entering Bound launches the channel-count check below. It always returns true, so handlers
     * can return its result.
     */
    private boolean setState(State state) {

        synchronized (ML) {

            Log.d(TAG, "setState", ML.state, "", state);

            ML.state = state;
            TAG = "AntServiceBinder [" + state + "] ";

            if (ML.state.polls()) {
                mPoller.restart();
            } else {
                mPoller.stop();
            }

            if (state instanceof State_Bound) {
                Log.d(TAG, ">> AsyncTask executeOnExecutor in setState");

                // Runs in the background: it retries up to five times, 500 ms apart, until an
                // adapter is listed, which takes at most about 2.5 s. It then asks for the number
                // of available channels, returning -1 when there is no provider or the call fails.
                new AsyncTask<Void, Void, Integer>(TAG, "getChannelCount") {
                    @Override
                    protected Integer onBackground(Void[] params) {

                        for (int i = 0; i < 5; i++) {
                            Log.d(TAG, "<< AsyncTask doInBackground in setState", i);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            // The loop stops early once adapters appear, but it goes on to the
                            // channel count even when none appear.
                            if (!getAdaptersInfo().isEmpty()) {
                                break;
                            }
                        }

                        AntChannelProvider antChannelProvider = getAntChannelProvider();
                        if (antChannelProvider == null) {
                            Log.e(TAG, "setState no provider");
                            return -1;
                        }

                        try {
                            return antChannelProvider.getNumChannelsAvailable();
                        } catch (RemoteException e) {
                            Log.e(TAG, "setState RemoteException", e);
                            e.printStackTrace();
                            return -1;
                        }
                    }

                    @Override
                    protected void onComplete(Integer channelCount, boolean cancelled) {
                        // For example, 8 channels notifies listeners with 8, while 0, -1 or a null
                        // result raises unbound, which starts recovery if the state is still
                        // Bound.
                        boolean success = channelCount != null && channelCount > 0;
                        Log.de(TAG(), success, "channelCount=" + channelCount);

                        if (success) {
                            ANTChannelIntentListener.notifyChannelCount(mContext, channelCount);
                        } else {
                            AntServiceBinderAndroid.this.handleEvent(Event.unbound);
                        }
                    }
                }.start();

            }

            return true;
        }
    }

    private void unbindService(String reason) {

        Log.d(TAG, "unbindService", reason);

        try {
            // Context.unbindService throws IllegalArgumentException for a connection that is not
            // registered. Recovering calls this on every poll, so failures are only logged.
            mContext.unbindService(mServiceConnection);
        } catch (Exception ex) {
            Log.w(TAG, "unbindService Exception", ex);
        }
    }

    /**
     * Adds the RSSI bias determined for the ANT service version, if any.
     */
    public static synchronized int fixRssi(int rssi) {

        // Before any channel has been acquired the bias is null and the value passes through
        // unchanged. For example, with a bias of -55, an input of -60 becomes -115.
        Integer rssiBias = sRssiBias;
        return rssi + (rssiBias != null ? rssiBias : 0);
    }

    private static synchronized void checkSetRssiBias(Context context, String versionString) {
        // Runs once per process: the first call stores a bias, and later calls return at once. A
        // null version stores 0. When the version check below matches and the service version code
        // is at most 40700, it stores -55; every other case stores 0.
        if (sRssiBias != null)
            return;

        if (versionString == null) {
            Log.e(TAG, "checkSetRssiBias antChannel.getVersionString returned null");
            sRssiBias = 0;
            Log.trackEvent("ANTServiceBinder-checkSetRssiBias", "result", "no-version");
            return;
        }

        if (versionString.equals("") || versionString.equals("")) {

            int versionCode = AntService.getVersionCode(context);

            if (versionCode <= 40700) {
                Log.w(TAG, "checkSetRssiBias rssi bias needed");
                sRssiBias = -55;
                Log.trackEvent("ANTServiceBinder-checkSetRssiBias", "result", "bias-needed");
                return;
            }
        }

        Log.d(TAG, "checkSetRssiBias rssi bias not needed");
        sRssiBias = 0;
        Log.trackEvent("ANTServiceBinder-checkSetRssiBias", "result", "no-bias");
    }

    /**
     * Shared by all instances and guarded by the class lock of the two static synchronized
     * methods.
     */
    private static Integer sRssiBias;

    private static NetworkKey getAntPublicKey() {
        return new NetworkKey(new byte[]{});
    }

    private static NetworkKey getShimanoKey() {
        return new NetworkKey(new byte[]{});

    }
}
