/*
 * Appends each byte buffer to the underlying java.io.File of a KAFile. open and close always
 * succeed; a buffer for any other KFile type returns false.
 */
package com.ralrevio.kotlin_common.platform.file

class KAFileWriter(file: KFile) : KFileWriter(file) {
    companion object {
        private const val TAG = "KAByteReadChannelWriter"
    }

    override fun TAG() = TAG

    override fun open(): Boolean {
        return true
    }

    override fun close(): Boolean {
        return true
    }

    override fun writeBuffer(buffer: ByteArray): Boolean {
        return if (file is KAFile) {
            file.toFile().appendBytes(buffer)
            true
        } else {
            false
        }
    }

}
