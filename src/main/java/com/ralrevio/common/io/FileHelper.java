package com.ralrevio.common.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * A class rather than an interface, so callers override onComplete only when they need it.
     */
    public static class FileHelperResultCallback {
        public void onComplete(@NonNull Result result) {
        }
    }

    public interface LineListener {
        void onLineRead(int lineNum, @NonNull String line);
    }

    /**
     * Returning null ends the output; the line number counts up from 0.
     */
    public interface LineWriter {
        @Nullable
        String getLine(int lineNum);
    }

    public interface ListFilesRecursiveListener {
        void onFile(@NonNull File file);

        void onDir(@NonNull File dir);
    }

    public static enum Result {
        /**
         * The source file cannot be found
         */
        FILE_NOT_FOUND,

        /**
         * There was a problem opening/reading/writing/closing the files
         */
        IO_ERROR,

        /**
         * The target file was written successfully
         */
        SUCCESS,

        /**
         * The task was cancelled before it could complete
         */
        CANCELLED;

        /**
         * Only SUCCESS counts; CANCELLED and both error values are failures.
         */
        public boolean success() {
            return this == SUCCESS;
        }
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        // A null closeable is ignored. A failure on close is only logged, never rethrown.
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Convert megabytes (1,000,000 bytes) into bytes.
     *
     * @param megabytes megabytes
     * @return bytes
     */
    public static long convertMbToBytes(int megabytes) {
        // The multiplication is done in long, so large values do not overflow int. abs() turns a
        // negative count positive: 5 gives 5,000,000 and -1 gives 1,000,000.
        return Math.abs(megabytes * 1000000L);
    }

    /**
     * Copy the src file to the dst file
     * <p>
     * If the source is a directory then {@link FileHelper#copyDirectory(File, File)} will be called.
     * Otherwise {@link FileHelper#copyFile(File, File)} is used.
     *
     * @param src the source file or folder
     * @param dst the dest file
     */
    @NonNull
    public static Result copy(@NonNull File src, @NonNull File dst) {
        Log.d(TAG, "copy", ToString.path(src), ToString.path(dst));

        if (src.isDirectory()) {
            return copyDirectory(src, dst);
        } else {
            return copyFile(src, dst);
        }
    }

    /**
     * Copy the input stream into the dst file
     *
     * @param src the source input stream
     * @param dst the dest file
     */
    @NonNull
    public static Result copy(@NonNull InputStream src, @NonNull File dst) {
        Log.d(TAG, "copy inputStream", ToString.path(dst));

        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            StreamHelper.pipe(src, out);
            return Result.SUCCESS;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyFile FileNotFoundException", e);
            e.printStackTrace();
            return Result.FILE_NOT_FOUND;
        } catch (IOException e) {
            Log.e(TAG, "copyFile IOException", e);
            e.printStackTrace();
            return Result.IO_ERROR;
        } finally {
            try {
                src.close();
            } catch (IOException e) {
                Log.e(TAG, "copyFile IOException (close in)", e);
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(TAG, "copyFile IOException (close out)", e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies an asset file to the specified destination.
     *
     * @param context     the context used to open the asset file
     * @param srcAssetFilename the value used to open the asset file
     * @param dst     file to copy the asset to
     * @return true if the file was copied successfully, false otherwise
     */
    public static boolean copyAssetFile(@NonNull Context context, @NonNull String srcAssetFilename, @NonNull File dst) {
        AssetManager assetManager = context.getAssets();
        // A failed mkdirs is not checked here; it shows up as an IOException when opening dst.
        File parent = dst.getParentFile();
        if (parent != null)
            parent.mkdirs();

        // Both streams are closed by try-with-resources, even when the copy fails.
        try (InputStream in = assetManager.open(srcAssetFilename); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetFile IOException", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recursively copy a directory from src to dst
     * <p>
     * All files and sub-directories are copied as well.
     * <p>
     * This will create the dst directory if needed.
     *
     * @param src the src folder - required to be a directory
     * @param dst the dest folder - may exist or may need to be created
     */
    @NonNull
    public static Result copyDirectory(@NonNull File src, @NonNull File dst) {
        Log.d(TAG, "copyDirectory", ToString.path(src), ToString.path(dst));

        if (!src.isDirectory()) {
            Log.e(TAG, "copyDirectory failed src is not directory", ToString.path(src));
            return Result.FILE_NOT_FOUND;
        }

        // mkdir, not mkdirs: the parent of dst must already exist, or the copy fails with
        // IO_ERROR.
        if (!dst.exists() && !dst.mkdir()) {
            Log.e(TAG, "copyDirectory failed to create dst direction", ToString.path(dst));
            return Result.IO_ERROR;
        }

        // Recurses through copy(), so subdirectories go through copyDirectory again. The first
        // failure stops the walk and leaves whatever was already copied in dst.
        String[] names = src.list();
        if (names == null) {
            Log.e(TAG, "copyDirectory failed to list src", ToString.path(src));
            return Result.IO_ERROR;
        }
        for (String fn : names) {
            Result result = copy(new File(src, fn), new File(dst, fn));
            if (result != Result.SUCCESS) {
                Log.e(TAG, "copyDirectory failed to copy src", ToString.path(src));
                return result;
            }
        }

        return Result.SUCCESS;
    }

    /**
     * Copy the src file to the dst file
     * <p>
     * If the dst file exists then it will be overwritten.
     *
     * @param src the source file
     * @param dst the dest file
     */
    @NonNull
    public static Result copyFile(@NonNull File src, @NonNull File dst) {
        Log.d(TAG, "copyFile", ToString.path(src), ToString.path(dst));
        try {
            // The stream opened here is closed by copy(InputStream, File), including on failure.
            return copy(new FileInputStream(src), dst);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyFile FileNotFoundException", e);
            e.printStackTrace();
            return Result.FILE_NOT_FOUND;
        }
    }

    /**
     * Copy the src file to the dst file - async version
     * <p>
     * If the dst file exists then it will be overwritten.
     *
     * @param src            the source file
     * @param dst            the dest file
     * @param resultCallback the callback notified with the result
     */
    public static void copyFileAsync(final @NonNull File src, final @NonNull File dst, @Nullable final FileHelperResultCallback resultCallback) {
        new AsyncTask<Void, Void, FileHelper.Result>(TAG, "copyFileAsync") {
            @Override
            public FileHelper.Result onBackground(Void[] params) {
                return copyFile(src, dst);
            }

            @Override
            public void onComplete(@Nullable FileHelper.Result result, boolean isCancelled) {
                // A null result means onBackground did not deliver a value, which is reported as
                // CANCELLED.
                if (result == null)
                    result = Result.CANCELLED;
                if (resultCallback != null)
                    resultCallback.onComplete(result);
            }
        }.start();
    }

    /**
     * Delete the specified file.
     *
     * @param file file
     */
    public static void deleteFile(@Nullable File file) {
        if (file == null) {
            Log.w(TAG, "deleteFile null passed");
            return;
        }

        if (file.isFile() && !file.delete()) {
            // Directories and missing paths are ignored without any log; only a failed delete of
            // an existing file is logged.
            Log.e(TAG, "deleteFile delete FAILED", ToString.path(file));
        }
    }

    /**
     * Recursively delete this folder and all its contents.
     * <p>
     * Calls {@link #deleteFolder(File, boolean)} and passes in 'true' to delete the parent folder as well.
     *
     * @param parentFolder the folder to be deleted.
     * @return the number of files deleted
     */
    public static int deleteFolder(@Nullable File parentFolder) {
        return deleteFolder(parentFolder, true);
    }

    /**
     * Recursively delete this folder.
     *
     * @param parentFolder the folder to be deleted.
     * @return the number of files deleted
     */
    public static int deleteFolder(@Nullable File parentFolder, boolean includeParentFolder) {

        int numFiles = 0;

        if (parentFolder == null) {
            Log.w(TAG, "deleteFolder null folder");
            return numFiles; // cant delete
        }

        // listFiles() is null when the folder does not exist or cannot be read. In that case only
        // the folder itself may be deleted.
        File[] files = parentFolder.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    // Subfolders are always removed along with their contents, whatever
                    // includeParentFolder says. Their deleted entries, folders included, are added
                    // to the count.
                    numFiles += deleteFolder(child);
                } else if (child.delete()) {
                    numFiles++;
                } else {
                    Log.e(TAG, "deleteFolder delete failed", ToString.path(child));
                }
            }
        }

        if (includeParentFolder) {
            if (parentFolder.delete()) {
                numFiles++;
            } else {
                Log.e(TAG, "deleteFolder delete failed", ToString.path(parentFolder));
            }
        }

        return numFiles;
    }

    /**
     * Recursively delete this folder - async version
     *
     * @param parentFolder        the folder to be deleted.
     * @param includeParentFolder whether to also delete the parent folder or only the contents.
     * @param resultCallback      the callback notified with the result
     */
    public static void deleteFolderAsync(final @NonNull File parentFolder, final boolean includeParentFolder, @Nullable final FileHelperResultCallback resultCallback) {
        new AsyncTask<Void, Void, FileHelper.Result>(TAG, "deleteFolderAsync") {
            @Override
            public FileHelper.Result onBackground(Void[] params) {
                int numFilesDeleted = deleteFolder(parentFolder, includeParentFolder);
                // Zero deletions map to FILE_NOT_FOUND. This also covers an empty folder whose
                // parent is kept.
                return numFilesDeleted > 0 ? Result.SUCCESS : Result.FILE_NOT_FOUND;
            }

            @Override
            public void onComplete(@Nullable FileHelper.Result result, boolean isCancelled) {
                if (result == null)
                    result = Result.CANCELLED;
                if (resultCallback != null)
                    resultCallback.onComplete(result);
            }
        }.start();
    }

    /**
     * Delete old files. Directories are skipped.
     * <p>
     * The following is deleted:
     * 1. Files that are too old
     * 2. Too much data is left
     * 3. Too little space to be freed
     *
     * @param folder        the folder to delete files from
     * @param maxAge        delete files older than this
     * @param folderLimitMb folder may not exceed this size in megabyte. Use -1 for unlimited size
     * @param freeMb        delete more files to free this much space. Use 0 to delete nothing
     * @return the total number of bytes deleted
     */
    public static long deleteOldFiles(final @Nullable File folder, final @NonNull TimePeriod maxAge, final int folderLimitMb, final int freeMb) {

        // Held in a one-element array so the anonymous listener below can add to it; a plain local
        // long would have to be effectively final.
        final long[] bytesDeleted = new long[]{0L};

        if (folder == null) {
            Log.w(TAG, "deleteOldFiles folder null");
            return bytesDeleted[0];
        }

        if (!folder.isDirectory()) {
            Log.e(TAG, "deleteOldFiles not directory", ToString.path(folder));
            return bytesDeleted[0];
        }

        final Array<File> filesToKeep = new Array<>();

        // Delete any files considered old in this folder
        final String folderName = folder.getName();
        Log.v(TAG, "deleteOldFiles phase 1 - (old files) in folder", folderName);
        // Phase 1: files dated in the future or older than maxAge are deleted. Every other file
        // goes into filesToKeep, which phases 2 and 3 draw from. Directories are walked but never
        // deleted.
        listFilesRecursive(folder, new ListFilesRecursiveListener() {
            @Override
            public void onFile(@NonNull File file) {
                final TimeInstant lastMod = TimeInstant.fromMs(file.lastModified());
                final String lastModString = lastMod.format("yyyyMMdd.HHmm");
                final String deleteCause;
                if (lastMod.isInFuture()) {
                    deleteCause = "FUTURE";
                } else if (lastMod.getAge().compare(maxAge) > 0) {
                    deleteCause = "OLD";
                } else {
                    deleteCause = null;
                }

                if (deleteCause != null) {
                    // The size is read before deleting because length() reports 0 once the file is
                    // gone.
                    final long size = file.length();
                    if (file.delete()) {
                        Log.v(TAG, "deleteOldFiles DELETE OK " + ToString.path(file), "last mod", lastModString, deleteCause);
                        bytesDeleted[0] += size;
                    } else {
                        Log.e(TAG, "deleteOldFiles DELETE NOK" + ToString.path(file), "last mod", lastModString, deleteCause);
                    }
                } else {
                    Log.v(TAG, "deleteOldFiles LEAVING   ", ToString.path(file), "last mod", lastModString);
                    filesToKeep.add(file);
                }
            }

            @Override
            public void onDir(@NonNull File dir) {
            }
        });

        // Make sure there is at most folderLimit bytes in this folder
        if (folderLimitMb >= 0) {

            Log.v(TAG, "deleteOldFiles phase 2 - (folder size limit) in folder", folderName);

            long totalFolderSize = 0L;
            for (File f : filesToKeep) {
                totalFolderSize += f.length();
            }

            long folderSizeLimit = convertMbToBytes(folderLimitMb);

            if (totalFolderSize > folderSizeLimit) {
                // Sorting ascending puts the oldest file at the front, so popFirst() deletes
                // oldest first. The sort is done only when the folder is over the limit.
                sortFilesByLastModified(filesToKeep, true);
            }

            // Pops the oldest files first until the remaining total fits. A failed delete still
            // drops the file from the list, so the loop always ends, at the latest when the list
            // is empty. A limit of 0 deletes every kept file; -1 skips this phase.
            while (totalFolderSize > folderSizeLimit) {
                File file = filesToKeep.popFirst();
                if (file == null)
                    break;

                long size = file.length();
                if (file.delete()) {
                    Log.v(TAG, "deleteOldFiles DELETE OK " + ToString.path(file), getReadableSize(totalFolderSize), "left to go");
                    bytesDeleted[0] += size;
                    totalFolderSize -= size;
                } else {
                    Log.e(TAG, "deleteOldFiles DELETE NOK" + ToString.path(file), getReadableSize(totalFolderSize), "left to go");
                }
            }
        }

        // Make sure we have free up at least freeMB bytes
        if (freeMb > 0) {

            Log.v(TAG, "deleteOldFiles phase 3 - requiredMB=", freeMb, "in folder", folderName);

            long threshold = convertMbToBytes(freeMb);
            // bytesDeleted already includes what phases 1 and 2 removed, so this only deletes the
            // shortfall. With freeMb=5 the threshold is 5,000,000 bytes; if 3,000,000 were already
            // deleted, about 2,000,000 more are taken from filesToKeep.
            sortFilesByLastModified(filesToKeep, true);
            while (threshold > bytesDeleted[0]) { // Delete files until threshold has been met
                File file = filesToKeep.popFirst();
                if (file == null)
                    break; // no more files that can be deleted

                long size = file.length();
                if (file.delete()) {
                    bytesDeleted[0] += size;
                    Log.v(TAG, "deleteOldFiles DELETE OK " + ToString.path(file), getReadableSize(threshold - bytesDeleted[0]), "left to go");
                } else {
                    Log.e(TAG, "deleteOldFiles DELETE NOK" + ToString.path(file), getReadableSize(threshold - bytesDeleted[0]), "left to go");
                }
            }
        }

        Log.v(TAG, "deleteOldFiles deleted", getReadableSize(bytesDeleted[0]), "from folder", folderName);

        return bytesDeleted[0];
    }

    /**
     * Get CRC32 for the specified file.
     *
     * @param file file
     * @return the CRC32 value for the file or null if the file cannot be opened
     */
    @Nullable
    public static Long getCrc32(@NonNull File file) {
        if (!file.isFile()) {
            Log.v(TAG, "getCrc32 no file", file);
            return null;
        }

        Long checksum = null;
        FileInputStream stream = null;
        try {
            CRC32 crc = new CRC32();
            stream = new FileInputStream(file);

            byte[] bytes = new byte[1024];
            int count;
            while ((count = stream.read(bytes)) != -1) {
                crc.update(bytes, 0, count);
            }

            // CRC32 values are unsigned 32-bit, 0 to 4,294,967,295, held in a long. Null means the
            // file could not be read.
            checksum = crc.getValue();

        } catch (Exception e) {
            Log.e(TAG, "getCrc32 Exception", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return checksum;
    }

    /**
     * Get the file extension for a particular file.
     *
     * @param file           must be a file, not a folder
     * @param includeSeparat true to include the leading dot of the extension (e.g., ".txt")
     * @return null if no extension could be found, otherwise the extension
     */
    @Nullable
    public static String getExtension(@NonNull File file, boolean includeSeparat) {
        String filename = file.getName();
        // The last dot wins: "track.tar.gz" gives "gz", or ".gz" with the separator. A name with
        // only a leading dot, like ".cfg", yields "cfg".
        int extIndex = filename.lastIndexOf(".");

        if (extIndex == -1)
            return null;

        String extension = includeSeparat ? filename.substring(extIndex) : filename.substring(extIndex + 1);
        // A trailing dot ("name.") counts as no extension in both modes.
        if (extension.isEmpty() || ".".equals(extension))
            return null; // no extension

        return extension;
    }

    @Nullable
    public static File getExternalFolder(@NonNull Context context, @Nullable String folderName) {
        String extState = getExternalStorageState();
        // External storage must be MEDIA_MOUNTED. A null state from getExternalStorageState() also
        // fails this check.
        if (!Environment.MEDIA_MOUNTED.equals(extState)) {
            Log.e(TAG, "getExternalFolder getExternalStorageState FAILED", extState);
            return null;
        }

        File file = context.getExternalFilesDir(folderName);
        if (file == null) {
            Log.e(TAG, "getExternalFolder getExternalFilesDir FAILED");
            return null;
        }

        // The folder is created when missing, so a non-null return is an existing directory.
        if (!file.exists() && !file.mkdirs()) {
            Log.e(TAG, "getExternalFolder mkdirs() FAILED", ToString.path(file));
            return null;
        }

        return file;
    }

    @Nullable
    public static String getExternalStorageState() {
        // Any exception from the platform call is turned into null.
        try {
            return Environment.getExternalStorageState();
        } catch (Exception e) {
            Log.e(TAG, "getExternalStorageState Exception", e);
            e.printStackTrace();
        }
        return null;
    }

    public static long getFileOrFolderSizeBytes(@Nullable File file) {
        long sizeBytes = 0L;

        if (file == null || !file.exists())
            return sizeBytes;

        // A plain file returns its own length without any walk.
        if (!file.isDirectory())
            return file.length();

        List<File> toVisit = new LinkedList<>();
        toVisit.add(file);
        while (!toVisit.isEmpty()) {
            File visiting = toVisit.remove(0);
            // A path can vanish between being queued and being visited; it is then skipped.
            if (!visiting.exists())
                continue; // may have been deleted before we got around to visiting this file

            File[] children = visiting.listFiles();
            if (children == null || children.length == 0)
                continue;

            for (File child: children) {
                // Directory entries contribute their own length() as well as their contents.
                // Directories are visited breadth-first from a queue rather than by recursion.
                sizeBytes += child.length();
                if (child.isDirectory()) {
                    toVisit.add(child);
                }
            }
        }

        return sizeBytes;
    }

    @Nullable
    public static String getFileOrFolderSizeString(@Nullable File file) {
        return getReadableSize(getFileOrFolderSizeBytes(file));
    }

    /**
     * Get the file name w/out its extension.
     *
     * @param file file
     * @return the file name without extension
     */
    public static String getFilenameNoExt(@NonNull File file) {
        String fn = file.getName();
        // Cuts at the last dot: "ride.fit" gives "ride", "a.b.c" gives "a.b", and ".cfg" gives an
        // empty string.
        int i = fn.lastIndexOf('.');
        return i == -1 ? fn : fn.substring(0, i);
    }

    /**
     * Get the free space in the file system that the specified file lives on.
     * <p>
     * Uses {@link #getFreeSpaceBytesFromStorageManager(Context, File)} and falls back to {@link File#getUsableSpace()}.
     *
     * @param context the application context
     * @param file    the file to get the free space for
     * @return the free space in bytes
     */
    public static long getFreeSpaceBytes(@NonNull Context context, @Nullable File file) {

        if (file == null) {
            // With no file given, the primary external storage directory is measured.
            file = Environment.getExternalStorageDirectory();
            if (file == null) {
                Log.e(TAG, "getFreeSpaceBytes FS error");
                return 0L;
            }
        }

        long freeBytes = getFreeSpaceBytesFromStorageManager(context, file);

        // 0 from the StorageManager is treated as a failure, so a volume that is really full also
        // falls back to getUsableSpace().
        if (freeBytes == 0L)
            freeBytes = file.getUsableSpace();

        return freeBytes;
    }

    /**
     * Get the free space in the file system that the specified file or folder lives on,
     * as reported by {@link StorageManager#getAllocatableBytes(UUID)}.
     *
     * @param context the application context
     * @param file    the file to get the free space for
     * @return the free space in bytes, 0 on error
     */
    public static long getFreeSpaceBytesFromStorageManager(@NonNull Context context, @NonNull File file) {

        long t0 = TimePeriod.upTimeMs();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            Log.e(TAG, "getFreeSpaceBytesFromStorageManager no storageManager");
            return 0L;
        }

        try {
            // Both calls can throw (e.g. for a path on no known volume); any exception yields 0.
            UUID storageUuid = storageManager.getUuidForPath(file);
            long allocatableBytes = storageManager.getAllocatableBytes(storageUuid);
            Log.v(TAG, "getFreeSpaceBytesFromStorageManager took", TimePeriod.upTimeElapsedMs(t0), "ms");
            return allocatableBytes;
        } catch (Exception e) {
            Log.e(TAG, "getFreeSpaceBytesFromStorageManager Exception", e);
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Get the free space in the file system that the specified file or folder lives on, using {@link StatFs}.
     *
     * @param file file or folder belongings to the file system the total space is requested for
     * @return the free space in bytes, -1 on error
     */
    public static long getFreeSpaceBytesFromStatFs(@NonNull File file) {
        try {
            // Both StatFs calls and the constructor can throw for a bad path; that gives -1,
            // unlike the StorageManager variant, which gives 0.
            StatFs fs = new StatFs(file.getPath());
            long blockSize = fs.getBlockSizeLong();
            long availBlocks = fs.getAvailableBlocksLong();

            return availBlocks * blockSize; // rounded down to the nearest multiple of blockSize

        } catch (Exception e) {
            Log.e(TAG, "getFreeSpaceBytesFromStatFs Exception", e);
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Get the free space in the system that specified file lives on.
     *
     * @param context the application context
     * @param file    the file to get the free space for
     * @return the free space in megabytes (1,000,000 bytes)
     */
    public static int getFreeSpaceMb(@NonNull Context context, @Nullable File file) {
        return getSizeMB(getFreeSpaceBytes(context, file));
    }

    @Nullable
    public static String getMd5(@NonNull File file) {
        String returnVal = null;
        FileInputStream inputStream = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);

            byte[] bytes = new byte[1024];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                digest.update(bytes, 0, read);
            }

            byte[] messageDigest = digest.digest();
            StringBuilder md5 = new StringBuilder();
            for (byte b : messageDigest) {
                // Adding 0x100 forces a three-digit hex string, and substring(1) drops the leading
                // '1'. This gives two zero-padded digits per byte: 0x0A gives 266 = "10a", which
                // becomes "0a". A 16-byte MD5 digest therefore yields 32 lowercase hex characters.
                md5.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
            }

            returnVal = md5.toString();

        } catch (Exception e) {
            Log.e(TAG, "getMd5 Exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnVal;
    }

    public static String getReadableSize(long sizeBytes) {
        if (sizeBytes <= 0)
            return "0 B";

        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is floor(log10(size) / 3), i.e. the power of 1000 to divide by. 999 gives 0
        // (B), 1,500 gives 1 (kB), 1,500,000,000 gives 3 (GB).
        int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1000));

        // 10^15 bytes and above fall outside the units array and are printed as raw bytes.
        if (digitGroups > 4)
            return sizeBytes + " B";

        // GB and TB keep one decimal ("1.5 GB"). Smaller units are rounded to whole numbers, so
        // 1,234,567 prints as "1 MB".
        if (digitGroups > 2)
            return new DecimalFormat("#,###.#").format(sizeBytes / Math.pow(1000, digitGroups)) + " " + units[digitGroups];

        return new DecimalFormat("#,###").format(sizeBytes / Math.pow(1000, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Convert size in bytes to size in megabyte.
     *
     * @param sizeBytes bytes
     * @return megabytes (1,000,000 bytes)
     */
    public static int getSizeMB(long sizeBytes) {
        // Integer division truncates: 1,999,999 bytes gives 1 MB. The result is made non-negative
        // and narrowed to int.
        return (int) Math.abs(sizeBytes / 1000000L);
    }

    @NonNull
    public static File[] getStackTraceFiles(@NonNull Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir == null || !filesDir.isDirectory()) {
            Log.e(TAG, "getStackTraceFiles not a dir", ToString.path(filesDir));
            return new File[0];
        }

        File[] stackTraceFiles = filesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches any name ending in "stacktrace", with or without a dot before it.
                return name != null && name.endsWith("stacktrace");
            }
        });

        // listFiles() returns null on an I/O error; an empty array is returned instead, so callers
        // never see null.
        if (stackTraceFiles == null) {
            Log.e(TAG, "getStackTraceFiles listFiles returned null");
            stackTraceFiles = new File[0];
        }

        return stackTraceFiles;
    }

    public static boolean hasExtension(@NonNull File file, @NonNull String extension) {
        String fileExtension = getExtension(file, false);
        // Compared without case, so "FIT" and "fit" both match.
        return fileExtension != null && fileExtension.equalsIgnoreCase(extension);
    }

    public static boolean isCrcMatch(@Nullable File f1, @Nullable File f2) {
        if (f1 == null || f2 == null || !f1.isFile() || !f2.isFile())
            return false;

        Long crc1 = FileHelper.getCrc32(f1);
        Long crc2 = FileHelper.getCrc32(f2);
        if (crc1 == null || crc2 == null) {
            Log.e(TAG, "isCrcMatch crc error", ToString.path(f1), crc1, ToString.path(f2), crc2);
            return false;
        }

        // Matching CRCs are not proof of identical content, only a strong indication. Different
        // CRCs do prove the contents differ.
        return crc1.equals(crc2);
    }

    public static boolean isFile(@NonNull String path) {
        try {
            // Any exception from File or isFile() is reported as "not a file".
            return new File(path).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Test whether the specified file has a .fit extension.
     *
     * @param file file
     * @return true if the file has "fit" extension, false if not or the call
     * could not be completed successfully
     */
    public static boolean isFit(@NonNull File file) {
        return hasExtension(file, "fit");
    }

    public static boolean isSdRootFileExists(@NonNull String filename) {
        try {
            // Only this fixed root path is checked, and a hit is logged as a warning.
            final boolean result = new File("/sdcard/" + filename).isFile();
            if (result) {
                Log.w(TAG, "isSdRootFileExists", filename);
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * List files in specified folder.
     *
     * @param folder folder
     * @return array of files or empty list, never null
     */
    @NonNull
    public static List<File> listFiles(@NonNull File folder) {
        File[] files = folder.listFiles();
        // A null listing (missing folder or I/O error) becomes an empty list.
        if (files == null)
            return new Array<>();
        else
            return new Array<>(files);
    }

    /**
     * List files in the specified folder using the specified file filter.
     *
     * @param folder the folder to list files in
     * @param filter the filter to apply to the files in the folder
     * @return array of files previously filtered or empty list if no files
     */
    @NonNull
    public static List<File> listFiles(@NonNull File folder, @NonNull FileFilter filter) {
        File[] files = folder.listFiles(filter);
        if (files == null)
            return new Array<>();
        else
            return new Array<>(files);
    }

    /**
     * List files recursively with no depth limit starting at the specified directory.
     *
     * @param folder   the folder to list files (and directory) in
     * @param listener the listener that will get each file and dir in the folder
     */
    public static void listFilesRecursive(@NonNull File folder, @NonNull ListFilesRecursiveListener listener) {
        listFilesRecursive(folder, Integer.MAX_VALUE, listener);
    }

    /**
     * List files recursively starting at the specified directory with the speficied depth.
     * <p>
     * Example:
     * <pre>
     *   listFilesRecursive(dir, 0) => no files
     *   listFilesRecursive(dir, 1) => files directly in dir
     *   listFilesRecursive(dir, 2) => files in dir and in its direct sub-directories
     * </pre>
     * <p>
     * The listener will be notified of files as they're discovered
     * and may call {@link File#delete()} if needed.
     *
     * @param dir      the dir to list files from
     * @param maxDepth the maximum allowable recursive depth
     * @param listener the listener that will be notified for each file and directory
     * @return the number of files processed
     */
    public static int listFilesRecursive(@NonNull File dir, int maxDepth, @NonNull ListFilesRecursiveListener listener) {
        // Each level of recursion lowers maxDepth by one. Depth 1 visits only dir's direct
        // entries, and Integer.MAX_VALUE acts as unlimited.
        if (maxDepth == 0) {
            return 0;
        }

        if (!dir.isDirectory()) {
            Log.e(TAG, "listFilesRecursive not a directory", ToString.path(dir));
            return 0;
        }

        File[] files = dir.listFiles();
        if (files == null)
            return 0;

        int fileCount = 0;
        for (final File file : files) {
            if (file.isDirectory()) {
                listener.onDir(file);
                // Checked again because onDir may have deleted or moved the directory.
                if (file.isDirectory()) {
                    fileCount += listFilesRecursive(file, maxDepth - 1, listener);
                }
            } else if (file.isFile()) {
                // The listener may delete the file; the count still includes it.
                listener.onFile(file);
                fileCount++;
            }
            // not a file - deleted or another fs object
        }
        return fileCount;
    }

    /**
     * List files recursively starting at the specified directory with the speficied depth.
     * <p>
     * Example:
     * <pre>
     *   listFilesRecursive(dir, 0) => no files
     *   listFilesRecursive(dir, 1) => files directly in dir
     *   listFilesRecursive(dir, 2) => files in dir and in its direct sub-directories
     * </pre>
     *
     * @param dir      the dir to list files from
     * @param maxDepth the maximum allowable recursive depth
     * @return the list of files in the directory (and its children), never null
     */
    @NonNull
    public static List<File> listFilesRecursive(@NonNull File dir, int maxDepth) {
        final List<File> files = new ArrayList<>();
        listFilesRecursive(dir, maxDepth, new ListFilesRecursiveListener() {
            @Override
            public void onFile(@NonNull File file) {
                files.add(file);
            }

            @Override
            public void onDir(@NonNull File dir) {

            }
        });
        return files;
    }

    /**
     * Recursively list files and all of its children
     *
     * @param dir the dir to list files from
     * @return the list of files in the directory (and its children), never null
     */
    @NonNull
    public static List<File> listFilesRecursive(@NonNull File dir) {
        return listFilesRecursive(dir, Integer.MAX_VALUE);
    }

    /**
     * Make sure that the parent folder exists
     *
     * @param file the file to make sure the parent folder exists for
     * @return true if the parent folder exists
     */
    public static boolean mkdirsForFile(@NonNull File file) {
        try {
            File parentFile = file.getParentFile();
            // A file with no parent component, such as a bare name, cannot have its parent created
            // and returns false.
            if (parentFile == null) {
                Log.e(TAG, "mkdirsForFile parentFile null", ToString.path(file));
                return false;
            }
            // An existing parent directory counts as success without calling mkdirs.
            if (parentFile.isDirectory())
                return true;
            if (!parentFile.mkdirs()) {
                Log.e(TAG, "mkdirsForFile mkdirs FAILED", ToString.path(file));
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "mkdirsForFile Exception", e);
            return false;
        }
    }

    /**
     * Move the source file to the specified destination.
     * <p>
     * The src will be deleted if moved successfully.
     * <p>
     * The method will only attempt to perform the move operation if:
     * <pre>
     *   The src is a file that exists.
     *   The dest is a file that does not exist.
     * </pre>
     *
     * @param src the src file to move to the dest
     * @param dst the dest file where the src will be moved to
     * @return the results of the move operation
     */
    @NonNull
    public static Result move(@NonNull File src, @NonNull File dst) {
        return move(src, dst, false);
    }

    /**
     * Move the source file to the specified destination.
     * <p>
     * The src will be deleted if moved successfully.
     * <p>
     * The method will only attempt to perform the move operation if:
     * <pre>
     *   The src is a file that exists.
     *   The dest is a file that does not exist or can be successfully deleted.
     * </pre>
     *
     * @param src       the src file to move to the dest
     * @param dst       the dest file where the src will be moved to
     * @param overwrite whether to overwrite {@code dest} if it already exists
     * @return the results of the move operation
     */
    @NonNull
    public static Result move(@NonNull File src, @NonNull File dst, boolean overwrite) {

        if (!src.isFile()) {
            Log.e(TAG, "move src not a file", ToString.path(src));
            return Result.FILE_NOT_FOUND;
        }

        // With overwrite, an existing dst is deleted before the move is attempted. An existing
        // directory at dst is never replaced.
        if (dst.exists()) {
            if (!dst.isFile()) {
                Log.e(TAG, "move dst exists but is not a file", ToString.path(dst));
                return Result.IO_ERROR;
            } else if (!overwrite) {
                Log.e(TAG, "move dst file exists", ToString.path(dst));
                return Result.IO_ERROR;
            } else if (!dst.delete()) {
                Log.e(TAG, "move dst exists and delete FAILED", ToString.path(dst));
                return Result.IO_ERROR;
            }
        }

        // A plain rename is tried first. If it fails (e.g. across file systems), the file is
        // copied and then the source is deleted. A failed copy leaves src in place and returns the
        // copy's result.
        if (src.renameTo(dst)) {
            return Result.SUCCESS;
        } else {
            Result result = copy(src, dst);
            // A failed delete is only logged, so SUCCESS can be returned while src still exists
            // next to the copy.
            if (result.success() && !src.delete()) {
                Log.e(TAG, "move failed to delete src", ToString.path(src));
            }
            return result;
        }
    }

    /**
     * Read the data from the specified file and return it as a byte array.
     *
     * @param file file
     * @return the data
     */
    @Nullable
    public static byte[] readBytes(@NonNull File file) {
        FileInputStream fis = null;
        byte[] bytes = null;

        try {
            fis = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int and filled by repeated read calls.
            bytes = new byte[(int) file.length()];

            int off = 0;
            int n;
            while (off < bytes.length && (n = fis.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            if (off < bytes.length) {
                throw new IOException("EOF reached while trying to read the whole file");
            }

        } catch (IOException e) {
            bytes = null;
            Log.e(TAG, "readBytes", e);
            e.printStackTrace();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

    /**
     * Read the data from the inputStream and return it as a byte array.
     *
     * @param inputStream inputStream
     * @return the data
     */
    @Nullable
    public static byte[] readBytes(@NonNull InputStream inputStream) {

        byte[] bytes = null;

        try {
            // The stream is first copied to a temporary file, then read back. copy() closes
            // inputStream.
            File tempFile = File.createTempFile(TAG, ".tmp");
            if (copy(inputStream, tempFile).success()) {
                bytes = readBytes(tempFile);
            }
            deleteFile(tempFile);

        } catch (Exception e) {
            Log.e(TAG, "readBytes Exception", e);
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Read data from the file line-by-line and
     * pass each line to <code>listener</code>.
     *
     * @param file     file
     * @param listener listener
     * @return result
     */
    @NonNull
    public static Result readLines(@NonNull File file, @NonNull LineListener listener) {
        try {
            return readLines(new FileInputStream(file), listener);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readLines FileNotFoundException", e);
            e.printStackTrace();
            return Result.FILE_NOT_FOUND;
        }
    }

    /**
     * Read data from the inputstream line-by-line and
     * populate <code>listener</code> with the result.
     *
     * @param inputStream inputStream
     * @return result
     */
    @NonNull
    public static Result readLines(@NonNull InputStream inputStream, @NonNull LineListener listener) {
        BufferedReader reader = null;
        Result result;
        try {
            // The reader uses the platform default charset. Closing it also closes inputStream.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            int lineNum = 0;
            // Line numbers passed to the listener start at 0.
            for (String line; (line = reader.readLine()) != null; lineNum++)
                listener.onLineRead(lineNum, line);
            result = Result.SUCCESS;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readLines FileNotFoundException", e);
            e.printStackTrace();
            result = Result.FILE_NOT_FOUND;
        } catch (IOException e) {
            Log.e(TAG, "readLines IOException", e);
            e.printStackTrace();
            result = Result.IO_ERROR;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "readLines IOException (close)", e);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Read data from the file line-by-line and
     * populate <code>lines</code> with the result.
     *
     * @param file  file
     * @param lines lines
     * @return result
     */
    @NonNull
    public static Result readLines(@NonNull File file, final @NonNull List<String> lines) {
        return readLines(file, new LineListener() {
            @Override
            public void onLineRead(int lineNum, @NonNull String line) {
                lines.add(line);
            }
        });
    }

    /**
     * Read the data from the specified file and return it as a string.
     *
     * @param file file
     * @return string, null on error
     */
    @Nullable
    public static String readString(@NonNull File file) {
        byte[] bytes = readBytes(file);
        // The bytes are decoded as UTF-8 whatever charset was used to write them.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Read the data from the specified file and return it as a string.
     *
     * @param file file
     * @return string, never null
     */
    @NonNull
    public static String readStringNonNull(@NonNull File file) {
        String s = readString(file);
        return s == null ? "" : s;
    }

    /**
     * Sort files by last modified.
     * <p>
     * The list is modified in place.
     *
     * @param files     the list of files to sort
     * @param ascending the sort direction
     */
    public static void sortFilesByLastModified(@Nullable List<File> files, final boolean ascending) {
        if (files == null)
            return;

        // Each timestamp is read once up front, so the comparator gives the same answer throughout
        // the sort even if a file is touched while sorting. Collections.sort may throw when
        // comparisons are inconsistent.
        final Map<File, Long> lastModifiedTimes = new HashMap<>();
        for (File file : files) {
            lastModifiedTimes.put(file, file.lastModified());
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                Long lm1 = lastModifiedTimes.get(file1);
                Long lm2 = lastModifiedTimes.get(file2);

                // Files missing from the map compare as equal.
                if (lm1 == null || lm2 == null)
                    return 0;

                int direction = ascending ? 1 : -1;

                // Ascending puts the oldest (smallest lastModified) first.
                return Long.compare(lm1, lm2) * direction;
            }
        });
    }

    /**
     * Write the bytes to the specified file.
     *
     * @param file   file
     * @param bytes  bytes
     * @param append true to append, false to overwrite
     * @return result
     */
    @NonNull
    public static Result writeBytes(@NonNull File file, @NonNull byte[] bytes, boolean append) {
        Log.d(TAG, "writeBytes", ToString.path(file), "data with length", bytes.length);

        BufferedOutputStream out = null;
        Result result;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file, append));
            out.write(bytes);
            result = Result.SUCCESS;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.FILE_NOT_FOUND;
        } catch (IOException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.IO_ERROR;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "writeLines (close)", e);
                    e.printStackTrace();
                    result = Result.IO_ERROR;
                }
            }
        }
        return result;
    }

    /**
     * Write the lines provided by <tt>out</tt> to the file until it returns null.
     *
     * @param file   the file to write to
     * @param append if true, write to end of file
     * @param out    the output writer
     * @return result
     */
    @NonNull
    public static Result writeLines(@NonNull File file, boolean append, @NonNull LineWriter out) {
        Log.d(TAG, "writeLines", ToString.path(file));

        BufferedOutputStream writer = null;
        Result result;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(file, append));

            int lineNum = 0;
            // getLine is called with 0, 1, 2, ... until it returns null. Each line is written with
            // a trailing "\n" and encoded with the platform default charset.
            for (String line; (line = out.getLine(lineNum++)) != null; ) {
                writer.write((line + "\n").getBytes());
            }

            result = Result.SUCCESS;

        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.FILE_NOT_FOUND;
        } catch (IOException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.IO_ERROR;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "writeLines (close)", e);
                    e.printStackTrace();
                    result = Result.IO_ERROR;
                }
            }
        }
        return result;
    }

    /**
     * Write data from <tt>lines</tt> to the file.
     * <p>
     * The file's contents are overwritten.
     *
     * @param file the file to write to
     * @param out  the lines to write
     * @return result
     */
    @NonNull
    public static Result writeLines(@NonNull File file, @NonNull List<String> out) {
        return writeLines(file, out, false);
    }

    /**
     * Write data from <tt>lines</tt> to the file.
     * <p>
     * The file's contents are overwritten unless <tt>append</tt> is true.
     *
     * @param file   the file to write to
     * @param out    the lines to write
     * @param append if true, write to end of file
     * @return result
     */
    @NonNull
    public static Result writeLines(@NonNull File file, @NonNull List<String> out, boolean append) {
        Log.d(TAG, "writeLines", ToString.path(file), "array with length", out.size());

        BufferedOutputStream writer = null;
        Result result;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(file, append));

            for (String line: out) {
                // Every line, including the last, is followed by "\n"; an empty list writes
                // nothing. With append false, an existing file is truncated.
                writer.write((line + "\n").getBytes());
            }
            result = Result.SUCCESS;

        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.FILE_NOT_FOUND;

        } catch (IOException e) {
            Log.e(TAG, "writeLines", e);
            e.printStackTrace();
            result = Result.IO_ERROR;

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "writeLines (close)", e);
                    e.printStackTrace();
                    result = Result.IO_ERROR;
                }
            }
        }
        return result;
    }

    /**
     * Write the given String to the specified file.
     * <p>
     * The file's contents are overwritten.
     *
     * @param file the file to write
     * @param str  the string to write
     * @return result
     */
    @NonNull
    public static Result writeString(@NonNull File file, @NonNull String str) {
        return writeString(file, str, false);
    }

    /**
     * Write the given String to the specified file.
     * <p>
     * The file's contents are overwritten unless <tt>append</tt> is true.
     *
     * @param file   the file to write
     * @param str    the string to write
     * @param append if true, write to end of file
     * @return result
     */
    @NonNull
    public static Result writeString(@NonNull File file, @NonNull String str, boolean append) {
        List<String> out = new ArrayList<>();
        // Written through writeLines, so the file ends with str followed by "\n".
        out.add(str);
        return writeLines(file, out, append);
    }

    /**
     * Write the given String to the specified file - async version.
     * <p>
     * The file's contents are overwritten.
     *
     * @param file           the file to write
     * @param str            the string to write
     * @param resultCallback the callback notified with the result
     */
    public static void writeStringAsync(final @NonNull File file, final @NonNull String str, @Nullable final FileHelperResultCallback resultCallback) {
        new AsyncTask<Void, Void, FileHelper.Result>(TAG, "writeStringAsync") {
            @Override
            public FileHelper.Result onBackground(Void[] params) {
                return writeString(file, str);
            }

            @Override
            public void onComplete(@Nullable FileHelper.Result result, boolean isCancelled) {
                if (result == null)
                    result = Result.CANCELLED;
                if (resultCallback != null)
                    resultCallback.onComplete(result);
            }
        }.start();
    }

    /**
     * Write the given Strings to the specified file - async version.
     * <p>
     * The file's contents are overwritten.
     *
     * @param file           the file to write
     * @param lines          the strings to write
     * @param resultCallback the callback notified with the result
     */
    public static void writeStringsAsync(final @NonNull File file, final @NonNull List<String> lines, @Nullable final FileHelperResultCallback resultCallback) {
        new AsyncTask<Void, Void, FileHelper.Result>(TAG, "writeStringAsync") {
            @Override
            public FileHelper.Result onBackground(Void[] params) {
                return writeLines(file, lines);
            }

            @Override
            public void onComplete(@Nullable FileHelper.Result result, boolean isCancelled) {
                if (result == null)
                    result = Result.CANCELLED;
                if (resultCallback != null)
                    resultCallback.onComplete(result);
            }
        }.start();
    }

    /**
     * Get the file path for the specified URI.
     *
     * @param context application context
     * @param uri     the URI to get the file path for
     * @return the file path or null
     */
    @Nullable
    private static String getDataColumn(@NonNull Context context, @NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;

        try {
            final String[] projection = {"_data"};

            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.e(TAG, "getDataColumn no contentResolver");
                return null;
            }

            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // Only the "_data" column of the first row is read. An empty result leaves path null.
            if (cursor != null && cursor.moveToFirst()) {
                int colIdx = cursor.getColumnIndexOrThrow("_data");
                path = cursor.getString(colIdx);
            }

        } catch (Exception e) {
            Log.e(TAG, "getDataColumn Exception", e);
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path once the query has returned one.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

}
