/*
 * Forwards each raw ANT or BTLE packet from a RawAntBtle source as a FIT message and computes no
 * values of its own. The constructor registers a listener that wraps each packet with the parent's
 * sensor id and FIT device index. The wrapper builds the CLM-encoded message only when getMesg is
 * called, through getClmMesgFromRawPacket.
 */
package com.ralrevio.support.stdprocessors;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.crux.codecs.clm.CruxClmCodec;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * StdProcessor for raw ANT/BTLE packets
 */
public class StdRawAntBtleProcessor extends StdProcessor {

    public StdRawAntBtleProcessor(final Parent parent, RawAntBtle rawAntBtle) {
        super(parent, sTAG);
        rawAntBtle.addListener(new RawAntBtle.Listener() {

            @Override
            public void onRawPacket(RawAntBtle.Data rawPacket) {
                // Sensor id and device index are read from parent when each packet arrives, not
                // once at construction.
                notifyStdFitMesg(new MyStdFitMesg(rawPacket, parent.getSensorId(), parent.getFitDeviceIndex()));
            }
        });
    }

    @Override
    protected Parent getParent() {
        return super.getParent();
    }

    private static final String sTAG = "StdRawAntBtleProcessor";

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null; // No calculated values
    }

    /**
     * Encoding is deferred to getMesg, so the timestamp comes from that call rather than packet
     * arrival, and each call encodes again.
     */
    private static class MyStdFitMesg implements StdFitUtils.StdFitMesg {

        private final RawAntBtle.Data mRawPacket;
        private final int mSensorId;
        private final int mFitDeviceIndex;

        public MyStdFitMesg(RawAntBtle.Data rawPacket, int sensorId, int fitDeviceIndex) {
            mRawPacket = rawPacket;
            mSensorId = sensorId;
            mFitDeviceIndex = fitDeviceIndex;
        }

        @Override
        public Mesg getMesg() {
            StdWahooClmFitMesg clmMesg = getClmMesgFromRawPacket(mRawPacket, mSensorId);
            if (clmMesg == null) {
                return null;
            }

            // A negative device index leaves whatever value clmMesg already carries.
            if (mFitDeviceIndex >=0) {
                clmMesg.mFitDeviceIndex = mFitDeviceIndex;
            }

            return clmMesg.getMesg();
        }

        @Override
        public String toString() {
            return mRawPacket.toString();
        }

    }

    /**
     * BTLE packets need a characteristic type and are encoded with it. Every other packet is
     * treated as ANT, and its connection params are cast to ANTConnectionParams for device type
     * and ANT id. Returns null after logging when the char type is missing or the codec gives no
     * data.
     */
    public static StdWahooClmFitMesg getClmMesgFromRawPacket(RawAntBtle.Data rawPacket, int sensorId) {
        // This one timestamp is used both inside the encoded data and for the message built from
        // it.
        long timestampMs = TimeInstant.nowMs();

        byte[] payload = rawPacket.getPayload();

        boolean rx = rawPacket.isRxMesg();
        byte[] clmData;

        if (rawPacket.isBtle()) {
            if (rawPacket.getCharType() == null) {
                Log.e(sTAG, "getClmMesgFromRawPacket no charType");
                return null;
            } else {
                clmData = CruxClmCodec.encodeRawPacketBtle(rx, timestampMs, rawPacket.getCharType(), sensorId, payload);
            }
        } else {
            ANTConnectionParams cp = (ANTConnectionParams) rawPacket.getCp();
            clmData = CruxClmCodec.encodeRawPacketAnt(rx, timestampMs, cp.getDeviceType(), cp.getAntId(), sensorId, payload);
        }

        if (clmData == null) {
            Log.e(sTAG, "getClmMesgFromRawPacket no clmData", rawPacket);
            return null;
        } else {
            return new StdWahooClmFitMesg(timestampMs, clmData);
        }
    }

}
