package com.ralrevio.cruxjni.crux.fit;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Java wrapper around a native parser that reads the values of the registered data types from a
 * FIT file. instance holds the native handle as a long, and 0 means no handle.
 */
public class CruxFitValueParser implements CruxJniObject {

    private long instance = 0;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitValueParser() {
    }

    /**
     * Creates a native parser for the FIT file at fit_path. The wrapper owns it.
     */
    public static CruxFitValueParser createWrapper(String fit_path) {
        CruxFitValueParser wrapped = new CruxFitValueParser();
        wrapped.instance = create(fit_path);
        return wrapped;
    }

    public void destroy() {
        if (instance != 0) {
            destroy(instance);
            instance = 0;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Registers a data type whose value parseAll reads.
     */
    public void registerDataType(int data_type) {
        register_data_type(instance, data_type);
    }

    public void parseAll() {
        parse_all(instance);
    }

    public double getValueNum(int data_type) {
        return get_value_num(instance, data_type);
    }

    public static native long create(String fit_path);
    public static native void destroy(long instance);
    public static native void register_data_type(long instance, int data_type);
    public static native void parse_all(long instance);
    public static native double get_value_num(long instance, int data_type);
}
