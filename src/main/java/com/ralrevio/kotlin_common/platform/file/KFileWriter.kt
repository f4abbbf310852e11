/*
 * Writes either a whole string or a ktor byte channel into a KFile through subclass-supplied open,
 * writeBuffer and close. Each write opens first and returns false without writing if open fails.
 * It then pushes byte arrays through writeBuffer and closes the writer afterwards. The channel
 * variant streams in chunks and reports integer download progress.
 */
package com.ralrevio.kotlin_common.platform.file

import com.ralrevio.kotlin_common.utils.KLog

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable

abstract class KFileWriter(protected val file: KFile) {

    fun write(content: String) : Boolean {
        if (!open()) {
            KLog.e(TAG(), "write failed to open file writer", file.absolutePath)
            return false
        }

        // encodeToByteArray produces UTF-8, written as a single buffer.
        val content2 = content.encodeToByteArray()

        return (writeBuffer(content2)).also {
            close()
        }
    }

    @JvmOverloads
    suspend fun write(channel: ByteReadChannel, contentLength: Long, onProgress: ((Int)->Unit)? = null) : Boolean {
        if (!open()) {
            KLog.e(TAG(), "write failed to open file writer", file.absolutePath)
            return false
        }

        var ok = true
        try {
            // One 1024-byte buffer is reused for every read.
            val bs = ByteArray(1024)
            var total = 0
            var lastPercent = -1

            while (true) {
                val n = channel.readAvailable(bs, 0, bs.size)

                if (n > 0) {
                    // Some data was read (could be fewer than buffer size, but never zero)
                    if (n == bs.size) {
                        if (!writeBuffer(bs)) { ok = false; break }
                    } else {
                        // writeBuffer receives no length, so a short read is trimmed to n bytes;
                        // otherwise stale bytes from the previous read would be written.
                        if (!writeBuffer(bs.copyOf(n))) { ok = false; break }
                    }
                    total += n
                }

                // A contentLength of zero or less means progress is never reported. For example,
                // 512 of 2048 bytes gives 25. Each percent fires once, only when it rises.
                if (contentLength > 0) {
                    val percent = (total * 100L / contentLength).toInt()
                    if (percent > lastPercent) {
                        onProgress?.invoke(percent)
                        lastPercent = percent
                    }
                }

                // The EOF check comes after the progress step, so the last percent is still
                // computed on the final pass.
                if (n < 0) {
                    // EOF reached
                    break
                }
            }
        } catch (e: Throwable) {
            // Any exception, including a channel read failure, marks the write as failed. Close
            // still runs below.
            KLog.e(TAG(), e, "write", file.absolutePath)
            e.printStackTrace()
            ok = false
        }
        // Reached after a normal EOF, a writeBuffer failure break or a caught exception.
        close()

        return ok
    }

    protected abstract fun close() : Boolean

    protected abstract fun open() : Boolean

    protected abstract fun writeBuffer(buffer: ByteArray) : Boolean

    protected abstract fun TAG(): String
}
