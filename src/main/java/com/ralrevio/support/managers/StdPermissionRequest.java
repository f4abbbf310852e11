/*
 * Holds one permission name and its request state, which starts at NOT_REQUESTED. The
 * package-level notifyStateChange() records each new state and calls the subclass hooks.
 */
package com.ralrevio.support.managers;

import androidx.annotation.NonNull;

/**
 * A single permission request and its current state.
 */
@SuppressWarnings("WeakerAccess")
public abstract class StdPermissionRequest {

    public enum StdPermissionRequestState {
        NOT_REQUESTED,
        REQUESTING,
        PERMITTED,
        NOT_PERMITTED,
    }

    @NonNull
    private final String permission;

    @NonNull
    private StdPermissionRequestState state = StdPermissionRequestState.NOT_REQUESTED;

    public StdPermissionRequest(@NonNull String permission) {
        this.permission = permission;
    }

    @NonNull
    public final String getPermission() {
        return permission;
    }

    @NonNull
    public StdPermissionRequestState getState() {
        return state;
    }

    protected void onStateChange(@NonNull StdPermissionRequestState state) {

    }

    protected abstract void onPermissionGranted();

    protected void onPermissionDenied() {

    }

    /**
     * Package protected.
     */
    final void notifyStateChange(@NonNull StdPermissionRequestState permissionState) {
        // The field is set before onStateChange(), so the hook sees the new value from getState().
        // Every call fires the hooks even when the state is unchanged, and PERMITTED or
        // NOT_PERMITTED also calls the grant or deny hook.
        this.state = permissionState;
        onStateChange(permissionState);
        switch (permissionState) {
            case NOT_REQUESTED:
            case REQUESTING:
                break;
            case PERMITTED:
                onPermissionGranted();
                break;
            case NOT_PERMITTED:
                onPermissionDenied();
                break;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "StdPermissionRequest [" + permission + " " + state + "]";
    }
}
