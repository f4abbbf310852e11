/*
 * Runs an embedded NanoHTTPD server that exposes diagnostic HTML and JSON endpoints for the app,
 * managed as a lifecycle manager. startServer starts the socket, then rebuilds the endpoint list,
 * sorts it by name and refreshes the shared header links. Each request goes through
 * MyNanoHTTPD.serve to onWebRequest, which hands it to the first endpoint whose path prefixes the
 * URI, or else to the home page that links every HTML endpoint. Start and stop come from manager
 * callbacks, the boot auto-start check and two broadcast actions heard by the test receiver.
 */
package com.ralrevio.support.webserver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.segments.StdEffortManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused, WeakerAccess")
public class StdWebServerManager extends StdManager {
    @SuppressWarnings("unused")
    private static final String TAG = "StdWebServerManager";

    /**
     * Cached singleton, filled on the first get() call from the instance StdApp holds for this
     * class.
     */
    private static StdWebServerManager sInstance;

    /**
     * Synchronized so that concurrent first calls do one lookup; later calls return the cached
     * reference.
     */
    public static synchronized StdWebServerManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdWebServerManager.class);
        }
        return sInstance;
    }

    /**
     * Fallback page, served for any path that no registered endpoint claims.
     */
    private class MyHomePage extends StdWebServerHtmlPage {

        public MyHomePage(String appName) {
            super(appName + " Web Server Home", "");
        }

        @Override
        protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path,
                NanoHTTPD.IHTTPSession session) {
            // Clears the HTML built by the previous request so links do not pile up across
            // requests.
            resetHtml();
            // Walks mEndPoints in its current order, which is by name once startServer has sorted
            // it, and links only the HTML page endpoints.
            for (StdWebServerEndpoint endPoint : mEndPoints) {
                if (endPoint instanceof StdWebServerHtmlPage) {
                    addLink(endPoint.getName(), endPoint.getPath(), true);
                }
            }
            return getHtmlResponse();
        }
    }

    class MyNanoHTTPD extends NanoHTTPD {

        private final static String TAG = "StdWebServerManager-MyNanoHTTPD";

        MyNanoHTTPD(int port) {
            super(port);
        }

        /**
         * Every request is delegated to the outer manager; a null result, as for a missing URI or
         * method, becomes a 200 plain-text reply instead of an empty response.
         */
        @Override
        public Response serve(final IHTTPSession session) {
            Log.v(TAG, "<< serve", session.getUri());
            final Response response = StdWebServerManager.this.onWebRequest(session);
            if (response != null) {
                return response;
            } else {
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "Something went wrong");
            }
        }

        @Override
        public void stop() {
            long startMs = TimePeriod.upTimeMs();
            Log.v(TAG, "stop");
            super.stop();
            Log.v(TAG, "stop took", TimePeriod.upTimeElapsedMs(startMs), "ms");
        }

        /**
         * Idempotent start: a live server is left alone.
         */
        void startSafe() {
            long startMs = TimePeriod.upTimeMs();
            if (isAlive()) {
                Log.v(TAG, "startSafe already started");
                return;
            }
            Log.v(TAG, "startSafe");
            try {
                // An IOException here, such as the port already in use, is only logged, so the
                // server stays not alive and isServerStarted keeps returning false.
                start();
            } catch (IOException e) {
                Log.e(TAG, "startSafe IOException", e);
                e.printStackTrace();
            }
            Log.v(TAG, "startSafe took", TimePeriod.upTimeElapsedMs(startMs), "ms");
        }
    }

    /**
     * Used only to build the home page URL; the server itself was given the same port in the
     * constructor.
     */
    private final int mPort;


    private final MyNanoHTTPD mMyNanoHTTPD;

    private final MyHomePage mHomePage;

    /**
     * Filled by onRegisterEndpoints on each startServer call and sorted by name there; routing
     * takes the first prefix match in this order.
     */
    private final List<StdWebServerEndpoint> mEndPoints = new ArrayList<>();

    public StdWebServerManager(Context context, String appName, int port) {
        super(context);

        mHomePage = new MyHomePage(appName);
        mMyNanoHTTPD = new MyNanoHTTPD(port);
        mPort = port;
    }

    public String getHomePageUrl() {
        return "http://" + getIpAddressStr() + ":" + mPort;
    }

    public String getIpAddressStr() {
        try {
            Context context = getContext().getApplicationContext();
            if (context == null) {
                return "0.0.0.0";
            }

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return "0.0.0.0";
            }

            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo == null) {
                return "0.0.0.0";
            }

            // Formatter.formatIpAddress turns the integer IPv4 address from WifiInfo into
            // dotted-quad text.
            String ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            if (ipAddress == null) {
                return "0.0.0.0";
            } else {
                return ipAddress;
            }
        } catch (Exception e) {
            Log.e(TAG, "getIpAddressStr Exception", e);
            e.printStackTrace();
            return "0.0.0.0";
        }
    }

    public boolean isServerStarted() {
        return mMyNanoHTTPD.isAlive();
    }

    // ManagerLifecycle

    @Override
    public void onAllStarted() {
        super.onAllStarted();

        // Starts only for debug builds or when the SD-root marker file exists, as
        // isAutoStartOnBoot checks.
        if (isAutoStartOnBoot()) {
            startServer();
        }
    }

    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);

        if (isServerStarted()) {
            // Logs the URL on every tenth tick only, for example on tick 20 but not on tick 23.
            if ((tick % 10) == 0) {
                Log.v(TAG, "onPoll", getHomePageUrl());
            }
        }
    }

    // Web Server

    public void sendGlobalIntent(Intent intent) {
        Log.v(TAG, "sendGlobalIntent", intent.getAction());
        getContext().sendBroadcast(intent);
    }

    /**
     * Order matters: the server is started first, then endpoints are rebuilt, sorted and mirrored
     * into the header links, so every start gets a fresh set of endpoints.
     */
    public void startServer() {
        if (isServerStarted()) {
            Log.v(TAG, "startServer already started");
            return;
        }

        // Without an available network no server is started and no endpoints are registered.
        if (!NetworkChecker.isNetworkAvailable(getContext(), true)) {
            Log.w(TAG, "startServer no wifi");
            return;
        }

        Log.v(TAG, "startServer");

        mMyNanoHTTPD.startSafe();

        // Clearing first keeps repeated starts from adding each endpoint twice.
        mEndPoints.clear();
        onRegisterEndpoints();

        // Sorting by name sets both display order and match order, so an endpoint whose path
        // prefixes another's path wins whenever its name sorts first.
        Collections.sort(mEndPoints, new Comparator<StdWebServerEndpoint>() {
            @Override
            public int compare(StdWebServerEndpoint o1, StdWebServerEndpoint o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // The header links are static and shared by all HTML pages, so they are rebuilt from
        // scratch to match this endpoint list.
        StdWebServerHtmlPage.clearHeaderLinks();
        for (StdWebServerEndpoint endPoint : mEndPoints) {
            if (endPoint instanceof StdWebServerHtmlPage) {
                StdWebServerHtmlPage.addHeaderLinks(endPoint.getName(), endPoint.getPath());
            }
        }
    }

    /**
     * Calls stop whether or not the server is running.
     */
    public void stopServer() {
        Log.v(TAG, "stopServer");
        mMyNanoHTTPD.stop();
    }

    // Lifecycle

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        // The test receiver listens only between onStart and onStop.
        mTestReceiver.start(getContext());
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        // The receiver is stopped before the server so that a late START broadcast cannot restart
        // it during shutdown.
        mTestReceiver.stop();

        stopServer();
    }

    /**
     * Removes every endpoint whose runtime class equals clazz exactly; subclasses stay. The
     * iterator's remove avoids ConcurrentModificationException.
     */
    protected void deregisterEndpoint(Class<? extends StdWebServerEndpoint> clazz) {
        Log.v(TAG, "deregisterEndpoint", clazz);
        int cnt = 0;
        Iterator<StdWebServerEndpoint> iter = mEndPoints.iterator();
        while (iter.hasNext()) {
            StdWebServerEndpoint next = iter.next();
            if (next.getClass().equals(clazz)) {
                Log.v(TAG, "deregisterEndpoint removing", next);
                iter.remove();
                cnt++;
            }
        }
        Log.v(TAG, "deregisterEndpoint", cnt, "removed");
    }

    /**
     * No duplicate check: registering the same path twice keeps both, and the one sorting first by
     * name takes the requests.
     */
    protected void registerEndpoint(StdWebServerEndpoint endPoint) {
        Log.v(TAG, "registerEndpoint", endPoint);
        mEndPoints.add(endPoint);
    }

    protected void onRegisterEndpoints() {
        Context context = getContext();
        registerEndpoint(new StdWebServerHtmlPage_Activities());
        registerEndpoint(new StdWebServerHtmlPage_BikingProfiles());
        registerEndpoint(new StdWebServerHtmlPage_BoltFileTest());
        registerEndpoint(new StdWebServerHtmlPage_BoltCfgMapTest());
        registerEndpoint(new StdWebServerHtmlPage_StdCfgManager());
        registerEndpoint(new StdWebServerHtmlPage_StdDatabaseManager());
        registerEndpoint(new StdWebServerHtmlPage_StdSensorManager(context));
        registerEndpoint(new StdWebServerHtmlPage_NearbyRiders(context));
        registerEndpoint(new StdWebServerHtmlPage_DbPoi());
        registerEndpoint(new StdWebServerHtmlPage_DbHeartrateZoneCfgs());
        registerEndpoint(new StdWebServerHtmlPage_DbPowerZoneCfgs());
        registerEndpoint(new StdWebServerHtmlPage_SummaryNotes(context));
        // The effort manager page is added only when that optional manager exists in the app.
        if (null != StdApp.optManager(StdEffortManager.class)) {
            registerEndpoint(new StdWebServerHtmlPage_StdEffortManager(context));
        }

        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:Async", "TrackerAsync", TaskStatsTracker.ASYNC));
        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:FileTransfers", "TrackerFileTransfers", TaskStatsTracker.BOLT_FILE_TRANSFERS));
        registerEndpoint(new StdWebServerHtmlPage_TaskStatsTracker("Tracker:CloudSync", "TrackerCloudSync", TaskStatsTracker.CLOUD_SYNC));

        final StdFileManager fileManager = StdFileManager.get();

        // Each folder browser is registered only when its root folder resolves to non-null.
        File rootFile = fileManager.getInternalFolder("/");
        if (rootFile != null) {
            registerEndpoint(new StdWebServerHtmlPage_FolderList(context, "FS:Internal", "intFiles", rootFile));
        }

        rootFile = fileManager.getExternalFolder("/", false);
        if (rootFile != null) {
            registerEndpoint(new StdWebServerHtmlPage_FolderList(context, "FS:External", "extFiles", rootFile));
        }

        registerEndpoint(new StdWebServerHtmlPage_TimeZones());

        registerEndpoint(new StdWebServerJsonEndpoint_StdEffortManager());

        registerEndpoint(new StdWebServerHtmlPage_Gps());
        
        registerEndpoint(new StdWebServerHtmlPage_KEntities(context));
        
        registerEndpoint(new StdWebServerHtmlPage_LiveTrack(context));

        registerEndpoint(new StdWebServerHtmlPage_WsmPlugin(context));
        

    }

    protected boolean isAutoStartOnBoot() {
        // With TAG as shown, the marker file is named "cfg_StdWebServerManager_Enabled".
        return AppEnv.isDebug(getContext()) || FileHelper.isSdRootFileExists("cfg_" + TAG + "_Enabled");
    }

    /**
     * Returning null makes serve send the plain-text fallback reply.
     */
    private NanoHTTPD.Response onWebRequest(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri();
        if (path == null) {
            Log.e(TAG, "onWebRequest no path");
            return null;
        }
        path = path.trim();

        //REMOVE DOUBLE //
        path = path.replaceAll("^//", "/");

        final NanoHTTPD.Method method = session.getMethod();
        if (method == null) {
            Log.e(TAG, "onWebRequest no method");
            return null;
        }

        // Builds a log line only; for parameters {a=[1,2]} it yields "1 params: a=1,2,&".
        StringBuilder sb = new StringBuilder();

        Map<String, List<String>> parameters = session.getParameters();
        if (parameters != null) {
            sb.append(parameters.size()).append(" params: ");
            for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
                sb.append(entry.getKey()).append("=");
                List<String> values = entry.getValue();
                if (values != null) {
                    for (String value : values) {
                        sb.append(value).append(",");
                    }
                }
                sb.append("&");
            }
        } else {
            sb.append("no params");
        }

        Log.v(TAG, "onWebRequest", method, path, sb.toString());

        for (StdWebServerEndpoint endPoint : mEndPoints) {
            // Plain prefix match with no boundary check, so path "/abc/x" also matches an endpoint
            // path "/ab".
            if (path.startsWith(endPoint.getPath())) {
                return endPoint.handleWebRequest(method, path, session);
            }
        }

        Log.v(TAG, "onWebRequest page not found for path", path);
        // Unmatched paths, including "/", get the home page's link list instead of a 404.
        return mHomePage.handleWebRequest(method, path, session);
    }

    //
    // TESTING
    //

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        // Broadcast actions are the fully qualified class name plus START or STOP, so a sender
        // must use these exact strings.
        static final String PREFIX = "com.ralrevio.support.webserver.StdWebServerManager.";
        static final String START = PREFIX + "START";
        static final String STOP = PREFIX + "STOP";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ABD", action);
            switch (action) {
                case START:
                    startServer();
                    break;
                case STOP:
                    stopServer();
                    break;
                default:
                    // Unreachable for the filtered actions, but logs any other action that reaches
                    // onReceive.
                    Log.e(TAG, "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter out) {
            out.addAction(START);
            out.addAction(STOP);
        }
    };


}
