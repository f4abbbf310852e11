package com.ralrevio.kotlin_common.platform.file

import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * com.ralrevio.kotlin_common.platform.file.KFile
 *
 */
abstract class KFile(private val path: String) {

    companion object {
        private const val TAG = "KFile"

        /**
         * This is false when either file is null, missing, a directory, or has no CRC. Only a null
         * CRC is logged.
         */
        fun isCrcMatch(file1: KFile?, file2: KFile?): Boolean {
            if (file1 != null && file2 != null && file1.isFile() && file2.isFile()) {
                val crc1 = file1.getCrc32()
                val crc2 = file2.getCrc32()
                if (crc1 != null && crc2 != null) {
                    return crc1 == crc2
                }
                KLog.e(TAG, "isCrcMatch crc error", file1.absolutePath, crc1, file2.absolutePath, crc2)
            }
            return false
        }
    }

    /** @return A file path for this KFile, without a trailing slash */
    val absolutePath: String
        get() = if (path.endsWith("/")) {
            // Only one trailing slash is removed, so "a/b//" becomes "a/b/".
            path.substring(0, path.length - 1)
        } else {
            path
        }

    /** @return The last path segment */
    val name: String
        get() = path.substring(path.lastIndexOf("/") + 1)

    /**
     * @return null if the last path segment has no extension
     */
    open fun getExtension(includeDot: Boolean): String? {
        // Only the last dot of the name counts, so "dir.v2/file" has no extension.
        val index = name.lastIndexOf(".")
        if (index == -1) {
            return null
        }
        val extension = if (includeDot) {
            name.substring(index)
        } else {
            name.substring(index + 1)
        }
        // A trailing dot gives "." or "", and both are returned as null. For example, "a." has no
        // extension.
        return if (extension.isNotEmpty() && extension != ".") extension else null
    }

    fun append(content: String): Boolean {
        // A missing file is created through write. An existing file is appended through
        // getFileWriter.
        if (!exists()) {
            return write(content)
        }
        return getFileWriter().write(content)
    }

    fun getFileWriter(): KFileWriter {
        // The name is fully qualified so the top-level function is called, not this member with
        // the same name.
        return com.ralrevio.kotlin_common.platform.file.getFileWriter(this)
    }

    override fun toString(): String {
        // A path that doesn't exist prints with no type suffix.
        val type = if (isFile()) " file" else if (isDirectory()) " folder" else ""
        return "KFile[" + KStringify.path(path) + type + "]"
    }

    fun isFile(): Boolean {
        return exists() && !isDirectory()
    }

    /**
     * Creates the parent folder of this [KFile]
     *
     * @return the parent folder, or null if it is missing or could not be created
     */
    fun createParents(): KFile? {
        val parent = getParent()
        // This is null both when there is no parent and when createDirectory fails.
        return if (parent == null || !parent.createDirectory()) null else parent
    }

    /**
     * @return null if [KFile] is not a folder
     */
    abstract val files: List<KFile>

    /**
     * @return null if this instance is in-memory only
     */
    abstract fun getParent(): KFile?

    abstract fun initChild(relPath: String, isDirectory: Boolean): KFile?

    abstract fun createNewFile(): Boolean

    abstract fun delete(): Boolean

    abstract fun exists(): Boolean

    abstract fun createDirectory(): Boolean

    abstract fun isDirectory(): Boolean

    abstract fun read(): String?

    abstract fun readBytes(): ByteArray?

    /**
     * Reads current [KFile] into [Base64] string
     *
     * @return Read success: [String] content, Read failed: null
     */
    abstract fun readBase64(): String?

    abstract fun write(content: String): Boolean

    abstract fun write(bytes: ByteArray): Boolean

    /**
     * @return null if the file implementation does not support crc check or file is not a physical file
     */
    abstract fun getCrc32(): Long?

    abstract fun sizeB(): Long

    abstract fun sizeKB(): Double

    abstract fun lastModified(): Long?

    abstract fun copy(destination: KFile): Boolean

    abstract fun copy(destinationPath: String): KFile?

    abstract fun move(destination: KFile): Boolean

    abstract fun move(destinationPath: String): KFile?
}
