/*
 * Serves a crumb definition from a fixed list of crumbs paired with the id they belong to,
 * wrapping the list in a ReadOnlyArray at construction.
 */
package com.ralrevio.support.routes;

import androidx.annotation.NonNull;

import com.ralrevio.common.util.ReadOnlyArray;

import java.util.List;

public class StdCrumbList extends StdCrumbDefn {

    private final StdCrumbId mStdCrumbId;

    private final ReadOnlyArray<StdCrumb> mCrumbs;

    public StdCrumbList(@NonNull StdCrumbId stdCrumbId, @NonNull List<StdCrumb> crumbs) {
        mStdCrumbId = stdCrumbId;
        mCrumbs = new ReadOnlyArray<>(crumbs);
    }

    @NonNull
    @Override
    public StdCrumb getStdCrumb(int idx) {
        // Valid indexes run from 0 to getStdCrumbCount() minus 1.
        return mCrumbs.getNonNull(idx);
    }

    @Override
    public int getStdCrumbCount() {
        return mCrumbs.size();
    }

    @NonNull
    @Override
    public StdCrumbId getStdCrumbId() {
        return mStdCrumbId;
    }
}
