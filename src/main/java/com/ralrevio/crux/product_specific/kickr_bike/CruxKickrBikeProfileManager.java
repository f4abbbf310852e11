/*
 * Wraps a native store of bike profiles: it lists, creates, looks up, removes and selects profiles
 * by string id, and loads or saves the whole set to a file. Each lookup returns a fresh
 * CruxKickrBikeProfileCfg around the returned handle, so wrappers from separate calls do not share
 * cached dimensions or gear configs. Profile edits are handed to the store through commit, which
 * first flushes the profile's cached parts and then passes its handle. loadAsync and saveAsync do
 * the file work on a background task and report the outcome only in the log.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CruxKickrBikeProfileManager extends CruxObject {

    private static final String TAG = "CruxKickrBikeProfileManager";

    public CruxKickrBikeProfileManager() {
        initCppObj(create_cpp_obj());
    }

    public void commit(@NonNull CruxKickrBikeProfileCfg profileCfg) {
        Log.v(TAG, "commit", profileCfg);
        // The profile first passes its cached dimension and gear handles to its own native object,
        // and only then is that object handed to the store.
        profileCfg.commit();
        commit(mCppObj, profileCfg.getCObj());
    }

    public @NonNull ReadOnlyArray<CruxKickrBikeProfileCfg> getProfiles() {
        List<CruxKickrBikeProfileCfg> list = new ArrayList<>();
        // A new wrapper is made per handle on every call, so two calls give distinct objects for
        // the same profile.
        for (long cObj : get_profiles(mCppObj)) {
            list.add(new CruxKickrBikeProfileCfg(cObj));
        }
        return new ReadOnlyArray<>(list);
    }

    public String getSelectedProfileCfgId() {
        return get_selected_profile_cfg_id(mCppObj);
    }

    public boolean setSelectedProfileCfgId(String profileCfgId) {
        return set_selected_profile_cfg_id(mCppObj, profileCfgId);
    }

    @UiThread
    public void loadAsync(final @NonNull File cfgFile) {
        // Runs loadSync off the calling thread; the caller gets no signal when loading ends or
        // fails, only a log line.
        new AsyncTask<Void, Void, Void>(TAG, "loadAsync") {
            @Override
            protected Void onBackground(Void[] params) {
                loadSync(cfgFile);
                return null;
            }
        }.start();
    }

    @UiThread
    public CruxKickrBikeProfileCfg registerNewProfileCfg(int wahooProductType) {
        Log.v(TAG, "registerNewProfileCfg");
        // A random UUID string becomes the id, so repeated calls register distinct profiles.
        return registerNewProfileCfg(UUID.randomUUID().toString(), wahooProductType);
    }

    @UiThread
    public CruxKickrBikeProfileCfg registerNewProfileCfg(@NonNull String id, int wahooProductType) {
        Log.v(TAG, "registerNewProfileCfg");

        // A zero handle means native registration failed, and the method then returns null.
        long cObj = register_new_profile_cfg(mCppObj, id, wahooProductType);
        if (cObj == 0L) {
            Log.e(TAG, "registerNewProfileCfg FAILED");
            return null;
        }

        return new CruxKickrBikeProfileCfg(cObj);
    }

    @UiThread
    public boolean removeProfileCfg(@NonNull String id) {
        Log.v(TAG, "removeProfileCfg "+id);
        // Returns native code's success flag; wrappers already handed out for this id are not
        // touched here.
        return remove_profile_cfg(mCppObj, id);
    }

    public @Nullable CruxKickrBikeProfileCfg getSelectedProfileCfg() {
        // A null id means nothing is selected; a selected id whose profile cannot be found also
        // yields null, through getProfileCfg.
        String selectedId = getSelectedProfileCfgId();
        if (selectedId == null) {
            return null;
        } else {
            return getProfileCfg(selectedId);
        }
    }

    public @Nullable CruxKickrBikeProfileCfg getProfileCfg(@NonNull String id) {
        // An id with no profile comes back as handle 0, which is logged as an error and returned
        // as null.
        long cObj = get_profile_cfg(mCppObj, id);
        if (cObj == 0L) {
            Log.e(TAG, "getProfileCfg FAILED");
            return null;
        }

        return new CruxKickrBikeProfileCfg(cObj);
    }

    @UiThread
    public void saveAsync(final @NonNull File cfgFile) {
        // Same pattern as loadAsync, writing the file on a background task.
        new AsyncTask<Void, Void, Void>(TAG, "saveAsync") {
            @Override
            protected Void onBackground(Void[] params) {
                saveSync(cfgFile);
                return null;
            }
        }.start();
    }

    /*
     * End of public api
     */

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(mCppObj);
    }

    //
    // PRIVATE
    //

    boolean loadSync(@NonNull File cfgFile) {
        boolean ok = load(mCppObj, cfgFile.getPath());
        Log.ve(TAG, ok, "loadSync", ToString.ok(ok));
        return ok;
    }

    boolean saveSync(@NonNull File cfgFile) {
        // A path without a parent, such as the bare name profiles.cfg, has no directory that can
        // be ensured and is refused.
        File parentFile = cfgFile.getParentFile();

        if (parentFile == null) {
            Log.e(TAG, "saveSync no parentFile", cfgFile);
            return false;
        }

        // mkdirs returns false when the directory already exists, so isDirectory is checked first
        // so that an existing directory is not treated as a failure.
        if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
            Log.e(TAG, "saveSync mkdirs FAILED", parentFile);
            return false;
        }

        boolean ok = save(mCppObj, cfgFile.getPath());
        Log.ve(TAG, ok, "saveSync", ToString.ok(ok));
        return ok;
    }

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native long[] get_profiles(long cppObj);

    private native String get_selected_profile_cfg_id(long cppObj);

    private native boolean set_selected_profile_cfg_id(long cppObj, String id);

    private native long get_profile_cfg(long cppObj, String id);

    private native long register_new_profile_cfg(long cppObj, String id, int wahooProductType);

    private native boolean remove_profile_cfg(long cppObj, String id);

    private native boolean commit(long cppObj, long profileCfgCObj);

    private native boolean load(long cppObj, String path);

    private native boolean save(long cppObj, String path);

}
