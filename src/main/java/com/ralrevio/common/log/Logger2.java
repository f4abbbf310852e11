package com.ralrevio.common.log;

import androidx.annotation.NonNull;

/**
 * A logger bound to one tag. Each method joins its arguments with spaces, after the optional
 * prefix, and hands the message to {@link Log} at the level its name gives. The static methods
 * report values or states that the caller did not expect.
 */
public class Logger2 {

    @NonNull
    private final String mTag;

    private volatile String mPrefix;

    public Logger2(@NonNull String tag) {
        mTag = tag;
    }

    @NonNull
    public String getTag() {
        return mTag;
    }

    public Logger2 setPrefix(String prefix) {
        mPrefix = prefix;
        return this;
    }

    /** Something that names itself in its log lines. */
    public interface NamedLoggable {
        String getLogPrefix();
    }

    private volatile NamedLoggable mNamedLoggable;

    /** The prefix is then read from the loggable at each line. */
    public Logger2 setNamedLoggable(NamedLoggable namedLoggable) {
        mNamedLoggable = namedLoggable;
        return this;
    }

    private String msg(Object... args) {
        StringBuilder sb = new StringBuilder();
        String prefix = mNamedLoggable != null ? mNamedLoggable.getLogPrefix() : mPrefix;
        if (prefix != null) {
            sb.append('[').append(prefix).append("] ");
        }
        for (Object arg : args) {
            sb.append(arg).append(' ');
        }
        return sb.toString().trim();
    }

    public void trace(Object... args) {
        verbose(args);
    }

    public void verbose(Object... args) {
        if (Log.isv()) Log.v(mTag, msg(args));
    }

    public void v(Object... args) {
        verbose(args);
    }

    public void debug(Object... args) {
        if (Log.isDebugOrLower()) Log.d(mTag, msg(args));
    }

    public void d(Object... args) {
        debug(args);
    }

    public void info(Object... args) {
        if (Log.getLogLevel() <= Log.INFO) Log.i(mTag, msg(args));
    }

    public void warn(Object... args) {
        if (Log.getLogLevel() <= Log.WARN) Log.w(mTag, msg(args));
    }

    public void warning(Object... args) {
        warn(args);
    }

    public void w(Object... args) {
        warn(args);
    }

    public void error(Object... args) {
        Log.e(mTag, msg(args));
    }

    public void e(Object... args) {
        error(args);
    }

    /** Logs a marker line, e.g. a state change, at info level. */
    public void mark(Object... args) {
        info(">>>>", join(args), "<<<<");
    }

    /** Debug when ok, else error; the other pairs below follow the same pattern. */
    public void debugOrError(boolean ok, Object... args) {
        if (ok) debug(args); else error(args);
    }

    public void infoOrError(boolean ok, Object... args) {
        if (ok) info(args); else error(args);
    }

    public void log(boolean ok, Object... args) {
        debugOrError(ok, args);
    }

    public void logResult(boolean ok, Object... args) {
        debugOrError(ok, args);
    }

    public void debugResult(boolean ok, Object... args) {
        debugOrError(ok, args);
    }

    public void errorResult(boolean ok, Object... args) {
        debugOrError(ok, args);
    }

    /** Logs an error only when ok is false. */
    public void errorUnless(boolean ok, Object... args) {
        if (!ok) error(args);
    }

    public void check(boolean ok, Object... args) {
        errorUnless(ok, args);
    }

    public void check(Object... args) {
        error(args);
    }

    public void checkWarn(boolean ok, Object... args) {
        if (!ok) warn(args);
    }

    //
    // STATIC
    //

    public static int getLevel() {
        return Log.getLogLevel();
    }

    /** Logs an unexpected value, state or event as an error and carries on. */
    public static void unexpected(Object... args) {
        Log.e("Unexpected", join(args));
    }

    public static void unexpectedValue(Object value) {
        unexpected("value", value);
    }

    public static void unexpectedCode(Object code) {
        unexpected("code", code);
    }

    public static void unexpectedName(Object name) {
        unexpected("name", name);
    }

    public static void invalidEnum(Object value) {
        unexpected("enum", value);
    }

    public static void logUnexpected(Object... args) {
        unexpected(args);
    }

    public static void reportUnexpected(Object... args) {
        unexpected(args);
    }

    /** An assertion failure: see {@link Log#assert_(Object...)}. */
    public static void assertFail(Object... args) {
        Log.assert_(args);
    }

    public static void assertFailed(Object... args) {
        Log.assert_(args);
    }

    public static void assertUnexpected(Object... args) {
        Log.assert_("Unexpected", join(args));
    }

    public static void fail(Object... args) {
        Log.assert_(args);
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg).append(' ');
        }
        return sb.toString().trim();
    }
}
