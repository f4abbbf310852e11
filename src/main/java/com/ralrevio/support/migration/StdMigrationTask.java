package com.ralrevio.support.migration;

import android.content.Context;

/**
 * A migration operation run by {@link StdMigrationManager}
 * <p>
 * Tasks that require network access should be flagged so and are not run when there is no network
 * connection
 */
public abstract class StdMigrationTask {

    /**
     * The migration key used to uniquely identify a migration operation.
     *
     * @return the key
     */
    protected abstract String getKey();

    @Override
    public String toString() {
        return getKey();
    }

    /**
     * The priority for this migration to run. Lower numbers mean higher priority. Tasks with a
     * negative priority may be run before StdMigrationManager.onAllStarted is called; other tasks
     * are only run after it.
     *
     * @return the priority for this migration to run
     */
    public abstract int getPriority();

    /**
     * The number of times this migration should be re-run if it gets into a retry state. A retry
     * state can be caused by network failure, for example.
     * <p>
     * Returning 0 means the task is given up instead of being retried
     *
     * @return the number of retries
     */
    public int getMaxRetryCount() {
        return 0;
    }

    /**
     * @return true if this task requires network connectivity
     */
    public abstract boolean requiresNetwork();

    /**
     * Runs this migration task.
     *
     * @param context  necessary for some operations
     * @param callback must be called whether the migrate was successful or not
     */
    public abstract void migrate(Context context, StdMigrationManager.StdMigrationCallback callback);

    protected void migrateComplete(StdMigrationManager.StdMigrationCallback callback, StdMigrationManager.StdMigrationTaskResult result) {
        callback.onComplete(this, result);
    }

    protected void migrateFailedGiveUp(StdMigrationManager.StdMigrationCallback callback) {
        migrateComplete(callback, StdMigrationManager.StdMigrationTaskResult.FAILED_GIVE_UP);
    }

    protected void migrateSuccess(StdMigrationManager.StdMigrationCallback callback) {
        migrateComplete(callback, StdMigrationManager.StdMigrationTaskResult.SUCCESS);
    }

    protected void migrateFailedRetry(StdMigrationManager.StdMigrationCallback callback) {
        migrateComplete(callback, StdMigrationManager.StdMigrationTaskResult.FAILED_RETRY);
    }

    protected void migrateSkip(StdMigrationManager.StdMigrationCallback callback) {
        migrateComplete(callback, StdMigrationManager.StdMigrationTaskResult.SKIP);
    }
}
