/*
 * Performs one HTTP request over HttpURLConnection and packs the outcome into a NetResult, either
 * on the calling thread through executeSync or on a background task through executeAsync. The
 * request type picks the default headers, how the body is written (a JSON string, or a multipart
 * form carrying a file and string fields) and where the response goes (parsed from memory, or
 * streamed to a temporary file that is then moved onto the output file). Subclasses supply the
 * body, extra headers, files and progress handling by overriding the protected hooks, which
 * executeSync calls during its single pass. Checked failures are caught and returned as a
 * NetResult with a distinct code per exception kind rather than thrown.
 */
package com.ralrevio.common.net;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.util.Features;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Generic Async HTTP request class.
 */
public class NetRequest {
    private static final String TAG = "NetRequest";
    /**
     * Placed in the multipart Content-Type header and handed to MultipartUtility, so the header
     * and the body separators use the same value.
     */
    private static final String MULTIPART_BOUNDARY = "*****";

    /**
     * Integer constants for how the request body and response are handled; the annotation below
     * has source retention, so it is discarded after compilation and only marks parameters for
     * tooling.
     */
    public static class NetRequestType {
        public static final int REQ_JSON_STR = 0;  // Request and Response is JSON Object String
        public static final int REQ_JSON_FILE = 1; // Request is JSON Object String, Response is a file
        public static final int REQ_FILE = 2;      // Response is a file
        /**
         * Multipart upload: its headers and body are built in executeSync's second type switch,
         * and its response is read into memory like REQ_JSON_STR.
         */
        public static final int WAHOO_CLOUD_UPLOAD = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface NetRequestTypeEnum {
        }
    }

    public static class NetRequestMethod {
        public static final int PUT = 0;
        public static final int POST = 1;
        public static final int DELETE = 2;
        public static final int GET = 3;

        /**
         * Maps a method constant to its HTTP verb; an unknown value triggers Log.assert_ and
         * yields "UNKNOWN_" plus the number, e.g. 7 gives "UNKNOWN_7".
         */
        public static String toString(@NetRequestMethodEnum int method) {
            switch (method) {
                case PUT:
                    return "PUT";
                case POST:
                    return "POST";
                case DELETE:
                    return "DELETE";
                case GET:
                    return "GET";
                default:
                    Log.assert_(method);
                    return "UNKNOWN_" + method;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface NetRequestMethodEnum {
        }
    }

    /**
     * Thrown only from the response copy loop, so executeSync can tell a cancellation apart from
     * I/O failures and return its own result code.
     */
    private static class Cancelled extends Exception {

        public Cancelled() {
        }
    }

    /**
     * Handle that can be used to cancel the request.
     */
    private final AtomicBoolean mCancelHandle = new AtomicBoolean(false);

    /**
     * The URL.
     */
    private final String mUrl;

    /**
     * The method.
     */
    @NetRequestMethod.NetRequestMethodEnum
    private final int mMethod;

    /**
     * The type of the request.
     */
    @NetRequestType.NetRequestTypeEnum
    private final int mType;

    /**
     * The log-tag.
     */
    private final String mLogTag;

    /**
     * CTOR.
     */
    public NetRequest(@NetRequestMethod.NetRequestMethodEnum int method, String urlString, @NetRequestType.NetRequestTypeEnum int type, String logTag) {
        // Only stores the arguments; no connection is opened until executeSync runs.
        mUrl = urlString;
        mMethod = method;
        mType = type;
        mLogTag = logTag;
    }

    public void async(NetResult.NetResultCallback callback) {
        // Same as executeAsync under a shorter name.
        executeAsync(callback);
    }

    public void executeAsync(NetResult.NetResultCallback callback) {
        // The request runs in onBackground, so onPreComplete is called on the worker thread before
        // the task finishes, while onComplete is called from the task's completion hook with the
        // same NetResult; both are skipped when callback is null.
        new AsyncTaskV2<Void, Void, NetResult>(mLogTag, TAG) {

            @Override
            public NetResult onBackground(Void[] unused) {
                NetResult netResult = executeSync();
                if (callback != null) {
                    callback.onPreComplete(netResult);
                }
                return netResult;
            }

            @Override
            public void onComplete(NetResult netResult, boolean success) {
                if (callback != null) {
                    callback.onComplete(netResult);
                }
            }
        }.start();
    }

    public NetResult executeSync() {
        // Prefix for every log line of this call, e.g. "executeSync [GET myTag]".
        String tag = "executeSync [" + NetRequestMethod.toString(mMethod) + " " + mLogTag + "]";

        Log.v(TAG, tag, ToString.url(mUrl));

        // Read once at the start; it gates logging of request bodies, response bodies and sizes
        // for the rest of the call.
        boolean logNetRequests = Features.LOG_NET_REQUESTS.isEnabled();

        HttpURLConnection urlConnection = null;
        // Holds the file stream while downloading so the finally block can close it if an
        // exception interrupts the copy.
        OutputStream downloadStream = null;

        try {
            urlConnection = HttpURLConnectionFactory.create(new URL(mUrl));

            // Type-specific default headers are set first; headers from getRequestProperties are
            // applied afterwards and so replace any of these with the same name. REQ_FILE gets no
            // default headers here.
            switch (mType) {
                case NetRequestType.REQ_JSON_STR:
                case NetRequestType.REQ_JSON_FILE:
                    //noinspection ConstantConditions
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    //noinspection ConstantConditions
                    urlConnection.setRequestProperty("Accept", "application/json");
                    break;

                case NetRequestType.WAHOO_CLOUD_UPLOAD:
                    // The boundary must match the one passed to MultipartUtility, or the receiver
                    // cannot split the parts.
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+MULTIPART_BOUNDARY);
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    //noinspection ConstantConditions
                    urlConnection.setRequestProperty("Accept", "application/json");
                    break;
            }


            Map<String, String> requestProperties = getRequestProperties();
            if (requestProperties != null) {
                for (Map.Entry<String, String> requestPropertyEntry : requestProperties.entrySet()) {
                    //noinspection ConstantConditions
                    urlConnection.setRequestProperty(requestPropertyEntry.getKey(), requestPropertyEntry.getValue());
                }
            }

            // PUT and POST enable output so a body can be written; DELETE and GET disable it,
            // which later skips the body step for string and file types. A method outside the four
            // constants leaves the connection's defaults untouched.
            if (mMethod == NetRequestMethod.PUT) {
                //noinspection ConstantConditions
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            } else if (mMethod == NetRequestMethod.POST) {
                //noinspection ConstantConditions
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            } else if (mMethod == NetRequestMethod.DELETE) {
                //noinspection ConstantConditions
                urlConnection.setRequestMethod("DELETE");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
            } else if (mMethod == NetRequestMethod.GET) {
                //noinspection ConstantConditions
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
            }

            //noinspection ConstantConditions
            urlConnection.setReadTimeout(20000 /* milliseconds */);
            //noinspection ConstantConditions
            urlConnection.setConnectTimeout(20000 /* milliseconds */);

            // Stays null when no body is sent, which is how the step after connect decides whether
            // to write anything.
            byte[] contentBytes = null;

            //noinspection ConstantConditions
            switch (mType) {
                // For string and file types the body, if any, is sized up front for fixed-length
                // streaming, the connection is opened, then the bytes are written. getBytes uses
                // the platform default charset, so the declared length is the byte count, not the
                // character count; e.g. "é" encoded as UTF-8 gives length 2.
                case NetRequestType.REQ_JSON_STR:
                case NetRequestType.REQ_JSON_FILE:
                case NetRequestType.REQ_FILE: {
                    //noinspection ConstantConditions
                    if (urlConnection.getDoOutput()) {
                        // Request body
                        String requestContent = getRequestContent();

                        if (logNetRequests) {
                            Log.v(TAG, tag, "==== >>> ====");
                            Log.v(TAG, tag, requestContent);
                            Log.v(TAG, tag, "==== >>> ====");
                        }
                        //noinspection ConstantConditions
                        contentBytes = requestContent.getBytes();
                        //noinspection ConstantConditions
                        urlConnection.setFixedLengthStreamingMode(contentBytes.length);
                    }

                    //noinspection ConstantConditions
                    urlConnection.connect();

                    //noinspection ConstantConditions
                    if (contentBytes != null) {
                        //noinspection ConstantConditions
                        OutputStream outputStream = urlConnection.getOutputStream();
                        // Closing the buffered stream flushes and closes the connection's output
                        // stream, which completes the request body before the response is read.
                        BufferedOutputStream bufferedInputStream = new BufferedOutputStream(outputStream);
                        bufferedInputStream.write(contentBytes);
                        bufferedInputStream.flush();
                        bufferedInputStream.close();
                    }

                    break;
                }
                // The multipart body is written in the next switch instead.
                case NetRequestType.WAHOO_CLOUD_UPLOAD:
                    break;
                default: {
                    break;
                }
            }

            switch (mType) {
                case NetRequestType.REQ_JSON_STR:
                case NetRequestType.REQ_JSON_FILE:
                case NetRequestType.REQ_FILE:
                    break;

                // Multipart body: the file part first, then one string part per entry of
                // getMultipartRequestProperties, then finish. getOutputStream opens the connection
                // implicitly, since connect is not called on this path.
                case NetRequestType.WAHOO_CLOUD_UPLOAD:
                    //noinspection ConstantConditions
                    OutputStream outputStream = urlConnection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    MultipartUtility multipartUtility = new MultipartUtility(dataOutputStream, MULTIPART_BOUNDARY);

                    File inputFile = getInputFile();
                    // getInputFile returns null unless overridden, which becomes an IOException
                    // and result code 4.
                    if (inputFile == null) {
                        //noinspection ConstantConditions
                        throw new IOException("Forgot to override getInputFile " + mLogTag);
                    } else {
                        String fileKey = getMultipartFileBodyKey();
                        multipartUtility.addFileBody(fileKey, inputFile);

                        // Mirrors the parts sent, with the file part recorded by its file name
                        // only, and is used just for logging.
                        JSONObject details = new JSONObject();

                        Map<String, String> multipartRequestProperties = getMultipartRequestProperties();
                        // getMultipartRequestProperties must not return null; the default empty
                        // map gives a body with only the file part.
                        for (Map.Entry<String, String> entry : multipartRequestProperties.entrySet()) {
                            String key = entry.getKey();
                            String val = entry.getValue();
                            multipartUtility.addStringBody(key, val);
                            JsonHelper.put(details, key, val);
                        }
                        JsonHelper.put(details, fileKey, inputFile.getName());

                        if (logNetRequests) {
                            Log.v(TAG, tag, "==== >>> ====");
                            Log.v(TAG, tag, details.toString());
                            Log.v(TAG, tag, "==== >>> ====");
                        }
                    }
                    multipartUtility.finish();
                    break;

                default: {
                    break;
                }
            }


            //noinspection ConstantConditions
            int responseCode = urlConnection.getResponseCode();
            //noinspection ConstantConditions
            String responseMessage = urlConnection.getResponseMessage();

            // Any status other than 200, including other 2xx codes such as 201 or 204, counts as
            // failure: 404 is logged as a warning, others as an error, and the error body is
            // parsed as JSON and returned with code 5 plus the status code and message.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    Log.w(TAG, tag, "rspCode=" + responseCode, "rspMsg=" + responseMessage);
                } else {
                    Log.e(TAG, tag, "FAILED rspCode=" + responseCode, "rspMsg=" + responseMessage);
                }

                // getErrorStream can return null when the server sent no body, hence the null
                // check before closing.
                InputStream errInputStream = urlConnection.getErrorStream();
                JsonObjectOrArray errObjectOrArray = JsonHelper.jsonFromStream(errInputStream);
                if (errInputStream != null) {
                    errInputStream.close();
                }

                if (logNetRequests) {
                    Log.v(TAG, tag, "==== <<< ====");
                    Log.v(TAG, errObjectOrArray);
                    Log.v(TAG, tag, "==== <<< ====");
                }

                return new NetResult(5, errObjectOrArray, responseCode, responseMessage);
            }

            // getContentLength is -1 when the length is unknown, which turns off progress
            // reporting in the loop below.
            int contentLength = urlConnection.getContentLength();

            // Parsed JSON for string types, the output file for file types
            Object responseObject = null;
            File outputFile = null;
            File outputTmpFile = null;

            //noinspection ConstantConditions
            if (urlConnection.getDoInput()) {
                //noinspection ConstantConditions
                InputStream inputStream = urlConnection.getInputStream();
                OutputStream outputStream = null;

                //noinspection ConstantConditions
                switch (mType) {
                    // File types stream into the temporary file first; by default getOutputTmpFile
                    // returns getOutputFile, so both are the same file and no move happens later.
                    case NetRequestType.REQ_JSON_FILE:
                    case NetRequestType.REQ_FILE:
                        outputFile = getOutputFile();
                        outputTmpFile = getOutputTmpFile();

                        if (outputFile == null || outputTmpFile == null) {
                            throw new IOException("No output file specified");
                        }

                        outputStream = StreamHelper.getOutputStream(outputTmpFile);
                        if (outputStream == null) {
                            throw new IOException("Could not setup output file " + outputTmpFile);
                        }
                        // Recorded so the finally block closes the file stream if reading fails
                        // part way.
                        downloadStream = outputStream;
                        break;

                    case NetRequestType.REQ_JSON_STR:
                    case NetRequestType.WAHOO_CLOUD_UPLOAD:
                        // Buffers the whole response in memory so it can be decoded as text after
                        // the loop.
                        outputStream = new ByteArrayOutputStream();
                        break;

                    default:
                        break;
                }

                byte[] buffer = new byte[1024];    /* streaming buffer */

                StringBuilder stringBuilder = new StringBuilder();
                int bytesRead;
                // Last percent reported; starting at -1 lets a first chunk that rounds down to 0%
                // still be reported.
                int msg = -1;

                long totalRead = 0;

                // Copy response to output stream
                while ((bytesRead = inputStream.read(buffer)) != -1) {

                    if (mCancelHandle.get()) {
                        throw new Cancelled();
                    }

                    totalRead += bytesRead;
                    int percent;
                    // The percent is computed in long arithmetic, so 100 * totalRead does not
                    // overflow an int on large downloads. E.g. contentLength 2048 with two reads
                    // of 1024 reports 50 then 100; each value is reported at most once and only
                    // when it rises.
                    if (contentLength > 0 && (percent = (int) ((100 * totalRead) / contentLength)) > msg) {
                        msg = percent;
                        onProgress(percent);
                    }

                    //noinspection ConstantConditions
                    outputStream.write(buffer, 0, bytesRead);

                    if (logNetRequests) {
                        stringBuilder.append(new String(buffer, 0, bytesRead));
                    }
                }

                if (logNetRequests) {
                    Log.v(TAG, tag, "==== <<< ====");
                    // For REQ_FILE only the length of the logged text is printed instead of the
                    // content.
                    if (mType == NetRequestType.REQ_FILE) {
                        Log.v(TAG, tag, stringBuilder.length(), "bytes");
                    } else {
                        Log.v(TAG, tag, stringBuilder.toString());
                    }
                    Log.v(TAG, tag, "==== <<< ====");
                }


                // Both streams are closed before the move below, so the temporary file has been
                // fully written when it is moved.
                inputStream.close();

                //noinspection ConstantConditions
                outputStream.close();

                //noinspection ConstantConditions
                switch (mType) {
                    case NetRequestType.REQ_JSON_FILE:
                    case NetRequestType.REQ_FILE:
                        responseObject = outputFile;
                        // The move only happens when the temporary and final files differ; a
                        // failed move becomes an IOException, so a code-0 result never names a
                        // file the move did not reach.
                        if (!outputFile.equals(outputTmpFile)) {
                            boolean success = FileHelper.move(outputTmpFile, outputFile, true).success();
                            Log.ve(TAG, success, tag, "move", ToString.ok(success), outputFile);
                            if (!success) {
                                throw new IOException("Could not move " + outputTmpFile + " to " + outputFile);
                            }
                        }
                        if (logNetRequests) {
                            Log.v(TAG, tag, "contentLength=", outputFile.length());
                        }
                        break;

                    case NetRequestType.REQ_JSON_STR:
                    case NetRequestType.WAHOO_CLOUD_UPLOAD:
                        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) outputStream;
                        // Decodes the buffered bytes with the platform default charset and hands
                        // the text to JsonObjectOrArray.create, whose result becomes the response
                        // object.
                        responseObject = JsonObjectOrArray.create(new String(byteArrayOutputStream.toByteArray()));

                        if (logNetRequests) {
                            Log.v(TAG, tag, "contentLength=", byteArrayOutputStream.size());
                        }
                        byteArrayOutputStream.close();
                        break;

                    default:
                        break;
                }
            }

            // Code 0 with the parsed JSON, the output file, or null if no type branch above
            // produced a response object.
            return new NetResult(0, responseObject, responseCode, responseMessage);

        } catch (MalformedURLException e) {
            // MalformedURLException and ProtocolException extend IOException, so they must stay
            // caught before it to keep their own codes 2 and 3; none of these results carry a
            // status code or message.
            Log.e(TAG, tag, "MalformedURLException", e);
            e.printStackTrace();
            return new NetResult(2, null, null, null);

        } catch (ProtocolException e) {
            Log.e(TAG, tag, " ProtocolException", e);
            e.printStackTrace();
            return new NetResult(3, null, null, null);

        } catch (IOException e) {
            Log.e(TAG, tag, " IOException", e);
            e.printStackTrace();
            // Timeouts from the 20-second limits and the IOExceptions thrown above for missing or
            // unmovable files also end here with code 4.
            return new NetResult(4, null, null, null);

        } catch (Cancelled e) {
            Log.e(TAG, tag, " Cancelled", e);
            e.printStackTrace();
            // Reached only when the copy loop saw the cancel handle set.
            return new NetResult(8, null, null, null);

        } finally {
            // Runs on success and failure alike; on the normal path the download stream has
            // already been closed, and disconnect releases the connection.
            FileHelper.closeQuietly(downloadStream);
            if (urlConnection != null) {
                //noinspection ConstantConditions
                urlConnection.disconnect();
            }
        }
    }

    /**
     * @return The method.
     */
    public int getMethod() {
        return mMethod;
    }

    /**
     * @return The URL.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Just a convenience method allowing caller to say request.sync() instead of request.executeSync().
     */
    public NetResult sync() {
        return executeSync();
    }

    /**
     * Must be overridden for the multipart type; the default asserts and returns null, which
     * executeSync turns into an IOException.
     */
    protected File getInputFile() {
        Log.assert_("Forgot to override getInputFile " + mLogTag);
        return null;
    }

    /**
     * Form field name of the file part, also used as the key for the file name in the logged
     * details.
     */
    protected String getMultipartFileBodyKey() {
        return "file";
    }

    /**
     * Must be overridden for REQ_JSON_FILE and REQ_FILE; a null result makes executeSync fail with
     * "No output file specified" and code 4.
     */
    protected File getOutputFile() {
        Log.assert_("Forgot to override getOutputFile " + mLogTag);
        return null;
    }

    /**
     * Override to download into a separate file that is moved onto getOutputFile only after the
     * whole response has been written.
     */
    protected File getOutputTmpFile() {
        return getOutputFile();
    }

    /**
     * Body sent for PUT and POST with string and file types; the default empty string still
     * produces a zero-length body with fixed-length streaming.
     */
    protected String getRequestContent() {
        return "";
    }

    /**
     * Extra string parts for the multipart type, each also copied into the logged details; must
     * not be null.
     */
    protected Map<String, String> getMultipartRequestProperties() {
        return new HashMap<>();
    }

    /**
     * Extra headers applied after the type defaults; the default null adds none.
     */
    protected Map<String, String> getRequestProperties() {
        return null;
    }

    /**
     * Called from the copy loop on the thread running executeSync, only when the server sent a
     * content length, with rising percentages.
     */
    protected void onProgress(int percent) {
    }
}
