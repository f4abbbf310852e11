/*
 * Exposes the device's sensor diagnostic control point as a capability. It forwards CLM messages
 * from the device to listeners and sends commands that choose which CLM types the device emits.
 * Short messages arrive whole in single packets and are posted at once. Longer ones arrive as blob
 * packets, which mClmMessageReceiver reassembles before passing the full payload to the same
 * notify path. Outgoing enable requests are encoded as one or more packets built with a single
 * request id from mRequestId.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.wsd.WSDR_EnableClmTypesPacket;
import com.ralrevio.connector.packets.wsd.WSD_ClmMessageBlobPacket;
import com.ralrevio.connector.packets.wsd.WSD_ClmMessageSinglePacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class WahooSensorDiagnosticHelper extends ControlPointHelper
        implements WahooSensorDiagnostic {

    /**
     * Supplies one request id per enable call, however many packets that call needs.
     */
    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    private final CopyOnWriteArraySet<Listener> mListeners; 
    
    public WahooSensorDiagnosticHelper(Observer observer) {
        super(observer, BluetoothCharacteristicType.WAHOO_SENSOR_DIAG, "WahooSensorDiagnosticHelper");
        mListeners = new CopyOnWriteArraySet<Listener>();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }
    
    /**
     * Collects blob packets until a whole message is assembled. onBlob then passes the complete
     * data on and reports SUCCESS to the receiver.
     */
    private final StdBlobReceiver mClmMessageReceiver = new StdBlobReceiver() {
        static final String TAG = "WahooSensorDiagnosticHelper-ClmMessageReceiver"; 
        
        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected StdBlobResult onBlob(int transId, int sensorType, IBlob blob) {
            notifyClmMessage(blob.getData());
            return StdBlobResult.SUCCESS; 
        }
    };

    @Override
    public void processPacket(Packet packet) {
        // Packet types other than the two below fall through the switch and are ignored.
        switch (packet.getPacketType()) {
            case Packet.PacketType.WSD_ClmMessageSinglePacket:
                WSD_ClmMessageSinglePacket clmMessagePacket = (WSD_ClmMessageSinglePacket) packet;

                notifyClmMessage(clmMessagePacket.getClmMessage());
                break;
            case Packet.PacketType.WSD_ClmMessageBlobPacket:
                WSD_ClmMessageBlobPacket clmMessageBlobPacket = (WSD_ClmMessageBlobPacket) packet;

                mClmMessageReceiver.addPacket(clmMessageBlobPacket);
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Writes every encoded packet, each tagged with its index, even after an earlier write fails,
     * because &= always evaluates its right side. The result is true only if all writes succeed.
     * For three packets where the second fails, the results are true, false, true, so false is
     * returned. An empty command list returns true.
     */
    @Override
    public boolean sendEnableClmTypes(List<Integer> messageTypes) {
        List<byte[]> cmds = WSDR_EnableClmTypesPacket.encodeEnableClmTypes(messageTypes, mRequestId.next());

        Log.v(TAG, "sendEnableClmTypes ", messageTypes.size(), "clmTypes over", cmds.size() + " packets");

        boolean rVal = true;
        for (int i = 0; i < cmds.size(); i++) {
            rVal &= executeWriteCommand(cmds.get(i), Packet.PacketType.WSDR_EnableClmTypesPacket, i).success();
        }
        return rVal;
    }

    /**
     * Behaves exactly as sendEnableClmTypes, with the list passed through unchanged.
     */
    @Override
    public boolean sendSetEnabledClmTypes(List<Integer> messageTypes) {
        Log.v(TAG, "sendSetEnabledClmTypes", messageTypes);

        return sendEnableClmTypes(messageTypes);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The capability is offered as soon as the device connects.
        registerCapability(Capability.CapabilityType.WahooSensorDiagnostic);
    }

    /**
     * The same array is handed to every listener, and delivery happens on the callback handler
     * rather than on the calling thread; with no listeners nothing is posted.
     */
    private void notifyClmMessage(final byte[] message) {
        Log.v(TAG, "notifyClmMessage", message);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onClmMessage(message);
                }
            }
        });
    }

}
