/*
 * Base class for Java objects that wrap a native Crux object: the static initializer loads the
 * native library once, and every constructor and finalizer moves one shared LogCounter up or down
 * so live wrappers can be counted. A subclass stores its native handle with initCppObj, and
 * finalize later passes that handle to onDestroyCppObj. The public add/put methods build one
 * CruxResponse per request id, and getCruxResponse hands that response out once and removes it, so
 * all values for a request must be stored before it is fetched.
 */
package com.ralrevio.crux;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public abstract class CruxObject {

    private static final String TAG = "CruxObject";

    private static Boolean sCruxOk = null;

    static {
        checkLoadCrux();
    }

    /**
     * Returns the cached outcome after the first call, so the library load is attempted at most
     * once. sCruxOk is set to false before the attempt so that a failed load is remembered and not
     * retried.
     */
    public static boolean checkLoadCrux() {
        if (sCruxOk != null) return sCruxOk;

        sCruxOk = false;
        try {
            System.loadLibrary("CruxAndroid");
            Log.d(TAG, "checkLoadCrux OK");
            sCruxOk = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "checkLoadCrux UnsatisfiedLinkError", e);
        }
        return sCruxOk;
    }

    private static LogCounter sAllocCounter = new LogCounter(
            TAG, 2000);

    public static LogCounter getAllocCounter() {
        return sAllocCounter;
    }

    protected abstract String TAG();

    /**
     * Maps keys to values stored by the put and add methods. Each typed getter returns null, or
     * the given default, when the key is missing or holds another type; for example, a value
     * stored with putCruxResponseLong is a Long, so getInteger returns null for it.
     */
    public static class CruxResponse extends HashMap<String, Object> {
        protected CruxResponse() {
        }

        public String getString(String key) {
            Object value = get(key);
            if (value instanceof String) {
                return (String) value;
            } else {
                return null;
            }
        }

        public Boolean getBoolean(String key) {
            Object value = get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else {
                return null;
            }
        }

        public Double getDouble(String key) {
            Object value = get(key);
            if (value instanceof Double) {
                return (Double) value;
            } else {
                return null;
            }
        }

        public Integer getInteger(String key) {
            Object value = get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            } else {
                return null;
            }
        }

        public int getInteger(String key, int defaultValue) {
            Object value = get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            } else {
                return defaultValue;
            }
        }

        public CruxResponseArray getArray(String key) {
            Object value = get(key);
            if (value instanceof CruxResponseArray) {
                return (CruxResponseArray) value;
            } else {
                return null;
            }
        }
    }

    /**
     * Holds the values that repeated add calls append under one key, in the order they were added.
     */
    public static class CruxResponseArray extends Array<Object> {
        protected CruxResponseArray() {
        }

        public Boolean getBoolean(int index) {
            Object value = get(index);
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else {
                return null;
            }
        }

        public double getDouble(int index, double defaultValue) {
            Double value = getDouble(index);
            return value != null ? value : defaultValue;
        }

        public Double getDouble(int index) {
            Object value = get(index);
            if (value instanceof Double) {
                return (Double) value;
            } else {
                return null;
            }
        }

        public Integer getInteger(int index) {
            Object value = get(index);
            if (value instanceof Integer) {
                return (Integer) value;
            } else {
                return null;
            }
        }

        public String getString(int index) {
            Object value = get(index);
            if (value instanceof String) {
                return (String) value;
            } else {
                return null;
            }
        }

        /**
         * Narrows each Integer entry to its low 8 bits, so 300 becomes 44, and writes 0 for any
         * null or non-Integer entry; the result always has the same length as the array.
         */
        public byte[] asByteArray() {
            int size = size();
            byte[] byteArray = new byte[size];

            for (int i = 0; i < size; i++) {
                Integer integer = getInteger(i);
                byteArray[i] = (byte) (integer != null ? integer : 0);
            }

            return byteArray;
        }
    }

    public double getJavaDouble(int index) {
        return 0;
    }

    protected static class CruxResponseMap extends SparseArray<CruxResponse> {
    }

    protected abstract void onDestroyCppObj(long cppObj);

    /**
     * Pending responses keyed by request id; an entry exists from the first add or put for an id
     * until getCruxResponse removes it.
     */
    private final CruxResponseMap mCruxResponseMap = new CruxResponseMap();
    /**
     * Native handle set by initCppObj; it stays 0 until initCppObj is called.
     */
    protected long mCppObj;

    protected CruxObject() {
        sAllocCounter.increment();
    }

    public int addCruxResponseBoolean(int requestId, String key, boolean value) {
        return addCruxResponseValue(requestId, key, value);
    }

    public int addCruxResponseDouble(int requestId, String key, double value) {
        return addCruxResponseValue(requestId, key, value);
    }

    public int addCruxResponseInteger(int requestId, String key, int value) {
        return addCruxResponseValue(requestId, key, value);
    }

    public int addCruxResponseLong(int requestId, String key, long value) {
        return addCruxResponseValue(requestId, key, value);
    }

    public int addCruxResponseString(int requestId, String key, String value) {
        return addCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseBoolean(int requestId, String key, boolean value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseBytes(int requestId, String key, byte[] value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseDouble(int requestId, String key, double value) {
        return putCruxResponseValue(requestId, key, value);
    }

    /**
     * Stores both doubles as one PairNonNull, which none of the typed getters return.
     */
    public int putCruxResponseDouble2(int requestId, String key, double a, double b) {
        return putCruxResponseValue(requestId, key, new PairNonNull<>(a, b));
    }

    public int putCruxResponseDouble4(int requestId, double a, double b, double c, double d) {
        Log.assert_("Forgot to implement putCruxResponseDouble4");
        return 0;
    }

    public int putCruxResponseInteger(int requestId, String key, int value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseLong(int requestId, String key, long value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public int putCruxResponseLong2(int requestId, long a, long b) {
        Log.assert_("Forgot to implement putCruxResponseLong2");
        return 0;
    }

    public int putCruxResponseLong3(int requestId, long a, long b, long c) {
        Log.assert_("Forgot to implement putCruxResponseLong3");
        return 0;
    }

    public int putCruxResponseString(int requestId, String key, String value) {
        return putCruxResponseValue(requestId, key, value);
    }

    public final int putCruxResponseStringUtf8(int requestId, String key, byte[] bytes) {
        return putCruxResponseString(requestId, key, new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * Stores a fresh Object so the key is present in the map while every typed getter still
     * returns null for it.
     */
    public int putCruxResponseVoid(int requestId, String key) {
        return putCruxResponseValue(requestId, key, new Object());
    }

    /**
     * Collects values under a key into a CruxResponseArray, creating the response and the array on
     * first use. A null key is stored as the empty string, and the method always returns 0.
     */
    protected int addCruxResponseValue(int requestId, String key, Object value) {
        if (key == null) {
            key = "";
        }

        CruxResponse cruxResponse = mCruxResponseMap.get(requestId);
        if (cruxResponse == null) {
            cruxResponse = new CruxResponse();
            mCruxResponseMap.put(requestId, cruxResponse);
        }

        final Object orignalValue = cruxResponse.get(key);
        if (orignalValue == null) {
            CruxResponseArray arrayValue = new CruxResponseArray();
            cruxResponse.put(key, arrayValue);
            arrayValue.add(value);


        } else {
            if (orignalValue instanceof CruxResponseArray) {
                CruxResponseArray arrayValue = (CruxResponseArray) orignalValue;
                arrayValue.add(value);

            } else {
                Log.e(TAG(), "addCruxResponseValue key", key, "exists but is not an Array");
                CruxResponseArray arrayValue = new CruxResponseArray();
                cruxResponse.put(key, arrayValue);
                arrayValue.add(value);
            }
        }

        return 0;
    }

    /**
     * Stores a single value under the key, replacing whatever was there, including an array built
     * by add calls; a null key becomes the empty string.
     */
    protected int putCruxResponseValue(int requestId, String key, Object value) {
        if (key == null) {
            key = "";
        }

        CruxResponse cruxResponse = mCruxResponseMap.get(requestId);
        if (cruxResponse == null) {
            cruxResponse = new CruxResponse();
            mCruxResponseMap.put(requestId, cruxResponse);
        }
        cruxResponse.put(key, value);
        return 0;
    }

    /**
     * Runs when the garbage collector reclaims the wrapper and passes mCppObj to the subclass,
     * which is 0 if initCppObj was never called. The decrement matches the increment in the
     * constructor.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        onDestroyCppObj(mCppObj);

        sAllocCounter.decrement();
    }

    /**
     * Fetches a response only once: a later call for the same id, or a call for an id that never
     * received a value, logs a warning and returns null.
     */
    protected CruxResponse getCruxResponse(int requestId) {
        CruxResponse cruxResponse = mCruxResponseMap.get(requestId);
        if (cruxResponse == null) {
            Log.w(TAG(), "getCruxResponseValue no CruxResponse for requestId", requestId);
            return null;
        }
        mCruxResponseMap.remove(requestId);
        return cruxResponse;
    }

    protected void initCppObj(long cppObj) {
        mCppObj = cppObj;
    }

    public static native void crux_free(long cppObj);

    public static native boolean log_heap();
}
