/*
 * Streams a workout's live-track data to a Faye server through a state machine that runs Ready,
 * SendingPrePost, FayeConnecting and then FayeConnected. Poll ticks, workout and route listener
 * callbacks, and Faye client callbacks all become Event values posted to one worker thread. There
 * the current state handles each event while holding the stateHolder lock. setState sends the old
 * state state_exit and the new state state_entry under that same lock, which is how a state opens
 * and closes its Faye client. In FayeConnected each poll reads pending FIT delta files, compresses
 * and Base64-encodes them into a JSON message published on the user's live-track channel, then
 * deletes or keeps the files; most failed checks fall back to Ready, which retries later.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.ralrevio.common.codecs.Compressor;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.LogFormat;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkUtils;
import com.ralrevio.common.prefs.AppPreferences;
import com.ralrevio.common.threading.WorkerThread;
import com.ralrevio.common.time.TimeUtil;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.cloud.CloudAccount;
import com.ralrevio.support.cloud.CloudCallbacks;
import com.ralrevio.support.cloud.CloudLiveTrackSession;
import com.ralrevio.support.cloud.CloudUser;
import com.ralrevio.support.cloud.CloudUserManager;
import com.ralrevio.support.database.SupportDatabase;
import com.ralrevio.support.managers.Publisher;
import com.ralrevio.support.net.StdFayeClient;
import com.ralrevio.support.routes.Route;
import com.ralrevio.support.routes.RouteManager;
import com.ralrevio.support.routes.model.ParsedRoute;
import com.ralrevio.support.routes.model.RouteParser;
import com.ralrevio.support.stdworkout.StdWorkoutLap;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveSource;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveState;
import com.ralrevio.support.stdworkout.WorkoutData;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import javax.annotation.OverridingMethodsMustInvokeSuper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns a single current LiveTrackState and a worker thread; every event handler and every state
 * change runs under the stateHolder monitor, so states never see two events at once.
 */
public class StdLiveTrackFayePublisher extends Publisher {

    private final static Logger2 log = new Logger2("StdLiveTrackFayePublisher");

    /**
     * Inputs to the state machine: poll comes from onPoll, workout_changed and
     * selected_route_changed come from the listeners, pre_post_success from the cloud session
     * callback, the faye events from the client, and state_entry/state_exit from setState.
     */
    private enum Event {
        poll, workout_changed, state_exit, state_entry, pre_post_success, faye_connected, faye_disconnected, selected_route_changed
    }

    /**
     * Mutable box for the current state; the same object is the lock that serialises event
     * handling and transitions, and it starts in Ready.
     */
    private class StateHolder {
        @NonNull LiveTrackState state = new ReadyState();
    }

    /**
     * Base for the four states; each instance keeps its own poll counter, so the count restarts at
     * zero after every transition.
     */
    private abstract class LiveTrackState {

        /**
         * Incremented by onPoll before the poll event is queued, so the first poll a fresh state
         * handles normally sees 1.
         */
        long pollCount = 0L;

        public abstract @NonNull String toString();

        abstract boolean handleEvent(@NonNull Event event, @NonNull Object... params);

        /**
         * Returns true so the event counts as handled, after only logging it.
         */
        boolean ignoreEvent(@NonNull Event event) {
            log.info("handleEvent ignore", event);
            return true;
        }

        /**
         * Returns false after a logged check, for events that should not reach this state.
         */
        boolean unexpectedEvent(@NonNull Event event) {
            log.check("handleEvent unexpected", event);
            return false;
        }
    }

    // Ready -> SendingPrePost -> FayeConnecting -> FayeConnected

    private class ReadyState extends LiveTrackState {

        boolean handleEvent(@NonNull Event event, @NonNull Object... params) {
            switch (event) {

                // Each workout start, stop or state change triggers an immediate attempt to
                // register a session.
                case workout_changed:
                    return checkGoToSendingPrePost("workout_changed");

                case poll:
                    // Retries only on every 20th counted poll (counts 20, 40, 60 ...), so a
                    // missing network, workout or user is rechecked at a slow rate.
                    if (pollCount % 20 == 0) {
                        return checkGoToSendingPrePost("poll");
                    }
                    return true;

                case selected_route_changed:
                case state_entry:
                case state_exit:
                    return ignoreEvent(event);

                case pre_post_success:
                case faye_connected:
                case faye_disconnected:
                    return unexpectedEvent(event);

                default:
                    Logger2.fail("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        public @NonNull String toString() {
            return "Ready";
        }
    }

    /**
     * Waits for the asynchronous POST/PUT started by checkGoToSendingPrePost; the workout and user
     * captured here are handed on to FayeConnecting on success.
     */
    private class SendingPrePostState extends LiveTrackState {

        final @NonNull WorkoutData workout;
        final @NonNull CloudUser cloudUser;

        /**
         * Records a route change that arrives before the session exists, so it can be applied once
         * the session comes back.
         */
        boolean routeChanged = false;
        int selectedRouteId = -1;

        SendingPrePostState(@NonNull CloudUser cloudUser, @NonNull WorkoutData workout) {
            this.workout = workout;
            this.cloudUser = cloudUser;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... params) {
            switch (event) {

                case poll:
                    // With no success after more than 20 polls (the 21st), the request is started
                    // again, which creates a fresh SendingPrePost whose counter is back at 0.
                    if (pollCount > 20) {
                        log.warn("handleEvent TIMEOUT");
                        checkGoToSendingPrePost("timeout");
                    } else if ((pollCount % 5) == 0) {
                        log.info("handleEvent still waiting");
                    }

                    return true;

                case pre_post_success:
                    // Remember currently active workout - used to select PUT v POST
                    prefs.putString("stdWorkoutId", workoutKey(workout));

                    // params[0] is the session object passed by the callback in
                    // checkGoToSendingPrePost.
                    CloudLiveTrackSession liveTrackSession = (CloudLiveTrackSession) params[0];
                    assert liveTrackSession != null;

                    // The session was created with the route id known at request time; a later
                    // change is pushed with an extra PUT that has no callback.
                    if (routeChanged) {
                        liveTrackSession.setRouteId(selectedRouteId);
                        liveTrackSession.put(null);
                    }

                    return setState(new FayeConnectingState(cloudUser, workout, liveTrackSession), "pre_post_success");

                case selected_route_changed:
                    routeChanged = true;
                    // The value is a cloud route id, or -1 when the route was unselected.
                    selectedRouteId = (Integer) params[0];
                    return true;

                case workout_changed:
                case state_entry:
                case state_exit:
                    return ignoreEvent(event);

                case faye_connected:
                case faye_disconnected:
                    return unexpectedEvent(event);

                default:
                    Logger2.fail("Unhandled event " + event + "in state" + this);
                    return false;

            }

        }

        public @NonNull String toString() {
            return "SendingPrePost";
        }
    }

    /**
     * Creates the Faye client for the account's server, connects on entry and waits for its
     * CONNECTED callback before passing the client on to FayeConnected.
     */
    private class FayeConnectingState extends LiveTrackState {

        final @NonNull CloudUser cloudUser;
        final @NonNull WorkoutData workout;
        private final @NonNull CloudLiveTrackSession liveTrackSession;

        @NonNull StdFayeClient faye;
        /**
         * Set once the client is handed to FayeConnected; it decides whether state_exit still owns
         * the client and must disconnect it.
         */
        boolean fayeConnected = false;

        FayeConnectingState(@NonNull CloudUser cloudUser, @NonNull WorkoutData workout, @NonNull CloudLiveTrackSession liveTrackSession) {
            this.cloudUser = cloudUser;
            this.workout = workout;
            this.liveTrackSession = liveTrackSession;

            // The Faye endpoint is the base URL of the server behind the user's cloud account.
            String url = cloudUser.getAccount().getServer().getUrl();

            faye = new StdFayeClient(url) {
                @Override
                protected void onStateChanged(@NonNull StdFayeClientState newState) {
                    log.info("<< StdFayeClient onConnectionStateChanged", newState);
                    switch (newState) {

                        case CONNECTED:
                            FayeConnectingState.this.postClientEvent(Event.faye_connected);
                            break;

                        case DISCONNECTED:
                            // Client callbacks run on the worker thread and reach only the state
                            // that currently owns this client, so a late disconnect from an old
                            // client leaves the current state alone.
                            FayeConnectingState.this.postClientEvent(Event.faye_disconnected);
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        /**
         * Queues a client callback on the worker thread and delivers it only while this state, or
         * the FayeConnected state holding this same client, is current; the event carries no
         * params.
         */
        private void postClientEvent(@NonNull final Event event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateHolder) {
                        LiveTrackState current = stateHolder.state;
                        if (current == FayeConnectingState.this
                                || (current instanceof FayeConnectedState && ((FayeConnectedState) current).faye == faye)) {
                            current.handleEvent(event);
                        }
                    }
                }
            });
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... params) {

            switch (event) {

                case state_entry:
                    // Connecting starts only on entry, after setState has made this the current
                    // state, so callbacks pass the ownership check in postClientEvent.
                    faye.connect();
                    return true;

                case state_exit:
                    // After a hand-off the client belongs to FayeConnected, which disconnects it
                    // on its own exit; before that this state must release it.
                    if (!fayeConnected) {
                        faye.disconnect();
                    }
                    return true;

                case faye_connected:
                    // The flag must be set before setState, because setState immediately calls
                    // this state's state_exit, which would otherwise disconnect the client just
                    // handed over.
                    fayeConnected = true;
                    return setState(new FayeConnectedState(faye, workout, cloudUser, liveTrackSession), "faye_connected");

                case faye_disconnected:
                    // A failed or dropped connection goes back to Ready, which registers a new
                    // session on a later poll or workout change.
                    return setState(new ReadyState(), "faye_disconnected");

                case selected_route_changed:
                    int selectedRouteId = (Integer) params[0];
                    // The session already exists here, so the new route id is sent straight away
                    // with a PUT whose result is not awaited.
                    liveTrackSession.setRouteId(selectedRouteId);
                    liveTrackSession.put(null);
                    return true;

                case workout_changed:
                case poll:
                case pre_post_success:
                    return ignoreEvent(event);

                default:
                    Logger2.fail("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        public @NonNull String toString() {
            return "FayeConnecting";
        }
    }

    /**
     * Holds an open Faye client and, on each poll, checks the network, workout, user and token
     * before publishing any pending FIT deltas for the captured workout.
     */
    private class FayeConnectedState extends LiveTrackState {

        final @NonNull StdFayeClient faye;
        final @NonNull WorkoutData workout;
        final @NonNull CloudUser cloudUser;
        private final @NonNull CloudLiveTrackSession liveTrackSession;

        /**
         * Read once when the state is built; when true, sent files are renamed with a ".keep"
         * suffix instead of deleted.
         */
        final boolean keepFits;
        /**
         * Time of the first poll that found no active workout; null while a workout is active.
         */
        @Nullable
        Long workoutEndTimeMs = null;
        /**
         * Looked up on the first poll and cached for the rest of this state's life.
         */
        File fitDir;

        FayeConnectedState(@NonNull StdFayeClient faye, @NonNull WorkoutData workout, @NonNull CloudUser cloudUser, @NonNull CloudLiveTrackSession liveTrackSession) {
            this.faye = faye;
            this.workout = workout;
            this.cloudUser = cloudUser;
            this.liveTrackSession = liveTrackSession;

            keepFits = SupportDatabase.getConfigBoolean("cfg_StdFayeLiveTrackPublisher_KeepFits");
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... params) {

            switch (event) {

                case state_exit:
                    log.info("handleEvent", event, "release faye");
                    // This state owns the client it received, so every transition out of it closes
                    // the connection.
                    faye.disconnect();

                    return true;

                case poll:
                    if (!NetworkUtils.isConnected(getContext())) {
                        // Losing the network drops the connection; Ready will retry only once
                        // checkGoToSendingPrePost finds a network again.
                        return setState(new ReadyState(), "no network");
                    }

                    StdWorkoutLiveStateManager manager = StdWorkoutLiveStateManager.getInstance();

                    WorkoutData activeWorkout = findActiveWorkout(manager);

                    if (activeWorkout != null) {
                        // A different active workout needs a new session, so the state restarts
                        // from Ready rather than publish under the old workout.
                        if (!workout.equals(activeWorkout)) {
                            return setState(new ReadyState(), "workout changed");
                        }
                        // Clears the end timer, so a workout that resumes does not count time
                        // spent inactive toward the 60 s limit.
                        workoutEndTimeMs = null;
                    } else {
                        // No active workout - go back to Ready after 60s if no more deltas
                        if (workoutEndTimeMs == null) {
                            workoutEndTimeMs = TimeUtil.nowMs();
                        }
                    }

                    // User logged out / changed user ?
                    CloudUser currentUser = CloudUserManager.getInstance().getCurrentUser();
                    // Each of these checks compares the user captured at connection time with the
                    // current login, and any mismatch restarts from Ready.
                    if (currentUser == null) {
                        return setState(new ReadyState(), "log out");
                    }

                    // The account captured when the session was created is compared, not just the
                    // presence of a user, so a user switch also restarts.
                    CloudAccount cloudAccount = cloudUser.getAccount();
                    if (!cloudAccount.equals(currentUser.getAccount())) {
                        return setState(new ReadyState(), "cloud user changed");
                    }

                    // Live track token missing ?
                    String liveTrackToken = currentUser.getLiveTrackToken();
                    // The token is the channel suffix used in publish, so without it nothing can
                    // be sent.
                    if (liveTrackToken == null) {
                        return setState(new ReadyState(), "no liveTrackToken");
                    }

                    if (fitDir == null) {
                        fitDir = SupportDatabase.getStorage().getFitDir();
                        if (fitDir == null) {
                            return setState(new ReadyState(), "FS error");
                        }
                    }

                    // Delta files for this workout are recognised by a name starting with
                    // "<id>-<sequence>", e.g. "42-3".
                    final String prefix = workout.getId() + "-" + workout.getSequence();

                    File[] deltas = fitDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(@NonNull File pathname) {
                            String name = pathname.getName();
                            // Names must end in "fit", which also skips files renamed with
                            // ".keep".
                            if (!name.endsWith("fit")) return false;

                            if (!name.startsWith(prefix)) {
                                // Any FIT file for another workout is deleted as a side effect of
                                // listing, so stale deltas never build up.
                                boolean ok = pathname.delete();
                                log.checkWarn(ok, "handleEvent poll delete unexpected", pathname, LogFormat.result(ok));
                                return false;
                            }

                            return true;
                        }
                    });
                    // listFiles returns null when the directory cannot be read; that case is
                    // treated like an empty directory.
                    if (deltas == null) deltas = new File[0];

                    int userId = cloudAccount.getUserId();

                    // With nothing to send and no active workout, the state waits until 60000 ms
                    // have passed since the workout ended.
                    if (deltas.length == 0) {

                        // No more FIT deltas

                        Long timeSinceWorkoutEndMs = (workoutEndTimeMs != null) ? TimeUtil.sinceMs(workoutEndTimeMs) : null;

                        if (timeSinceWorkoutEndMs != null) {
                            log.info("handleEvent poll no deltas timeSinceWorkoutEndMs=" + timeSinceWorkoutEndMs);
                            if (timeSinceWorkoutEndMs >= 60000) {
                                // The final message has no FIT array or lap, only user_id with
                                // workout_state "completed", because a null live state maps to
                                // completed.
                                JSONObject json = createPublishJson(userId, null, null, null);
                                if (json != null) {
                                    faye.publish("/livetrack/" + liveTrackToken, json);
                                }
                                return setState(new ReadyState(), "no workout + no deltas");
                            }
                        }

                    } else {

                        // Sorting by path sends the earliest-named deltas first.
                        Arrays.sort(deltas);

                        // At most 10 files go in one message; e.g. with 13 pending, the first 10
                        // are sent now and the other 3 on the next poll.
                        if (deltas.length > 10) {
                            log.warn("handleEvent poll truncating fit delta list", deltas.length);
                            deltas = Arrays.copyOf(deltas, 10);
                        }

                        StdWorkoutLiveState liveState = manager.getLiveState(workout);
                        StdWorkoutLap lap = manager.getLap(workout);
                        // createPublishJson may set entries of deltas to null for files it could
                        // not read; the loop below skips them.
                        JSONObject toPublish = createPublishJson(userId, liveState, deltas, lap);

                        if (toPublish != null) {
                            if (!faye.publish("/livetrack/" + liveTrackToken, toPublish)) {

                                // A failed publish keeps every delta on disk, so the same files
                                // are retried after the session is rebuilt.
                                return setState(new ReadyState(), "publish failed");

                            } else {

                                log.info("handleEvent deleting", deltas.length, "files");

                                for (File delta : deltas) {

                                    // Unreadable files are left in place and will be listed again
                                    // on the next poll.
                                    if (delta == null) continue;

                                    if (keepFits) {
                                        boolean ok = delta.renameTo(new File(delta.getAbsolutePath() + ".keep"));
                                        log.check(ok, "handleEvent poll moving", delta, LogFormat.result(ok));
                                    } else {
                                        boolean ok = delta.delete();
                                        log.check(ok, "handleEvent poll deleting", delta, LogFormat.result(ok));
                                    }

                                }

                            }
                        } else {
                            log.error("handleEvent poll createPublishJson FAILED");
                            // Staying in this state leaves the deltas on disk for the next poll to
                            // try again.
                            return false;
                        }

                    }

                    return true;

                case selected_route_changed:
                    // Same handling as in FayeConnecting: the route id is applied to the live
                    // session with a PUT.
                    int selectedRouteId = (Integer) params[0];
                    liveTrackSession.setRouteId(selectedRouteId);
                    liveTrackSession.put(null);
                    return true;

                case workout_changed:
                case state_entry:
                    return ignoreEvent(event);

                case faye_connected:
                case pre_post_success:
                    return unexpectedEvent(event);

                // The client reports a drop only while this state owns it (see postClientEvent),
                // and the state then returns to Ready.
                case faye_disconnected:
                    return setState(new ReadyState(), "faye_disconnected");

                default:
                    Logger2.fail("Unhandled event " + event + "in state" + this);
                    return false;
            }
        }

        public @NonNull String toString() {
            return "FayeConnected";
        }
    }

    /**
     * Single worker thread on which all queued events and client callbacks are handled; it is
     * started in onStart and stopped in onStop.
     */
    private final WorkerThread handler = new WorkerThread("StdLiveTrackFayePublisher") {
    };

    /**
     * Persists the "stdWorkoutId" key of the last workout whose session request succeeded.
     */
    private final @NonNull AppPreferences prefs;
    private final @NonNull StateHolder stateHolder = new StateHolder();

    /**
     * Preferences are kept under this publisher's own name, so the stored workout key survives
     * restarts.
     */
    public StdLiveTrackFayePublisher(@NonNull Context context) {
        super(context);
        prefs = new AppPreferences(context, "StdLiveTrackFayePublisher");

    }

    @Override
    public void onPoll(long now) {
        // The counter of the state current at this moment is advanced before the event is queued,
        // so a poll handled after a transition may see the new state's counter still at 0.
        synchronized (stateHolder) {
            stateHolder.state.pollCount++;
        }
        publishEvent(Event.poll);
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onStart() {
        log.info("onStart");
        Context context = getContext();
        // Listeners are registered before the worker thread starts; events they post are queued on
        // the handler.
        workoutListener.register(context);
        cloudRouteListener.register(context);
        routeListener.register(context);
        handler.start();
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onStop() {
        log.info("onStop");
        workoutListener.unregister();
        cloudRouteListener.unregister();
        routeListener.unregister();
        // Forcing Ready gives the current state its state_exit, which closes any Faye connection
        // before the worker thread stops.
        setState(new ReadyState(), "stop");
        handler.stop();
    }

    // -------------------------------------------------------------------------------------------
    // RouteManager.SelectedRouteListener
    // -------------------------------------------------------------------------------------------

    private final @NonNull RouteManager.SelectedRouteListener routeListener = new RouteManager.SelectedRouteListener() {
        @Override
        protected void onSelectedRouteChanged() {
            // Only an unselect is forwarded here, as route id -1; a newly selected route is
            // reported through cloudRouteListener once it has a cloud id.
            Route route = RouteManager.getInstance().getSelectedRoute();
            if (route == null) {
                // Only interested in un-select
                log.info("<< StdRouteManager onSelectedRouteChanged route unselected");
                publishEvent(Event.selected_route_changed, -1);
            }
        }
    };

    // ------------------------------------------------------------------------
    // LiveTrackRoutesPublisher.CloudRouteIdListener
    // ------------------------------------------------------------------------

    private final @NonNull LiveTrackRoutesPublisher.CloudRouteIdListener cloudRouteListener = new LiveTrackRoutesPublisher.CloudRouteIdListener() {
        @Override
        protected void onCloudRouteIdSet(@NonNull Route route, int cloudRouteId) {
            log.info("<< StdLiveTrackRoutesPublisher onCloudRouteIdSet", route, cloudRouteId);

            Route selectedRoute = RouteManager.getInstance().getSelectedRoute();

            // Ids for routes that are not the selected one are dropped, so only the displayed
            // route is sent to the session.
            if (!route.equals(selectedRoute)) {
                log.info("onCloudRouteIdSet not currently selected - ignore");
                return;
            }

            publishEvent(Event.selected_route_changed, cloudRouteId);
        }
    };

    // -------------------------------------------------------------------------------------------
    // StdWorkoutLiveStateManager.Listener
    // -------------------------------------------------------------------------------------------

    @NonNull
    private final StdWorkoutLiveStateManager.Listener workoutListener = new StdWorkoutLiveStateManager.Listener() {

        @Override
        protected void onLiveWorkoutState(@NonNull WorkoutData workout, @NonNull StdWorkoutLiveState liveState, @NonNull StdWorkoutLiveSource source) {
            log.info("<< StdWorkoutLiveStateManager onLiveWorkoutState", workout, source, source);
            // Both callbacks post the same event; only Ready acts on it, while FayeConnected
            // detects workout changes on its own polls.
            publishEvent(Event.workout_changed);
        }

        @Override
        protected void onNotLive(@NonNull WorkoutData workout) {
            log.info("<< StdWorkoutLiveStateManager onNotLive", workout);
            publishEvent(Event.workout_changed);
        }
    };

    // -------------------------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------------------------

    private boolean checkGoToSendingPrePost(@NonNull String reason) {

        log.info("checkGoToSendingPrePost", reason);

        // Each failed precondition parks the machine in Ready, which retries on its 20-poll
        // schedule or on the next workout change.
        if (!NetworkUtils.isConnected(getContext())) {
            return setState(new ReadyState(), "cannot send pre post - no network");
        }

        StdWorkoutLiveStateManager manager = StdWorkoutLiveStateManager.getInstance();
        WorkoutData activeWorkout = findActiveWorkout(manager);

        if (activeWorkout == null) {
            return setState(new ReadyState(), "cannot send pre post - no workout");
        }

        CloudUser cloudUser = CloudUserManager.getInstance().getCurrentUser();

        if (cloudUser == null) {
            return setState(new ReadyState(), "cannot send pre post - no cloud user");
        }

        // -1 is sent when no route is selected or the route has no cloud id for this user.
        int selectedRouteId = -1;

        RouteManager routeManager = RouteManager.getInstance();

        Route selectedRoute = routeManager.getSelectedRoute();
        log.info("checkGoToSendingPrePost selectedRoute=" + selectedRoute);
        if (selectedRoute != null) {
            ParsedRoute parsedRoute = RouteParser.parse(selectedRoute);
            log.info("checkGoToSendingPrePost parseRoute=" + parsedRoute);

            if (parsedRoute != null) {
                // The cloud id is looked up by the user id in the cloud profile.
                selectedRouteId = parsedRoute.findCloudRouteId(cloudUser.getProfile().getUserId());
            }

            log.info("checkGoToSendingPrePost cloudRouteId=" + selectedRouteId);
        }

        CloudCallbacks.Callback<CloudLiveTrackSession> liveTrackSessionCallback = new CloudCallbacks.Callback<CloudLiveTrackSession>() {

            @Override
            public void onComplete(@NonNull NetResult result, @Nullable CloudLiveTrackSession liveTrackSession) {
                // A failed request posts nothing; SendingPrePost then times out after more than 20
                // polls and starts a new request.
                boolean ok = result.isSuccess() && liveTrackSession != null;
                log.check(ok, "<< CloudLiveTrackSession onPreComplete in checkGoToSendingPrePost", result);
                if (!ok) {
                    return;
                }

                if (result.isSuccess()) {
                    publishEvent(Event.pre_post_success, liveTrackSession);
                }
            }
        };

        CloudLiveTrackSession liveTrackSession = CloudLiveTrackSession.create(cloudUser.getAccount(), selectedRouteId);

        String stdWorkoutId = workoutKey(activeWorkout);

        // The empty default never equals a real "id:sequence" key, so a first run always sends a
        // POST.
        String lastSentStdWorkoutId = prefs.getString("stdWorkoutId", "");

        if (lastSentStdWorkoutId.equals(stdWorkoutId)) {
            // Currently or previously active workout has already sent a pre - send a PUT
            log.info(">> CloudLiveTrackSession sendPut in checkGoToSendingPrePost");
            liveTrackSession.put(liveTrackSessionCallback);
        } else {
            // New workout - send a POST
            log.info(">> CloudLiveTrackSession sendPost in checkGoToSendingPrePost");
            liveTrackSession.post(liveTrackSessionCallback);
        }

        // The state changes right away and does not wait for the request; its result arrives later
        // as pre_post_success.
        return setState(new SendingPrePostState(cloudUser, activeWorkout), "pre post sent");
    }

    /**
     * Prefers the workout from the LOCAL source and falls back to the other live source; returns
     * null when neither has one.
     */
    private static @Nullable
    WorkoutData findActiveWorkout(@NonNull StdWorkoutLiveStateManager manager) {
        WorkoutData workout = manager.getWorkout(StdWorkoutLiveSource.LOCAL);
        return (workout != null) ? workout : manager.getWorkout(StdWorkoutLiveSource.ELEMNT);
    }

    /**
     * Builds the message published on the live-track channel: optional "fit" array, "user_id",
     * optional "workout_type" with lat/lon for outdoor workouts, and "workout_state". Unreadable
     * delta files are set to null in the caller's array.
     */
    private static @Nullable
    JSONObject createPublishJson(int cloudUserId, @Nullable final StdWorkoutLiveStateManager.StdWorkoutLiveState liveState, @Nullable File[] deltas, @Nullable StdWorkoutLap lap) {
        JSONObject json = null;

        try {
            json = new JSONObject();

            if (deltas != null) {
                JSONArray fit = new JSONArray();
                // Totals feed only the log line; e.g. deltas of 4000, 3000 and 5000 bytes read
                // give 12000.
                int bytesReadTotal = 0;
                int bytesSentTotal = 0;
                for (int i = 0; i < deltas.length; i++) {
                    File delta = deltas[i];
                    byte[] bytes = FileHelper.readBytes(delta);
                    if (bytes == null) {
                        log.error("createPublishJson readBytes FAILED", delta);
                        deltas[i] = null;
                        continue;
                    }
                    bytesReadTotal += bytes.length;
                    bytes = Compressor.compress(bytes);
                    bytesSentTotal += bytes.length;
                    // Each delta is compressed and then Base64-encoded without line breaks, so it
                    // is one JSON string entry.
                    fit.put(Base64.encodeToString(bytes, Base64.NO_WRAP));
                }

                log.info("createPublishJson FIT compressed from", bytesReadTotal, "to", bytesSentTotal);
                json.put("fit", fit);
            }

            json.put("user_id", cloudUserId);

            if (lap != null) {
                int workoutType = lap.getWorkoutType();
                json.put("workout_type", workoutType);

                // Position is added only for outdoor workout types and only when both coordinates
                // are present.
                if (CruxWorkoutType.isOutdoor(workoutType)) {

                    Double lat = lap.getValue(CruxDataType.LAT);
                    Double lon = lap.getValue(CruxDataType.LON);

                    log.info("createPublishJson location", lat, lon);

                    if ((lat != null) && (lon != null)) {
                        json.put("lat", lat);
                        json.put("lon", lon);
                    }
                }
            }

            if (liveState != null) {
                // LIVE, LIVE_ACTIVE and UNKNOWN map to "in_progress" and LIVE_PAUSED to "paused";
                // any other state adds no workout_state key, and a null state means "completed".
                switch (liveState) {

                    case LIVE:
                    case LIVE_ACTIVE:
                    case UNKNOWN:
                        json.put("workout_state", "in_progress");
                        break;

                    case LIVE_PAUSED:
                        json.put("workout_state", "paused");
                        break;

                    default:
                        break;
                }
            } else {
                json.put("workout_state", "completed");
            }

        } catch (Exception e) {
            // After an exception, the partly filled object is still returned, unless the FIT
            // array was still missing.
            log.error("createPublishJson Exception", e);
            e.printStackTrace();
            if ((deltas != null) && !json.has("fit")) {
                json = null;
            }
        }

        return json;
    }

    /**
     * Key used for the PUT/POST decision, e.g. id 42 with sequence 3 gives "42:3", while that
     * workout's FIT files start with "42-3".
     */
    private static @NonNull String workoutKey(@NonNull WorkoutData workout) {
        return workout.getId() + ":" + workout.getSequence();
    }

    /**
     * Always returns true, so handlers can end with return setState(...). The monitor is
     * re-entrant, so this also works when called from inside an event handler that already holds
     * it.
     */
    private boolean setState(@NonNull LiveTrackState newState, @NonNull String reason) {
        synchronized (stateHolder) {

            log.info("setState", stateHolder.state, "to", newState, "because '" + reason + "'");

            // Alert the OLD handler to the state change.
            stateHolder.state.handleEvent(Event.state_exit);

            // Swap handlers.
            stateHolder.state = newState;
            // The exit and entry events are delivered directly under the lock rather than queued,
            // so the new state is fully set up before any queued event reaches it.
            log.info(newState.toString());

            // Alert the NEW handler to the state change.
            stateHolder.state.handleEvent(Event.state_entry);

            return true;
        }
    }

    /**
     * Queues the event with its params for the worker thread, where whatever state is current when
     * it runs handles it; the return value is always true.
     */
    private boolean publishEvent(@NonNull final Event event, @NonNull final Object... params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateHolder) {
                    stateHolder.state.handleEvent(event, params);
                }
            }
        });
        return true;
    }
}
