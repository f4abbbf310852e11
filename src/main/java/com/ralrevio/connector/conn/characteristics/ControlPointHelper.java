/*
 * Gives control-point helpers thin wrappers that turn read, write and set-notification requests
 * into calls on the BTLE device reached through the observer. Each wrapper looks up the device
 * through getCpObserver().getBtleDevice() on every call, and returns that device's result
 * unchanged. Queueing, priority and exclusive access are therefore decided by the device, not
 * here. The executeWriteCommand overloads fill in defaults one step at a time: the constructor's
 * default characteristic type, a priority bit map of 0, and a single byte wrapped into a
 * one-element array. All of them end in queueWrite.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.crux.sensor.CruxSensor;

// 
// Handy helper class encapsulating READ, WRITE and SET_NOTIF commands
// 
public abstract class ControlPointHelper extends CharacteristicHelper {
    
    /**
     * Adds the BTLE device and the packet size limit to the base observer. Both constructors
     * accept only this subtype, which getCpObserver casts back to.
     */
    public static interface Observer extends CharacteristicHelper.Observer {
        
        public BaseBTLEDevice getBtleDevice();
        
        public int getMaxPacketSize();
        
    }
    
    /**
     * Characteristic type used by the write overloads that take no charType. It is set once per
     * instance. FD_Helper passes 0 here and names its own type on every write.
     */
    private final int mDefaultCharType;

    public ControlPointHelper(Observer observer, int defaultCharType, String tag) {
        super(observer, tag);
        mDefaultCharType = defaultCharType;
    }
    
    public ControlPointHelper(Observer observer, int defaultCharType, CruxSensor cruxSensor, String tag) {
        super(cruxSensor, observer, tag);
        mDefaultCharType = defaultCharType;
    }
    
    //------------------------------------------------------------------------------
    
    protected Observer getCpObserver() {
        // Narrows the base observer to the control-point Observer so subclasses can reach the
        // device and the packet size.
        return (Observer) getObserver();
    }
    
    protected int getMaxPacketSize() {
        // Not cached: each call asks the observer again.
        return getCpObserver().getMaxPacketSize();
    }

    //------------------------------------------------------------------------------
    
    protected boolean isPacketTypeQueued(int packetType) {
        return getCpObserver().getBtleDevice().isPacketTypeQueued(packetType);
    }
    
    //------------------------------------------------------------------------------
    
    protected boolean requestExclusiveMode(String callerTag, Integer... charTypes) {
        // Exclusive mode is requested with a caller tag and a list of characteristic types.
        // Release is keyed by the tag alone.
        return getCpObserver().getBtleDevice().requestExclusiveMode(callerTag, charTypes);
    }

    protected boolean releaseExclusiveMode(String callerTag) {
        return getCpObserver().getBtleDevice().releaseExclusiveMode(callerTag);
    }
    
    //------------------------------------------------------------------------------

    protected BTLEQueueResult queueSetNotif(int serviceType, boolean enable) {
        return getCpObserver().getBtleDevice().queueSetNotif(serviceType, enable);
    }
    
    //------------------------------------------------------------------------------

    protected BTLEQueueResult executeReadCommand(int charType) {
        return getCpObserver().getBtleDevice().queueRead(charType);
    }
    
    //------------------------------------------------------------------------------

    protected BTLEQueueResult executeWriteCommand(byte command, int packetType) {
        // Uses mDefaultCharType; continues through the charType overloads below.
        return executeWriteCommand(mDefaultCharType, command, packetType);
    }
    
    protected BTLEQueueResult executeWriteCommand(byte command, int packetType, int queuePriorityBitMap) {
        return executeWriteCommand(mDefaultCharType, command, packetType, queuePriorityBitMap);
    }

    protected BTLEQueueResult executeWriteCommand(byte[] command, int packetType) {
        return executeWriteCommand(mDefaultCharType, command, packetType);
    }
    
    protected BTLEQueueResult executeWriteCommand(byte[] command, int packetType, int queuePriorityBitMap) {
        return executeWriteCommand(mDefaultCharType, command, packetType, queuePriorityBitMap);
    }

    protected BTLEQueueResult executeWriteCommand(int charType, byte command, int packetType) {
        // A missing priority bit map defaults to 0.
        return executeWriteCommand(charType, command, packetType, 0);
    }
    
    protected BTLEQueueResult executeWriteCommand(int charType, byte command, int packetType, 
            int queuePriorityBitMap) {
        // A single command byte becomes a one-element array, so every write reaches queueWrite as
        // a byte array.
        return executeWriteCommand(charType, new byte[] { command }, packetType, queuePriorityBitMap);
    }
    
    protected BTLEQueueResult executeWriteCommand(int charType, byte[] command, int packetType) {
        // Same default of 0 for the priority bit map as the single-byte form.
        return executeWriteCommand(charType, command, packetType, 0);
    }
    
    protected BTLEQueueResult executeWriteCommand(int charType, byte[] command, int packetType, 
            int queuePriorityBitMap) {
        // Every write overload ends here, passing its arguments straight to the device queue.
        return getCpObserver().getBtleDevice().queueWrite(charType, command, packetType, 
                queuePriorityBitMap);
    }
    
}
