/*
 * Gives the app one file-system facade and reaches the shared instance through the app object's
 * fileManager. Helpers that take a nullable KFile call the file's own methods and turn a null file
 * or a failed call into false, an empty list or null. Subclasses supply path-based operations,
 * file creation and the platform folders. Named app folders call getDocumentsFolder with a fixed
 * subpath on every read and are never cached. A recursive walk visits folder trees through suspend
 * callbacks.
 */
package com.ralrevio.kotlin_common.platform.file

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog

abstract class KFileManager {

    fun copyFile(from: KFile, to: KFile) : Boolean = from.copy(to)

    fun deleteFile(file: KFile?) : Boolean = file?.delete() == true

    fun fileExists(file: KFile?) : Boolean = file?.exists() == true

    /**
     * A null folder yields an empty list, unlike the abstract path-based getFiles, which may
     * return null.
     */
    fun getFiles(file: KFile?) : List<KFile> = file?.files ?: emptyList()

    fun moveFile(source: KFile, destination: KFile) : Boolean = source.move(destination)

    fun readFromFile(file: KFile?) : String? = file?.read()

    fun writeToFile(file: KFile?, content: String) : Boolean = file?.write(content) == true

    abstract fun copyFile(source: String, destination: String) : Boolean

    abstract fun createFile(folder: KFile, fileName: String, contents: String?) : KFile?

    abstract fun createFile(folder: KFile, fileName: String, bytes: ByteArray) : KFile?

    abstract fun createFile(path: String, contents: String?) : KFile?

    abstract fun createFile(folderPath: String, fileName: String, contents: String?) : KFile?

    abstract fun createFile(folderPath: String, fileName: String, bytes: ByteArray) : KFile?

    abstract fun createFile(path: String, bytes: ByteArray) : KFile?

    abstract fun createFolder(folderPath: String) : KFile?

    abstract fun deleteFile(path: String) : Boolean

    abstract fun fileExists(path: String) : Boolean

    abstract fun getCacheFolder(folderName: String?) : KFile?

    abstract fun getDocumentsFolder(folderName: String?) : KFile?

    abstract fun getFiles(folderPath: String) : List<KFile>?

    abstract fun getPublicFolder(folderName: String?) : KFile?

    abstract fun getTmpFolder(folderName: String?) : KFile?

    abstract fun initFile(path: String) : KFile

    abstract fun moveFile(source: String, destination: String) : Boolean

    abstract fun readFromFile(path: String) : String?

    abstract fun writeToFile(path: String, content: String) : Boolean

    abstract fun writeToFile(path: String, bytes: ByteArray) : Boolean

    abstract fun TAG(): String

    companion object {
        @JvmStatic
        fun get() : KFileManager = KApp.get().fileManager
    }

    /**
     * Each read builds a fresh name from the current instant, so two reads can differ. Read it
     * once when the same name is needed twice.
     */
    val avatarFileName:String get() = KTimeInstant.now().formatForCloud() + ".jpg"
    /**
     * This getter and those like it call getDocumentsFolder on every access, so each read may
     * return a different KFile instance.
     */
    val avatarFolder: KFile? get() = getDocumentsFolder("avatar")
    abstract val cacheFolder: KFile?
    val connectedAppIconsFolder : KFile? get() = getDocumentsFolder("connected_app_icons")
    abstract val documentsFolder: KFile?
    fun getFitnessAppThumbnailFile(faid: Long) : KFile? = thumbnailFolder?.initChild("fitapp_${faid}.png", false)

    val kickrBikeProfileEventsFolder : KFile? get() = getDocumentsFolder("KKickrBikeProfileEventSyncManager")
    val plansFolder: KFile? get() = getDocumentsFolder("plans")
    abstract val publicFolder: KFile?
    val routesFolder: KFile? get() = getDocumentsFolder("routes")
    val segmentsFolder: KFile? get() = getDocumentsFolder("segments")

    val fitFolder: KFile?
        get() = getDocumentsFolder("fit")

    fun getFileSystemDatabaseFolder(folder: String): KFile? {
        val documentsFolder = getDocumentsFolder("fsDb")
        // Returns null when the fsDb documents folder is unavailable; otherwise the named child of
        // that folder.
        return documentsFolder?.initChild(folder, true)
    }

    /**
     * Null selects the parent "logs" folder, true selects "logs/ready" and false selects
     * "logs/tmp". For example, getLogFolder(false) asks getDocumentsFolder for "logs/tmp".
     */
    fun getLogFolder(readyToUpload: Boolean?) : KFile? = getDocumentsFolder(when {
        readyToUpload == null -> "logs"
        readyToUpload -> "logs/ready"
        else -> "logs/tmp"
    })

    /**
     * Same three-way choice as getLogFolder, under "logs-sensors".
     */
    fun getSensorLogFolder(readyToUpload: Boolean?) : KFile? = getDocumentsFolder(when {
        readyToUpload == null -> "logs-sensors"
        readyToUpload -> "logs-sensors/ready"
        else -> "logs-sensors/tmp"
    })

    val thumbnailFolder: KFile? get() = getDocumentsFolder("thumbnails")
    abstract val tmpFolder: KFile?

    fun getTimeStampedFilename(fileName:String) : String = getTimeStampedFilename(KTimeInstant.now(), fileName)

    /**
     * The fixed-width date-time prefix ends in an underscore. Names sharing the same base name
     * therefore sort alphabetically in time order.
     */
    fun getTimeStampedFilename(timeInstant: KTimeInstant, fileName:String) : String = timeInstant.format("yyyyMMdd_HHmmss_") + fileName

    /**
     * The cast on null picks the String-contents overload over the ByteArray one. Null contents
     * are handed to the subclass's createFile.
     */
    fun getTmpFile(folderName: String, fileName: String) : KFile? = getTmpFolder(folderName)?.let { createFile(it, fileName, null as String?) }

    fun getTmpFile(folderName: String, fileName: String, prefixNameWithTimeStamp: Boolean) : KFile? = getTmpFolder(folderName)?.let {
        createFile(it, if (prefixNameWithTimeStamp) getTimeStampedFilename(fileName) else fileName, null as String?)
    }

    /**
     * Integer.MAX_VALUE as the depth lets the walk descend as far as the tree goes.
     */
    suspend fun listFilesRecursively(
        folder: KFile,
        onDirectory: suspend (KFile) -> Unit,
        onFile: suspend (KFile) -> Unit
    ): Int = listFilesRecursively(folder, Integer.MAX_VALUE, onDirectory, onFile)

    /**
     * Calls onDirectory for each subdirectory before descending into it with one less depth, and
     * onFile for each existing non-directory. Returns the number of files passed to onFile;
     * directories are not counted.
     */
    suspend fun listFilesRecursively(
        folder: KFile,
        maxDepth: Int,
        onDirectory: suspend (KFile) -> Unit,
        onFile: suspend (KFile) -> Unit
    ): Int {
        // With maxDepth 1 the direct children are visited, and each subdirectory's recursion gets
        // 0 and returns here without listing it.
        if (maxDepth == 0) {
            return 0
        }
        if (!folder.isDirectory()) {
            KLog.e(TAG(), "listFilesRecursively not a directory", folder)
            return 0
        }

        var count = 0

        for (file in folder.files) {
            if (file.isDirectory()) {
                onDirectory.invoke(file)
                // Checked again because onDirectory may have removed or replaced the directory
                // before the descent.
                if (file.isDirectory()) {
                    count += listFilesRecursively(file, maxDepth - 1, onDirectory, onFile)
                }
            } else if (file.exists()) {
                onFile.invoke(file)
                count++
            }
        }

        return count
    }

}
