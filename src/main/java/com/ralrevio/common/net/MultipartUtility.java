/*
 * Writes a multipart/form-data request body onto a DataOutputStream the caller supplies and a
 * boundary string the caller chooses. Each addFileBody or addStringBody call writes one part: a
 * boundary line, its headers, a blank line, the content, then CRLF. finish writes the closing
 * boundary, then flushes and closes the stream, so it must come after every part and only once. An
 * optional UploadListener receives percentage progress while file bytes are copied.
 */
package com.ralrevio.common.net;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MultipartUtility {

    public interface UploadListener {

        void onFileUploadProgress(int percentComplete);
    }

    private static final String CONTENT_TYPE_CHARSET = "UTF-8";
    private static final String BOUNDARY_HYPHENS = "--";
    private static final String CR_LF = "\r\n";

    private final String mMultipartBoundary;
    private final DataOutputStream mOutputStream;

    /**
     * Stays null unless setUploadListener is called; while it is null, addFileBody neither counts
     * bytes nor reports progress.
     */
    private UploadListener mUploadListener;

    public MultipartUtility(DataOutputStream os, String multipartBoundary) {
        mOutputStream = os;
        mMultipartBoundary = multipartBoundary;
    }

    public void addFileBody(String paramName, File file) throws IOException {
        mOutputStream.writeBytes(BOUNDARY_HYPHENS + mMultipartBoundary + CR_LF);
        mOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + file.getName() + "\"" + CR_LF);
        mOutputStream.writeBytes(CR_LF);

        // Read actual file and send
        FileInputStream fis = new FileInputStream(file.getAbsoluteFile());
        try {
        // Each chunk size is the stream's available() count, capped at 64 KiB; the loop keeps
        // going only while read returns a positive count.
        int bufferSize = Math.min(fis.available(), 64 * 1024);
        byte[] buffer = new byte[bufferSize];

        long fileBytesTotal = file.length();
        long fileBytesSent = 0;

        int bytesRead = fis.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            mOutputStream.write(buffer, 0, bytesRead);
            if (mUploadListener != null) {
                fileBytesSent = fileBytesSent + bytesRead;
                // The percentage uses long arithmetic before the int cast; for example, 150000 of
                // 200000 bytes sent gives 15000000 / 200000 = 75.
                mUploadListener.onFileUploadProgress((int) ((fileBytesSent * 100) / fileBytesTotal));
            }
            bufferSize = Math.min(fis.available(), 64 * 1024);
            bytesRead = fis.read(buffer, 0, bufferSize);
        }
        mOutputStream.writeBytes(CR_LF);

        } finally {
            fis.close();
        }
    }

    public void addStringBody(String paramName, String paramValue) throws IOException {
        mOutputStream.writeBytes(BOUNDARY_HYPHENS + mMultipartBoundary + CR_LF);
        mOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"" + CR_LF);
        mOutputStream.writeBytes("Content-Type: text/plain; charset=" + CONTENT_TYPE_CHARSET + CR_LF);
        mOutputStream.writeBytes(CR_LF);
        // The value goes through write as UTF-8 bytes, because writeBytes, used for the header
        // lines, keeps only the low byte of each char.
        mOutputStream.write(paramValue.getBytes(CONTENT_TYPE_CHARSET));
        mOutputStream.writeBytes(CR_LF);
    }

    public void finish() throws IOException {
        mOutputStream.writeBytes(BOUNDARY_HYPHENS + mMultipartBoundary + BOUNDARY_HYPHENS + CR_LF);
        mOutputStream.flush();
        mOutputStream.close();
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }
}
