/*
 * Drives a subclass through foreground and background modes with a three-state machine whose
 * current state is held in an AtomicReference. Start, stop and go-to-background requests become
 * events sent to the current state. That state either runs a template hook or swaps in a new state
 * through gotoState(), and every swap sends STATE_EXIT to the old state and STATE_ENTRY to the new
 * one. Construction enters PreBackground with a five-second timer. Stopping a foreground manager
 * passes through PreBackground for getPreBackgroundDelaySec() seconds before onStartBackground()
 * runs.
 */
package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for managers that run differently in the FOREGROUND and BACKGROUND.
 *
 * The template methods onStartForeground(), onStopForeground(), onStartBackground(), and onStopBackground() are called on state changes.
 *
 * Stopping the manager moves it via PRE_BACKGROUND to BACKGROUND after a delay; goToBackground() moves it from PRE_BACKGROUND to BACKGROUND at once.
 */
public abstract class StdManagerBackground extends StdManager {

    /**
     * Event codes handled by each State. MANAGER_START and MANAGER_STOP come from onStart() and
     * onStop(), STATE_EXIT and STATE_ENTRY only from gotoState(), and GO_TO_BACKGROUND from
     * goToBackground() or the PreBackground timer.
     */
    static class Event {

        static final int MANAGER_START = 0;
        static final int MANAGER_STOP = 1;
        static final int STATE_EXIT = 2;
        static final int STATE_ENTRY = 3;

        static final int GO_TO_BACKGROUND = 4;

        @IntDef({STATE_ENTRY, STATE_EXIT, MANAGER_START, MANAGER_STOP, GO_TO_BACKGROUND})
        @Retention(RetentionPolicy.SOURCE)
        public @interface EventEnum {
        }

        static String toString(@EventEnum int e) {
            switch (e) {
                case MANAGER_START:
                    return "MANAGER_START";
                case STATE_ENTRY:
                    return "STATE_ENTRY";
                case STATE_EXIT:
                    return "STATE_EXIT";
                case MANAGER_STOP:
                    return "MANAGER_STOP";
                case GO_TO_BACKGROUND:
                    return "GO_TO_BACKGROUND";
                default:
                    // Unknown codes print as UNKNOWN_ plus the number rather than failing.
                    return "UNKNOWN_" + e;
            }
        }
    }

    /**
     * Public codes returned by getStdManagerBackgroundState(). PRE_BACKGROUND means the manager is
     * not in the foreground but onStartBackground() has not run yet.
     */
    public static class StdManagerBackgroundState {

        public final static int FOREGROUND = 0;
        public final static int BACKGROUND = 1;
        public final static int PRE_BACKGROUND = 2;

        @IntDef({FOREGROUND, PRE_BACKGROUND, BACKGROUND})
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdManagerBackgroundStateEnum {
        }

        public static String toString(@StdManagerBackgroundStateEnum int e) {
            switch (e) {
                case FOREGROUND:
                    return "FOREGROUND";
                case PRE_BACKGROUND:
                    return "PRE_BACKGROUND";
                case BACKGROUND:
                    return "BACKGROUND";
                default:
                    return "UNKNOWN_" + e;
            }
        }
    }

    /**
     * Starts null, so the first gotoState() call, from the constructor, has no old state to exit.
     */
    private final AtomicReference<State> mState = new AtomicReference<>(null);

    protected StdManagerBackground(@NonNull Context context) {
        super(context);
        // Until onStart() arrives the manager sits in PreBackground. If it does not arrive within
        // 5 s, the timer moves it to Background and onStartBackground() runs.
        gotoState(new State_PreBackground(5)); // 5 sec to start up before moving to background
    }

    /**
     * @return the StdManagerBackgroundState
     */
    @StdManagerBackgroundState.StdManagerBackgroundStateEnum
    protected int getStdManagerBackgroundState() {
        return getState().getStdManagerBackgroundState();
    }

    /**
     * Called to signal that this manager should go to a background mode of operation where it can minimise resources.
     */
    protected final void goToBackground() {
        Log.v(TAG(), "goToBackground");
        // In PreBackground this skips the remaining delay. In Background it is ignored, and in
        // Foreground it is only logged as unexpected.
        getState().handleEvent(Event.GO_TO_BACKGROUND);
    }

    @Override
    protected final void onStart() {
        // Final, so subclasses react only through the four template hooks and cannot bypass the
        // state machine.
        getState().handleEvent(Event.MANAGER_START);
    }

    @Override
    protected final void onStop() {
        getState().handleEvent(Event.MANAGER_STOP);
    }

    private State getState() {
        return mState.get();
    }

    private void gotoState(@NonNull State state) {
        // The new state is installed before the old one exits, so code run during STATE_EXIT
        // already sees the new state from getState(). For example, stopping from Foreground makes
        // getState() return PreBackground, then onStopForeground() runs, then PreBackground's
        // entry posts its timer.
        State oldState = mState.getAndSet(state);
        Log.d(TAG(), "gotoState", oldState, ">>", state);
        if (oldState != null) {
            oldState.handleEvent(Event.STATE_EXIT);
        }
        state.handleEvent(Event.STATE_ENTRY);
    }

    //
    /// Template methods
    //

    /**
     * Called when this manager enters the foreground state.
     */
    protected abstract void onStartForeground();

    /**
     * Called when this manager leaves the foreground state.
     */
    protected abstract void onStopForeground();

    /**
     * Called when this manager enters the background state.
     */
    protected abstract void onStartBackground();

    /**
     * Called when this manager leaves the background state.
     */
    protected abstract void onStopBackground();

    /**
     * @return delay before moving in background - defaults to 1sec
     */
    protected int getPreBackgroundDelaySec() {
        // Seconds, multiplied by 1000 when the PreBackground timer is posted. A subclass can
        // override this to lengthen the wait after a stop.
        return 1;
    }

    private abstract class State {

        void unexpected(@Event.EventEnum int e) {
            Log.e(TAG(), "handleEvent unexpected", Event.toString(e), "in", this);
        }

        abstract void handleEvent(@Event.EventEnum int e);

        @StdManagerBackgroundState.StdManagerBackgroundStateEnum
        abstract int getStdManagerBackgroundState();

        @NonNull
        @Override
        public abstract String toString();
    }

    private class State_PreBackground extends State {

        @NonNull
        final Handler handler = new Handler(TAG());

        final int stateTimeoutSec;

        State_PreBackground(int stateTimeoutSec) {
            this.stateTimeoutSec = stateTimeoutSec;
        }

        @NonNull
        @Override
        public String toString() {
            return "PreBackground";
        }

        @Override
        void handleEvent(@Event.EventEnum int e) {
            switch (e) {
                case Event.STATE_ENTRY:
                    // Sends the event to whatever state is current, not to this one. With the
                    // default delay, a stop at time t reaches Background at t + 1000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getState().handleEvent(Event.GO_TO_BACKGROUND);
                        }
                    }, stateTimeoutSec * 1000);
                    break;
                case Event.STATE_EXIT:
                    // A null token removes every posted callback and message on this handler,
                    // including the pending timer.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case Event.MANAGER_START:
                    StdManagerBackground.this.gotoState(new State_Foreground());
                    break;
                // Logged as unexpected here, but the manager still moves to Background so that
                // onStartBackground() runs.
                case Event.MANAGER_STOP:
                    unexpected(e);
                    StdManagerBackground.this.gotoState(new State_Background());
                    break;
                case Event.GO_TO_BACKGROUND:
                    StdManagerBackground.this.gotoState(new State_Background());
                    break;
            }
        }

        @StdManagerBackgroundState.StdManagerBackgroundStateEnum
        @Override
        int getStdManagerBackgroundState() {
            return StdManagerBackgroundState.PRE_BACKGROUND;
        }
    }

    private class State_Foreground extends State {

        @NonNull
        @Override
        public String toString() {
            return "Foreground";
        }

        @Override
        void handleEvent(@Event.EventEnum int e) {
            switch (e) {
                case Event.STATE_ENTRY:
                    StdManagerBackground.this.onStartForeground();
                    break;
                case Event.STATE_EXIT:
                    StdManagerBackground.this.onStopForeground();
                    break;
                case Event.MANAGER_START:
                    unexpected(e);
                    break;
                case Event.MANAGER_STOP:
                    // Goes through PreBackground rather than straight to Background, so
                    // onStopForeground() runs now and onStartBackground() only after the delay.
                    StdManagerBackground.this.gotoState(new State_PreBackground(getPreBackgroundDelaySec()));
                    break;
                case Event.GO_TO_BACKGROUND:
                    unexpected(e);
                    break;
            }
        }

        @StdManagerBackgroundState.StdManagerBackgroundStateEnum
        @Override
        int getStdManagerBackgroundState() {
            return StdManagerBackgroundState.FOREGROUND;
        }
    }

    private class State_Background extends State {

        @NonNull
        @Override
        public String toString() {
            return "Background";
        }

        @Override
        void handleEvent(@Event.EventEnum int e) {
            switch (e) {
                case Event.STATE_ENTRY:
                    StdManagerBackground.this.onStartBackground();
                    break;
                case Event.STATE_EXIT:
                    StdManagerBackground.this.onStopBackground();
                    break;
                case Event.MANAGER_START:
                    // Restart from Background: onStopBackground() runs as the old state exits,
                    // then onStartForeground() runs on entry.
                    StdManagerBackground.this.gotoState(new State_Foreground());
                    break;
                case Event.MANAGER_STOP:
                    unexpected(e);
                    break;
                case Event.GO_TO_BACKGROUND:
                    // Already in Background, so repeated requests are no-ops.
                    break;
            }
        }

        @StdManagerBackgroundState.StdManagerBackgroundStateEnum
        @Override
        int getStdManagerBackgroundState() {
            return StdManagerBackgroundState.BACKGROUND;
        }
    }
}
