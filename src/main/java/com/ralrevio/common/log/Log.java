/*
 * Routes app log messages to android.util.Log and drops each one whose level is below the static
 * threshold sSysLogLevel; assertions and tracking calls go to optional listeners. Every leveled
 * method follows the same path: it compares sSysLogLevel with its own level, then builds a message
 * that starts with the calling thread id in brackets, adds a LogTag prefix when a LogTag is given,
 * and joins the arguments with single spaces. The de, ie, ve and we methods only choose between
 * two of those leveled methods, so their output is still filtered. The took, lag and assert_
 * methods write straight to android.util.Log without the level check. All configuration (the
 * level, the debug-build flag and the two listeners) lives in static fields shared by every
 * caller, set through the setters and read at each call.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.util.PairNonNull;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Logging at the standard Android log levels, filtered by a settable level.<br>
 * This includes logging and event tracking.
 */
public class Log {

    /**
     * Calls assert_ only when the condition is false, so the message text is built only on
     * failure. On failure the outcome depends on setDebugBuild: either an AssertionError reaches
     * the caller, or the error is logged and handled.
     */
    public static void assertTrue(boolean assertTrue, Object... msg) {
        if (!assertTrue) Log.assert_(msg);
    }

    /**
     * Logs how long an operation took.<br>
     * On thread 2 an operation that took more than 50ms is logged as a warning, everything else
     * is logged as verbose.
     */
    public static void took(String tag, String operation, final long uptimeMillis) {
        // ms is the value TimePeriod.upTimeElapsedMs returns for the passed uptimeMillis. Neither
        // branch below checks sSysLogLevel, so this method writes at any set level.
        long ms = TimePeriod.upTimeElapsedMs(uptimeMillis);
        long threadId = getThreadId();

        // Both parts must hold. For example, 80ms on thread 2 gives the warning "[2][LAG] load
        // took 80ms", while 80ms on thread 5, or exactly 50ms on thread 2, falls to the verbose
        // line.
        if (threadId == 2 && ms > 50) { // Lag on thread 2 is reported as a warning
            android.util.Log.w(tag, "[" + threadId + "][LAG] " + operation + " took " + ms + "ms");
        } else {
            android.util.Log.v(tag, "[" + threadId + "] " + operation + " took " + ms + "ms");
        }
    }

    /**
     * Logs a warning when an operation took more than 50ms.
     */
    public static void lag(String tag, String operation, final long uptimeMillis) {
        // Unlike took, the thread id plays no part in the decision, and nothing is written when
        // the operation was fast enough. The level filter is skipped here too.
        long ms = TimePeriod.upTimeElapsedMs(uptimeMillis);

        // The comparison is strict, so 50ms stays silent and 51ms produces a warning.
        if (ms > 50) { // Lag needs to be reported
            android.util.Log.w(tag, "[" + getThreadId() + "][LAG] " + operation + " took " + ms + "ms");
        }
    }

    //
    // PRIVATE
    //

    private static final String TAG = "Log";

    /**
     * The level values 2 to 6 match android.util.Log's VERBOSE to ERROR constants. A message
     * passes when sSysLogLevel is less than or equal to the level of the method called.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    /**
     * Formats Double and Float arguments in buildMsg to two decimals, so 3.14159 becomes "3.14".
     * DecimalFormat is not thread-safe, so buildMsg locks on this shared instance.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * Chooses how assert_ behaves: true throws the AssertionError to the caller, false logs it and
     * hands it to sLogHandledCrashListener.
     */
    private static boolean sDebugBuild = false;

    /**
     * The default threshold is WARN, so until setLogLevel is called only w, e and es output
     * reaches android.util.Log, along with the unfiltered took, lag and assert_ paths.
     */
    private static int sSysLogLevel = WARN;

    /**
     * The single optional receiver of the errors assert_ handles in non-debug builds. Null means
     * none, and each call to setHandledCrashListener replaces the previous one.
     */
    private static LogHandledCrashListener sLogHandledCrashListener;

    /**
     * The single optional receiver for trackError and trackEvent; while it is null, those calls do
     * nothing.
     */
    private static TrackEventListener sTrackEventListener;

    /**
     * Logs the message under "ASSERT". In a debug build an {@link AssertionError} is thrown,
     * otherwise the error is printed and forwarded to the {@link LogHandledCrashListener} and
     * processing continues.
     */
    public static void assert_(Object... objects) {
        // The message is built before any check, so the ASSERT line below is written at every log
        // level.
        String errMsg = buildMsg(objects);
        android.util.Log.e("ASSERT", errMsg);

        // In a debug build the error propagates to the caller, so whatever follows the failed
        // assertion does not run.
        if (sDebugBuild) {
            throw new AssertionError(errMsg);
        } else {
            try {
                // Throwing and catching here yields a Throwable with a real stack trace and the
                // current level in its message, without stopping the caller. The catch takes
                // Throwable, so it covers this AssertionError.
                throw new AssertionError("HANDLED [" + errMsg + "] LogLvl=" + sSysLogLevel);
            } catch (Throwable t) {
                // log the crash so we learn about the crash
                t.printStackTrace();

                // Checked on each call because the listener may never have been set, or may have
                // been cleared with null.
                if (sLogHandledCrashListener != null) {
                    sLogHandledCrashListener.onHandledCrash(t);
                }
            }
        }
    }

    /**
     * Log with a level of DEBUG.
     */
    public static void d(String tag, Object obj1) {
        // At the default WARN (5) the check 5 <= 3 fails and the string is never built. After
        // setLogLevel(DEBUG) or VERBOSE it is written, for example "[12] loaded" on thread 12. A
        // null argument prints as "null".
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag, "[" + getThreadId() + "] " + obj1);
    }

    public static void d(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
    }

    public static void d(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void d(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void d(String tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    /**
     * The LogTag overloads write under tag.tag and put the cached prefix after the thread id. For
     * example, tag "Net" with prefix1 "conn" logs "[12] [conn] opened" under "Net". Because tag is
     * read only inside the if, a null LogTag throws NullPointerException only when the level check
     * passes.
     */
    public static void d(LogTag tag, Object obj1) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag.tag, "[" + getThreadId() + "] " + tag.prefix + " " + obj1);
    }

    public static void d(LogTag tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2);
    }

    public static void d(LogTag tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void d(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void d(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= DEBUG)
            android.util.Log.d(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    /**
     * Logs at DEBUG when the condition is true, else at ERROR.
     */
    public static void de(String tag, boolean condition, Object obj1) {
        // The condition picks the method, not whether output happens. At the default WARN level, a
        // true condition goes to d and is dropped, while a false one goes to e and is written.
        if (condition)
            d(tag, obj1);
        else
            e(tag, obj1);
    }

    public static void de(String tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            d(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void de(String tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            d(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void de(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            d(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void de(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        if (condition)
            d(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    public static void de(LogTag tag, boolean condition, Object obj1) {
        if (condition)
            d(tag, obj1);
        else
            e(tag, obj1);
    }

    public static void de(LogTag tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            d(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void de(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            d(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void de(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            d(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void de(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        if (condition)
            d(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    /**
     * Log with a level of ERROR.
     */
    public static void e(String tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        // ERROR is the highest level constant, so these lines are dropped only when setLogLevel
        // was given a value above 6.
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void e(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void e(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void e(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
    }

    public static void e(String tag, Object obj1) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1);
    }

    public static void e(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void e(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void e(LogTag tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void e(LogTag tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2);
    }

    public static void e(LogTag tag, Object obj1) {
        if (sSysLogLevel <= ERROR)
            android.util.Log.e(tag.tag, "[" + getThreadId() + "] " + tag.prefix + " " + obj1);
    }

    /**
     * Logs at INFO when the condition is true, else at ERROR.
     */
    public static void ie(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        // Same selection as de, but the passing branch is INFO, which is still dropped at the
        // default WARN level.
        if (condition)
            i(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    public static void ie(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            i(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void ie(String tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            i(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void ie(String tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            i(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void ie(String tag, boolean condition, Object obj1) {
        if (condition)
            i(tag, obj1);
        else
            e(tag, obj1);
    }

    /**
     * Show error and generate stack trace
     */
    public static void es(String tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        // The stack trace is printed only when the error line itself passes the filter, so the two
        // always appear together.
        if (sSysLogLevel <= ERROR) {
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
            // Runs after the message is written, so the trace follows the error line. Its frames
            // start inside stackTrace and include this method and its caller.
            Log.stackTrace();
        }
    }

    public static void es(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= ERROR) {
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
            Log.stackTrace();
        }
    }

    /**
     * Show error and generate stack trace
     */
    public static void es(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= ERROR) {
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
            Log.stackTrace();
        }
    }

    /**
     * Show error and generate stack trace
     */
    public static void es(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= ERROR) {
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
            Log.stackTrace();
        }
    }

    /**
     * Show error and generate stack trace
     */
    public static void es(String tag, Object obj1) {
        if (sSysLogLevel <= ERROR) {
            android.util.Log.e(tag, "[" + getThreadId() + "] " + obj1);
            Log.stackTrace();
        }
    }

    /**
     * Returns the raw stored value, which may be any int passed to setLogLevel, not only one of
     * the constants.
     */
    public static int getLogLevel() {
        return sSysLogLevel;
    }

    /**
     * Sets the minimum level that is logged.
     * 
     * VERBOSE has the highest amount of logging, DEBUG has less and so on. A level above ERROR
     * turns all logs off.
     */
    public static void setLogLevel(int level) {
        // This note is written at INFO directly through android.util.Log, so it appears whatever
        // level is being set.
        android.util.Log.i("Log", "setLogLevel " + level);
        // There is no range check. Any value at or below VERBOSE enables every leveled method, and
        // any value above ERROR, such as 7, silences them all.
        Log.sSysLogLevel = level;
    }

    /**
     * Log with a level of INFO.
     */

    public static void i(String tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= INFO)
            android.util.Log.i(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void i(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= INFO)
            android.util.Log.i(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void i(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= INFO)
            android.util.Log.i(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void i(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= INFO)
            android.util.Log.i(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
    }

    public static void i(String tag, Object obj1) {
        if (sSysLogLevel <= INFO)
            android.util.Log.i(tag, "[" + getThreadId() + "] " + obj1);
    }

    /**
     * Returns <code>true</code> when sysLogLevel is DEBUG or lower. This includes {@link #DEBUG} and
     * {@link #VERBOSE};
     */
    public static boolean isDebugOrLower() {
        // Lets callers skip costly argument preparation when d and v calls would be dropped
        // anyway.
        return sSysLogLevel <= DEBUG;
    }

    /**
     * Mirrors sDebugBuild, that is, whether assert_ will throw to its caller.
     */
    public static boolean isThrowOnAssert() {
        return sDebugBuild;
    }

    /**
     * Returns <code>true</code> when sysLogLevel is VERBOSE or lower.
     */
    public static boolean isv() {
        // True only when v calls would be written.
        return sSysLogLevel <= VERBOSE;
    }

    /**
     * Sets whether this is a DEBUG build.
     * 
     * @param debugBuild
     *            if <code>true</code>, {@link #assert_(Object...)} throws an {@link AssertionError}.
     */
    public static void setDebugBuild(boolean debugBuild) {
        android.util.Log.i("Log", "setDebugBuild " + debugBuild);
        // Read on every assert_ call, so a change takes effect from the next assertion.
        Log.sDebugBuild = debugBuild;
    }

    /**
     * Register a {@link LogHandledCrashListener} to receive handled assertion errors.
     */
    public static void setHandledCrashListener(LogHandledCrashListener l) {
        // Replaces any earlier listener. Passing null turns the forwarding off, because assert_
        // checks for null.
        sLogHandledCrashListener = l;
    }

    /**
     * Register a {@link TrackEventListener} to receive callbacks when a track event or error is added.
     */
    public static void setTrackEventListener(TrackEventListener l) {
        // The same single-slot rule applies: the newest listener wins, and null disables
        // trackError and trackEvent.
        sTrackEventListener = l;
    }

    public static void stackTrace() {
        try {
            // Thrown and caught at once only to capture the current call stack. printStackTrace
            // writes it to System.err, and nothing propagates.
            throw new Exception("Log Stack Trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an error to the registered {@link TrackEventListener}, if any.
     */
    public static void trackError(String on, String value) {
        // Not subject to sSysLogLevel; both strings are handed to the listener unchanged.
        if (sTrackEventListener != null)
            sTrackEventListener.onTrackError(on, value);
    }

    /**
     * Send an event to any registered recipients via a callback.
     */
    public static void trackEvent(String event) {
        // Supplies a fresh empty list, so the listener receives a list even for an event without
        // pairs. The list is allocated even when no listener is registered.
        trackEvent(event, new ArrayList<PairNonNull<String, String>>());
    }

    /**
     * Send an event to any registered recipients via a callback.
     */
    public static void trackEvent(String event, List<PairNonNull<String, String>> pairs) {
        // The listener receives the caller's own list object, not a copy.
        if (sTrackEventListener != null)
            sTrackEventListener.onTrackEvent(event, pairs);
    }

    /**
     * Send an event with a single key/value pair to any registered recipients via a callback.
     * 
     * @see #trackEvent(String)
     */
    public static void trackEvent(String event, String key, Object value) {
        // The list is built only when a listener is registered, so with none this call costs just
        // the null check.
        if (sTrackEventListener != null) {
            List<PairNonNull<String, String>> pairs = new ArrayList<>();
            // value must not be null, because toString() is called on it. For example, the value
            // 42 becomes the string "42".
            pairs.add(new PairNonNull<>(key, value.toString()));
            sTrackEventListener.onTrackEvent(event, pairs);
        }
    }

    /**
     * Log with a level of VERBOSE.
     */
    public static void v(String tag, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5) {
        // VERBOSE is the lowest constant, so these lines are written only when the level is 2 or
        // less.
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void v(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void v(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void v(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
    }

    public static void v(String tag, Object obj1) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag, "[" + getThreadId() + "] " + obj1);
    }

    public static void v(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void v(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void v(LogTag tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void v(LogTag tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2);
    }

    public static void v(LogTag tag, Object obj1) {
        if (sSysLogLevel <= VERBOSE)
            android.util.Log.v(tag.tag, "[" + getThreadId() + "] " + tag.prefix + " " + obj1);
    }

    /**
     * Logs at VERBOSE when the condition is true, else at ERROR.
     */
    public static void ve(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        // At any level above VERBOSE, a true condition produces nothing, while a false one is
        // logged at ERROR.
        if (condition)
            v(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    public static void ve(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            v(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void ve(String tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            v(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void ve(String tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            v(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void ve(String tag, boolean condition, Object obj1) {
        if (condition)
            v(tag, obj1);
        else
            e(tag, obj1);
    }

    public static void ve(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        if (condition)
            v(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    public static void ve(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            v(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void ve(LogTag tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            v(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void ve(LogTag tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            v(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void ve(LogTag tag, boolean condition, Object obj1) {
        if (condition)
            v(tag, obj1);
        else
            e(tag, obj1);
    }

    /**
     * Log with a level of WARN.
     */
    public static void w(String tag, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5) {
        // With the default WARN threshold, this is the lowest level that gets written.
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void w(String tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void w(String tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void w(String tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag, "[" + getThreadId() + "] " + obj1 + " " + obj2);
    }

    public static void w(String tag, Object obj1) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag, "[" + getThreadId() + "] " + obj1);
    }

    public static void w(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4,
            Object obj5) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4 + " " + obj5);
    }

    public static void w(LogTag tag, Object obj1, Object obj2, Object obj3, Object obj4) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3 + " " + obj4);
    }

    public static void w(LogTag tag, Object obj1, Object obj2, Object obj3) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2 + " " + obj3);
    }

    public static void w(LogTag tag, Object obj1, Object obj2) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag.tag,
                    "[" + getThreadId() + "] " + tag.prefix + " " + obj1 + " " + obj2);
    }

    public static void w(LogTag tag, Object obj1) {
        if (sSysLogLevel <= WARN)
            android.util.Log.w(tag.tag, "[" + getThreadId() + "] " + tag.prefix + " " + obj1);
    }

    /**
     * Logs at WARN when the condition is true, else at ERROR.
     */
    public static void we(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4, Object obj5) {
        // WARN and ERROR both pass at the default level, so either branch is written unless the
        // level was raised.
        if (condition)
            w(tag, obj1, obj2, obj3, obj4, obj5);
        else
            e(tag, obj1, obj2, obj3, obj4, obj5);
    }

    public static void we(String tag, boolean condition, Object obj1, Object obj2, Object obj3,
            Object obj4) {
        if (condition)
            w(tag, obj1, obj2, obj3, obj4);
        else
            e(tag, obj1, obj2, obj3, obj4);
    }

    public static void we(String tag, boolean condition, Object obj1, Object obj2, Object obj3) {
        if (condition)
            w(tag, obj1, obj2, obj3);
        else
            e(tag, obj1, obj2, obj3);
    }

    public static void we(String tag, boolean condition, Object obj1, Object obj2) {
        if (condition)
            w(tag, obj1, obj2);
        else
            e(tag, obj1, obj2);
    }

    public static void we(String tag, boolean condition, Object obj1) {
        if (condition)
            w(tag, obj1);
        else
            e(tag, obj1);
    }

    /**
     * Used only by assert_. Unlike the leveled methods, it formats floating-point values and
     * accepts any number of arguments.
     */
    private static String buildMsg(Object... objects) {
        StringBuilder builder = new StringBuilder("[").append(getThreadId()).append("] ");

        for (Object object : objects) {
            // Only Double and Float get two-decimal formatting. Other numbers and nulls go through
            // StringBuilder.append, so null appears as "null".
            if (object instanceof Double || object instanceof Float) {
                // Locks the shared formatter because assert_ calls on different threads could use
                // it at the same time.
                synchronized (DF2) {
                    builder.append(DF2.format(object)).append(" ");
                }
            } else {
                builder.append(object).append(" ");
            }
        }

        // trim removes the space left after the last argument. For example, ("x", 1.5, 3) on
        // thread 7 gives "[7] x 1.50 3", and with no arguments the result is "[7]".
        return builder.toString().trim();
    }

    /**
     * Returns the id of the Java Thread running the call, the number shown in brackets at the
     * start of every message.
     */
    private static long getThreadId() {
        return Thread.currentThread().getId();
    }

    /**
     * Receives the AssertionError that assert_ throws and catches itself when not in a debug
     * build. It is called on the thread that hit the assertion.
     */
    public static interface LogHandledCrashListener {

        public void onHandledCrash(Throwable t);

    }

    /**
     * A tag with a prefix built from one or two parts, prepended to each message.
     */
    public static class LogTag {

        /**
         * The Android log tag that every LogTag overload writes under; fixed at construction.
         */
        public final String tag;

        /**
         * The first prefix part, set by the constructor and setPrefix1. It may be null, which
         * shows as "[null]".
         */
        private String prefix1;

        /**
         * An optional second part; while it is null, the prefix has only one bracketed part.
         */
        private String prefix2;

        /**
         * The cached result of refreshPrefix, read directly by Log's LogTag overloads. The empty
         * initial value is replaced in the constructor.
         */
        private String prefix = "";

        /**
         * Starts without a second part, so the prefix is just "[prefix1]".
         */
        public LogTag(String tag, String prefix1) {
            this.tag = tag;
            this.prefix1 = prefix1;
            refreshPrefix();
        }

        public String getPrefix() {
            return prefix;
        }

        public String getPrefix1() {
            return prefix1;
        }

        /**
         * Each setter recomputes the cached prefix at once, so later log calls see the new value.
         */
        public void setPrefix1(String prefix1) {
            this.prefix1 = prefix1;
            refreshPrefix();
        }

        /**
         * Setting null removes the second part again.
         */
        public void setPrefix2(String prefix2) {
            this.prefix2 = prefix2;
            refreshPrefix();
        }

        @Override
        public String toString() {
            // Joins tag and prefix without a separator, for example "Net[conn][tx]".
            return tag + prefix;
        }

        //
        // PRIVATE
        //

        private void refreshPrefix() {
            // With prefix2 set the result is "[a][b]"; otherwise it is "[a]".
            if (prefix2 != null) {
                prefix = "[" + prefix1 + "][" + prefix2 + "]";
            } else {
                prefix = "[" + prefix1 + "]";
            }
            // Collapses doubled brackets so parts already wrapped in brackets are not wrapped
            // twice. For example, prefix1 "[a]" first gives "[[a]]", this line turns it into
            // "[a]]", and the next line into "[a]".
            prefix = prefix.replaceAll("\\[\\[", "[");
            prefix = prefix.replaceAll("]]", "]");
        }
    }

    /**
     * Implemented by the app to receive trackError and trackEvent calls. Events carry key/value
     * pairs, and errors carry two strings passed through unchanged.
     */
    public static interface TrackEventListener {

        public void onTrackError(String on, String value);

        public void onTrackEvent(String event, List<PairNonNull<String, String>> pairs);

    }

}
