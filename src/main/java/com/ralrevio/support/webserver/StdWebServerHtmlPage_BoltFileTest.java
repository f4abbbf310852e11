/*
 * Serves a debug page that lists the files of a chosen local folder beside the listing last
 * reported for a matching remote folder, and compares the two by CRC-32 per file name. Each
 * request clears the HTML buffer and then dispatches on the action id; ajax actions return at
 * once, and any other id renders the full two-column page. Ajax actions either change local files,
 * switch the active test folder, or register transfers and queries with the bolt-file processor of
 * the currently selected element. The remote listing arrives asynchronously: a refresh stores a
 * request id and registers the listener, and the listener replaces the active folder's remote
 * list. The page reads a copy of that list taken under its lock, so the remote column stays empty
 * until Refresh has been pressed and a reply has come back.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdprocessors.StdBoltFileProcessor;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class StdWebServerHtmlPage_BoltFileTest extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_BoltFileTest";

    private static final String BTLE_CLIENT_ID = "WebServer";

    /**
     * Pairs a display name with a remote folder path expression and a local folder. The remote
     * path is passed as written to BoltFile queries and used as a prefix for pushed files.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private static class TestFolder {
        final String name;
        final String remoteFolderPath;
        final File localFolder;

        // Holds the last listing received for this folder and is empty until one arrives. The
        // listener writes it and the page render copies it, both while holding this list's own
        // lock.
        private final List<CruxBoltFileInfoV2> remoteFiles = new ArrayList<>();

        private TestFolder(String name, String remoteFolderPath, File localFolderPath) {
            this.name = name;
            this.remoteFolderPath = remoteFolderPath;
            this.localFolder = localFolderPath;
        }
    }

    /**
     * Filled once in the constructor with three entries whose order sets the order of the folder
     * buttons.
     */
    private final Array<TestFolder> mTestFolders = new Array<>();

    /**
     * Used by every action, by the page render and by the listener. Only ajaxTestFolder changes
     * it.
     */
    private TestFolder mTestFolder;

    /**
     * Set by each refresh from the value sendGetFileInfos returns. The listener ignores replies
     * that carry any other id, so only the reply to the latest refresh is stored.
     */
    private int mSendGetFileInfosId;

    /**
     * Counter for generated file names. It only grows and is shared by all folders, so switching
     * folders does not restart numbering.
     */
    private int mNextFileNum = 0;

    public StdWebServerHtmlPage_BoltFileTest() {
        super("BoltFile", "BoltFile");

        StdFileManager stdFileManager = StdFileManager.get();
        mTestFolders.add(new TestFolder("Test", "${BoltFileTest}", stdFileManager.getBoltFileTestFolder()));
        mTestFolders.add(new TestFolder("Plans", "${PLANS}", KPlanUtils.getPlansFolder()));
        mTestFolders.add(new TestFolder("Routes", "${ROUTES}", KRouteUtils.getRoutesFolder()));
        // The first entry, "Test", is active when the page is created.
        mTestFolder = mTestFolders.getNonNull(0);
    }

    @Override
    protected Response onWebRequest(Method method, String endpoint, IHTTPSession session) {
        // Runs before the dispatch so that neither an ajax reply nor a full page starts with
        // output left over from an earlier request.
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);
        // Each listed action returns its own response; an id not listed here falls through to
        // building the page below.
        switch (actionId) {
            case "ajaxSendGetFileInfos":
                return ajaxSendGetFileInfos();
            case "ajaxTestFolder":
                return ajaxTestFolder(session);
            case "ajaxPushFolder":
                return ajaxPushFolder();
            case "ajaxPushFolderDelta":
                return ajaxPushFolderDelta();
            case "ajaxPullFile":
                return ajaxPullFile(session);
            case "ajaxPullFolder":
                return ajaxPullFolder();
            case "ajaxPullFolderDelta":
                return ajaxPullFolderDelta();
            case "ajaxPushFile":
                return ajaxPushFile(session);
            case "ajaxDelRemoteFiles":
                return ajaxDelRemoteFiles();
            case "ajaxDelRemoteFile":
                return ajaxDelRemoteFile(session);
            case "ajaxDelLocalFiles":
                return ajaxDelLocalFiles();
            case "ajaxDelLocalFile":
                return ajaxDelLocalFile(session);
            case "ajaxCreateLocalFile":
                return ajaxCreateLocalFile(session);
            case "ajaxAppendLocalFile":
                return ajaxAppendLocalFile(session);
        }

        addElemntSelector();

        for (TestFolder testFolder : mTestFolders) {
            // TestFolder does not override equals, so this compares identity and the check mark
            // appears on exactly the active entry.
            String optionName = testFolder.equals(mTestFolder) ? "✅ " + testFolder.name : testFolder.name;
            addAjaxButton(optionName, "ajaxTestFolder", "name", testFolder.name);
        }

        addNewLine();

        startPageFirstColumn();
        addH2("Local");

        addAjaxButton("Create 2KB", "ajaxCreateLocalFile", "kb", "2");
        addAjaxButton("Create 10KB", "ajaxCreateLocalFile", "kb", "10");
        addAjaxButton("Append 2KB", "ajaxAppendLocalFile", "kb", "2");
        addNewLine();

        addAjaxButton("Push Folder", "ajaxPushFolder");
        addAjaxButton("Push Folder (Delta)", "ajaxPushFolderDelta");
        addAjaxButton("Delete All", "ajaxDelLocalFiles");
        addNewLine();

        startTable("Name", "Type", "Size", "CRC", "More");

        // The recursive listing includes subdirectories, which get their own rows. Sorting by full
        // path groups each folder's files together.
        List<File> files = FileHelper.listFilesRecursive(mTestFolder.localFolder);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getPath().compareTo(file2.getPath());
            }
        });

        Crc16 localCrc = new Crc16();
        Map<String, Long> localCrcs = new HashMap<>();
        // Keys are bare file names, not paths. If two files in different subfolders share a name,
        // the later one in path order overwrites the earlier map entry, and both rows then show
        // that CRC.
        for (File file : files) {
            String name = file.getName();
            Long crc32 = FileHelper.getCrc32(file);
            localCrcs.put(name, crc32);
            localCrc.add(crc32);
        }

        List<CruxBoltFileInfoV2> remoteFiles;
        // Copies under the lock so the HTML is built without holding it, while the listener may
        // replace the list at the same time.
        synchronized (mTestFolder.remoteFiles) {
            remoteFiles = new ArrayList<>(mTestFolder.remoteFiles);
        }

        Crc16 remoteCrc = new Crc16();
        Map<String, Long> remoteCrcs = new HashMap<>();
        for (CruxBoltFileInfoV2 boltFileInfo : remoteFiles) {
            // Remote entries are matched to local ones by the last path segment only, the same
            // keying as the local map.
            String name = new File(boltFileInfo.getPath()).getName();
            Long crc = boltFileInfo.getCrc32();
            remoteCrcs.put(name, crc);
            remoteCrc.add(crc);
        }

        for (File file : files) {
            String path = file.getPath();
            String name = file.getName();

            if (file.isDirectory()) {
                startTableRow();
                addTableCellToRow(name);
                addTableCellToRow("D");
                addTableCellToRow("0");
                addTableCellToRow("");
                addTableCellToRow("");
                endTableRow();
            } else {
                Long crc = localCrcs.get(name);
                // Objects.equals treats two nulls as equal. A local file with no remote entry
                // compares its CRC with null and is shown red, for example 0x1A2B against null.
                String cellColor = Objects.equals(crc, remoteCrcs.get(name)) ? "#90EE90" : "#FF6666";

                startTableRow();
                addTableCellToRow(name);
                addTableCellToRow("F");
                addTableCellToRow(Long.valueOf(file.length()));
                addTableCellToRow(crc, cellColor);
                startTableCellInRow();
                addAjaxButton("Del", "ajaxDelLocalFile", "path", path);
                addAjaxButton("Push", "ajaxPushFile", "path", path);
                endTableCellInRow();
                endTableRow();
            }
        }

        endTable();

        startPageSecondColumn();
        addH2("Remote");

        addAjaxButton("Refresh", "ajaxSendGetFileInfos");
        addNewLine();

        addAjaxButton("Pull All", "ajaxPullFolder");
        addAjaxButton("Pull All (Delta)", "ajaxPullFolderDelta");
        addAjaxButton("Delete All", "ajaxDelRemoteFiles");

        startTable("Name", "Type", "Size", "CRC", "More");

        // Sorts only the local copy, after remoteCrc has already been fed in the order the listing
        // was received.
        Collections.sort(remoteFiles, new Comparator<CruxBoltFileInfoV2>() {
            @Override
            public int compare(CruxBoltFileInfoV2 boltFileInfo1, CruxBoltFileInfoV2 boltFileInfo2) {
                String path1 = boltFileInfo1.getPath();
                String path2 = boltFileInfo2.getPath();
                return path1.compareTo(path2);
            }
        });

        for (CruxBoltFileInfoV2 boltFileInfo : remoteFiles) {
            String name = new File(boltFileInfo.getPath()).getName();

            // Looks up both CRCs by name, so a remote file with no local counterpart compares null
            // with its own CRC and is shown red.
            Long localCrc32 = localCrcs.get(name);
            Long remoteCrc32 = remoteCrcs.get(name);
            String cellColor = Objects.equals(localCrc32, remoteCrc32) ? "#90EE90" : "#FF6666";

            startTableRow();
            String path = boltFileInfo.getPath();
            addTableCellToRow(name);
            addTableCellToRow("F");
            addTableCellToRow(Long.valueOf(boltFileInfo.getSize()));
            addTableCellToRow(remoteCrc32, cellColor);
            startTableCellInRow();
            addAjaxButton("Del", "ajaxDelRemoteFile", "path", path);
            addAjaxButton("Pull", "ajaxPullFile", "path", path);
            endTableCellInRow();
            endTableRow();
        }

        endTable();

        endPageColumns();

        addNewLine();
        addNewLine();

        // Each summary is a CRC-16 taken over the per-file CRC-32 values in the order they were
        // added. Local values were added in sorted path order; remote values were added in
        // received order.
        addHtml("Local  CRC:" + localCrc.finish());
        addNewLine();
        addHtml("Remote CRC:" + remoteCrc.finish());

        return getHtmlResponse();
    }

    /**
     * Appends kb*1000 fresh random bytes to every entry of the top-level listing, for example 2000
     * bytes when kb is 2, so every appended file's CRC changes. An entry that cannot be opened for
     * appending is skipped silently.
     */
    private Response ajaxAppendLocalFile(IHTTPSession session) {
        int kb = getParamInt(session, "kb", 2);
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[kb * 1000];

        for (File file : FileHelper.listFiles(mTestFolder.localFolder)) {
            random.nextBytes(bytes);
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(bytes);
            } catch (Exception e) {
                // ignore
            }
        }

        return getAjaxResponse(null);
    }

    /**
     * Creates exactly one new file and skips numbers whose file already exists. For example, with
     * the counter at 0, File.000.bin present and File.001.bin absent, it creates File.001.bin and
     * leaves the counter at 2.
     */
    private Response ajaxCreateLocalFile(IHTTPSession session) {
        int kb = getParamInt(session, "kb", 2);
        int filesToCreate = 1;
        while (filesToCreate > 0) {
            // %03d pads to at least three digits, so names stay three digits wide up to 999 and
            // grow after that.
            String name = String.format(Locale.US, "File.%03d.bin", mNextFileNum);
            File file = new File(mTestFolder.localFolder, name);
            if (!file.isFile()) {
                StdWebServerHtmlPage_FolderList.createFile(file, kb);
                filesToCreate--;
            }
            mNextFileNum++;
        }

        return getAjaxResponse(null);
    }

    private Response ajaxDelLocalFile(IHTTPSession session) {
        String path = getParam(session, "path");
        File file = new File(path);
        // Deletes only when the canonical path lies under the active local folder. The delete
        // result is not checked, and the reply is the same either way.
        if (isInTestFolder(file)) {
            file.delete();
        }
        return getAjaxResponse(null);
    }

    private Response ajaxDelLocalFiles() {
        // Acts on the active local folder only; the other test folders are left as they are.
        FileHelper.deleteFolder(mTestFolder.localFolder, false);
        return getAjaxResponse(null);
    }

    private Response ajaxDelRemoteFile(IHTTPSession session) {
        // Null when no element is selected or the selected one has no bolt-file processor, which
        // yields "No processor".
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            String path = getParam(session, "path");
            // Passes the remote path from the request and an empty local path; the reply only
            // confirms that the request was registered.
            boltFileProcessor.registerFileTransfer(4, BTLE_CLIENT_ID, 100, "", path);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxDelRemoteFiles() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            // Queries the remote folder up to depth 10 and passes an empty local target, with the
            // same first argument as the single-file remote delete.
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.remoteFolderPath);
            query.setMaxDepth(10);
            boltFileProcessor.registerFolderTransfer(4, BTLE_CLIENT_ID, 100, query, "");
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPullFile(IHTTPSession session) {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            String path = getParam(session, "path");
            String name = new File(path).getName();
            // Only the bare name is kept, so a file from a nested remote folder lands directly in
            // the active local folder and replaces any local file with that name.
            String localPath = mTestFolder.localFolder.getPath() + "/" + name;
            boltFileProcessor.registerFileTransfer(0, BTLE_CLIENT_ID, 100, localPath, path);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPullFolder() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.remoteFolderPath);
            query.setMaxDepth(10);
            // Targets the whole remote folder, up to depth 10, and writes into the active local
            // folder.
            boltFileProcessor.registerFolderTransfer(0, BTLE_CLIENT_ID, 100, query, mTestFolder.localFolder.getPath());
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPullFolderDelta() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.remoteFolderPath);
            query.setMaxDepth(10);
            // Same as ajaxPullFolder except for the first argument passed to
            // registerFolderTransfer.
            boltFileProcessor.registerFolderTransfer(1, BTLE_CLIENT_ID, 100, query, mTestFolder.localFolder.getPath());
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPushFile(IHTTPSession session) {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            String path = getParam(session, "path");
            // Rejects any path whose canonical form is outside the active local folder before a
            // remote path is built from it.
            if (!isInTestFolder(new File(path))) {
                return getAjaxResponse("Invalid path");
            }
            String name = new File(path).getName();
            // Places the file directly under the remote folder expression, for example
            // "${PLANS}/File.000.bin".
            String remotePath = mTestFolder.remoteFolderPath + "/" + name;
            boltFileProcessor.registerFileTransfer(2, BTLE_CLIENT_ID, 100, path, remotePath);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPushFolder() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            // The query runs over the local folder and the remote folder expression is the
            // destination, the reverse of the pull handlers.
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.localFolder.getPath());
            query.setMaxDepth(10);
            boltFileProcessor.registerFolderTransfer(2, BTLE_CLIENT_ID, 100, query, mTestFolder.remoteFolderPath);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxPushFolderDelta() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.localFolder.getPath());
            query.setMaxDepth(10);
            // Same as ajaxPushFolder except for the first argument passed to
            // registerFolderTransfer.
            boltFileProcessor.registerFolderTransfer(3, BTLE_CLIENT_ID, 100, query, mTestFolder.remoteFolderPath);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxSendGetFileInfos() {
        StdBoltFileProcessor boltFileProcessor = getProcessor();
        if (boltFileProcessor != null) {
            CruxBoltFileQuery query = BoltFile.createQuery(BTLE_CLIENT_ID, mTestFolder.remoteFolderPath);
            query.setMaxDepth(10);
            // Asks for CRC-32 values in the reply; the page uses them to colour both columns and
            // to compute the remote summary.
            query.setReturnCrc32(true);
            // The id is stored before the listener is added, so a reply handled by the listener is
            // checked against this request's id.
            mSendGetFileInfosId = boltFileProcessor.sendGetFileInfos(query);
            boltFileProcessor.addListener(mListener);
            return getAjaxResponse("Sent");
        } else {
            return getAjaxResponse("No processor");
        }
    }

    private Response ajaxTestFolder(IHTTPSession session) {
        String name = getParam(session, "name");
        for (TestFolder testFolder : mTestFolders) {
            if (testFolder.name.equals(name)) {
                // An unknown name leaves the active folder unchanged. The new folder's remote
                // column shows whatever that folder last received, possibly nothing.
                mTestFolder = testFolder;
                break;
            }
        }
        return getAjaxResponse(null);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Helpers
    ////////////////////////////////////////////////////////////////////////////

    private boolean isInTestFolder(File file) {
        // Canonical paths resolve ".." segments and links before the prefix test. Adding the
        // separator stops a sibling such as "Test2" from matching a base of "Test", and the base
        // folder itself does not count as inside. A failure to resolve either path returns false.
        try {
            String base = mTestFolder.localFolder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private StdBoltFileProcessor getProcessor() {
        StdSensorManager stdSensorManager = StdSensorManager.get();

        // The element chosen with the selector added to the page decides which device's processor
        // is used.
        String appToken = getSelectedElemntAppToken();

        StdSensorElemnt stdSensorElemnt = stdSensorManager.getElemnt(appToken);

        StdBoltFileProcessor boltFileProcessor = stdSensorElemnt != null ? stdSensorElemnt.getProcessor(StdBoltFileProcessor.class) : null;

        return boltFileProcessor;
    }

    ////////////////////////////////////////////////////////////////////////////
    // listener
    ////////////////////////////////////////////////////////////////////////////

    private final BoltFile.Listener mListener = new BoltFile.Listener() {

        @Override
        public void onFileInfos(BoltFile.BoltFileInfosEvent event) {
            // Filters first by client id, so replies to other clients pass silently, and then by
            // request id, so a stale reply from this page is logged and dropped.
            if (!event.isMine(BTLE_CLIENT_ID)) return;
            if (!event.isMine(mSendGetFileInfosId)) {
                Log.e(TAG, "<< BoltFile onFileInfos unexpected", event, "expecting=" + mSendGetFileInfosId);
                return;
            }
            Log.ve(TAG, event.ok(), "<< BoltFile onFileInfos", event);

            // Uses the folder active when the reply arrives, not when the refresh was sent.
            // Switching folders in between stores the listing under the newly chosen folder.
            TestFolder testFolder = StdWebServerHtmlPage_BoltFileTest.this.mTestFolder;

            synchronized (testFolder.remoteFiles) {
                // Replaces the list rather than merging into it. A reply with null file infos
                // leaves the list empty.
                testFolder.remoteFiles.clear();
                Collection<CruxBoltFileInfoV2> fileInfos = event.fileInfos;
                if (fileInfos != null) {
                    testFolder.remoteFiles.addAll(fileInfos);
                }
            }
        }
    };

}
