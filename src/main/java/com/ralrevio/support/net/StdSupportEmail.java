/*
 * Builds a support email and hands it to whatever app the user picks in a chooser, with a zipped
 * log archive attached when one can be made. The two public entry points build a subject line and
 * pass it to the private send, which first asks the user for a summary text through UserRequest.
 * When the text arrives, it fills the intent with address, subject and a body from createContent.
 * It then runs a background task that zips either the app log folder or a staged copy of stored
 * sensor logs, showing a progress dialog meanwhile. On completion it attaches the zip through a
 * FileProvider URI and starts the chooser; if no zip was produced, the email still goes out
 * without an attachment.
 */
package com.ralrevio.support.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.view.StdProgressDialog;
import com.ralrevio.support.view.UserRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SupportEmail
 */
public class StdSupportEmail  {

    private static final String TAG = "StdSupportEmail";

    /**
     * The subject ends with today's date in yyyy/MM/dd form; sendStoredSensorLogs picks which logs
     * the background task zips.
     */
    public static void send(final Context context, final boolean sendStoredSensorLogs) {

        String appCodeName = "ACME " + StdDeviceIdManager.get().getAppName();
        
        String summary = appCodeName + " ANDROID SUPPORT " + AppEnv.getVersionName(context) + " " + TimeInstant.now().format("yyyy/MM/dd");

        send(context, "Summary", "Please enter a brief summary of the issue", summary, sendStoredSensorLogs);
    }
    
    /**
     * Always zips the app log folder, since it passes false for stored sensor logs.
     */
    public static void sendRemoteDiagnostics(final Context context) {
        
        String appCodeName = "ACME " + StdDeviceIdManager.get().getAppName();

        String summary = appCodeName + " ANDROID SUPPORT - Remote Diagnostics " + AppEnv.getVersionName(context) + " " + TimeInstant.now().format("yyyy/MM/dd");
        
        send(context, "Remote Diagnostics", "Please enter a brief summary", summary, false);
    }

    /**
     * Body is the user's text, then an app and device block, then a sensor list when a sensor
     * manager exists, then two newlines.
     */
    @NonNull
    private static String createContent(Context context, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.append("\n\nApp Information\n");
        sb.append("Version: ").append(AppEnv.getVersionName(context)).append("\n");
        sb.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        sb.append("Model: ").append(Build.MODEL).append("\n");
        sb.append("SDK: ").append(Build.VERSION.SDK_INT);

        // A null manager skips the whole sensor section rather than failing.
        StdSensorManager ssm = StdSensorManager.get();
        if (ssm != null) {
            sb.append("\n\nSensor Information");

            for (StdSensor sensor : ssm.getSensors()) {
                sb.append("\nName: ").append(sensor.getName());

                String fwu = sensor.getFwuStatus().getFwuVersionCurrent();

                // A sensor with no current firmware version gets only its name line.
                if (fwu != null) 
                    sb.append("\nVersion: ").append(fwu);
            }
        }

        sb.append("\n\n");

        return sb.toString();
    }

    /**
     * title and hint only shape the text prompt; no intent is built until onText delivers the
     * user's summary.
     */
    private static void send(final Context context, final String title, final String hint, final String subject, final boolean sendStoredSensorLogs) {
        UserRequest.requestText(context, 0, title, hint, null, null, new UserRequest.TextListener() {
            @Override
            protected void onText(String content) {

                // ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry a list of URIs, and the rfc822 type
                // steers the chooser toward mail apps.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("message/rfc822");

                // Normalised for use in file names: spaces become hyphens and text is lowercased
                // under Locale.US, so "My App" becomes "my-app" on any device locale.
                final String appCodeName = StdDeviceIdManager.get().getAppCodeName().replace(" ", "-").toLowerCase(Locale.US);
                final String[] addr = { "support@vendor.example" };
                emailIntent.putExtra(Intent.EXTRA_EMAIL , addr); 
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, createContent(context, content));

                new AsyncTask<Void, Void, File>(TAG, "send") {

                    // Created with the task object, so onPreExecute and onComplete act on the same
                    // dialog.
                    final StdProgressDialog mProgressDialog = new StdProgressDialog("Preparing logs");

                    @Override
                    protected File onBackground(Void[] params) {

                        File logZipFile = null;

                        final File logsSrcFolder;
                        
                        final StdFileManager fileMgr = StdFileManager.get();

                        if (!sendStoredSensorLogs) {


                            // Flush any pending log entries
                            LogcatFileSaver.restart(null);

                            // We will zip from the log folder
                            logsSrcFolder = fileMgr.getLogFolder(true);
                            // Zip name is a yyyyMMdd.HHmmss timestamp, a hyphen and the normalised
                            // code name, in the temporary folder.
                            logZipFile = fileMgr.getTmpFile(TimeInstant.now().format("yyyyMMdd.HHmmss") + "-" + appCodeName + ".zip");

                        } else {

                            // The staging folder is passed to deleteFolder before new copies go
                            // in, so leftovers from an earlier run are not meant to be sent again.
                            File destLogFolder = fileMgr.getTmpFolder("store_sensor_logs");
                            FileHelper.deleteFolder(destLogFolder, false);

                            File notProcessedLogs = fileMgr.getTmpFolder("rnnr_logs");
                            File waitingUpload = fileMgr.getSensorLogFolder(null);

                            // Any missing folder returns null, and onComplete then sends the email
                            // without an attachment.
                            if (waitingUpload == null ||
                                    destLogFolder == null ||
                                    notProcessedLogs == null) {
                                Log.e(TAG, "onBackground in send, no folder");
                                return null;
                            }
                            
                            // Copies go into two named subfolders, so the archive keeps
                            // not-yet-processed logs apart from logs waiting to upload.
                            File notProcDstFolder = new File(destLogFolder.getPath() + "/NotProcessedLogs");
                            FileHelper.copy(notProcessedLogs, notProcDstFolder);

                            File waitingUploadDsFolder = new File(destLogFolder.getPath() + "/WaitingUploadLogs");
                            FileHelper.copy(waitingUpload, waitingUploadDsFolder);

                            logZipFile = fileMgr.getTmpFile(TimeInstant.now().format("yyyyMMdd.HHmmss") + "-" + appCodeName + "_stored_sensor_logs.zip");

                            // We will zip from the parent
                            logsSrcFolder = destLogFolder;
                        }

                        // Returns the zip only if zipFolder left a regular file; otherwise null
                        // means no attachment.
                        if (logsSrcFolder != null && logZipFile != null) {
                            ZipHelper.zipFolder(logsSrcFolder, logZipFile, true);
                            if (logZipFile.isFile()) {
                                return logZipFile;
                            }
                        }
                        return null;
                    }

                    // Receive the URI and fire intent
                    @Override
                    protected void onComplete(File logZipFile, boolean ok) {

                        mProgressDialog.cancel();

                        // The list stays empty when no zip exists, so EXTRA_STREAM is always
                        // present, possibly empty.
                        ArrayList<Uri> uris = new ArrayList<>();

                        if (logZipFile != null) {

                            final Uri uri = StdFileManager.getFileProviderContentUriForFile(context, logZipFile);

                            uris.add(uri);
                        }

                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                        // These grants let the receiving mail app open the content URI for the
                        // attachment.
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        String emailTitle = context.getString(R.string.Email_Support);
                        context.startActivity(Intent.createChooser(emailIntent, emailTitle));
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The dialog appears before the background work starts; 60 * 1000 is 60000
                        // milliseconds.
                        mProgressDialog.show(context, 60 * 1000);
                    }

                }.start();
            }
        });
    }
}
