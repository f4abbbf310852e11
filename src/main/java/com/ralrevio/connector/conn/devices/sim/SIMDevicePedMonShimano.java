/*
 * Simulates a pedal-monitor sensor by feeding decoded PPM packets into a PioneerPedalMonitorHelper
 * once per second. init builds and registers the helper. Each 1 Hz poll creates PPMSimData if
 * needed, then either answers one command flagged by sendAcknowledgedData or decodes the next raw
 * 8-byte packet. Raw packets come from a binary file in the public "ppm" storage directory when it
 * exists, otherwise from a built-in table replayed in a loop. Payload packet 0 has its torque,
 * cadence and smoothness overwritten from sine-wave generators so the readings vary with uptime.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;
import android.os.Environment;

import com.garmin.fit.Manufacturer;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.ppm.PPM_CrankLengthCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetCalibModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_ManualZeroCodec;
import com.ralrevio.connector.packets.ppm.PPM_Packet;
import com.ralrevio.connector.packets.ppm.PPM_PedalMonitorCodec;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SIMDevicePedMonShimano extends SIMDevice {

    /**
     * Connection params for this simulated device; its string form also labels the log tag.
     */
    public static final ConnectionParams CP = new SIMConnectionParams(ProductType.SHIMANO_9200, "SHIMANO_9200");

    private static final Log.LogTag TAG = new Log.LogTag("SIMDeviceShimano9200", CP.toString());

    /**
     * Sampled with the uptime in simHelperPPM; the power value only reaches the packet through the
     * torque conversion.
     */
    private final IValueGenerator mGeneratorPowerWatts = new SineWaveGenerator(100, 230, 60 * 1000);

    private final IValueGenerator mGeneratorEfficiency = new SineWaveGenerator(30, 70, 20 * 1000);

    /**
     * Cadence in revolutions per second, later multiplied by 60 and truncated: 1.166 rps gives
     * 69.96, stored as 69 rpm.
     */
    private final IValueGenerator mGeneratorCadenceRps = new SineWaveGenerator(1d, 1.166d, 10 * 1000);

    /**
     * Supplies raw packet bytes plus fixed response packets for the three simulated commands, and
     * owns the optional data-file stream and the replay index.
     */
    private static class PPMSimData {
        // Built-in sample packets, used when no data file is present
        private final byte[][] PPM_SAMPLE_DATA = {
                {-16, -41, 10, 89, 34, -68, -79, 85},
                {-15, 84, 50, 9, -120, 65, -101, -10},
                {-14, 39, -121, 66, -99, 82, -124, -82},
                {-13, -108, 11, 90, 37, -85, -95, 85},
                {-12, 67, 50, 9, 0, 69, -125, -10},
                {-11, 7, 5, -128, -105, 78, -116, -98},
                {-16, -41, 10, 89, 34, 119, 119, 119},
                {-15, 119, 119, 119, 126, -3, -5, -9},
                {-14, -17, -33, -65, 126, -3, -5, -9},
                {80, -1, -1, 1, 41, 0, 42, 3},};

        /**
         * Next row of PPM_SAMPLE_DATA in table mode; in file mode it is also passed as the read
         * offset and reset to 0 whenever the file is reopened.
         */
        private int mNextPPMPacketIndex = 0;

        /**
         * Stays null when the data file is absent, which selects the built-in table in
         * getNextPPMPacketData.
         */
        private BufferedInputStream mDataInputStream = null;

        public PPMSimData() {

            // The file is checked once, when this object is built, so a file added later is not
            // picked up by the same PPMSimData.
            File rawDataFile = new File(Environment.getExternalStoragePublicDirectory("ppm"), "ppm_data.bin");

            if (rawDataFile.exists()) {
                try {
                    if (mDataInputStream != null) {
                        try {
                            mDataInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    FileInputStream fis = new FileInputStream(rawDataFile);
                    mDataInputStream = new BufferedInputStream(fis);
                } catch (FileNotFoundException e) {
                    // The file can vanish between exists() and opening; the stream then stays null
                    // and the built-in table is used.
                    Log.e(TAG, "PPMSimData file exists but not found", rawDataFile);
                }
            }
        }

        /**
         * Returns 8 bytes per call. In file mode a read shorter than 8 bytes closes the stream,
         * reopens the file from its start and reads again, so the file loops: with a 20-byte file,
         * two calls return bytes 0-7 and 8-15, and the third gets 4 bytes, reopens and returns
         * bytes 0-7. Null, returned for an empty file or an I/O error, makes the caller skip that
         * poll.
         */
        private byte[] getNextPPMPacketData() {
            if (mDataInputStream != null) {
                try {
                    byte[] bytes = new byte[8];
                    int read = mDataInputStream.read(bytes, mNextPPMPacketIndex, 8);
                    if (read != 8) {
                        mNextPPMPacketIndex = 0;
                        mDataInputStream.close();
                        mDataInputStream = new BufferedInputStream(new FileInputStream(
                                new File(Environment.getExternalStoragePublicDirectory("ppm"), "ppm_data.bin")));
                        read = mDataInputStream.read(bytes, mNextPPMPacketIndex, 8);
                        // Only end of stream aborts here; a short read after reopening still
                        // returns the array, whose unread tail keeps the zeros from allocation.
                        if (read == -1) {
                            Log.e(TAG, "getNextPPMPacketData unexpected EOF reading from PPM data file");
                            return null;
                        }
                    }
                    return bytes;
                } catch (IOException e) {
                    Log.e(TAG, "getNextPPMPacketData could not read from PPM data file");
                    return null;
                }
            }

            // Wraps after the tenth row, so the table repeats every 10 polls.
            if (mNextPPMPacketIndex == PPM_SAMPLE_DATA.length)
                mNextPPMPacketIndex = 0;

            return PPM_SAMPLE_DATA[mNextPPMPacketIndex++];
        }

        /**
         * Fixed bytes answering the manual-zero command; the two methods below do the same for
         * magnet calibration and crank length.
         */
        private byte[] getManualZeroResponsePacket() {
            return new byte[]{-1, 0, 0, 0, 0, 0};
        }

        private byte[] getMagnetCalibrationResponsePacket() {
            return new byte[]{1, 76, 6, 0, 0, -1, -1, -1};
        }

        private byte[] getCrankLengthResponsePacket() {
            return new byte[]{-84, 2, -1, -1, 0, 105};
        }
    }

    /**
     * Created on the first simHelperPPM call, so the data file is opened only once polling starts;
     * disconnect checks it for null.
     */
    private PPMSimData mSimData = null;

    // //////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    // //////////////////////////////////////////////////////////////////////////////////////////

    public SIMDevicePedMonShimano(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void init() {
        super.init();

        // The helper gets the inherited mMyHelperObserver, so the packets it processes are
        // reported through this device.
        mPioneerPedalMonitorHelper = new PioneerPedalMonitorHelper(
                CruxAntSensorType.PIONEER_PM_L,
                Manufacturer.SHIMANO,
                mMyHelperObserver);
        registerHelper(mPioneerPedalMonitorHelper);
    }

    /**
     * Null until init runs; simHelperPPM logs an error and does nothing while it is null.
     */
    private PioneerPedalMonitorHelper mPioneerPedalMonitorHelper = null;

    // //////////////////////////////////////////////////////////////////////////////////////////
    // TAG
    // //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Log.LogTag TAG() {
        return TAG;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // The data file stays open while the simulator polls, so it is closed on teardown.
        if (mSimData != null) {
            FileHelper.closeQuietly(mSimData.mDataInputStream);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // SIMULATION
    // //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long upTimeMs, long timePeriodMs) {
        super.onPoll_1Hz(sysTimeMs, upTimeMs, timePeriodMs);

        // All simulation happens at 1 Hz, so one packet is delivered per second.
        simHelperPPM(upTimeMs);
    }

    /**
     * Left empty without calling super, so this device does no work at 10 Hz.
     */
    @Override
    protected void onPoll_10Hz(long sysTimeMs, long upTimeMs, long timePeriodMs) {
    }

    /**
     * Checks the flags in a fixed order (manual zero, magnet calibration, crank length) and
     * produces at most one packet per call. A pending command takes the poll in place of stream
     * data, and its flag is cleared even when decoding fails, so each request gets one answer
     * attempt.
     */
    private void simHelperPPM(long upTimeMs) {
        if (mPioneerPedalMonitorHelper == null) {
            Log.e(TAG, "simHelperPPM no helper");
            return;
        }

        if (mSimData == null)
            mSimData = new PPMSimData();

        if (isDoingManualZeroCalibration) {
            byte[] manualZeroResponsePacket = mSimData.getManualZeroResponsePacket();
            PPM_ManualZeroCodec.Rsp rsp = PPM_ManualZeroCodec.decodeRsp(new Decoder(manualZeroResponsePacket), true);
            if (rsp != null)
                mPioneerPedalMonitorHelper.processPacket(rsp);
            isDoingManualZeroCalibration = false;
        } else if (isDoingMagnetCalibration) {
            byte[] magnetCalibrationResponsePacket = mSimData.getMagnetCalibrationResponsePacket();
            PPM_Packet rsp = PPM_MagnetCalibModeCodec.decodeRsp(new Decoder(magnetCalibrationResponsePacket), true);
            if (rsp != null)
                mPioneerPedalMonitorHelper.processPacket(rsp);
            isDoingMagnetCalibration = false;
        } else if (isRequestingCrankLength) {
            byte[] crankLengthResponsePacket = mSimData.getCrankLengthResponsePacket();
            PPM_Packet rsp = PPM_CrankLengthCodec.decodeRsp(new Decoder(crankLengthResponsePacket));
            if (rsp != null)
                mPioneerPedalMonitorHelper.processPacket(rsp);
            isRequestingCrankLength = false;
        } else {
            byte[] nextPPMPacketData = mSimData.getNextPPMPacketData();

            if (nextPPMPacketData != null) {
                // A packet type the codec does not recognise decodes to null and is dropped
                // without logging.
                PPM_Packet packet = PPM_PedalMonitorCodec.decode(new Decoder(nextPPMPacketData));

                if (packet != null) {
                    // Only payload packet 0 is rewritten; other packet types reach the helper
                    // exactly as decoded.
                    if (packet instanceof PPM_PedalMonitorCodec.PPM_PayloadPacket0) {
                        PPM_PedalMonitorCodec.PPM_PayloadPacket0 packet0 = (PPM_PedalMonitorCodec.PPM_PayloadPacket0) packet;
                        
                        double powerWatts = mGeneratorPowerWatts.get(upTimeMs);
                        double cadenceRps = mGeneratorCadenceRps.get(upTimeMs);
                        // The smoothness value is truncated toward zero, so 69.8 becomes 69.
                        int effPedalSmoothness = (int) mGeneratorEfficiency.get(upTimeMs);
                        double torque = Torque.fromPowerWatts_rps(powerWatts, cadenceRps);
                        // Example: 1.05 rps times 60 is 63.0, giving 63 rpm; fractions are
                        // truncated.
                        int rpm = (int) (cadenceRps * 60);                        
                        packet0.setValues(torque, rpm, effPedalSmoothness);
                    }
                    mPioneerPedalMonitorHelper.processPacket(packet);
                }
            }
        }

    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // SENDING COMMANDS
    // //////////////////////////////////////////////////////////////////////////////////////////

    private boolean isDoingManualZeroCalibration = false;
    /**
     * These flags are set by sendAcknowledgedData and consumed by the next 1 Hz poll. If several
     * are set together, the order in simHelperPPM decides which is answered first, and the others
     * wait for later polls.
     */
    private boolean isDoingMagnetCalibration = false;
    private boolean isRequestingCrankLength = false;

    /**
     * Commands are recognised by their tag string alone; the data bytes are ignored and nothing is
     * sent. Returns true for the three known tags and false for any other. tag must be non-null
     * because equals is called on it.
     */
    @Override
    protected boolean sendAcknowledgedData(Object tag, byte[] data) {
        if (tag.equals("sendStartManualZeroCalibration")) {
            isDoingManualZeroCalibration = true;
            return true;
        }
        if (tag.equals("sendEnterMagnetCalibMode")) {
            isDoingMagnetCalibration = true;
            return true;
        }
        if (tag.equals("sendGetCrankLength")) {
            isRequestingCrankLength  = true;
            return true;
        }        
        return false;
    }
}
