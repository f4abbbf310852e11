/*
 * Wraps a native config that holds a list of paired elements, and decodes and encodes it the same
 * way its sibling wrappers do. getPairedElemnts asks native code for the element count, then for
 * each element's handle by index, and wraps each handle in a new CruxBoltPairedElemnt.
 * hasPairedWatch, isWatchPaired and toString each rebuild that list on every call, so they always
 * reflect the current native state. The first two filter the list by CruxBoltTypeUtils.isWatch.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;

/**
 * C->Java wrapper for CruxBoltPairedElemntCfg object.
 */
public class CruxBoltPairedElemntCfg extends CruxObject {
    private static final String TAG = "CruxBoltPairedElemntCfg";

    public CruxBoltPairedElemntCfg() {
        initCppObj(create_cpp_obj());
    }

    public CruxBoltPairedElemntCfg(byte[] bytes) {
        initCppObj(create_cpp_obj());
        // An empty array skips decode and leaves the fresh config. decode's result is discarded,
        // so a failed decode here is silent.
        if (bytes.length > 0) {
            decode(bytes);
        }
    }

    /**
     * The element is passed as a raw C handle at the given index; the return value is the native
     * success flag.
     */
    public boolean addPariedElemnt(int index, long c_elemnt_obj) {
        return add_paired_elemnt(mCppObj, index, c_elemnt_obj);
    }

    public boolean decode(byte[] bytes) {
        return decode(mCppObj, bytes, bytes.length);
    }

    public byte[] encode() {
        encode(mCppObj);
        CruxResponse response = getCruxResponse(0);
        if (response == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        CruxResponseArray array = response.getArray("");
        if (array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return array.asByteArray();
    }

    public Array<CruxBoltPairedElemnt> getPairedElemnts() {
        Array<CruxBoltPairedElemnt> pairedElemnts = new Array<>();

        // The count is read once before the loop; a count of zero yields an empty Array.
        int count = get_paired_elemnt_count(mCppObj);
        for (int i = 0; i < count; i++) {
            final long c_elemnt_obj = get_paired_elemnt_c_obj(mCppObj, i);
            // A zero handle means there is no element at that index, so it is skipped and the
            // result can be shorter than count.
            if (c_elemnt_obj != 0) {
                final CruxBoltPairedElemnt pairedElemnt = new CruxBoltPairedElemnt(c_elemnt_obj);
                pairedElemnts.add(pairedElemnt);
            }
        }

        return pairedElemnts;
    }

    public boolean hasPairedWatch(String btName) {
        Array<CruxBoltPairedElemnt> pairedElemnts = getPairedElemnts();
        for (CruxBoltPairedElemnt pairedElemnt : pairedElemnts) {
            if (CruxBoltTypeUtils.isWatch(pairedElemnt.getCruxBoltType())) {
                // A null btName matches any watch. Otherwise the comparison is an exact,
                // case-sensitive equals against the advertising name, which is "" rather than null
                // when absent.
                if (btName == null || btName.equals(pairedElemnt.getBtleAdvertisingName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the same answer as hasPairedWatch(null).
     */
    public boolean isWatchPaired() {
        Array<CruxBoltPairedElemnt> pairedElemnts = getPairedElemnts();
        for (CruxBoltPairedElemnt pairedElemnt : pairedElemnts) {
            if (CruxBoltTypeUtils.isWatch(pairedElemnt.getCruxBoltType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CruxBoltPairedElemntCfg [");
        Array<CruxBoltPairedElemnt> pairedElemnts = getPairedElemnts();
        for (CruxBoltPairedElemnt pairedElemnt : pairedElemnts) {
            // Each name is followed by ", ", so two elements render as "CruxBoltPairedElemntCfg
            // [a, b, ]".
            sb.append(pairedElemnt.getBtleAdvertisingName()).append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cObj) {
        destroy_cpp_obj(cObj);
    }

    private native long create_cpp_obj(); // CruxBoltPairedElemntCfg
    private native void destroy_cpp_obj(long cObj);
    private native boolean add_paired_elemnt(long cObj, int index, long c_elemnt_obj); // bool

    private native boolean decode(long cObj, byte[] bytes, int length); // bool
    private native void encode(long cObj);

    private native int get_paired_elemnt_count(long cObj);
    private native long get_paired_elemnt_c_obj(long cObj, int index);
}
