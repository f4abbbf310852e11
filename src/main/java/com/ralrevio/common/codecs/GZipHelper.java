/*
 * Compresses byte arrays with GZIP behind a 4-byte little-endian header that holds the
 * uncompressed length, and reverses that framing. decompress skips the header without reading it
 * and rebuilds the data from the GZIP stream alone.
 */
package com.ralrevio.common.codecs;

import com.ralrevio.common.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipHelper {

    private static final String TAG = "GZipHelper";

    /**
     * Wraps the throwing compress: an IOException is logged, and errorCase is returned as given.
     */
    public static byte[] compress(byte[] bytes, byte[] errorCase) {
        try {
            return compress(bytes);
        } catch (IOException e) {
            Log.e(TAG, "compress IOException", e);
            e.printStackTrace();
            return errorCase;
        }
    }

    public static byte[] compress(byte[] bytes) throws IOException {

        // Integer.SIZE / Byte.SIZE is 4 bytes; a 10-byte input gives the header {0x0A, 0, 0, 0}.
        byte[] intBytes = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
        gzipOutputStream.write(bytes);
        // Closing the GZIP stream writes its trailer into bos, so reading bos before this would
        // give an incomplete stream.
        gzipOutputStream.close();
        bos.close();

        byte[] compressed = new byte[bos.toByteArray().length + intBytes.length];

        System.arraycopy(intBytes, 0, compressed, 0, intBytes.length);
        System.arraycopy(bos.toByteArray(), 0, compressed, intBytes.length, bos.toByteArray().length);
        return compressed;
    }

    public static byte[] decompress(byte[] bytes) throws IOException {

        // Requires at least one byte after the header, which also keeps the GZIPInputStream buffer
        // size below positive.
        if (bytes.length <= Integer.SIZE / Byte.SIZE) 
            throw new IOException("decompress Must be >4 bytes");

        GZIPInputStream gzipInputStream = new GZIPInputStream(
                new ByteArrayInputStream(bytes, Integer.SIZE / Byte.SIZE, bytes.length - Integer.SIZE / Byte.SIZE),
                bytes.length - Integer.SIZE / Byte.SIZE);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int length = 0;
        try {
            // Reads one byte at a time until read returns -1; length holds the byte just read, not
            // a count.
            while (length != -1) {
                length = gzipInputStream.read();
                if (length != -1)
                    bos.write(length);
            }
        } finally {
            gzipInputStream.close();
        }
        bos.close();
        return bos.toByteArray();
    }
}
