/*
 * Builds a multipart/form-data body in memory. Each add call appends one part, opened by the
 * boundary line and its headers, to a growing byte array, so parts appear in call order. readBytes
 * then appends the closing delimiter and returns the array.
 */
package com.ralrevio.kotlin_common.cloud.request.net

import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KLog

class KNetRequestMultipartFormData(private val boundary: String) {

    companion object {
        private const val CONTENT_TYPE_CHARSET = "UTF-8"
        private const val BOUNDARY_HYPHENS = "--"
        private const val CR_LF = "\r\n"
        private const val TAG = "KNetRequestMultipartFormData"
    }

    /**
     * Every append copies the whole array, because += on an array builds a new one.
     */
    private var httpBody = ByteArray(0)

    fun addStringBody(name: String, value: String) {
        httpBody += "$BOUNDARY_HYPHENS$boundary$CR_LF".toBytes()
        httpBody += "Content-Disposition: form-data; name=\"$name\"$CR_LF".toBytes()
        httpBody += "Content-Type: text/plain; charset=$CONTENT_TYPE_CHARSET$CR_LF".toBytes()
        httpBody += CR_LF.toBytes()
        httpBody += value.encodeToByteArray()
        httpBody += CR_LF.toBytes()
    }

    fun addByteArrayBody(name: String, value: ByteArray, mimeType: String) {
        httpBody += "$BOUNDARY_HYPHENS$boundary$CR_LF".toBytes()
        httpBody += "Content-Disposition: form-data; name=\"$name\"$CR_LF".toBytes()
        httpBody += "Content-Type: $mimeType$CR_LF".toBytes()
        httpBody += CR_LF.toBytes()
        httpBody += value
        httpBody += CR_LF.toBytes()
    }

    /**
     * If reading throws or yields null, the error is logged and no bytes are added, so the part is
     * left out of the body.
     */
    fun addFileBody(name: String, file: KFile) {
        try {
            val fileBytes = file.readBytes()
            if (fileBytes != null) {
                httpBody += "$BOUNDARY_HYPHENS$boundary$CR_LF".toBytes()
                httpBody += "Content-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"$CR_LF".toBytes()
                httpBody += CR_LF.toBytes()
                httpBody += fileBytes
                httpBody += CR_LF.toBytes()
            } else {
                KLog.e(TAG, "addFileBody no data in $file")
            }
        } catch (e: Exception) {
            KLog.e(TAG, e, "addFileBody $e")
        }
    }

    /**
     * Each call appends the closing delimiter again, so call it once, after the last part.
     */
    internal fun readBytes(): ByteArray {
        httpBody += "$BOUNDARY_HYPHENS$boundary$BOUNDARY_HYPHENS".toBytes()
        return httpBody
    }

}
