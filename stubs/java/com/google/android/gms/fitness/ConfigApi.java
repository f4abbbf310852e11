/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface ConfigApi {

    PendingResult<Status> disableFit(GoogleApiClient client);
}
