/*
 * Declares the file capability of a bolt connection: a listener with empty default callbacks for
 * file-info queries, single-file transfers and folder transfers, the event objects those callbacks
 * receive, and a helper that builds a file query. Each event carries the ids needed to route it,
 * and its isMine and isFolderTransfer methods let a listener skip events raised for another
 * client, request or folder. The four file events build their toString text once in the
 * constructor, so every field that text reads must be assigned before that step.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileCommon;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltFile;

import java.io.File;
import java.util.Collection;

public interface BoltFile {

    /**
     * The scale runs downward: HIGH_PRIORITY is 0 and LOW_PRIORITY is 100, so a smaller number
     * names a higher priority.
     */
    int MEDIUM_PRIORITY = 50;
    int LOW_PRIORITY = 100;
    int HIGH_PRIORITY = 0;

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface Listener {
        default void onFileInfosProgress(BoltFileInfosProgressEvent event) {}
        default void onFileInfos(BoltFileInfosEvent event) {}

        default void onFileTransferProgress(BoltFileTransferProgressEvent event) {}
        default void onFileTransferComplete(BoltFileTransferCompleteEvent event) {}

        default void onFolderTransferProgress(BoltFileFolderTransferProgressEvent event) {}
        default void onFolderTransferComplete(BoltFileFolderTransferCompleteEvent event) {}
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    CruxSensorProcessorBoltFile getProcessor();

    /**
     * The request id is read from the query once, in the constructor, and isMine(int) compares
     * against that copy.
     */
    class BoltFileInfosProgressEvent {
        public final int reqId;

        public CruxBoltFileQuery query;

        private final String toString;

        public BoltFileInfosProgressEvent(CruxBoltFileQuery query) {
            this.query = query;
            this.reqId = query.getRequestId();
            this.toString = "[" + reqId + "for" + query.getClientId() + "]";
        }

        /**
         * Calls equals on the argument, so passing a null clientId throws NullPointerException
         * instead of returning false.
         */
        public boolean isMine(String clientId) {
            return clientId.equals(query.getClientId());
        }

        public boolean isMine(int requestId) {
            return reqId == requestId;
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    /**
     * A null fileInfos collection marks a failed query: ok() returns false and toString ends in
     * FAILED.
     */
    class BoltFileInfosEvent {
        public final int reqId;

        public final CruxBoltFileQuery query;

        public final Collection<CruxBoltFileInfoV2> fileInfos;

        private final String toString;

        public BoltFileInfosEvent(int reqId, CruxBoltFileQuery query, Collection<CruxBoltFileInfoV2> fileInfos) {
            this.reqId = reqId;
            this.query = query;
            this.fileInfos = fileInfos;
            // size() is called only when fileInfos is non-null, so a failed result still gets its
            // text without a NullPointerException.
            this.toString = "[" + reqId + " for" + query.getClientId() + ((fileInfos != null) ? (" fileInfos=" + fileInfos.size()) : " FAILED") + "]";
        }

        public boolean isMine(String clientId) {
            return clientId.equals(query.getClientId());
        }

        public boolean isMine(int requestId) {
            return reqId == requestId;
        }

        public boolean ok() {
            return fileInfos != null;
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    /**
     * Reports one step of a single-file transfer; deltaBytes and progressPercent are stored as
     * given, with no range check.
     */
    class BoltFileTransferProgressEvent {
        public final int reqId;

        public final String clientId;

        public final int progressPercent;

        public final int deltaBytes;

        public final int transferType;

        public final int folderTransferId;

        public final String localPath;

        public final String remotePath;

        private final String toString;

        public BoltFileTransferProgressEvent(int reqId,
                                             String clientId,
                                             int progressPercent,
                                             int deltaBytes,
                                             int transferType,
                                             String localPath,
                                             String remotePath,
                                             int folderTransferId) {
            this.reqId = reqId;
            this.clientId = clientId;
            this.progressPercent = progressPercent;
            this.deltaBytes = deltaBytes;
            this.transferType = transferType;
            this.localPath = localPath;
            this.remotePath = remotePath;
            // remotePath and folderTransferId must be assigned before the text below is built,
            // because getFilename reads remotePath and the suffix reads folderTransferId.
            this.folderTransferId = folderTransferId;
            // The type code goes through the codec's toString helper; the folder suffix is left
            // out when folderTransferId equals 255, so an id of 3 adds " folderTransferId=3".
            this.toString = "[" + CruxBoltFileCommon.CruxBoltFileTransferType.toString(transferType) +
                    ":" + reqId + ":" + getFilename() + " for " + clientId + " " + progressPercent + "%" +
                    ((folderTransferId != 255) ? (" folderTransferId=" + folderTransferId) : "") +
                    "]";
        }

        public boolean isMine(int requestId) {
            return reqId == requestId;
        }

        public boolean isMine(String aClientId) {
            return clientId.equals(aClientId);
        }

        public boolean isFolderTransfer(int aFolderTransferId) {
            return folderTransferId == aFolderTransferId;
        }

        /**
         * Takes the last element of the remote path through java.io.File, so "/rides/a.fit" gives
         * "a.fit"; a null remotePath makes the File constructor throw NullPointerException.
         */
        public String getFilename() {
            return getRemoteFile().getName();
        }

        /**
         * A new File is built on each call from the stored string; nothing here touches the file
         * system.
         */
        public File getLocalFile() {
            return new File(localPath);
        }

        public File getRemoteFile() {
            return new File(remotePath);
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    class BoltFileTransferCompleteEvent {
        public final int reqId;

        public final String clientId;

        public final int result;

        public final int transferType;

        public final String localPath;

        public final String remotePath;

        public final int folderTransferId;

        public final String resultStr;

        private final String toString;

        /**
         * The parameter order differs from the progress event: folderTransferId comes before
         * remotePath, so positional arguments must follow this order.
         */
        public BoltFileTransferCompleteEvent(int reqId,
                                             String clientId,
                                             int result,
                                             int transferType,
                                             String localPath,
                                             int folderTransferId,
                                             String remotePath) {
            this.reqId = reqId;
            this.clientId = clientId;
            this.result = result;
            this.transferType = transferType;
            this.localPath = localPath;
            this.folderTransferId = folderTransferId;
            this.remotePath = remotePath;
            // The numeric result is turned to text once here and reused by toString below.
            this.resultStr = CruxBoltFileCommon.CruxBoltFileTransferResult.toString(result);
            this.toString = "[" + CruxBoltFileCommon.CruxBoltFileTransferType.toString(transferType) +
                    ":" + reqId + ":" + getFilename() + " for " + clientId + " " + resultStr +
                    ((folderTransferId != 255) ? (" folderTransferId=" + folderTransferId) : "") +
                    "]";
        }

        public boolean isMine(int aReqId) {
            return reqId == aReqId;
        }

        public boolean isMine(String aClientId) {
            return clientId.equals(aClientId);
        }

        public boolean isFolderTransfer(int aFolderTransferId) {
            return folderTransferId == aFolderTransferId;
        }

        public String getFilename() {
            return getRemoteFile().getName();
        }

        public File getLocalFile() {
            return new File(localPath);
        }

        public File getRemoteFile() {
            return new File(remotePath);
        }

        /**
         * Both SUCCESS and ALREADY_TRANSFERRED count as success; every other code, including one
         * the codec does not know, returns false.
         */
        public boolean success() {
            switch (result) {
                case CruxBoltFileCommon.CruxBoltFileTransferResult.SUCCESS:
                case CruxBoltFileCommon.CruxBoltFileTransferResult.ALREADY_TRANSFERRED:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    /**
     * Folder events carry no request id, so they are matched only by client and folder transfer
     * id, and their text is rebuilt on each toString call.
     */
    class BoltFileFolderTransferProgressEvent {
        public final String clientId;

        public final int progressPercent;

        public final int folderTransferId;

        public BoltFileFolderTransferProgressEvent(String clientId,
                                                   int folderTransferId,
                                                   int progressPercent) {

            this.clientId = clientId;
            this.folderTransferId = folderTransferId;
            this.progressPercent = progressPercent;
        }

        public boolean isMine(String aClientId) {
            return clientId.equals(aClientId);
        }

        public boolean isFolderTransfer(int aFolderTransferId) {
            return folderTransferId == aFolderTransferId;
        }

        @Override
        public String toString() {
            return "[" + folderTransferId + " for " + clientId + " " + progressPercent + "%]";
        }
    }

    class BoltFileFolderTransferCompleteEvent {
        public final String clientId;

        public final int folderTransferId;

        public BoltFileFolderTransferCompleteEvent(String clientId, int folderTransferId) {
            this.clientId = clientId;
            this.folderTransferId = folderTransferId;
        }

        public boolean isMine(String aClientId) {
            return clientId.equals(aClientId);
        }

        public boolean isFolderTransfer(int aFolderTransferId) {
            return folderTransferId == aFolderTransferId;
        }

        @Override
        public String toString() {
            return "[" + folderTransferId + " for " + clientId + "]";
        }
    }

    /**
     * Wraps a query for the client, then sets the base folder, turns file entries on and folder
     * entries off, and limits depth to 1 before returning it.
     */
    static CruxBoltFileQuery createQuery(String clientId, String baseFolderPath) {
        CruxBoltFileQuery query = CruxBoltFileQuery.createWrapper(clientId);
        query.setBaseFolderPath(baseFolderPath);
        query.setIncludeFiles(true);
        query.setIncludeFolders(false);
        query.setMaxDepth(1);
        return query;
    }

}
