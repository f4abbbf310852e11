/*
 * Groups the Pioneer pedal monitor capabilities that share one ANT device number, and registers
 * itself with StdPioneerPmManager so the manager can reach them. The registration is removed when
 * the processor is released.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdsensors.StdPioneerPmManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class StdPioneerPmProcessor extends StdProcessor {

    public interface Parent extends StdProcessor.Parent {

        public Collection<SensorConnection> getSensorConnections();
    }

    /**
     * Being a set, it keeps one entry when the same capability is added twice. Copy-on-write lets
     * callers iterate getCaps while addCap runs on another thread.
     */
    private final CopyOnWriteArraySet<PioneerPedalMonitor> mCaps = new CopyOnWriteArraySet<PioneerPedalMonitor>();

    private final int mDeviceNumber;

    public StdPioneerPmProcessor(Parent parent, PioneerPedalMonitor cap, int deviceNumber) {
        super(parent, "StdPioneerPmProcessor");

        mDeviceNumber = deviceNumber;

        addCap(cap);
    }

    public int getAntDeviceNumber() {
        return mDeviceNumber;
    }

    public CopyOnWriteArraySet<PioneerPedalMonitor> getCaps() {
        return mCaps;
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    public Collection<SensorConnection> getSensorConnections() {
        return getParent().getSensorConnections();
    }

    @Override
    public void onReleased() {
        super.onReleased();

        StdPioneerPmManager.get().unregisterProcessor(this);
    }

    public void addCap(PioneerPedalMonitor cap) {
        mCaps.add(cap);

        Log.v(TAG, "addCap", cap, mCaps.size(), "caps");

        // This runs on every addCap, including the one from the constructor, so the manager is
        // called once per capability added.
        StdPioneerPmManager.get().registerProcessor(this);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Values are not published through this processor.
        return null;
    }
}
