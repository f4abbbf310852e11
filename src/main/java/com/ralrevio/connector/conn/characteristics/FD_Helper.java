/*
 * Switches a device's firmware debug output on and off, and relays the debug bytes it sends to
 * FirmwareDebug listeners. Enabling writes an encoded request to the firmware control-point
 * characteristic. Only if that write was queued successfully does it queue enabling notifications
 * on the debug characteristic. Disabling writes its request and always queues turning
 * notifications off. Incoming packets of type 48 become a FirmwareDebugData, which is kept as the
 * latest value in the MustLock object and posted to listeners.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.FirmwareDebug;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.fd.FD_Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_DisableDebugPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_EnableDebugPacket;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public class FD_Helper extends ControlPointHelper implements FirmwareDebug {

    private static class FirmwareDebugData extends CapabilityData implements FirmwareDebug.Data {

        /**
         * The array is stored as given and returned by getData without copying here.
         */
        private final byte[] data;

        public FirmwareDebugData(long timeMs, byte[] data) {
            super(timeMs);
            this.data = data;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String toString() {
            return "FirmwareDebugData [data=" + Arrays.toString(data) + "]";
        }
    }

    private final CopyOnWriteArraySet<FirmwareDebug.Listener> mListeners = 
            new CopyOnWriteArraySet<FirmwareDebug.Listener>();

    private final MustLock lock = new MustLock();

    /**
     * Holds the latest debug data; it is read and written only inside synchronized (lock) blocks.
     */
    private static class MustLock {

        FirmwareDebug.Data data;
    }

    /**
     * Fixed in the constructor. Every write below names this type, so the default type of 0 passed
     * to super is never used.
     */
    private final int mFirmwareCpCharType;
    
    private final int mFirmwareDebugCharType;

    public FD_Helper(Observer observer) {
        super(observer, 0, "FD_Helper");
        
        mFirmwareCpCharType = 57346;
        mFirmwareDebugCharType = 57348;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    //--------------------------------------------------------------------------------------------
    // FirmwareDebug Interface
    //--------------------------------------------------------------------------------------------

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public FirmwareDebug.Data getFirmwareDebugData() {
        synchronized (lock) {
            return lock.data;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendDisableDebug() {
        Log.d(TAG, "sendDisableDebug");
        final byte packetByte = FCPR_DisableDebugPacket.encodeRequest();
        // 27 is the packet type handed to the queue, with the default priority bit map of 0.
        boolean success = executeWriteCommand(mFirmwareCpCharType, packetByte, 
                27).success();
        // Queued whatever the write's result; its own queue result is ignored and does not affect
        // the returned flag.
        queueSetNotif(mFirmwareDebugCharType, false);
        return success;
    }

    @Override
    public boolean sendEnableDebug() {
        Log.d(TAG, "sendEnableDebug");
        final byte packetByte = FCPR_EnableDebugPacket.encodeRequest();
        boolean success = executeWriteCommand(mFirmwareCpCharType, packetByte, 
                29).success();
        // Notifications are enabled only after the enable request was queued, so a failed write
        // leaves them off.
        if (success) {
            queueSetNotif(mFirmwareDebugCharType, true);
        }
        return success;
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // Registered on every connection, after the base class handling has run.
        registerCapability(Capability.CapabilityType.FirmwareDebug);
    }

    @Override
    public void processPacket(Packet packet) {
        // Other packet types are ignored.
        if (packet.isType(48)) {
            FD_Packet firmwareDebugPacket = (FD_Packet) packet;
            
            synchronized (lock) {
                // The latest data is replaced on each packet, so getFirmwareDebugData returns only
                // the most recent bytes, or null before any arrive.
                lock.data = new FirmwareDebugData(firmwareDebugPacket.getTimeMs(),
                    firmwareDebugPacket.getData());
                
                // Called while holding the lock, but it only posts a Runnable, so listener code
                // runs outside the lock.
                notifyFirmwareDebugData(lock.data);
            }
        }
    }

    private void notifyFirmwareDebugData(final FirmwareDebug.Data data) {
        // Skips posting when no listener is registered.
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (FirmwareDebug.Listener listener : mListeners) {
                    listener.onFirmwareDebugData(data);
                }
            }
        });
    }
}
