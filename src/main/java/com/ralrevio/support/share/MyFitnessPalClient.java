/*
 * Uploads a workout to MyFitnessPal as a logged cardio exercise and builds the sign-in URL that
 * obtains the access token for it. checkExportAndUpload looks for an "mfp.json" export beside the
 * workout. If the file exists it is uploaded as is. Otherwise it is exported asynchronously first,
 * and the upload starts from the export's completion callback. UploadTask.doUpload posts that file
 * and turns the HTTP status, the response's error_description and any I/O or URL exception into a
 * ShareSiteUploadError, or into null on success. The access token comes from the base class.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.ExporterMyFitnessPal;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads {@link StdWorkout}s to MyFitnessPal as cardio exercises.
 */
public class MyFitnessPalClient extends ShareSite {

    private static final String TAG = "MyFitnessPalClient";

    private static final String CLIENT_ID = "YOUR_MFP_CLIENT_ID";

    private static final String BASE_URL_AUTHORIZE = "https://www.myfitnesspal.com/oauth2/authorize";

    private static final String REDIRECT_URL = "mfp-example://mfp/authorize/response";

    public MyFitnessPalClient(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String getAuthorizeUrl() {
        // response_type=token asks the server to hand back the access token in the redirect
        // itself, rather than an authorization code; Uri.Builder percent-encodes each appended
        // value.
        Uri.Builder builder = Uri.parse(BASE_URL_AUTHORIZE).buildUpon();
        builder.appendQueryParameter("client_id", CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", getRedirectUrl());
        builder.appendQueryParameter("display", "mobile");
        builder.appendQueryParameter("access_type", "offline");
        builder.appendQueryParameter("scope", "diary");
        builder.appendQueryParameter("response_type", "token");
        return builder.build().toString();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MY_FITNESS_PAL;
    }

    @Override
    public void checkExportAndUpload(final StdWorkout stdWorkout, File workoutFilesDir,
                                     final UploadListener listener) {
        Log.d(TAG, "checkExportAndUpload", stdWorkout);

        final File jsonFile = createExportFile(stdWorkout, workoutFilesDir, "mfp.json");

        // An existing file is taken as a finished export and uploaded without exporting again,
        // which is why onExportFailed deletes the file.
        if (jsonFile.isFile()) {
            Log.d(TAG, "checkExportAndUpload using existing file", jsonFile.getName());
            new UploadTask(jsonFile, stdWorkout.getStdWorkoutId(), listener).start();
        } else {
            Log.d(TAG, "checkExportAndUpload exporting", jsonFile.getName());

            String accessToken = getAccessToken();

            // A missing token is replaced so the exporter never receives null.
            if (accessToken == null) {
                Log.w(TAG, "checkExportAndUpload no access token");
                accessToken = "";
            }

            ExporterMyFitnessPal.exportAsync(stdWorkout, jsonFile, accessToken, new Exporter.ExportListener() {
                @Override
                public void onExportComplete() {
                    Log.d(TAG, "checkExportAndUpload onExportComplete");
                    // Starting the upload only from this callback ensures the file is completely
                    // written before it is sent.
                    new UploadTask(jsonFile, stdWorkout.getStdWorkoutId(), listener).start();
                }

                @Override
                public void onExportFailed() {
                    Log.e(TAG, "checkExportAndUpload onExportFailed");
                    // A part-written file would be uploaded as a finished export next time.
                    jsonFile.delete();
                    // The listener is optional, and each callback checks it before use.
                    if (listener != null) {
                        listener.onUploadFailed(stdWorkout.getStdWorkoutId(),
                                MyFitnessPalClient.this.getShareSiteType(), new ShareSiteUploadError(UploadErrorType.IO_ERROR));
                    }
                }

                @Override
                public void onExportProgress(int progress, int total, int step) {
                    Log.v(TAG, "checkExportAndUpload onExportProgress", progress);
                    // Only progress is forwarded; total and step are logged nowhere and dropped.
                    if (listener != null) {
                        listener.onExportProgress(stdWorkout.getStdWorkoutId(),
                                MyFitnessPalClient.this.getShareSiteType(), progress);
                    }
                }
            });
        }
    }

    /**
     * Sends one exported JSON file; doUpload returns null for success or the error to report, and
     * the base class drives it through start().
     */
    private class UploadTask extends UploadTaskBase {

        private static final String TAG = "MyFitnessPalClient-UploadTask";
        final File mJsonFile;

        UploadTask(File jsonFile, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super(MyFitnessPalClient.TAG, MyFitnessPalClient.this.getShareSiteType(), stdWorkoutId, listener);

            mJsonFile = jsonFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.d(TAG, "doUpload");

            ShareSiteUploadError err = null;

            HttpURLConnection connection = null;

            try {
                // Only client_id travels in the query string; action and token go in request
                // headers, leaving the body free to be the exported file byte for byte.
                Uri.Builder builder = Uri.parse("https://api.myfitnesspal.com/client_api/json/1.1.0").buildUpon();
                builder.appendQueryParameter("client_id", CLIENT_ID);

                String url = builder.build().toString();

                URL uploadURL = new URL(url);

                connection = HttpURLConnectionFactory.create(uploadURL, "POST");

                connection.setDoOutput(true);

                connection.setRequestProperty("action", "log_cardio_exercise");
                // The token is read at upload time, so a reused export file is sent with whatever
                // token is current now.
                connection.setRequestProperty("access_token", MyFitnessPalClient.this.getAccessToken());

                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Accept-Language", "en;q=1");

                OutputStream os = connection.getOutputStream();

                // getResponseCode is only asked for after the body was written successfully, since
                // asking for it completes the request.
                if (StreamHelper.writeFile(mJsonFile, os)) {
                    int rspCode = connection.getResponseCode();

                    // Only 200 and 201 count as accepted; for example a 401 yields
                    // ShareSiteUploadError(401, responseMessage) without reading the body.
                    if (rspCode != HttpURLConnection.HTTP_OK && rspCode != HttpURLConnection.HTTP_CREATED) {
                        String message = connection.getResponseMessage();

                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", message);

                        err = new ShareSiteUploadError(rspCode, message);
                    } else {
                        Log.d(TAG, "uploadFile responseCode", rspCode, "OK");

                        InputStream is = connection.getInputStream();
                        JSONObject rspJson = JsonHelper.fromStream(is);

                        Log.d(TAG, "========");
                        Log.d(TAG, rspJson);
                        Log.d(TAG, "========");

                        // A successful status can still carry a failure in the body.
                        // JSONObject.opt gives null when error_description is absent, which means
                        // success. A string value becomes a SERVER_ERROR with that text. Any other
                        // value, including JSON null (JSONObject.NULL), gets the fixed
                        // "unexpected" message. A null rspJson gives the invalid-JSON error.
                        if (rspJson != null) {
                            Object errorDesc = rspJson.opt("error_description");
                            if (errorDesc != null) {
                                if (errorDesc instanceof String) {
                                    err = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, (String) errorDesc);
                                } else {
                                    err = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR,
                                            "MFP returned an unexpected error_description");
                                }
                            }
                        } else {
                            err = new ShareSiteUploadError(UploadErrorType.SERVER_ERROR,
                                    "MFP returned an invalid JSON response");
                        }
                    }
                } else {
                    Log.e(TAG, "doUpload writeFileToOutputStreamAndClose FAILED");

                    err = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());

                e.printStackTrace();

                err = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());

                e.printStackTrace();

                err = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // Disconnecting in finally releases the connection on every path, including
                // exceptions thrown after it was created.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Exactly one of the branches above sets err, so a null here means the server accepted
            // the exercise.
            return err;
        }
    }
}
