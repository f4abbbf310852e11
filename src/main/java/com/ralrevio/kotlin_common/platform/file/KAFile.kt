/*
 * Gives Android file access through java.io.File behind the KFile abstraction. Each operation
 * builds a fresh File from absolutePath and works on the disk directly. Failures mostly come back
 * as null or false, usually logged through KLog. Copy and move first delete an existing
 * destination, and they accept only KAFile destinations.
 */
package com.ralrevio.kotlin_common.platform.file

import android.util.Base64
import com.ralrevio.kotlin_common.utils.KLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.CRC32

class KAFile(path: String) : KFile(path) {
    companion object {
        private const val TAG = "KAFile"

        /**
         * Guarantees a leading slash so the relative part joins the parent with a separator: "a/b"
         * becomes "/a/b".
         */
        internal fun checkAddSlashPrefix(path: String): String {
            if (!path.startsWith("/")) return "/$path"
            return path
        }
    }

    /**
     * Only builds the path and creates nothing on disk, and isDirectory is not used. A parent
     * ending in a slash loses it first, so "/data/" plus "x" gives "/data/x", not "/data//x".
     */
    override fun initChild(relPath: String, isDirectory: Boolean): KFile {
        val file =
            if (absolutePath.endsWith("/")) {
                KAFile(absolutePath.substring(0, absolutePath.length - 1) + checkAddSlashPrefix(relPath))
            } else {
                KAFile(absolutePath + checkAddSlashPrefix(relPath))
            }
        return file
    }

    override fun exists(): Boolean = toFile().exists()

    override fun copy(destinationPath: String): KFile? {
        val destination = KAFile(destinationPath)
        return if (!copy(destination)) {
            null
        } else {
            destination
        }
    }

    /**
     * An existing destination is deleted before the source and the destination type are checked,
     * so it is gone even when the method later returns false.
     */
    override fun copy(destination: KFile): Boolean {
        if (destination.exists()) {
            KLog.w(TAG, "copy", "destination exists, deleting", destination)
            destination.delete()
        }
        val from = toFile()
        if (!from.exists()) {
            KLog.e(TAG, "$this doesn't exist")
            return false
        }
        if (destination !is KAFile) {
            KLog.e(TAG, "$this is not a proper KFile")
            return false
        }
        val to = destination.toFile()
        try {
            FileInputStream(from).use { inputStream ->
                FileOutputStream(to).use { outputStream ->
                    val inChannel = inputStream.channel
                    val outChannel = outputStream.channel
                    // A single transferTo from offset 0 over the source size writes into the
                    // output, which FileOutputStream has just truncated or created.
                    inChannel.transferTo(0, inChannel.size(), outChannel)
                    inChannel.close()
                    outChannel.close()
                }
            }
        } catch (e: IOException) {
            KLog.e(TAG, e, "copy", "from=$this", "destination=$destination")
            e.printStackTrace()
            return false
        }
        // Logs whether the destination now exists, and true is returned whenever no IOException
        // was thrown.
        KLog.ve(TAG, destination.exists(), "copied $this", "to destination $destination")
        return true
    }

    override fun createNewFile(): Boolean {
        val file = toFile()
        // The result of createNewFile is ignored, and success means a regular file exists
        // afterwards, so an existing file also gives true.
        file.createNewFile()
        return file.isFile
    }

    override fun createDirectory(): Boolean {
        val file = toFile()
        // mkdirs also creates missing parents, and a directory that already existed still gives
        // true.
        file.mkdirs()
        return file.isDirectory
    }

    override fun getParent(): KFile? {
        val parent = toFile().parentFile ?: return null
        return KAFile(parent.absolutePath)
    }

    /**
     * A directory is removed with all its contents, and the result is false when nothing exists at
     * the path.
     */
    override fun delete(): Boolean {
        val file = toFile()
        if (file.exists()) {
            return if (file.isDirectory) {
                file.deleteRecursively()
            } else {
                file.delete()
            }
        }
        return false
    }

    /**
     * Streams the file in 1 KB chunks into a CRC32 and returns null when the file is missing or
     * reading throws.
     */
    override fun getCrc32(): Long? {
        if (!exists()) {
            KLog.v(TAG, "getCrc32 no file", this)
            return null
        }

        var fis: FileInputStream? = null
        var returnValue: Long? = null
        try {
            val file = toFile()
            val crc = CRC32()
            fis = FileInputStream(file)
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            var len: Int
            // read returns -1 at end of file, and each update covers only the len bytes actually
            // read.
            while (fis.read(buffer).also { len = it } != -1) {
                crc.update(buffer, 0, len)
            }
            returnValue = crc.value
        } catch (e: Exception) {
            KLog.e(TAG, "getCrc32 Exception", e)
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return returnValue
    }

    /**
     * Children are wrapped as KAFile, and the list is empty for a plain file, a missing path, or
     * when listFiles returns null.
     */
    override val files: List<KFile> get() {
        val file = toFile()
        return if (file.isDirectory) {
            file.listFiles()?.map { KAFile(it.absolutePath) } ?: listOf()
        } else {
            listOf()
        }
    }

    override fun isDirectory(): Boolean = toFile().isDirectory

    /**
     * Never null here, since File.lastModified returns 0 for a missing file.
     */
    override fun lastModified(): Long? = toFile().lastModified()

    override fun move(destinationPath: String): KFile? {
        val destination = KAFile(destinationPath)
        return if (!move(destination)) {
            null
        } else {
            destination
        }
    }

    /**
     * Deletes an existing destination first, as copy does, then does a plain rename, which reports
     * failure as false rather than throwing. A destination that is not a KAFile gives false.
     */
    override fun move(destination: KFile): Boolean {
        if (destination.exists()) {
            KLog.w(TAG, "move", "destination exists, deleting", destination)
            destination.delete()
        }
        try {
            val fromFile = toFile()
            val to = destination as? KAFile
            if (to != null) {
                val destinationFile = to.toFile()
                val result = fromFile.renameTo(destinationFile)
                KLog.ve(TAG, destination.exists(), "moved $this", "to destination $destination")
                return result
            }
        } catch (e: Exception) {
            KLog.e(TAG, e, "move", "from=$this", "destination=$destination")
            e.printStackTrace()
        }
        return false
    }

    override fun read(): String? =
        try {
            toFile().readText()
        } catch (e: Exception) {
            KLog.e(TAG, e, "read", absolutePath)
            e.printStackTrace()
            null
        }

    override fun readBase64(): String? =
        try {
            // NO_WRAP keeps the whole encoding on one line without line breaks.
            Base64.encodeToString(toFile().readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            KLog.e(TAG, e, "readBase64", absolutePath)
            e.printStackTrace()
            null
        }

    /**
     * Unlike the other readers, this one catches every Throwable and logs nothing.
     */
    override fun readBytes(): ByteArray? =
        try {
            toFile().readBytes()
        } catch (e: Throwable) {
            null
        }

    /**
     * Gives 0 for a missing path, as File.length reports.
     */
    override fun sizeB(): Long = toFile().length()

    /**
     * For example, 1536 bytes gives 1.5.
     */
    override fun sizeKB(): Double = sizeB() / 1024.0

    override fun write(content: String): Boolean =
        try {
            // Replaces any existing content, encoding it in UTF-8 by default.
            toFile().writeText(content)
            true
        } catch (e: Exception) {
            KLog.e(TAG, e, "write", absolutePath, content)
            e.printStackTrace()
            false
        }

    override fun write(bytes: ByteArray): Boolean =
        try {
            // Truncates or creates the file, and use closes the stream even when write throws.
            val outputStream = FileOutputStream(toFile())
            outputStream.use { it.write(bytes) }
            true
        } catch (e: Exception) {
            KLog.e(TAG, e, "write", absolutePath, bytes)
            e.printStackTrace()
            false
        }

    /**
     * A new File is built on each call, so nothing about the disk state is cached.
     */
    fun toFile(): File = File(absolutePath)
}
