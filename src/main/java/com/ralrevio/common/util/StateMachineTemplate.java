/*
 * A template state machine whose public calls and poll ticks are each turned into an event code
 * and passed, under one lock, to the current State object. A state's handler may call setState,
 * which sends STATE_EXIT to the old state, installs the new one, sends it STATE_ENTRY and starts
 * or stops the Poller according to the new state's polls(). The machine begins in State_1, and
 * EVENT1 moves it to State_2, which polls. State_2 returns to State_1 on a second EVENT1 or once
 * the poll count passes 30.
 */
package com.ralrevio.common.util;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StateMachineTemplate {
    /**
     * Holds the current state; every read or write of state is done while synchronized on the
     * single ML instance. It is an inner class so that it can create State_1, which needs the
     * enclosing instance.
     */
    private class MustLock {
        State state;
        MustLock() {
            state = new State_1();
        }
    }

    private final MustLock ML = new MustLock();

    private final Poller mPoller = new Poller(1000, "StateMachineTemplate") {
        @Override
        protected void onPoll() {
            // Each poll tick becomes a POLL event carrying the poller's count as its only
            // argument, which State_2 reads as a Long.
            StateMachineTemplate.this.handleEvent(Event.POLL, StateMachineTemplate.this.mPoller.getPollCountSec());
        }
    };

    public boolean doSomething1(String s, long l) {
        Log.d(TAG(), "doSomething1", s, l);
        // The long is boxed to Long in the varargs array, matching the casts State_2 applies to
        // args[0] and args[1].
        return handleEvent(Event.EVENT1, s, l);
    }

    public boolean doSomething2() {
        Log.d(TAG(), "doSomething2");
        return handleEvent(Event.EVENT2);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private String TAG() {
        synchronized (ML) {
            return "StateMachineTemplate-" + ML.state;
        }
    }

    /**
     * @return true if the event was handled as expected.
     */
    private boolean handleEvent(@Event.EventEnum int event, Object... args) {
        synchronized (ML) {
            // The lock stays held while the state handles the event, and setState takes the same
            // lock again, which is allowed because Java monitors are reentrant.
            return ML.state.handleEvent(event, args);
        }
    }

    private boolean setState(State newState, String reason) {
        synchronized (ML) {
            Log.d(TAG(), "setState " + ML.state + " to " + newState + " because " + reason);

            // The old state's return value for STATE_EXIT is ignored, and setState always reports
            // true.
            ML.state.handleEvent(Event.STATE_EXIT);

            ML.state = newState;

            ML.state.handleEvent(Event.STATE_ENTRY);

            // Entering State_2 calls restart and entering State_1 calls stop, since only State_2
            // expects POLL events.
            if (newState.polls()) {
                mPoller.restart();
            }
            else {
                mPoller.stop();
            }

            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    static class Event {
        static final int STATE_ENTRY = 0;
        static final int STATE_EXIT = 1;
        static final int POLL = 2;

        // External Events
        static final int EVENT1 = 3;
        static final int EVENT2 = 4;

        static String toString(@EventEnum int event) {
            switch (event) {
                case STATE_ENTRY:
                    return "STATE_ENTRY";
                case STATE_EXIT:
                    return "STATE_EXIT";
                case POLL:
                    return "POLL";
                case EVENT1:
                    return "EVENT1";
                case EVENT2:
                    return "EVENT2";
            }
            // Codes outside 0 to 4 are reported through Log.assert_ and then named UNKNOWN_
            // followed by the number.
            Log.assert_(event);
            return "UNKNOWN_" + event;
        }

        /**
         * Kept only in source, this annotation marks int parameters that carry these event codes;
         * nothing shown here checks it.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface EventEnum {}
    }

    /**
     * Methods to handle events and to control polling for this state.
     */
    private abstract class State {
        /**
         * @return true if the event was handled as expected.
         */
        abstract boolean handleEvent(@Event.EventEnum int event, Object... args);

        /**
         * @return true if this state's handleEvent method expects to receive polls.
         */
        abstract boolean polls();

        @Override
        public abstract String toString();

        ///////////////////////////////////////////////////////////////////////////

        /**
         * Always to be called when event is ignored.
         * @return true
         */
        boolean ignore(@Event.EventEnum int event) {
            Log.d(TAG(), "handleEvent ignore", Event.toString(event));
            return true;
        }

        /**
         * Always to be called when event is unexpected in the current state.
         * @return false
         */
        boolean unexpected(@Event.EventEnum int event) {
            // The false result flows back through handleEvent to the public caller, so
            // doSomething2 in State_2 returns false.
            Log.d(TAG(), "handleEvent unexpected", Event.toString(event));
            return false;
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class State_1 extends State {

        @Override
        public String toString() {
            return "State1";
        }
        
        @Override
        boolean handleEvent(@Event.EventEnum int event, Object... args) {
            switch (event) {
                case Event.STATE_ENTRY:
                    return ignore(event);

                case Event.STATE_EXIT:
                    return ignore(event);

                case Event.POLL:
                    return unexpected(event);

                case Event.EVENT1:
                    return setState(new State_2(), "EVENT1");

                case Event.EVENT2:
                    return ignore(event);
            }
            Log.assert_("Unhandled event " + Event.toString(event) + "in state" + this);
            return false;
        }

        @Override
        boolean polls() {
            return false;
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class State_2 extends State {
        @Override
        public String toString() {
            return "State2";
        }
        
        @Override
        boolean handleEvent(@Event.EventEnum int event, Object... args) {
            switch (event) {
                case Event.STATE_ENTRY:
                    return ignore(event);

                case Event.STATE_EXIT:
                    return ignore(event);

                case Event.POLL:
                    Long pollCount = (Long) args[0];
                    // Example: a count of 31 ends State_2 with reason TIMEOUT, while counts 5, 10,
                    // up to 30 only log a still-waiting line; the handler returns true either way.
                    if (pollCount > 30) {
                        setState(new State_1(), "TIMEOUT");
                    } else if ((pollCount % 5) == 0){
                        Log.d(TAG(), "handleEvent POLL still", this);
                    }
                    return true;

                case Event.EVENT1:
                    String doSomethingArg1 = (String) args[0];
                    Long doSomethingArg2 = (Long) args[1];
                    Log.e(TAG(), "handleEvent", event, doSomethingArg1, doSomethingArg2);
                    return setState(new State_1(), "EVENT1");

                case Event.EVENT2:
                    return unexpected(event);
            }
            Log.assert_("Unhandled event " + Event.toString(event) + "in state" + this);
            return false;
        }

        @Override
        boolean polls() {
            return true;
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
}
