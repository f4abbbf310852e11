/*
 * Writes zip archives, either from a list of files or from a whole folder tree. Both entry points
 * first delete an existing destination and return false unless they are given KAFile instances.
 * They then stream data into a buffered ZipOutputStream in 1024-byte chunks. Any exception is
 * logged and turned into a false result, and use blocks close the streams. Folder zipping recurses
 * through addFilesToZip, which names each entry by its path relative to the root folder.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.platform.file.KAFile
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class KAZipHelper : KZipHelper {
    companion object {
        private const val TAG = "KAZipHelper"
    }

    override fun zip(files: List<KFile>, destination: KFile): Boolean {
        if (destination.exists()) {
            KLog.w(TAG, "zipFiles", "destination exists, deleting", destination)
            destination.delete()
        }

        // This check comes after the delete, so an existing destination that is not a KAFile is
        // still removed before false is returned.
        if (destination !is KAFile) return false

        KLog.v(TAG, "zip", files.map { it.name }, "to destination", destination)

        return try {
            FileOutputStream(destination.toFile()).use { destinationStream ->
                ZipOutputStream(BufferedOutputStream(destinationStream)).use { zipOutputStream ->
                    for (file in files) {
                        val sourceFile = File(file.absolutePath)
                        // Entries carry only the file name, so two inputs with the same name make
                        // putNextEntry throw, and the whole call then returns false.
                        val zipEntry = ZipEntry(sourceFile.name)
                        zipOutputStream.putNextEntry(zipEntry)

                        FileInputStream(sourceFile).use { fileInputStream ->
                            val buffer = ByteArray(1024)
                            var lengthRead: Int
                            // read returns -1 at end of stream, and each pass writes only
                            // lengthRead bytes, so a 2500-byte file is written as 1024, 1024 and
                            // 452.
                            while ((fileInputStream.read(buffer).also { lengthRead = it }) != -1) {
                                zipOutputStream.write(buffer, 0, lengthRead)
                            }
                        }
                        zipOutputStream.closeEntry()
                    }
                }
            }
            true
        } catch (e: Exception) {
            KLog.e(TAG, e, "zipFiles", destination)
            e.printStackTrace()
            false
        }
    }

    override fun zipFolder(folder: KFile, destination: KFile): Boolean {
        if (destination.exists()) {
            KLog.w(TAG, "zip", "destination exists, deleting", destination)
            destination.delete()
        }

        if (folder !is KAFile) return false
        if (destination !is KAFile) return false

        KLog.v(TAG, "zipFolder", folder, "to destination", destination)

        return try {
            FileOutputStream(destination.toFile()).use { destinationStream ->
                ZipOutputStream(BufferedOutputStream(destinationStream)).use { zipOutputStream ->
                    addFilesToZip(zipOutputStream, folder.toFile(), folder.toFile())
                }
            }
            KLog.v(TAG, "zip", folder.toString(), "to $destination")
            true
        } catch (e: Exception) {
            KLog.e(TAG, e, "zip", this, destination)
            e.printStackTrace()
            false
        }
    }

    private fun addFilesToZip(zipOutputStream: ZipOutputStream, sourceFolder: File, currentFolder: File) {
        // listFiles returns null when the path is not a readable directory, and nothing is then
        // added, so an empty root gives an archive with no entries.
        val files = currentFolder.listFiles() ?: return

        for (file in files) {
            // Directories get no entry of their own, so empty subfolders are left out of the
            // archive.
            if (file.isDirectory) {
                addFilesToZip(zipOutputStream, sourceFolder, file)
            } else {
                // With source /a, current /a/b and file x.txt, the entry is "b/x.txt". Top-level
                // files give just the file name, "x.txt".
                val relativePath = file.toRelativeString(sourceFolder)
                zipOutputStream.putNextEntry(ZipEntry(relativePath))
                FileInputStream(file).use { fileInputStream ->
                    val buffer = ByteArray(1024)
                    var lengthRead: Int
                    while ((fileInputStream.read(buffer).also { lengthRead = it }) != -1) {
                        zipOutputStream.write(buffer, 0, lengthRead)
                    }
                }
                zipOutputStream.closeEntry()
            }
        }
    }
}
