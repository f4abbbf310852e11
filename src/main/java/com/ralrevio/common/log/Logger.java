/*
 * Deprecated logger bound to one tag that filters each call by level, builds the text with
 * buildMsg and forwards it to Log at the matching level. An optional prefix provider adds a
 * bracketed label to each message. The static helpers make a fresh instance per call, so their
 * messages carry only the thread id. Level and assert settings live in Log, and setLogLevel also
 * sets CruxLogger.
 */
package com.ralrevio.common.log;

import com.ralrevio.crux.utility.CruxLogger;

import java.text.DecimalFormat;

///////////////////////////////////////////////////////////////////////////////////////////////////
// Deprecated_ use com.ralrevio.common.log.Log instead
///////////////////////////////////////////////////////////////////////////////////////////////////

@Deprecated
public class Logger {

    public interface Provider {
        public String getLogPrefix();
    }

    /**
     * Provider returning a fixed string, used by setPrefix(String).
     */
    private class ProviderInstance implements Provider {
        final String prefix;
        public ProviderInstance(String prefix) {
            this.prefix = prefix;
        }
        @Override
        public String getLogPrefix() {
            return prefix;
        }
    }

    /**
     * DecimalFormat is not thread-safe, so each use is synchronized on this shared instance.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    private final String mTag;
    private Provider mPrefix;
    /**
     * Starts at -1, below every threshold checked here, so by default only the global level
     * filters.
     */
    private int mLocalLogLevel = -1;

    @Deprecated
    public Logger(String tag) {
        // Spaces in the tag become hyphens, e.g. "my tag" is logged as "my-tag"; a null tag throws
        // NullPointerException.
        mTag = tag.replaceAll(" ", "-");
    }

    public synchronized void d(Object...args) {
        // Each level method returns early when either level is above its threshold: 3 here, 4 for
        // i and 5 for w.
        if (Log.getLogLevel() > 3 || mLocalLogLevel > 3) {
            return;
        }
        String msg = buildMsg(mPrefix, args);
        Log.d(mTag, msg);
    }

    /**
     * Picks debug when the flag is true and error otherwise; the nested call re-enters this
     * object's monitor, which Java allows.
     */
    public synchronized void de(boolean isDebug, Object...args) {
        if (isDebug) {
            d(args);
        } else {
            e(args);
        }
    }

    public synchronized void e(Object...args) {
        if (Log.getLogLevel() > 6 || mLocalLogLevel > 3) {
            return;
        }
        
        String msg = buildMsg(mPrefix, args);
        Log.e(mTag, msg);
    }

    /**
     * Logs at error level, then prints a stack trace of this call to standard error through
     * printStackTrace.
     */
    public synchronized void es(Object...args) {
        e(args);
        
        try{
            throw new Exception("Logger Stack Trace");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public synchronized String getTag() {
        return mTag;
    }
    
    public synchronized void i(Object...args) {
        if (Log.getLogLevel() > 4 || mLocalLogLevel > 4) {
            return;
        }
        
        String msg = buildMsg(mPrefix, args);
        Log.i(mTag, msg);
    }
    
    public synchronized void ie(boolean isInfo, Object...args) {
        if (isInfo) {
            i(args);
        } else {
            e(args);
        }
    }
    
    public synchronized boolean isv() {
        // Verbose is allowed only when both levels are 2 or below, and v relies on this check.
        return Log.getLogLevel() <= 2 && mLocalLogLevel <= 2;
    }
    
    public synchronized void iw(boolean isInfo, Object...args) {
        if (isInfo) {
            i(args);
        } else {
            w(args);
        }
    }
    
    /**
     * Returns this for chaining; a null provider removes the label from later messages.
     */
    public synchronized Logger setPrefix(Provider prefix) {
        mPrefix = prefix;
        return this;
    }
    
    public synchronized Logger setPrefix(String prefix) {
        mPrefix = new ProviderInstance(prefix);
        return this;
    }

    public synchronized void v(Object...args) {
        if (!isv()) {
            return;
        }
        
        String msg = buildMsg(mPrefix, args);
        Log.v(mTag, msg);
    }
    
    public synchronized void ve(boolean isVerbose, Object...args) {
        if (isVerbose) {
            v(args);
        } else {
            e(args);
        }
    }

    public synchronized void w(Object...args) {
        if (Log.getLogLevel() > 5 || mLocalLogLevel > 5) {
            return;
        }
        
        String msg = buildMsg(mPrefix, args);
        Log.w(mTag, msg);
    }
    
    public synchronized void we(boolean isWarn, Object...args) {
        if (isWarn) {
            w(args);
        } else {
            e(args);
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Static methods
    //////////////////////////////////////////////////////////////////////////////////////////
    
    public static synchronized void assertTrue(boolean b, Object...args) {
        Log.assertTrue(b, args);
    }
    
    public static synchronized void assert_(Object...args) {
        Log.assert_(args);
    }

    // Static forms of the levels above: the first argument is the tag, the rest make the message.

    public static void error(String tag, Object...args) {
        new Logger(tag).e(args);
    }

    public static void errorValue(String tag, Object...args) {
        new Logger(tag).e(args);
    }

    public static void errorWithArgs(String tag, Object...args) {
        new Logger(tag).e(args);
    }

    public static void logError(String tag, Object...args) {
        new Logger(tag).e(args);
    }

    public static void warn(String tag, Object...args) {
        new Logger(tag).w(args);
    }

    public static void warning(String tag, Object...args) {
        new Logger(tag).w(args);
    }

    public static void warnValues(String tag, Object...args) {
        new Logger(tag).w(args);
    }

    public static void warnWithArgs(String tag, Object...args) {
        new Logger(tag).w(args);
    }

    public static void info(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void infoArgs(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void infoParts(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void notice(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void log(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void logValues(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void logWithValues(String tag, Object...args) {
        new Logger(tag).i(args);
    }

    public static void debug(String tag, Object...args) {
        new Logger(tag).d(args);
    }

    public static void debugArgs(String tag, Object...args) {
        new Logger(tag).d(args);
    }

    public static void verbose(String tag, Object...args) {
        new Logger(tag).v(args);
    }

    public static void assertFailed(Object...args) {
        Log.assert_(args);
    }
    
    /**
     * Builds "[thread id] [prefix] " followed by the args joined by single spaces, with Double and
     * Float shown to two decimals and other values, null included, as their string form; e.g. on
     * thread 12 with no prefix, "speed", 3.14159, "km" give "[12] speed 3.14 km".
     */
    public static String buildMsg(Provider prefix, Object...args) {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("[").append(Thread.currentThread().getId()).append("] ");
        if (prefix != null) {
            sb.append("[").append(prefix.getLogPrefix()).append("] ");
        }
        
        for (Object obj : args) {
            
            if ((obj instanceof Double) || (obj instanceof Float)) {
                // format to DF2 by default
                synchronized (DF2) {
                    sb.append(DF2.format(obj)).append(" ");
                }
            } else {
                sb.append(obj).append(" ");
            }
        }
        
        // Trimming drops the space after the last argument, and any trailing spaces in that
        // argument's own text.
        return sb.toString().trim();
    }
    
    
    public static synchronized int getLogLevel() {
        return Log.getLogLevel();
    }
    
    public static synchronized void setLogLevel(int level) {
        // Keeps the CruxLogger level in step with Log.
        Log.setLogLevel(level);
        CruxLogger.setLogLevel(level);
    }
    
    public static synchronized boolean isThrowOnAssert() {
        return Log.isThrowOnAssert();
    }
    
    public static synchronized void setThrowOnAssert(boolean throwOnAssets) {
        // Forwards the flag to Log.setDebugBuild, while isThrowOnAssert reads Log.isThrowOnAssert.
        Log.setDebugBuild(throwOnAssets);
    }
    
    
}
