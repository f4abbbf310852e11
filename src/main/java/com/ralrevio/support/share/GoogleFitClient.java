/*
 * Uploads a finished workout to Google Fit as a session followed by its data sets, and disables
 * Fit access on deauthorization. checkExportAndUpload starts an UploadTask. Its doUpload builds
 * the data sets from the workout samples, checks permissions and network, then connects a fresh
 * GoogleApiClient and sleeps in a polling loop. The connection callbacks insert the session, then
 * chain insertData through the data sets one at a time. Every ending path records mUploadError and
 * disconnects the client, and the disconnect is what ends the polling. DeauthorizeTask follows the
 * same connect, callback and poll pattern around disableFit.
 */
package com.ralrevio.support.share;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.legacy.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.support.R;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitClient extends ShareSite {

    private static final String TAG = "GoogleFitClient";

    /**
     * Length of one polling tick for both wait loops, so the deauthorize wait lasts at most
     * SLEEP_COUNT ticks, about 10 s, and the upload wait at most (data sets + 1) * 6 ticks.
     */
    private static final long TIME_FOR_SLEEP_MS = 1000 /*ms*/;

    /*************************************************************/
    // + Client
    /*************************************************************/

    public GoogleFitClient(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns an unconnected client, and each call builds a new one. Callers register their
     * callbacks and call connect() themselves. History serves insertData, Sessions serves
     * insertSession and Config serves disableFit, with write scopes for activity, location, body
     * and heart rate data.
     */
    public GoogleApiClient buildFitnessClient(@NonNull Context context) {
        Log.d(TAG, "buildFitnessClient");
        // Create the Google API Client
        return new GoogleApiClient.Builder(context)
                // Add the History API and Sessions API provides a clean, simple interface for
                // working with Google Fit sessions (e.g call insertSession).
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                // Add ConfigApi to facilitate deauthorization of a Fit account
                .addApi(Fitness.CONFIG_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.heart_rate.write"))
                .build();
    }

    /*************************************************************/
    // + Deauthorization
    /*************************************************************/

    private class DeauthorizeTask extends AsyncTask<Void, Void, Boolean> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Disables Fit on a worker thread by connecting its own client, calling disableFit once
         * connected and polling until the client disconnects. The suffixed tag keeps its log lines
         * apart from the outer class.
         */
        private static final String TAG = GoogleFitClient.TAG + "-DeauthorizeTask";

        /**
         * Set only by the disableFit result callback. It stays false when the connection fails or
         * is suspended, when the call throws, or when the wait runs out first. onBackground
         * returns this value.
         */
        boolean result = false;

        /**
         * Maximum number of TIME_FOR_SLEEP_MS ticks onBackground waits before it forces a
         * disconnect.
         */
        static final long SLEEP_COUNT = 10;

        /**
         * Null until onBackground builds the client. The shared disconnectClient accepts null.
         */
        @Nullable
        GoogleApiClient mClient;

        private void disconnectClient() {
            GoogleFitClient.this.disconnectClient(mClient);
        }

        public DeauthorizeTask() {
            super(TAG, "DeauthorizeTask");
        }

        /**
         * Runs once connect() succeeds. disableFit is asynchronous, so the client is disconnected
         * only inside the result callback, or here if the call throws.
         */
        @Override
        public void onConnected(@Nullable Bundle connectionHint) {
            // mClient is assigned in onBackground before connect(), so this is not expected to
            // trigger.
            if (mClient == null) {
                Log.e(TAG, "onConnected no client");
                return;
            }
            Log.d(TAG, "onConnected");
            try {
                PendingResult<com.google.android.gms.common.api.Status> disableFitStatus = Fitness.ConfigApi.disableFit(mClient);
                Log.d(TAG, ">> ConfigApi disableFit in onConnected");
                disableFitStatus.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                        // Stored before disconnectClient, so the outcome is already in place when
                        // the disconnect ends the wait loop in onBackground.
                        result = status.isSuccess();
                        Log.de(TAG, result, "<< ConfigApi disableFit onResult in onConnected", status);
                        disconnectClient();
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, "onConnected Exception", ex);
                ex.printStackTrace();
                disconnectClient();
            }
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            // Called whenever the API client fails to connect.
            Log.e(TAG, "onConnectionFailed", result.getErrorCode(), result.getErrorMessage());
            // A failed connection leaves result false. Disconnecting keeps the loop in
            // onBackground from running to its limit.
            disconnectClient();
        }

        @Override
        public void onConnectionSuspended(int connection) {
            Log.e(TAG, "onConnectionSuspended", connection);
            // A suspension is treated as the end of the attempt, and result stays false.
            disconnectClient();
        }

        @WorkerThread
        @Override
        protected Boolean onBackground(Void[] params) {
            // Counts completed sleeps and is checked against SLEEP_COUNT in the loop below.
            int sleep_count = 0;
            try {
                // Use specific API's for different work then request connection of the client object
                // which will be satisfied by one of the API's specified above.
                mClient = GoogleFitClient.this.buildFitnessClient(GoogleFitClient.this.getContext());
                mClient.registerConnectionCallbacks(this);
                mClient.registerConnectionFailedListener(this);
                mClient.connect();
                // The client state is checked first, so nothing sleeps if the client is already
                // neither connecting nor connected. Trace: the check 9 < 10 passes and raises the
                // count to 10, the thread sleeps, the count equals SLEEP_COUNT and the client is
                // disconnected. The next check then fails, so there are at most 10 sleeps.
                while (/* Don't sleep if no connection was established and we don't attempt to disconnect */(mClient.isConnecting() || mClient.isConnected()) && sleep_count++ < SLEEP_COUNT) {
                    Thread.sleep(TIME_FOR_SLEEP_MS);
                    if (sleep_count == SLEEP_COUNT) {
                        Log.e(TAG, "doInBackground thread sleep count was reached before disconnection");
                        disconnectClient();
                    }
                }
            } catch (InterruptedException interruptedException) {
                Log.e(TAG, "doUpload InterruptedException", interruptedException);
                interruptedException.printStackTrace();
                disconnectClient();
            }
            // True only if disableFit reported success before the loop ended.
            return result;
        }
    }

    /*************************************************************/
    // + Permissions
    /*************************************************************/
    @NonNull
    public List<String> getPermissions() {

        // Builds a new list on each call. checkPermissions requires every entry here to be granted
        // before an upload connects.
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.BODY_SENSORS);

        return permissions;
    }

    /**
     * Returns false at the first permission not granted. doUpload treats false as an auth error
     * and deauthorizes.
     */
    private boolean checkPermissions() {
        Log.d(TAG, "checkPermissions");
        // Check all permissions are in place
        List<String> permissions = getPermissions();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkPermissions no permission", permission);
                return false;
            }
        }
        return true;
    }

    /*************************************************************/
    // + Other
    /*************************************************************/

    @Override
    @NonNull
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.GOOGLE_FIT;
    }

    @Override
    @NonNull
    protected String TAG() {
        return TAG;
    }

    public void setAccessAuth() {
        Log.d(TAG, "setAccessAuth");
        // Stores a fixed marker through ShareSite rather than a real token. This class never reads
        // the token back when it calls Fit, which relies on the client scopes instead.
        setAccessToken("google_authorised");
    }

    @Override
    public void deauthorize() {
        // Also reached from UploadTask on auth-related connection failures and missing
        // permissions.
        Log.d(TAG, "deauthorize");
        // The base state is cleared first. The task that disables Fit then runs asynchronously, so
        // this method returns before disableFit completes.
        super.deauthorize();
        new DeauthorizeTask().start();
    }

    /**
     * This acts on the given client; each task passes its own. Disconnecting is
     * what ends the wait loops in onBackground and doUpload.
     */
    private void disconnectClient(@Nullable GoogleApiClient client) {
        // There are three cases: no client, an active client that is disconnected, or an idle
        // client that is only logged. Calling this again after a disconnect therefore takes the
        // logging branch.
        if (client == null) {
            Log.d(TAG, "disconnectClient no client");
        } else if (client.isConnecting() || client.isConnected()) {
            Log.v(TAG, "disconnectClient");
            client.disconnect();
        } else {
            Log.d(TAG, "disconnectClient not connected");
        }
    }

    @Override
    public void checkExportAndUpload(@NonNull StdWorkout stdWorkout, @NonNull File stdWorkoutFile, @Nullable UploadListener uploadListener) {
        // Each call starts a separate UploadTask, and the listener is handed to UploadTaskBase.
        // The upload is built from the StdWorkout samples.
        Log.d(TAG, "checkExportAndUpload", stdWorkout);
        new UploadTask(stdWorkout, uploadListener).start();
    }

    /*************************************************************/
    // + Upload
    /*************************************************************/

    private class UploadTask extends UploadTaskBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * Suffixed tag for the upload task's log lines.
         */
        private static final String TAG = GoogleFitClient.TAG + "-UploadTask";

        /**
         * Seconds allowed for each Fit operation. doUpload multiplies this by the data set count
         * plus one for the session insert; with 4 data sets that is 30 ticks of one second.
         */
        static final int TIME_FOR_DATASET_UPLOAD = 6 /*seconds*/;

        @NonNull
        final StdWorkout mStdWorkout;

        /**
         * Filled sample by sample in doUpload, then read for the data sets and, in onConnected,
         * for the session metadata.
         */
        @NonNull
        GoogleFitSession mGoogleFitSession;

        /**
         * Filled completely in doUpload before connecting, with instantaneous sets first and
         * aggregate sets after. insertData consumes it in that order.
         */
        final List<DataSet> mSessionDataSetList = new ArrayList<>();

        /**
         * Index of the next data set to insert. It advances only after a successful insert, and
         * once it equals the list size every set has been sent.
         */
        int mCurrDataSetUpload;

        /**
         * Starts as NO_NETWORK so that any path that never sets it reports no network. It becomes
         * null only when the final insert succeeds, and doUpload returns it.
         */
        @Nullable
        /*package*/ ShareSiteUploadError mUploadError = new ShareSiteUploadError(UploadErrorType.NO_NETWORK);

        boolean mUploadAggrData = true; // Upload the aggregated data points

        boolean mUploadInstData = true; // Upload the instantaneous data points

        /**
         * Still null when doUpload exits before connecting, which is why disconnectClient accepts
         * null.
         */
        @Nullable
        GoogleApiClient mClient;

        private void disconnectClient() {
            GoogleFitClient.this.disconnectClient(mClient);
        }

        UploadTask(@NonNull StdWorkout stdWorkout, @Nullable UploadListener uploadListener) {
            // The base class receives the outer tag, the site type, the workout id and the
            // listener.
            super(GoogleFitClient.TAG, getShareSiteType(), stdWorkout.getStdWorkoutId(), uploadListener);
            mStdWorkout = stdWorkout;
            // Default upload index to 0 indicating that all data should be uploaded
            mCurrDataSetUpload = 0;
            // Class for build Google Fit SDK models ready for upload
            mGoogleFitSession = new GoogleFitSession(getContext(), stdWorkout);
        }

        @Override
        public void onConnected(@Nullable Bundle connectionHint) {

            // Checked again at connect time because the network can drop between the check in
            // doUpload and the connection completing.
            if (!NetworkChecker.isNetworkAvailable(getContext())) {
                Log.w(TAG, "onConnected no network");
                mUploadError = new ShareSiteUploadError(UploadErrorType.NO_NETWORK, "Network was lost during upload process");
                disconnectClient();
                return;
            }

            Log.d(TAG, "onConnected");
            try {
                // Create a session object with metadata about the data.
                String activity = mGoogleFitSession.getFitnessActivity();
                // Falls back to UNKNOWN so that setActivity always receives a value.
                if (activity == null) {
                    activity = FitnessActivities.UNKNOWN;
                }

                // The workout id becomes the session identifier. The request carries only the
                // session, and the data sets follow separately through insertData.
                Session session = new Session.Builder()
                        .setName(mGoogleFitSession.getSessionName())
                        .setIdentifier(mGoogleFitSession.getStdWorkoutId().toString())
                        .setDescription(mGoogleFitSession.getDescription())
                        .setActivity(activity)
                        .setStartTime(mGoogleFitSession.getSessionStartTimeMs(), TimeUnit.MILLISECONDS)
                        .setEndTime(mGoogleFitSession.getSessionFinishTimeMs(), TimeUnit.MILLISECONDS)
                        .build();

                // Build a session insert request for this data
                SessionInsertRequest request = new SessionInsertRequest.Builder()
                        .setSession(session)
                        .build();

                PendingResult<com.google.android.gms.common.api.Status> insertStatus = Fitness.SessionsApi.insertSession(mClient, request);
                Log.d(TAG, ">> SessionsApi insertStatus in onConnected");
                insertStatus.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                        boolean result = status.isSuccess();
                        Log.de(TAG, result, "<< SessionsApi insertStatus onResult in onConnected", status);
                        if (!result) {
                            mUploadError = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Google Fit returned an error while tring to upload");
                            disconnectClient();
                            return;
                        }
                        // At this point, the session has been inserted.
                        // If there is further data to upload we upload that now.
                        Log.v(TAG, "mCurrDataSetUpload = ", mCurrDataSetUpload, "session dataset list size = ", mSessionDataSetList.size());
                        // With an empty list the upload ends here after the session insert alone,
                        // with mUploadError null meaning success.
                        if (mCurrDataSetUpload < mSessionDataSetList.size()) {
                            insertData();
                        } else {
                            mUploadError = null;
                            disconnectClient();
                        }
                    }
                });
            } catch (IllegalStateException illegalStateException) {
                Log.e(TAG, "onConnected IllegalStateException", illegalStateException);
                illegalStateException.printStackTrace();
                mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                disconnectClient();
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e(TAG, "onConnected IllegalArgumentException", illegalArgumentException);
                illegalArgumentException.printStackTrace();
                mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                disconnectClient();
            }
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            // Called whenever the API client fails to connect.
            // Auth related error codes are reported as auth errors, all others as server errors.
            boolean connFailAuthRelated = connFailAuthRelated(result.getErrorCode());
            // Auth-related codes are the ones listed in connFailAuthRelated; any other code
            // becomes a server error.
            Log.e(TAG, "onConnectionFailed", result, "connFailAuthRelated=" + connFailAuthRelated);
            if (connFailAuthRelated) {
                mUploadError = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, getContext().getString(R.string.conn_fail_auth));
                disconnectClient();
                // Besides failing this upload, deauthorize clears the stored authorization and
                // starts a DeauthorizeTask.
                deauthorize();
            } else {
                mUploadError = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, getContext().getString(R.string.conn_fail_nauth));
                disconnectClient();
            }
        }

        @Override
        public void onConnectionSuspended(int connection) {
            Log.e(TAG, "onConnectionSuspended", connection);
            // A suspension fails the upload with the same server-error message as a non-auth
            // connection failure.
            mUploadError = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, getContext().getString(R.string.conn_fail_nauth));
            disconnectClient();
        }

        @WorkerThread
        @Override
        protected ShareSiteUploadError doUpload() {
            // Sessions are only inserted when they contain samples
            if (mStdWorkout.getSampleCount() == 0) {
                Log.e(TAG, "doUpload no samples");
                // Returns before any client is built, so nothing needs disconnecting.
                return mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            try {

                // The data sets are gathered before connecting because the callbacks read the list
                // and wait_time depends on its size.
                Log.d(TAG, "doUpload mUploadInstData=" + mUploadInstData);
                if (mUploadInstData) {

                    // Build samples in GF model objects and add the data points as they come in
                    mStdWorkout.loop(new StdSample.Looper() {
                        @Override
                        public boolean onStdSample(int sampleNum, @NonNull StdSample stdSample) {
                            // Returning true for every sample passes the whole workout into
                            // mGoogleFitSession.
                            mGoogleFitSession.addStdSample(stdSample);
                            return true;
                        }
                    });

                    // Get the instantaneous data added with addStdSample(...) as Session Data Sets
                    for (GoogleFitInstDataSet googleFitInstDataSet : mGoogleFitSession.getInstantaneousDataSets()) {
                        // One instantaneous group can yield several DataSets, and all of them are
                        // queued.
                        mSessionDataSetList.addAll(googleFitInstDataSet.getDataSets());
                    }
                }

                Log.d(TAG, "doUpload mUploadAggrData=" + mUploadAggrData);
                if (mUploadAggrData) {
                    // Get the aggregated data points
                    for (GoogleFitAggrDataSet googleFitAggrDataSet : mGoogleFitSession.getAggregateDataPoints()) {
                        DataSet dataSet = googleFitAggrDataSet.getDataSet();
                        // A null aggregate data set is skipped, so the list holds only sets that
                        // can be inserted.
                        if (dataSet != null) {
                            mSessionDataSetList.add(dataSet);
                        }
                    }
                }

                Log.d(TAG, "doUpload uploading workout");
                if (checkPermissions()) {
                    // Check for network connectivity
                    if (NetworkChecker.isNetworkAvailable(getContext())) {
                        // Use specific API's for different work then request connection of the client object
                        // which will be satisfied by one of the API's specified above.
                        mClient = buildFitnessClient(getContext());
                        mClient.registerConnectionCallbacks(this);
                        mClient.registerConnectionFailedListener(this);
                        mClient.connect();

                        // Calculate wait time depending on the dataset list size
                        final int wait_time = (mSessionDataSetList.size() + 1 /* session is a operation */) * TIME_FOR_DATASET_UPLOAD;
                        // Create counter
                        int sleep_count = 0;

                        // The while loops allows the async server requests to complete before the function returns.
                        while (mClient.isConnecting() || mClient.isConnected()) {
                            // Trace with wait_time 24: the check 23 >= 24 fails, so the count
                            // rises to 24 and the thread sleeps. The count then equals wait_time,
                            // so a timeout error is recorded and the client disconnected. The next
                            // pass exits, giving at most 24 sleeps.
                            if (sleep_count++ >= wait_time)
                                break;
                            Thread.sleep(TIME_FOR_SLEEP_MS);
                            if (sleep_count == wait_time) {
                                Log.e(TAG, "doUpload wait time expired");
                                // This overwrites whatever error the callbacks had set, because
                                // the chain did not finish in time.
                                mUploadError = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, getContext().getString(R.string.conn_fail_wait));
                                disconnectClient();
                            }
                        }
                    } else {
                        Log.d(TAG, "doUpload no network");
                        mUploadError = new ShareSiteUploadError(UploadErrorType.NO_NETWORK);
                        // mClient can still be null here; disconnectClient then only logs.
                        disconnectClient();
                    }
                } else {
                    Log.e(TAG, "doUpload no permissions");
                    mUploadError = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, getContext().getString(R.string.conn_fail_auth));
                    // No client is built. The upload fails with AUTH_ERROR and the authorization
                    // is cleared.
                    deauthorize();
                }

            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e(TAG, "doUpload IllegalArgumentException", illegalArgumentException);
                illegalArgumentException.printStackTrace();
                // An IllegalArgumentException raised while building the data sets lands here
                // before any client exists.
                mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (InterruptedException interruptedException) {
                Log.e(TAG, "doUpload InterruptedException", interruptedException);
                interruptedException.printStackTrace();
                mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                disconnectClient();
            }

            // Null means the session and every queued data set were inserted.
            return mUploadError;
        }

        private boolean connFailAuthRelated(int errorCode) {

            // A linear match against fixed codes. Any other code, such as a network error, returns
            // false and is reported as a server error.
            int[] authErrorTypes = {
                    ConnectionResult.INVALID_ACCOUNT,
                    ConnectionResult.RESTRICTED_PROFILE,
                    ConnectionResult.SERVICE_DISABLED,
                    ConnectionResult.SERVICE_INVALID,
                    ConnectionResult.SERVICE_MISSING,
                    ConnectionResult.SERVICE_MISSING_PERMISSION,
                    ConnectionResult.SERVICE_UPDATING,
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                    ConnectionResult.SIGN_IN_FAILED,
                    ConnectionResult.SIGN_IN_REQUIRED
            };

            for (int errorType : authErrorTypes) {
                if (errorCode == errorType) {
                    return true;
                }
            }

            return false;
        }

        /*
         * Data is uploaded only after successful completion of the session data upload
         */
        private void insertData() {

            // Check for network connectivity
            if (!NetworkChecker.isNetworkAvailable(getContext())) {
                // If the network drops partway through the chain, the upload stops with
                // NO_NETWORK. Sets already inserted stay inserted, and mCurrDataSetUpload shows
                // how far it got.
                Log.d(TAG, "insertData no network");
                mUploadError = new ShareSiteUploadError(UploadErrorType.NO_NETWORK);
                disconnectClient();
                return;
            }

            Log.v(TAG, "insertData mCurrDataSetUpload=" + mCurrDataSetUpload);
            try {
                // Both callers check that the index is below the list size first. Trace with 2
                // sets: the session succeeds, index 0 is inserted and the index becomes 1, index 1
                // is inserted and the index becomes 2, which equals the size, so the upload
                // finishes.
                DataSet dataSet = mSessionDataSetList.get(mCurrDataSetUpload);

                // Only one insert is in flight at a time. The next one starts from this result
                // callback, so the sets arrive in list order.
                PendingResult<com.google.android.gms.common.api.Status> insertResult = Fitness.HistoryApi.insertData(mClient, dataSet);
                Log.d(TAG, ">> HistoryApi insertData in insertData");
                insertResult.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                        boolean result = status.isSuccess();
                        Log.de(TAG, result, "<< HistoryApi insertData onResult in insertData", status);
                        if (!result) {
                            // A failed insert stops the chain. Sets after the current index are
                            // never sent.
                            mUploadError = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, getContext().getString(R.string.conn_fail_nauth));
                            disconnectClient();
                            return;
                        }
                        // If the current upload index == the data set list size that means that
                        // everything has been inserted and no further calls will need to be made
                        mCurrDataSetUpload++;
                        if (mCurrDataSetUpload < mSessionDataSetList.size()) {
                            insertData();
                        } else {
                            mUploadError = null;
                            disconnectClient();
                        }
                    }
                });
            } catch (IllegalStateException illegalStateException) {
                // A rejected insertData call ends the chain as IO_ERROR, and the disconnect lets
                // the polling loop in doUpload exit.
                Log.e(TAG, "insertData IllegalStateException", illegalStateException);
                illegalStateException.printStackTrace();
                mUploadError = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                disconnectClient();
            }
        }


    }

}
