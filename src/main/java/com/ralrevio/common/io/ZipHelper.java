/*
 * Compresses and expands files with the java.util.zip streams: gzip expansion and size lookup,
 * unpacking a zip archive into a directory, and building a zip from a list of files or from a
 * folder tree. The two-argument unzipFile does the real unpacking; the one-argument form derives
 * the output directory and the callback form runs it through an AsyncTask. zipFolder either writes
 * one entry for a plain file or hands the directory to zipSubFolder, which recurses and returns
 * how many files it wrote. The unzip and zipFolder paths call ThreadChecker.assertWorker first, so
 * callers must already be off the calling thread or use the callback form.
 */
package com.ralrevio.common.io;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Help with compressing and expanding zip files.
 */
public class ZipHelper {

    private static final String TAG = "ZipHelper";

    /**
     * Expands a gzip file to the outputFile.
     *
     * @return True of the gzipFile was successfully expanded to the outputFile - false otherwise.
     */
    public static boolean expandGZIPFile(File gzipFile, File outputFile) {
        // getParentFile returns null when outputFile is a bare name with no directory part, so
        // there is no folder to create.
        File outDir = outputFile.getParentFile();
        if (outDir == null) {
            Log.e(TAG, "expandGZIPFile getParentFile FAILED", outputFile);
            return false;
        } else if (!outDir.mkdirs() && !outDir.isDirectory()) {
            Log.e(TAG, "expandGZIPFile mkdirs FAILED", outDir);
            return false;
        }

        GZIPInputStream gzip = null;
        FileOutputStream fos = null;

        try {
            gzip = new GZIPInputStream(new FileInputStream(gzipFile));
            fos = new FileOutputStream(outputFile);

            final byte[] buffer = new byte[8192];
            int len;
            while ((len = gzip.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            // Returning inside the try means the delete below is only reached after an exception,
            // where outputFile may hold a partial expansion.
            return true;

        } catch (Exception e) {
            Log.e(TAG, "expandGZIPFile Exception", e);

        } finally {
            FileHelper.closeQuietly(gzip);
            FileHelper.closeQuietly(fos);
        }

        // Removes the partially written output so a failed expansion leaves no truncated file
        // behind.
        if (outputFile.exists() && !outputFile.delete()) {
            Log.e(TAG, "expandGZIPFile delete FAILED", outputFile);
        }

        return false;
    }

    /**
     * Get the UNcompressed size of a gzip file, read from its last four bytes.
     *
     * @return uncompressed size in bytes
     */
    public static long getGZIPFileSize(File gzipFile) {
        int ret = 0;
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(gzipFile, "r");
            // The uncompressed length sits in the last four bytes of a gzip file, stored least
            // significant byte first, so the bytes are read as b4 up to b1.
            rfile.seek(rfile.length() - 4);
            int b4 = rfile.read();
            int b3 = rfile.read();
            int b2 = rfile.read();
            int b1 = rfile.read();
            // Example: trailing bytes 0x10 0x27 0x00 0x00 give b4 = 0x10 and b3 = 0x27, so ret =
            // 0x2710 = 10000; any exception, such as a file shorter than four bytes making the
            // seek fail, leaves ret at 0.
            ret = (b1 << 24) | (b2 << 16) + (b3 << 8) + b4;
            rfile.close();
        } catch (Exception e) {
            Log.e(TAG, "getGZIPFileSize Exception", e);
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (Exception e) {
                    Log.e(TAG, "getGZIPFileSize Exception", e);
                }
            }
        }

        return ret;
    }

    /**
     * Given a zip file, unpack it into a like-named directory next to it ("_unzip" suffix).
     *
     * @return the directory where the Zip has been unpacked, or null on failure.
     */
    public static File unzipFile(File zipFile) {
        if (!zipFile.exists()) {
            Log.e(TAG, "unzipFile input file doesn't exist", zipFile);
            return null;
        }

        String absPath = zipFile.getAbsolutePath(); // Comes with extension
        // Strips only a trailing lowercase ".zip": "/sdcard/a.zip" unpacks to "/sdcard/a_unzip",
        // while "a.ZIP" gives "a.ZIP_unzip".
        String absFilename = absPath.replaceAll("\\.zip$", "");

        File outDir = new File(absFilename + "_unzip");
        if (outDir.isFile()) {
            Log.e(TAG, "unzipFile output directory already exists as a file");
            return null;
        }

        return unzipFile(zipFile, outDir);
    }

    /**
     * Unzip the contents in the background and report the result to the callback.
     */
    public static void unzipFile(final File zipFile, final File outDir, final ZipCallback cb) {
        Log.v(TAG, "unzipFile", zipFile, outDir);
        // The callback receives whatever the worker-side unzip returned, so it gets null on
        // failure; the success flag is not passed on.
        new AsyncTask<Void, Void, File>(TAG, "unzipFile") {

            @Override
            protected File onBackground(Void[] params) {
                return ZipHelper.unzipFile(zipFile, outDir);
            }

            @Override
            protected void onComplete(File result, boolean success) {
                cb.onComplete(result);
            }
        }.start();
    }

    /**
     * Unzip zipFile into outDir. Must be called on a worker thread.
     *
     * @param zipFile may not be null
     * @param outDir Folder where all of the zip entries will be unpacked. May not be null.
     * @return null on failure.
     */
    public static File unzipFile(File zipFile, File outDir) {
        ThreadChecker.assertWorker();

        // outDir is handed to deleteFolder before mkdirs, so the unpack starts from a freshly
        // created directory.
        FileHelper.deleteFolder(outDir);

        // A false result here is only logged, since mkdirs also returns false when the directory
        // already exists.
        if (!outDir.mkdirs()) {
            Log.e(TAG, "unzipFile mkdirs FAILED", outDir);
        }

        if (!zipFile.exists()) {
            Log.e(TAG, "unzipFile input file doesn't exist", zipFile);
            if (!outDir.delete()) {
                Log.e(TAG, "unzipFile delete FAILED", outDir);
            }
            return null;
        } else {
            try {
                // The canonical form resolves ".." segments and symbolic links, so the prefix test
                // below compares real locations; failure to resolve it falls to the outer catch
                // and returns null.
                String outCanonical = outDir.getCanonicalPath();

                ZipInputStream zis = null;
                FileOutputStream fos = null;

                try {
                    zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));

                    ZipEntry zipEntry;
                    while ((zipEntry = zis.getNextEntry()) != null) {
                        String zipEntryName = zipEntry.getName();
                        // Entries without a name cannot be mapped to a file and are skipped while
                        // the rest of the archive is still unpacked.
                        if (zipEntryName == null || zipEntryName.isEmpty()) {
                            Log.w(TAG, "unzipFile zipEntryName is null or empty");
                        } else {
                            File outFile = new File(outDir, zipEntryName);
                            String outFileCanonical = outFile.getCanonicalPath();
                            // The separator suffix stops a sibling such as "/x/out_unzip2" from
                            // passing as inside "/x/out_unzip"; an entry like "../a" resolves
                            // outside outDir and is skipped, as is one resolving to outDir itself.
                            if (!outFileCanonical.startsWith(outCanonical + File.separator)) {
                                Log.e(TAG, "unzipFile Zip Path Traversal attack detected", outFileCanonical, outCanonical);
                                continue;
                            }

                            if (zipEntry.isDirectory()) {
                                if (!outFile.mkdirs()) {
                                    Log.e(TAG, "unzipFile mkdirs FAILED", outFile);
                                }

                            } else {
                                // Entries may arrive without a preceding directory entry, so the
                                // file's parent folders are created on demand.
                                File outParent = outFile.getParentFile();
                                if (outParent != null && !outParent.isDirectory()) {
                                    if (!outParent.mkdirs()) {
                                        Log.e(TAG, "unzipFile mkdirs FAILED", outParent);
                                    }
                                }

                                // Writing to the checked canonical path ensures the file lands
                                // where the traversal test approved.
                                fos = new FileOutputStream(outFileCanonical);

                                byte[] buffer = new byte[1024];
                                int len;
                                // zis.read returns -1 at the end of the current entry, not the
                                // whole archive, so each loop copies exactly one entry.
                                while ((len = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }

                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "unzipFile IOException (close fos)", e.getMessage());
                                    e.printStackTrace();
                                }

                                zis.closeEntry();
                            }
                        }
                    }

                    // outDir is returned even when some entries were skipped by the checks above.
                    return outDir;

                } catch (IOException e) {
                    e.printStackTrace();

                    if (!outDir.delete()) {
                        Log.e(TAG, "unzipFile delete FAILED", outDir);
                    }

                    return null;

                } finally {
                    // fos is closed here too because an exception mid-copy would skip the close
                    // inside the loop.
                    FileHelper.closeQuietly(fos);
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "unzipFile IOException (close zis)", e);
                            e.printStackTrace();
                        }
                    }
                }

            } catch (IOException e) {
                Log.e(TAG, "unzipFile getCanonicalPath() FAILED", outDir);
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Given an array of File objects and a file where it wants to be zipped, create a zip archive at zipFile. This will zip ONLY the leaf files in a folder.
     * For instance, if you intended to pass a dir along - the proper technique is to assemble the file objects for all items you intend to copy.
     *
     * @return true if the zip file was created successfully
     */
    public static boolean zipFiles(final File[] machineLogs, final File zipFile) {
        // Each entry is named by file.getName(), so folder structure is flattened; two inputs with
        // the same name make putNextEntry throw a ZipException, an IOException, and the method
        // returns false.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            Log.d(TAG, "zipFiles zipping", machineLogs.length, "files");
            for (final File file : machineLogs) {
                Log.d(TAG, "zipFiles zipping", file);
                byte[] buffer = new byte[1024];
                FileInputStream in = new FileInputStream(file);
                try {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    int length;
                    // Copies until read reports no more bytes; the input stream is closed in the
                    // finally even when writing the entry fails.
                    while ((length = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                } finally {
                    in.close();
                }
                Log.d(TAG, "zipFiles zip done", file);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zipFiles IOException", e.getMessage());
            e.printStackTrace();

        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    Log.e(TAG, "zipFiles IOException closing zos", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Zip a single file or a folder (recursively) into zipFile.
     *
     * @return Number of files successfully zipped, -1 if an exception occurs.
     */
    public static int zipFolder(File srcFolder, File zipFile, FileFilter fileFilter, boolean srcFolderInFilenames) {
        ThreadChecker.assertWorker();
        String srcPath = srcFolder.getPath();
        String dstPath = zipFile.getPath();

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(dstPath)));

            int zipCount;

            // A non-directory source becomes a single entry named after the last "/" segment of
            // its path, and the fileFilter is not applied to it.
            if (!srcFolder.isDirectory()) {
                byte data[] = new byte[BUFFER_SIZE];
                FileInputStream fi = new FileInputStream(srcPath);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(getLastPathComponent(srcPath));
                    zos.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
                zipCount = 1;

            } else {
                int stripLen;

                // Example with srcFolder "/data/logs": stripLen is 5 ("/data") and
                // "/data/logs/a.txt" becomes "logs/a.txt"; otherwise stripLen is 10 and it becomes
                // "a.txt".
                if (srcFolderInFilenames) {
                    // Keep the source folder's name at the start of the entry names.
                    String parentName = srcFolder.getParent();
                    // getParent is null for a one-segment relative path like "logs"; the zip file
                    // was already created above and is closed in the finally.
                    if (parentName == null) {
                        Log.e(TAG, "zipFolder getParent FAILED for", srcFolder);
                        return -1;
                    }
                    stripLen = parentName.length();
                } else {
                    // Only add files and subdirectories from the source folder - do not recursively add the entire absolute path.
                    stripLen = srcPath.length();
                }

                zipCount = zipSubFolder(zos, srcFolder, fileFilter, stripLen);
            }

            // Closing inside the try lets an error while finishing the archive return -1; the
            // finally close covers the early-return and exception paths.
            zos.close();
            return zipCount;

        } catch (Exception e) {
            Log.e(TAG, "zipFolder Exception", e);
            e.printStackTrace();
        } finally {
            FileHelper.closeQuietly(zos);
        }
        return -1;
    }

    public static int zipFolder(File srcFolder, File zipFile, boolean srcFolderInFilenames) {
        return zipFolder(srcFolder, zipFile, null, srcFolderInFilenames);
    }

    /**
     * Shared by zipFolder and zipSubFolder as both the read size and the BufferedInputStream size.
     */
    private static final int BUFFER_SIZE = 2048;

    private static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    @SuppressWarnings("all")
    private static int zipSubFolder(ZipOutputStream out, File folder, FileFilter fileFilter, int basePathLength) throws IOException {
        Log.v(TAG, "zipSubFolder zipping folder", folder);
        int zipCount = 0;

        // The filter is applied at every level, subdirectories included, so a filter rejecting
        // folders also stops recursion into them; listFiles gives null on an I/O error or a
        // non-directory, counted as zero files.
        File[] fileList = fileFilter != null ? folder.listFiles(fileFilter) : folder.listFiles();
        if (fileList == null) {
            Log.v(TAG, "zipSubFolder listFiles() returned null", folder);
            return zipCount;
        }

        for (File f : fileList) {
            // Directories get no entry of their own, so an empty folder adds nothing to the
            // archive or the count.
            if (f.isDirectory()) {
                zipCount += zipSubFolder(out, f, fileFilter, basePathLength);

            } else {
                Log.v(TAG, "zipSubFolder zipping file", f);
                byte data[] = new byte[BUFFER_SIZE];

                String unmodifiedFilePath = f.getPath();

                // Cutting basePathLength characters and then one leading "/" turns the full path
                // into the entry name relative to the chosen base.
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                relativePath = relativePath.replaceAll("^/", "");

                FileInputStream fi;
                // A file that cannot be opened is logged and skipped so one unreadable file does
                // not abort the archive; errors while reading or writing still propagate.
                try {
                    fi = new FileInputStream(unmodifiedFilePath);
                } catch (Exception e) {
                    Log.e(TAG, "zipSubFolder Exception", e);
                    fi = null;
                }
                if (fi != null) {
                    BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                    try {
                        ZipEntry entry = new ZipEntry(relativePath);
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        origin.close();
                    }
                    zipCount++;
                }
            }
        }
        Log.v(TAG, "zipSubFolder folder complete", folder);
        return zipCount;
    }

    /**
     * Receives the unpacked directory, or null when unzipping failed.
     */
    public interface ZipCallback {
        public void onComplete(final File folderWithUnzippedData);
    }
}
