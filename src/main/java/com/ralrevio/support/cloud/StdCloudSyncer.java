package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class StdCloudSyncer<L extends CloudDao, R extends CloudObject> {

    private static final String TAG = "StdCloudSyncer";

    protected abstract R queryRemote(@NonNull L local);

    protected abstract L queryLocal(@NonNull R remote);

    protected abstract R push(@NonNull L local, @Nullable R remote);

    protected abstract void commit(@NonNull R remote, @NonNull L local);

    protected abstract int getSyncAction(@Nullable L local, @Nullable R remote);

    private class Pair {

        @Nullable
        L local;

        @Nullable
        R remote;
    }

    @NonNull
    private final String mName;

    @NonNull
    private final List<L> mLocals;

    @NonNull
    private final List<R> mRemotes;

    public StdCloudSyncer(@NonNull String name, @NonNull List<L> locals, @NonNull List<R> remotes) {
        mLocals = new ArrayList<>(locals);
        mRemotes = new ArrayList<>(remotes);
        mName = name;
    }

    public void sync() {
        logv("sync " + mLocals.size() + " locals");
        logv("sync " + mRemotes.size() + " remotes");
        Map<Integer, Pair> map = new HashMap<>(); // map of clIdInt -> Pairs filtered to include 1 local and 1 remote vs ALL locals and ALL remotes
        for (R remote : mRemotes) {
            int clIdInt = remote.getClIdInt();
            Pair pair = map.get(clIdInt);
            if (pair ==  null) {
                pair = new Pair();
                map.put(clIdInt, pair);
            }
            pair.remote = remote;
        }
        for (L local : mLocals) {
            int clIdInt = local.getClIdInt();
            Pair pair = map.get(clIdInt);
            if (pair == null) {
                pair = new Pair();
                map.put(clIdInt, pair);
            }
            pair.local = local;
        }
        // Fill in the missing local and/or remote
        for (Map.Entry<Integer, Pair> entry : map.entrySet()) {
            Pair pair = entry.getValue();
            if (pair.local == null && pair.remote != null) {
                logv("sync queryLocal for " + pair.remote);
                pair.local = queryLocal(pair.remote);
                logv("sync queryLocal returned " + pair.local);
            }
            if (pair.remote == null && pair.local != null && pair.local.getClIdInt() != 0) {
                // Locals without clIdInt have never been pushed, so there is no remote to query
                logv("sync queryRemote for " + pair.local);
                pair.remote = queryRemote(pair.local);
                logv("sync queryRemote returned " + pair.remote);
            }
        }

        int countPush = 0;
        int countPull = 0;
        int countSkip = 0;

        // perform sync action
        for (Map.Entry<Integer, Pair> entry : map.entrySet()) {
            Pair pair = entry.getValue();
            int action = getSyncAction(pair.local, pair.remote);
            logv("sync " + StdCloudSyncManager.SyncAction.toString(action) + ' ' + pair.local + ' ' + pair.remote);

            switch (action) {

                case 4:
                case 5:
                case 6:
                case 7:
                    commit(pair.remote, pair.local);
                    countPull++;
                    break;

                case 1:
                case 2:
                case 3:
                case 10:
                    R pushed = push(pair.local, pair.remote);
                    if (pushed != null) {
                        commit(pushed, pair.local);
                    } else {
                        logw("sync pushed failed, cannot commit " + pair.local);
                    }
                    countPush++;
                    break;

                case 0:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                    countSkip++;
                    break;
            }
        }

        logv(String.format(Locale.US, "### DONE ### loc=%d rem=%d push=%d pull=%d skip=%d",
                mLocals.size(), mRemotes.size(), countPush, countPull, countSkip));
    }

    private void logv(@NonNull String msg) {
        Log.v(TAG, '[' + mName + ']', msg);
    }

    private void logw(@NonNull String msg) {
        Log.w(TAG, '[' + mName + ']', msg);
    }

}
