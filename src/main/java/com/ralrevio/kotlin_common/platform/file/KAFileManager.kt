/*
 * Android implementation of the file manager: each path string is wrapped in a KAFile, and copy,
 * move, read and write are handed to that object. The cache and documents getters build a "kc"
 * folder under the app's cache or files directory, then an optional named subfolder, creating each
 * level through checkInitFolder and createFolder. The tmp folders sit inside that documents tree.
 * The public folder needs mounted external storage and has no "kc" level. Failures are logged with
 * TAG and returned as null or false.
 */
package com.ralrevio.kotlin_common.platform.file

import android.content.Context
import android.os.Environment
import com.ralrevio.kotlin_common.utils.KLog
import java.io.File

class KAFileManager(private val context: Context) : KFileManager() {

    companion object {
        private const val TAG = "KAFileManager"
    }

    override fun TAG(): String {
        return TAG
    }

    override fun copyFile(source: String, destination: String): Boolean {
        val srcFile = KAFile(source)
        val dstFile = KAFile(destination)
        return srcFile.copy(dstFile)
    }

    override fun initFile(path: String): KFile {
        return KAFile(path)
    }

    /**
     * Null or empty contents take the createNewFile branch, so an empty string is never passed to
     * write. A failure in either branch is logged and returns null.
     */
    override fun createFile(path: String, contents: String?): KFile? {
        val file = KAFile(path)

        return if (contents.isNullOrEmpty()) {
            // Creating empty file
            if (file.createNewFile()) {
                file
            } else {
                KLog.e(TAG, "createFile createNewFile() FAILED $path")
                null
            }
        } else {
            // Creating file with contents
            if (file.write(contents)) {
                file
            } else {
                KLog.e(TAG, "createFile write() FAILED $path")
                null
            }
        }
    }

    /**
     * This byte variant has no empty check, so an empty array still goes to write. A failure is
     * not logged.
     */
    override fun createFile(path: String, bytes: ByteArray): KFile? {
        val file = KAFile(path)

        return if (file.write(bytes)) {
            file
        } else {
            null
        }
    }

    override fun createFile(folderPath: String, fileName: String, contents: String?): KFile? {
        val file = KAFile(folderPath + KAFile.checkAddSlashPrefix(fileName))

        return if (contents.isNullOrEmpty()) {
            // Creating empty file
            if (file.createNewFile()) {
                file
            } else {
                KLog.e(TAG, "createFile createNewFile FAILED ${file.absolutePath}")
                null
            }
        } else {
            // Creating file with contents
            if (file.write(contents)) {
                file
            } else {
                // Unlike the empty-file branch above, a failed write here is not logged.
                null
            }
        }
    }

    override fun createFile(folderPath: String, fileName: String, bytes: ByteArray): KFile? {
        val file = KAFile(folderPath + KAFile.checkAddSlashPrefix(fileName))

        return if (file.write(bytes)) {
            file
        } else {
            null
        }
    }

    override fun createFile(folder: KFile, fileName: String, contents: String?): KFile? {
        // folder.absolutePath drops one trailing slash, so a folder at "/a/b/" is read as "/a/b"
        // before fileName is appended.
        val file = KAFile(folder.absolutePath + KAFile.checkAddSlashPrefix(fileName))

        return if (contents.isNullOrEmpty()) {
            // Creating empty file
            if (file.createNewFile()) {
                file
            } else {
                KLog.e(TAG, "createFile createNewFile FAILED ${file.absolutePath}")
                null
            }
        } else {
            // Creating file with contents
            if (file.write(contents)) {
                file
            } else {
                null
            }
        }
    }

    override fun createFile(folder: KFile, fileName: String, bytes: ByteArray): KFile? {
        val file = KAFile(folder.absolutePath + KAFile.checkAddSlashPrefix(fileName))

        return if (file.write(bytes)) {
            file
        } else {
            null
        }
    }

    override fun createFolder(folderPath: String): KFile? {
        // First check if folder exist
        val folder = File(folderPath)
        // An existing directory is returned before mkdirs is called, because java.io.File.mkdirs
        // returns false when the directory already exists. If a plain file sits at this path,
        // mkdirs fails and the method returns null.
        if (folder.exists() && folder.isDirectory) {
            // Folder already exist
            return KAFile(folderPath)
        }

        // Create folder
        return if (folder.mkdirs()) {
            return KAFile(folderPath)
        } else {
            KLog.e(TAG, "createFolder mkdirs FAILED $folderPath")
            null
        }
    }

    override fun deleteFile(path: String): Boolean {
        val file = File(path)
        // A missing path returns false without calling delete. java.io.File.delete also fails on a
        // directory that is not empty.
        return file.exists() && file.delete()
    }

    override fun fileExists(path: String): Boolean {
        return File(path).exists()
    }

    override val cacheFolder: KFile? get() {
        return getCacheFolder(null)
    }

    override fun getCacheFolder(folderName: String?): KFile? {
        val cacheDir = context.cacheDir
        // The "kc" level must exist before any named subfolder is made. If it cannot be created,
        // the whole lookup returns null.
        val kcDir = checkInitFolder(KAFile(cacheDir.absolutePath), "kc") ?: return null
        // The cacheFolder getter passes null here and gets the "kc" folder itself.
        return if (folderName != null) {
            checkInitFolder(kcDir, folderName)
        } else {
            kcDir
        }
    }

    override val documentsFolder: KFile? get() {
        return getDocumentsFolder(null)
    }

    override fun getDocumentsFolder(folderName: String?): KFile? {
        val filesDir = context.filesDir
        val kcDir = checkInitFolder(KAFile(filesDir.absolutePath), "kc") ?: return null
        return if (folderName != null) {
            checkInitFolder(kcDir, folderName)
        } else {
            kcDir
        }
    }

    override fun getFiles(folderPath: String): List<KFile>? {
        val folder = KAFile(folderPath)
        return folder.files
    }

    override val publicFolder: KFile? get() {
        return getPublicFolder(null)
    }

    override fun getPublicFolder(folderName: String?): KFile? {
        val state = getExternalStorageState()
        // A null state from getExternalStorageState, caused by a caught exception, also fails this
        // comparison and returns null.
        if (Environment.MEDIA_MOUNTED != state) {
            KLog.e(TAG, "getPublicFolder getExternalStorageState FAILED $state")
            return null
        }

        // Android's getExternalFilesDir can return null when external storage is unavailable.
        val publicFolder = context.getExternalFilesDir(null) ?: run {
            KLog.e(TAG, "getPublicFolder getExternalFilesDir FAILED")
            return null
        }

        return if (folderName != null) {
            checkInitFolder(KAFile(publicFolder.absolutePath), folderName)
        } else {
            // createFolder returns the folder if it already exists, so a null name only ensures
            // the external files directory itself.
            createFolder(publicFolder.absolutePath)
        }
    }

    override val tmpFolder: KFile? get() {
        // Resolves to a "tmp" folder inside the documents "kc" folder.
        return getDocumentsFolder("/tmp")
    }

    override fun getTmpFolder(folderName: String?): KFile? {
        // For example, "logs" becomes "/tmp/logs" under the documents "kc" folder. createFolder
        // uses mkdirs, so "tmp" is created as well if it is missing.
        return if (folderName != null) getDocumentsFolder("/tmp/$folderName") else tmpFolder
    }

    override fun moveFile(source: String, destination: String): Boolean {
        val srcFile = KAFile(source)
        val dstFile = KAFile(destination)
        return srcFile.move(dstFile)
    }

    override fun readFromFile(path: String): String? {
        val file = KAFile(path)
        return file.read()
    }

    override fun writeToFile(path: String, content: String): Boolean {
        val file = KAFile(path)
        return file.write(content)
    }

    override fun writeToFile(path: String, bytes: ByteArray): Boolean {
        val file = KAFile(path)
        return file.write(bytes)
    }

    //---- PRIVATE ----

    /**
     * Checks if the folder <parentFolder>/<folderName> exists and is a folder.
     * If not, a new folder is created under [parentFolder]
     * <p>
     * Returns null if failed creating new folder
     */
    private fun checkInitFolder(parentFolder: KFile, folderName: String): KFile? {
        val folder = File(parentFolder.absolutePath + KAFile.checkAddSlashPrefix(folderName))
        // The folder is reused only when the parent exists and the child is already a directory. A
        // missing child fails isDirectory and is created through createFolder.
        return if (parentFolder.exists() && folder.isDirectory) {
            KAFile(folder.absolutePath)
        } else {
            createFolder(folder.absolutePath)
        }
    }

    private fun getExternalStorageState(): String? {
        return try {
            // Any exception is logged and printed, and null is returned, which getPublicFolder
            // treats as unmounted storage.
            Environment.getExternalStorageState()
        } catch (e: Exception) {
            KLog.e(TAG, e, "getExternalStorageState Exception")
            e.printStackTrace()
            null
        }
    }
}
