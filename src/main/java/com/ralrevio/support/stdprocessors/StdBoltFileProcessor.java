/*
 * Wraps a BoltFile capability as a StdProcessor. The constructor registers five folder tokens with
 * the capability's processor, mapping each one to a local path taken from KPlanUtils, KRouteUtils
 * or StdFileManager. The other methods forward listener management, transfer registration,
 * cancellation and file-info queries to that processor. Query wrappers are passed on as their
 * borrowed instance, and getValue returns null.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltFile;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;

/**
 * Provide StdProcessor type wrapper around BoltFile.Processor.
 *
 * Registers the special folder tokens (PLANS, ROUTES etc) with the processor
 */
public class StdBoltFileProcessor extends StdProcessor {

    /**
     * Each method fetches the processor from this capability when it is called rather than keeping
     * a reference to it.
     */
    private final BoltFile mCap;

    public StdBoltFileProcessor(Parent parent,
                                BoltFile cap) {
        super(parent, "StdBoltFileProcessor");
        mCap = cap;

        CruxSensorProcessorBoltFile processor = cap.getProcessor();
        StdFileManager fileManager = StdFileManager.get();

        File ppPlanFolder = KPlanUtils.getPlansFolder();
        File ppRouteFolder = KRouteUtils.getRoutesFolder();
        File ppSegmentFolder = fileManager.getSegmentsFolder();
        File ppBackupFolder = fileManager.getBackupToCloudFolder();
        File ppBoltFileTestFolder = fileManager.getBoltFileTestFolder();

        // A missing folder still registers its token, with the literal path "error", so all five
        // tokens are registered in every case.
        processor.registerSpecialFolderToken("${PLANS}",
                ppPlanFolder != null ? ppPlanFolder.getPath() : "error");
        processor.registerSpecialFolderToken("${ROUTES}",
                ppRouteFolder != null ? ppRouteFolder.getPath() : "error");
        processor.registerSpecialFolderToken("${BACKUPS}",
                ppBackupFolder != null ? ppBackupFolder.getPath() : "error");
        // Only the segments folder is given as an absolute path; the other tokens use getPath,
        // which may be relative.
        processor.registerSpecialFolderToken("${SEGMENTS}",
                ppSegmentFolder != null ? ppSegmentFolder.getAbsolutePath() : "error");
        processor.registerSpecialFolderToken("${BoltFileTest}",
                ppBoltFileTestFolder != null ? ppBoltFileTestFolder.getPath() : "error");
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }

    public void addListener(BoltFile.Listener listener) {
        mCap.addListener(listener);
    }

    public void cancelFolderTransfer(int transactionId) {
        mCap.getProcessor().cancelFolderTransfer(transactionId);
    }

    /**
     * The processor's int result is returned to the caller unchanged.
     */
    public int registerFileTransfer(int fileType,
                                    String devicePath,
                                    int timeoutSecs,
                                    String localDir,
                                    String localFileName) {
        CruxSensorProcessorBoltFile processor = mCap.getProcessor();
        return processor.registerFileTransfer(fileType, devicePath, timeoutSecs, localDir, localFileName);
    }

    public int registerFolderTransfer(int fileTypes,
                                      String devicePath,
                                      int timeoutSecs,
                                      CruxBoltFileQuery fileQuery,
                                      String localDir) {
        CruxSensorProcessorBoltFile processor = mCap.getProcessor();
        // fileQuery must be non-null, because its borrowed instance is read here; the processor
        // receives that instance and not the wrapper.
        return processor.registerFolderTransfer(fileTypes, devicePath, timeoutSecs, fileQuery.getBorrowedInstance(), localDir);
    }

    public void removeListener(BoltFile.Listener listener) {
        mCap.removeListener(listener);
    }

    public int sendGetFileInfos(CruxBoltFileQuery fileQuery) {
        // As in registerFolderTransfer, fileQuery must be non-null and only its borrowed instance
        // is sent.
        return mCap.getProcessor().sendGetFileInfos(fileQuery.getBorrowedInstance());
    }

}
