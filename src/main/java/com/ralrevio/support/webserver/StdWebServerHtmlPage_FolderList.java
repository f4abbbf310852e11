/*
 * Serves a browsable web view of the files under a fixed base folder, plus a few storage test
 * actions. Each request goes through onWebRequest. An action id from the session selects one of
 * the Ajax handlers; otherwise the URI is resolved under the base folder and either streamed back
 * as a download or rendered as an HTML page with space figures, action buttons, subfolders and
 * files. The page's links and Del buttons lead back into the same method, and isInBaseFolder
 * checks both the listing or download path and the deletion path. The folder-size toggle is an
 * instance field, so it persists across requests to the same page object.
 */
package com.ralrevio.support.webserver;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdFileManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * This Html page lists the files in a specific folder.
 */
public class StdWebServerHtmlPage_FolderList extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_FolderList";

    /**
     * Writes count copies of one random block of 924 to 1123 bytes, so the file averages about
     * count kilobytes: with count 100000 it lands between 92.4 MB and 112.3 MB. The block is
     * generated once and repeated, so the loop only writes and does not generate data. Any
     * existing content is overwritten because the stream is opened with append false.
     */
    public static void createFile(File file, int count /* x ~1000 bytes */) {
        OutputStream fos = null;

        try {
            Random rand = new Random();
            int jSize = 924 + rand.nextInt(200);
            byte[] data = new byte[jSize];

            for (int j = 0; j < jSize; ++j) {
                data[j] = (byte) rand.nextInt();
            }

            fos = new BufferedOutputStream(new FileOutputStream(file, false));

            for (int i = 0; i < count; ++i) {
                fos.write(data);
            }

        } catch (IOException e) {
            Log.e(TAG, "createFile", e.getMessage());
            e.printStackTrace();
            // After a write error the partial file is removed, so callers can treat the file's
            // existence as success; a failed delete is only logged.
            if (file.exists() && ! file.delete()) {
                Log.w(TAG, "createFile (delete)", file);
            }

        } finally {
            // fos stays null when the stream could not be opened, so closing is skipped in that
            // case.
            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    Log.w(TAG, "createFile (close)", e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used for the free-space queries that take a context and for the media scanner.
     */
    private final Context mContext;

    /**
     * Root for everything this page shows, downloads or deletes; request URIs are resolved
     * relative to it.
     */
    private final File mBaseFolder;

    /**
     * Flipped by AjaxToggleFolderSizes and read while listing subfolders; while false, the size
     * cell of each folder row is left empty.
     */
    private boolean mShowFolderSizes = false;

    public StdWebServerHtmlPage_FolderList(Context context, String title, String id, File baseFolder) {
        super(title, id);
        mContext = context;
        mBaseFolder = baseFolder;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        Log.v(TAG, "onWebRequest", method, uri);
        // The file is resolved before the action id is checked, although only the media scanner
        // action and the default branch use it.
        String relPath = getRelPath(uri);
        final File file = new File(mBaseFolder, relPath);

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // Ajax actions return their own response early; any other action id falls through to
        // rendering the page for the URI.
        switch (actionId) {
            case "AjaxCreateFile": {
                String type = getParam(session, "typeStr");
                return ajaxCreateFile(type);
            }
            case "AjaxDeleteFile": {
                String filePath = getParam(session, "filePath");
                return ajaxDeleteFile(filePath);
            }
            case "AjaxRunMediaScanner":
                return ajaxRunMediaScanner(file);

            case "AjaxToggleFolderSizes":
                // Only the flag changes here; the new value takes effect on the next listing
                // request.
                mShowFolderSizes = ! mShowFolderSizes;
                return getAjaxResponse(null);

            case "ajaxStartInitStorage":
                return ajaxStartInitStorage();

            default: {
                // Cleared first so content from an earlier request is not carried into this one;
                // the not-in-base and not-a-file-or-folder branches add nothing after it.
                resetHtml();

                // Checked before isFile and isDirectory, so a URI whose canonical path falls
                // outside the base folder is neither downloaded nor listed.
                if (! isInBaseFolder(file)) {
                    Log.e(TAG, "onWebRequest not in base folder", file);

                } else if (file.isFile()) {
                    Log.v(TAG, "onWebRequest file download", file);
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // The response length comes from available(), and the open stream is
                        // handed to NanoHTTPD as the response body.
                        int fileSize = fileInputStream.available();
                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", fileInputStream, fileSize);
                    } catch (IOException e) {
                        Log.e(TAG, "onWebRequest file download", e.getMessage());
                        e.printStackTrace();
                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "Could not read file: " + file.getName());
                    }

                } else if (file.isDirectory()) {
                    Log.v(TAG, "onWebRequest folder list", file);

                    // The same volume's free space is shown through several APIs side by side so
                    // their results can be compared.
                    addH4("Space Summary");

                    startTable("Type", "Size");
                    addTableRow("Total",                        FileHelper.getReadableSize(file.getTotalSpace()));
                    addTableRow("Free from best",               FileHelper.getReadableSize(FileHelper.getFreeSpaceBytes(mContext, file)));
                    addTableRow("Free from File.getFreeSpace()",   FileHelper.getReadableSize(file.getFreeSpace()));
                    addTableRow("Free from File.getUsableSpace()", FileHelper.getReadableSize(file.getUsableSpace()));
                    addTableRow("Free from StatFs",             FileHelper.getReadableSize(FileHelper.getFreeSpaceBytesFromStatFs(file)));
                    addTableRow("Free from StorageManager",     FileHelper.getReadableSize(FileHelper.getFreeSpaceBytesFromStorageManager(mContext, file)));
                    endTable();

                    addH4("Actions");

                    // Each button sends AjaxCreateFile with a typeStr whose prefix picks the size
                    // and whose suffix picks the target folder in ajaxCreateFile.
                    startTable();
                    startTableRow();
                    addTableCellToRow("Create tmp file");
                    addTableCellToRow_AjaxButton("100MB", "AjaxCreateFile", "typeStr", "100mb-tmp");
                    addTableCellToRow_AjaxButton("500MB", "AjaxCreateFile", "typeStr", "500mb-tmp");
                    addTableCellToRow_AjaxButton("1GB", "AjaxCreateFile", "typeStr", "1gb-tmp");
                    endTableRow();

                    startTableRow();
                    addTableCellToRow("Create log file");
                    addTableCellToRow_AjaxButton("100MB", "AjaxCreateFile", "typeStr", "100mb-log");
                    addTableCellToRow_AjaxButton("500MB", "AjaxCreateFile", "typeStr", "500mb-log");
                    addTableCellToRow_AjaxButton("1GB", "AjaxCreateFile", "typeStr", "1gb-log");
                    endTableRow();

                    startTableRow();
                    addTableCellToRow("Create sd file");
                    addTableCellToRow_AjaxButton("100MB", "AjaxCreateFile", "typeStr", "100mb-sd");
                    addTableCellToRow_AjaxButton("500MB", "AjaxCreateFile", "typeStr", "500mb-sd");
                    addTableCellToRow_AjaxButton("1GB", "AjaxCreateFile", "typeStr", "1gb-sd");
                    endTableRow();
                    endTable();

                    addAjaxButton("Run MediaScanner", "AjaxRunMediaScanner");
                    addAjaxButton("Toggle Folder Sizes", "AjaxToggleFolderSizes");
                    // This action id starts with a lowercase letter and must match the switch case
                    // exactly.
                    addAjaxButton("Start int storage", "ajaxStartInitStorage");

                    addH4(file.getPath());

                    String basePath = mBaseFolder.getPath();

                    // There is no back link at the base folder itself, so the page offers no way
                    // to step above it.
                    if (! file.equals(mBaseFolder)) {
                        final File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            // Links are relative to the base: with base /data/app and parent
                            // /data/app/logs, the substring is /logs, which getPath turns into the
                            // page link.
                            String parentPath = parentFile.getPath().substring(basePath.length());
                            addLink("<< Back to [" + parentFile.getName() + "]", getPath(parentPath), true);
                        }
                    }

                    startTable("Name", "Size", "Actions");
                    // Folders are listed before files, and each group is sorted by name with
                    // String.compareTo, so the order is case-sensitive, with uppercase before
                    // lowercase.
                    List<File> folders = FileHelper.listFiles(file, new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    });
                    Collections.sort(folders, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    for (File folder : folders) {
                        String folderPath = folder.getPath().substring(basePath.length());
                        startTableRow();
                        startTableCellInRow();
                        addLink("[" + folder.getName() + "]", getPath(folderPath), false);
                        endTableCellInRow();
                        // An empty cell keeps folder rows at three columns when sizes are off.
                        if (mShowFolderSizes) {
                            addTableCellToRow(FileHelper.getFileOrFolderSizeString(folder));
                        } else {
                            addTableCellToRow("");
                        }
                        // Folders get no actions; only file rows have a Del button.
                        addTableCellToRow("");
                        endTableRow();
                    }

                    List<File> files = FileHelper.listFiles(file, new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isFile();
                        }
                    });
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    for (File f : files) {
                        startTableRow();

                        String filePath = f.getPath();
                        String link = getPath(filePath.substring(basePath.length()));

                        startTableCellInRow();
                        addLink(f.getName(), link, false);
                        endTableCellInRow();
                        addTableCellToRow(FileHelper.getFileOrFolderSizeString(f));

                        startTableCellInRow();
                        // The button carries the absolute path rather than the relative link, and
                        // ajaxDeleteFile checks it against the base folder again.
                        addAjaxButton("Del", "AjaxDeleteFile", "filePath", filePath);
                        endTableCellInRow();

                        endTableRow();
                    }
                    endTable();
                } else {
                    Log.e(TAG, "onWebRequest not a file/folder", file);
                }
            }

            // The default branch ends here, including both error cases, which return the page with
            // nothing added after the reset.
            return getHtmlResponse();
        }
    }

    /**
     * Starts the file manager's storage initialisation asynchronously and answers at once with no
     * message.
     */
    private NanoHTTPD.Response ajaxStartInitStorage() {
        Log.v(TAG, "ajaxStartInitStorage");
        StdFileManager.get().initStorageAsync();
        return getAjaxResponse(null);
    }

    /**
     * type comes from the create buttons, for example 500mb-log. The suffix picks the folder: -tmp
     * picks the temp folder, -log the log folder and anything else the external folder. The prefix
     * picks the block count, so 500mb- writes 500000 blocks (about 500 MB) and an unrecognised
     * prefix writes a single block. The write runs on the request thread, so the response returns
     * only after the file is complete, and the elapsed time is logged.
     */
    private NanoHTTPD.Response ajaxCreateFile(String type) {
        long t0 = TimePeriod.upTimeMs();

        StdFileManager fileMgr = StdFileManager.get();

        final File folder;

        if (type.contains("-tmp")) {
            folder = fileMgr.getTmpFolder();
        } else if (type.contains("-log")) {
            folder = fileMgr.getLogFolder(true);
        } else {
            folder = fileMgr.getExternalFolder();
        }

        final File file = new File(folder, StdFileManager.getTimeStampedFilename(type));

        if (type.contains("1gb-")) {
            createFile(file, 1000000);
        } else if (type.contains("500mb-")) {
            createFile(file, 500000);
        } else if (type.contains("100mb-")) {
            createFile(file, 100000);
        } else {
            createFile(file, 1);
        }

        Log.v(TAG, "ajaxCreateFile took", TimePeriod.upTimeElapsedMs(t0), "ms");

        // createFile deletes its output after a write error, so a missing file is reported back as
        // a failure message.
        if (! file.exists()) {
            return getAjaxResponse("Could not create file: " + file.getPath());
        }
        return getAjaxResponse(null);
    }

    /**
     * filePath is the absolute path sent by a Del button. The file is deleted only when its
     * canonical path lies inside the base folder and it exists. Both failing cases return the same
     * not-found message.
     */
    private NanoHTTPD.Response ajaxDeleteFile(String filePath) {
        File file = new File(filePath);
        if (isInBaseFolder(file) && file.exists()) {
            Log.v(TAG, "onWebRequest AjaxDeleteFile OK", filePath);
            FileHelper.deleteFile(file);
            return getAjaxResponse(null);
        } else {
            Log.e(TAG, "onWebRequest AjaxDeleteFile FAILED", filePath);
            return getAjaxResponse("File not found: " + filePath);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The base itself matches; otherwise the path must start with the base plus a separator. With
     * base /data/app, /data/app/logs passes but /data/appx does not. An IOException while
     * resolving counts as outside.
     */
    private boolean isInBaseFolder(File file) {
        try {
            String base = mBaseFolder.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, "isInBaseFolder", e.getMessage());
            return false;
        }
    }

    /**
     * Asks the system media scanner to scan the requested path and returns without waiting; the
     * completion callback only logs the path and uri. The null mime-types argument leaves type
     * detection to the scanner.
     */
    private NanoHTTPD.Response ajaxRunMediaScanner(File file) {
        String[] paths = {file.getPath()};
        Log.v(TAG, ">> scanFile in onWebRequest");
        MediaScannerConnection.scanFile(mContext, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.v(TAG, "<< onScanCompleted in onWebRequest", path, uri);
            }
        });
        return getAjaxResponse(null);
    }

}
