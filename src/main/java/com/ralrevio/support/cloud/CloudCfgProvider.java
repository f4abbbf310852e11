/*
 * Contract for an object that reads and writes cloud configuration values by StdCfgType, reports
 * its update time, and saves its values with an optional network callback.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

public interface CloudCfgProvider {
    
    long getUpdateTimeMs();

    boolean supportsCfgType(@NonNull StdCfgType cfgType);

    boolean setCfgValue(@NonNull StdCfgType cfgType, @Nullable Object value);
    
    @Nullable Object getCfgValue(@NonNull StdCfgType cfgType);

    void save(@Nullable NetResult.NetResultCallback callback);

}
