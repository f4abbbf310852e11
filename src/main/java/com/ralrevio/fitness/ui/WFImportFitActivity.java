/*
 * Imports a file handed to this screen as an intent URI. onResume rejects a missing URI or a name
 * whose extension is not "fit" in any case. confirmAndImport then checks that the stream can be
 * copied and is non-empty, and asks the user to confirm. On confirmation importFit copies the
 * stream again and hands that copy to a decode task along with the import folder. Every outcome
 * (rejection, dismissal, failure or success) ends in returnToMain, which opens the main screen and
 * finishes this one. The progress bar is fed by the task's progress callbacks.
 */
package com.ralrevio.fitness.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.support.cloud.CloudAccount;
import com.ralrevio.support.database.CloudSettings;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.stdworkout.StdFitSessionWorkoutDecodeTask;
import com.ralrevio.support.stdworkout.Workout;
import com.ralrevio.support.ui.common.CommonActivity;
import com.ralrevio.support.view.UserRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WFImportFitActivity extends CommonActivity {
    private static final String TAG = "WFImportFitActivity";
    private static final boolean enableLogging = true;

    @WorkerThread
    @Nullable
    private File copyFileToTmpFolder(@NonNull Uri uri) {

        // A null temp folder is treated as a file-system failure, and the null return makes the
        // caller abort.
        File tmpFolder = CloudSettings.getInstance().getTmpFolder();
        if (tmpFolder == null) {
            Logger.w(TAG, "copyFileToTmpFolder FS error");
            return null;
        }

        // The name has one-second resolution, so two copies made within the same second get the
        // same name. FileOutputStream then overwrites the earlier copy.
        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + "_import" + getFileType(uri);
        File out = new File(tmpFolder, filename);

        try {
            ContentResolver contentResolver = getContentResolver();

            if (contentResolver == null) {
                Logger.w(TAG, "copyFileToTmpFolder no contentResolver");
                return null;
            }

            InputStream in = contentResolver.openInputStream(uri);

            if (in == null) {
                Logger.w(TAG, "copyFileToTmpFolder no input");
                return null;
            }

            OutputStream os = new FileOutputStream(out);

            // Copies in 1024-byte chunks until read returns -1 at end of stream; a zero-length
            // read would also end the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                os.write(buf, 0, len);
            }

            os.close();
            in.close();

            return out;

        } catch (Exception e) {
            // Any I/O or permission failure while opening, reading or writing yields null, which
            // callers treat the same as an empty copy.
            Logger.e(TAG, "copyFileToTmpFolder Exception", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the text after the last dot, taken from the provider's display name or else the last
     * path segment. For example, "ride.FIT" gives "FIT" and "ride." gives null. A name with no dot
     * gives the placeholder "xxx", which onResume then rejects as not fit.
     */
    @Nullable
    private String getFileType(@NonNull Uri uri) {
        String filename = null;

        ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            filename = queryDisplayName(contentResolver, uri);
        } else {
            Logger.w(TAG, "fileTypeFromUri no contentResolver");
        }

        // Falls back to the URI path when there is no resolver or the provider returns no display
        // name.
        if (filename == null) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                filename = segments.get(segments.size() - 1);
            }
        }

        if (filename != null && filename.contains(".")) {
            // Guards a trailing dot: for "ride." the index after the dot equals the length, so
            // there is no extension.
            if (filename.lastIndexOf(".") + 1 < filename.length()) {
                return filename.substring(filename.lastIndexOf(".") + 1);
            }
            return null;
        } else {
            Logger.eLines(TAG, "fileTypeFromUri filename=" + filename, "authority=" + uri.getAuthority(), "host=" + uri.getHost());
            return "xxx";
        }
    }

    private void returnToMain() {
        startActivity(new Intent(getContext(), WFMainActivity.class));
        finish();
    }

    @Nullable
    private String queryDisplayName(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        try {
            // A null projection requests all columns; only the first row's display-name column is
            // read.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            } else if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // if it is a negative number, getting value will trigger an exception
                if (index >= 0) {
                    String displayName = cursor.getString(index);
                    cursor.close();
                    return displayName;
                }
            }
            // Reached when the cursor is empty or lacks the display-name column.
            cursor.close();
        } catch (SecurityException se) {
            // no access to the uri's columns; the caller falls back to the path
        }
        return null;
    }

    /**
     * Runs only after the user confirms. It makes its own temp copy rather than reusing the one
     * from confirmAndImport, and leaves without a toast if the copy is missing or empty or there
     * is no import folder.
     */
    private void importFit(@NonNull Uri uri) {

        File tmpFile = copyFileToTmpFolder(uri);
        if (tmpFile == null || !tmpFile.exists() || tmpFile.length() <= 0) {
            returnToMain();
            return;
        }


        File storeFile = CloudSettings.getInstance().getImportFolder();
        if (storeFile == null) {
            Logger.w(TAG, "importFit FS error");
            returnToMain();
            return;
        }

        // The bar is shown only once both folders are known, so the early exits above never
        // display it.
        final ProgressBar progressBar = (ProgressBar) findView(R.id.wf_ifa_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        Workout.Store workoutStore = UserDatabase.getInstance().getWorkoutStore();
        CloudAccount cloudAccount = CloudAccount.getInstance();

        Logger.v(TAG, ">> StdFitSessionWorkoutDecodeTask execute in importFit", tmpFile);
        // The task decodes the temp copy using the workout store and cloud account. It reports
        // back through the two overrides below, and both completion branches end on the main
        // screen.
        new StdFitSessionWorkoutDecodeTask("WFImportFitActivity", workoutStore, cloudAccount, tmpFile, storeFile) {

            @Override
            protected void onImportComplete(@Nullable Workout workout) {
                Logger.d(TAG, "<< StdFitSessionWorkoutDecodeTask onImportComplete in importFit", tmpFile, workout);

                if (workout == null) {
                    Logger.w(TAG, "importFit no workout");
                    showToast(R.string.Import_Failed_bad_Fit_file);
                    returnToMain();
                } else {
                    // Only a workout flagged live gets its summary shown before the success toast
                    // and the return to the main screen.
                    boolean live = workout.getMetadata().isLive();
                    Logger.i(TAG, "importFit after import workoutLive=" + live);
                    if (live) {
                        workout.showSummary(WFImportFitActivity.this, true);
                    }
                    showToast(R.string.Fit_Imported);
                    returnToMain();
                }
            }

            @Override
            protected void onImportProgress(int importedCount) {
                Logger.v(TAG, "<< StdFitSessionWorkoutDecodeTask onImportProgress in importFit", importedCount);
                // The imported count is set directly as the bar's progress, so it is measured
                // against the bar's maximum.
                progressBar.setProgress(importedCount);
            }
        }.execute();
    }

    @MainThread
    private void confirmAndImport(@NonNull Uri uri) {
        Logger.verbose(TAG, "onResumeWithGoodUri", uri);

        // This copy only proves that the URI can be read and is non-empty before the confirmation
        // dialog is shown.
        File tmpFile = copyFileToTmpFolder(uri);
        if (tmpFile == null || !tmpFile.exists() || tmpFile.length() <= 0) {
            Logger.e(TAG, "onResumeWithGoodUri bad file", tmpFile);
            showToast(R.string.Import_Failed_bad_Fit_file);
            returnToMain();
            return;
        }

        Logger.info(TAG, ">> UserRequest confirm in onResumeWithGoodUri");
        UserRequest.show(this, 0, R.string.Import_fit_into_Wahoo_Fitness_app_q, null, false, new UserRequest.Callback() {
            @Override
            protected void onConfirmation() {
                Logger.verbose(TAG, "<< UserRequest onConfirmation in onResumeWithGoodUri", tmpFile);
                importFit(uri);
            }

            @Override
            protected void onDismiss() {
                Logger.info(TAG, "<< UserRequest onDismiss in onResumeWithGoodUri");
                returnToMain();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wf_import_fit_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because validation runs in onResume rather than onCreate, it repeats each time the
        // activity returns to the foreground.
        Intent intent = getIntent();

        if (intent == null) {
            Logger.w(TAG, "onResume no intent");
            showToast(R.string.Import_Failed_bad_Fit_file);
            returnToMain();
            return;
        }

        Uri uri = intent.getData();

        if (uri == null) {
            Logger.w(TAG, "onResume no uri");
            showToast(R.string.Import_Failed_bad_Fit_file);
            returnToMain();
            return;
        }

        String fileType = getFileType(uri);

        if (fileType == null) {
            Logger.w(TAG, "onResume no fileType");
            showToast(R.string.Import_Failed_bad_Fit_file);
            returnToMain();
            return;
        }

        // The comparison ignores case, so "FIT" and "fit" both pass, while the "xxx" placeholder
        // does not.
        if (!fileType.equalsIgnoreCase("fit")) {
            Logger.w(TAG, "onResume fileType is not FIT");
            showToast(R.string.Import_Failed_bad_Fit_file);
            returnToMain();
            return;
        }

        confirmAndImport(uri);
    }

    @NonNull
    @Override
    protected String getTag() {
        return TAG;
    }
}
