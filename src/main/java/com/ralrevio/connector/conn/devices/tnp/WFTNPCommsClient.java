/*
 * Runs a client for a TNP link over a TCP socket to a service located by network service
 * discovery. connect starts a dedicated handler thread that opens the socket, asks for services
 * and then loops reading bytes, which handleIncomingBytes cuts into frames with a six-byte header
 * and processFoundMessage dispatches. Each response advances one chain: services, then the
 * characteristics of one service at a time, then one notify enable at a time, then one read at a
 * time, and finally the connected report. The public read, write and notify methods look up a
 * discovered characteristic by its Bluetooth type and send a request, posted onto a
 * caller-supplied handler when one is given. disconnectInternal clears all discovery state and the
 * sequence counter, so a later connect starts fresh.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessage;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverCharacteristicsRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverCharacteristicsResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverServicesRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverServicesResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageEnableCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageEnableCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageReadCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageReadCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageUnsolicitedResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageWriteCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageWriteCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPNetworkMessage;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;
import com.ralrevio.connector.util.CmdQueue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance serves one WFTNPService. The discovery lists below are filled from responses read
 * on the handler thread and emptied by disconnectInternal.
 */
public class WFTNPCommsClient {

    /**
     * Header layout: message version, identifier, sequence number, response code, then two bytes
     * giving the length of the payload that follows.
     */
    private static final int MESSAGE_HEADER_LENGTH = 6;
    private static final int HANDLER_MSG_CONNECT = 1;

    /**
     * Replaced on each connect with the address appended, so log lines from several clients can be
     * told apart.
     */
    private String TAG = "WFTNPCommsClient";

    /**
     * onResolved comes from attemptResolve, onConnectionFailed from the catch in connect,
     * onConnected from reportConnected, and onDisconnected from disconnectInternal when it is
     * asked to notify.
     */
    public interface OnConnectionStatusCallback {
        public void onResolved();
        public void onConnectionFailed();
        public void onConnected();
        public void onDisconnected();
    }

    /**
     * Decodes the first six bytes of a list. Callers must pass at least six bytes, or get()
     * throws.
     */
    private static class MessageHeaderValues {

        public byte messageVersion;
        public byte identifier;
        public byte sequenceNumber;
        public byte responseCode;
        public int length;

        public MessageHeaderValues(List<Byte> data) {
            // The bytes are copied into a buffer so that getShort can combine the two length bytes
            // into one value.
            ByteBuffer buffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH);

            buffer.put(data.get(0));
            buffer.put(data.get(1));
            buffer.put(data.get(2));
            buffer.put(data.get(3));
            buffer.put(data.get(4));
            buffer.put(data.get(5));

            messageVersion = buffer.get(0);
            identifier = buffer.get(1);
            sequenceNumber = buffer.get(2);
            responseCode = buffer.get(3);
            // ByteBuffer reads big-endian by default, and the mask makes the length unsigned:
            // bytes 0x01 0x02 give 258, and 0xFF 0xFF give 65535 rather than -1.
            length = buffer.getShort(4) & 0xFFFF;
        }
    }

    private final WFTNPService mService;

    /**
     * Filled by services responses. Its order decides which service has its characteristics
     * requested first.
     */
    private final List<WFTNPServiceDefinition> mDiscoveredServices = new Array<>();
    /**
     * Holds characteristics from every response. Lookups by Bluetooth type take the first match,
     * so when two share a type the earlier one wins.
     */
    private final List<WFTNPCharacteristicDefinition> mDiscoveredCharacteristics = new Array<>();
    /**
     * Enables still awaiting a response. While it is non-empty, read responses are dropped.
     */
    private final List<WFTNPCharacteristicDefinition> mCharacteristicsRequiringNotifyIndicate = new Array<>();
    /**
     * Reads still awaiting a response during setup. Reads are only sent once the enable list is
     * empty.
     */
    private final List<WFTNPCharacteristicDefinition> mCharacteristicsRequiringRead = new Array<>();
    /**
     * Returned as the live set by getCharTypes, so callers see later additions and the clearing
     * done on teardown.
     */
    private final Set<Integer> mDiscoveredCharacteristicsBluetoothTypes = new HashSet<>();

    /**
     * Bytes of an incomplete frame carried over to the next socket read.
     */
    private final List<Byte> mPendingMessageBuffer = new Array<>();
    /**
     * Volatile because the handler thread writes it while callers on other threads test it through
     * isConnected.
     */
    private volatile Socket mSocket;
    /**
     * Set by disconnect so that the read loop exits and connect does not report a failure or fire
     * the disconnect callbacks a second time.
     */
    private volatile boolean mDisconnectRequested = false;
    /**
     * Makes sure the connected report fires at most once per connection.
     */
    private boolean mConnectedReported = false;
    /**
     * Services whose characteristics response has arrived. A service answered with an empty list
     * is therefore not asked again.
     */
    private final List<WFTNPServiceDefinition> mServicesWithCharacteristicsResponse = new Array<>();
    /**
     * The service most recently asked for characteristics. It is added to the answered list when
     * the next characteristics response arrives.
     */
    private WFTNPServiceDefinition mServiceAwaitingCharacteristics;
    /**
     * Written into each outgoing header and incremented after each write. As a byte it wraps from
     * 127 to -128. Teardown resets it to 0.
     */
    private byte sequenceNumber = 0;

    private WFTNPCommsClientCallback mCallback;
    private OnConnectionStatusCallback mOnConnectionStatusCallback;

    private HandlerThread mHandlerThread;
    private Handler mConnectHandler;
    /**
     * When non-null, outgoing requests and the RSSI callback are posted here. Otherwise they run
     * on the calling thread.
     */
    private Handler mSetValueThreadSdk27;
    private NsdManager mNsdManager;

    public WFTNPCommsClient(WFTNPService service) {
        mService = service;
    }

    /**
     * Returns at once after scheduling the socket work. The outcome arrives only through the two
     * callbacks.
     */
    public void connect(Context context, Handler setValueThreadSdk27, WFTNPCommsClientCallback callback, String address, OnConnectionStatusCallback onConnectionStatusCallback) {

        TAG = "WFTNPCommsClient-" + address;

        mSetValueThreadSdk27 = setValueThreadSdk27;
        mCallback = callback;
        mOnConnectionStatusCallback = onConnectionStatusCallback;
        // Cleared so that a client stopped earlier by disconnect can connect again.
        mDisconnectRequested = false;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mConnectHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_MSG_CONNECT) {
                    connect();
                }
            }
        };

        // Opening and reading the socket block, so they run on the new handler thread rather than
        // on the caller's thread.
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(HANDLER_MSG_CONNECT));
    }

    /**
     * The flag is set before teardown so that the loop and the catch in connect see it. The
     * disconnect callbacks then fire here, once, on the caller's thread.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        mDisconnectRequested = true;
        disconnectInternal(true);
    }

    /**
     * Only triggers the next discovery step. The result is the socket state at call time, not
     * whether discovery has finished.
     */
    public boolean discoverServices() {
        Log.d(TAG, "discoverServices");
        evalDiscoveredServices();
        return isConnected();
    }

    /**
     * The set is filled by characteristics responses and is empty before discovery and after
     * teardown.
     */
    public Set<Integer> getCharTypes() {
        Log.d(TAG, "getCharTypes", Arrays.toString(mDiscoveredCharacteristicsBluetoothTypes.toArray()));
        return mDiscoveredCharacteristicsBluetoothTypes;
    }

    /**
     * Any exception counts as disconnected. A null address or a socket that is not connected also
     * counts as disconnected even if the socket is not closed.
     */
    public boolean isConnected() {

        try {
            if (mSocket == null) {
                return false;
            }

            if (mSocket.isClosed()) {
                return false;
            }

            InetAddress address = mSocket.getInetAddress();
            if ((address == null) || !mSocket.isConnected()) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, "isConnected", ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The value arrives later through onCharacteristicRead. The return reports only the socket
     * state, and when the request is posted it may be checked before the send happens.
     */
    public boolean readCharacteristic(int bluetoothType) {

        WFTNPCharacteristicDefinition characteristicDefinition =
                getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothType);

        if (characteristicDefinition == null) {
            Log.d(TAG, "readCharacteristic no characteristic found", Integer.valueOf(bluetoothType));

            // Lists every discovered characteristic in the log so a failed lookup can be
            // diagnosed.
            StringBuilder uuids = new StringBuilder();
            for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {
                uuids.append(characteristic);
                uuids.append("\n");
            }
            Log.d(TAG, "readCharacteristic found types", uuids.toString());

            return false;
        } else {
            Log.d(TAG, "readCharacteristic", characteristicDefinition);
        }

        if (mSetValueThreadSdk27 != null) {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristicDefinition));
                }
            });
        } else {
            sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristicDefinition));
        }

        return isConnected();
    }

    /**
     * Always returns true. The callback runs later, not within this call.
     */
    public boolean readRemoteRssi() {
        Log.d(TAG, "readRemoteRssi");

        // RSSI is not available here, so a fixed value is reported

        int rssiNotSet = -30;

        if (mCallback != null) {
            if (mSetValueThreadSdk27 != null) {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onReadRemoteRssi(isConnected(), rssiNotSet);
                    }
                });
            } else {
                // A Handler made with no Looper argument binds to the calling thread's Looper, so
                // without a set-value handler the caller's thread must have one.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onReadRemoteRssi(isConnected(), rssiNotSet);
                    }
                });
            }

        }

        return true;
    }

    /**
     * Fails before sending anything when the type is unknown or the characteristic lacks notify
     * support.
     */
    public CmdQueue.CmdSendResult setupNotification(int bluetoothType, int notificationType) {

        WFTNPCharacteristicDefinition characteristicDefinition =
                getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothType);

        if (characteristicDefinition == null) {
            Log.e(TAG, "setupNotification failed", Integer.valueOf(bluetoothType));
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        if (!characteristicDefinition.supportsNotify()) {
            Log.e(TAG, "setupNotification this characteristic doesn't support notify", characteristicDefinition);
            return CmdQueue.CmdSendResult.SEND_FAIL;
        } else {
            Log.d(TAG, "setupNotification", characteristicDefinition, Integer.valueOf(notificationType));
        }

        if (mSetValueThreadSdk27 != null) {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    boolean enable = false;

                    // notificationType 0 or 1 sends an enable request. Any other value, for
                    // example 2, sends a disable request.
                    if (notificationType == 1
                    || notificationType == 0) {
                        enable = true;
                    }

                    sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristicDefinition, enable));
                }
            });
        } else {
            boolean enable = false;

            if (notificationType == 1
            || notificationType == 0) {
                enable = true;
            }

            sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristicDefinition, enable));
        }

        // SENT_OK reflects only the socket state, not the device's answer, which is handled in
        // processFoundMessage.
        return isConnected() ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL;
    }

    /**
     * Checks only the first characteristic with this type and answers false when none has been
     * discovered.
     */
    public boolean supportsRead(int bluetoothType) {

        for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {

            if (characteristic.getBluetoothCharacteristicType() == bluetoothType) {

                boolean supportsRead = characteristic.supportsRead();

                Log.d(TAG, "supportsRead", ToString.ok(supportsRead), characteristic);

                return supportsRead;
            }
        }

        Log.d(TAG, "supportsRead no characteristic found for", Integer.valueOf(bluetoothType));

        return false;
    }

    /**
     * The device's answer arrives later through onCharacteristicWrite.
     */
    public CmdQueue.CmdSendResult writeCharacteristic(int bluetoothType, byte[] data) {

        Log.d(TAG, "writeCharacteristic", Integer.valueOf(bluetoothType), data);

        WFTNPCharacteristicDefinition characteristicDefinition =
                getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothType);

        if (characteristicDefinition == null) {
            Log.d(TAG, "writeCharacteristic no characteristic found", Integer.valueOf(bluetoothType));
            return CmdQueue.CmdSendResult.SEND_FAIL;
        } else {
            Log.d(TAG, "writeCharacteristic", characteristicDefinition, WFTNPMessage.encodedHexStringFromByteArray(data, true));
        }

        if (mSetValueThreadSdk27 != null) {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(new WFTNPMessageWriteCharacteristicRequest(characteristicDefinition, data));
                }
            });
        } else {
            sendMessage(new WFTNPMessageWriteCharacteristicRequest(characteristicDefinition, data));
        }

        return isConnected() ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL;
    }

    /**
     * Reached when the socket opened but a callback is missing or the socket reports not
     * connected. A failed resolve tears down through disconnect. A successful one only reports
     * onResolved, and no new socket is opened here.
     */
    private void attemptResolve() {
        if (mNsdManager == null) {
            Log.e(TAG, "attemptResolve no NsdManager");
            return;
        }
        mService.resolve(mNsdManager, true, new WFTNPService.OnResolveListener() {
            @Override
            public void onResolveFailed(WFTNPService resolvedService) {
                disconnect();
            }

            @Override
            public void onResolved(WFTNPService resolvedService) {
                if (mOnConnectionStatusCallback != null)
                    mOnConnectionStatusCallback.onResolved();
            }
        });
    }

    /**
     * Runs on mHandlerThread and blocks there, reading the socket until isConnected() reports
     * false, the stream ends or an exception is thrown. The finally block always tears down afterwards, except when
     * there is no host, which returns before the try.
     */
    private void connect() {
        Log.d(TAG, "connect");

        // A null host means the service has no resolved address, so no socket can be opened.
        InetAddress host = mService.getHost();

        if (host == null) {
            Log.e(TAG, "unable to retrieve NsdServiceInfo host address", mService);
            // Nothing else is scheduled on this thread, so it is stopped before returning.
            if (mHandlerThread != null)
                mHandlerThread.quit();
            return;
        }

        // Cleared only for a refused connection, which has its own state report in place of the
        // disconnect callbacks.
        boolean connectFailedDisconnectRequired = true;

        try {
            // The Socket constructor blocks until connected or throws, with ConnectException when
            // the connection is refused.
            mSocket = new Socket(host, mService.getPort());

            if (mCallback != null && mOnConnectionStatusCallback != null && mSocket.isConnected()) {

                Log.d(TAG, "socket is connected");

                // Sends the first request. The rest of the discovery chain is driven by responses
                // handled inside this loop.
                discoverServices();

                while (true) {

                    // Checked on every pass. disconnect from another thread closes the socket, and
                    // closing it also makes a blocked read throw.
                    if (mDisconnectRequested || !isConnected() || mSocket == null) {
                        Log.d(TAG, "connection no longer established");
                        break;
                    }

                    InputStream inputStream = mSocket.getInputStream();

                    if (inputStream != null) {

                        int available = inputStream.available();

                        // Blocks for at least one byte when none are buffered, and -1 marks the
                        // end of the stream.
                        byte[] data = new byte[Math.max(available, 1)];
                        // Sizing the buffer from available() takes everything already buffered in
                        // one call, for example a 14-byte buffer when 14 bytes are waiting.
                        int read = inputStream.read(data, 0, data.length);

                        if (read == -1) {
                            Log.d(TAG, "connection closed by remote device");
                            break;
                        }

                        if (read > 0) {
                            List<Byte> packet = new ArrayList<>();
                            for (int i = 0; i < read; i++) {
                                packet.add(data[i]);
                            }

                            // Chunk boundaries need not match frame boundaries, so reassembly is
                            // left to handleIncomingBytes.
                            handleIncomingBytes(packet);
                        }
                    }
                }
            } else {
                attemptResolve();
            }
        } catch (Exception ex) {
            // A refused connection is reported as state (false, 2) and skips the disconnect
            // callbacks in the finally block. Every other exception tears down with the callbacks
            // fired, unless disconnect() already did so.
            if (ex instanceof ConnectException && !mDisconnectRequested) {

                connectFailedDisconnectRequired = false;

                if (mCallback != null)
                    mCallback.onConnectionStateChanged(false, 2);
            }
            Log.e(TAG, "connect", ex);
            ex.printStackTrace();

            if (mOnConnectionStatusCallback != null && !mDisconnectRequested)
                mOnConnectionStatusCallback.onConnectionFailed();
        } finally {
            // A remote close passes true and fires the disconnect callbacks. A refused connection
            // passes false. After disconnect() it also passes false, because disconnect already
            // notified.
            disconnectInternal(connectFailedDisconnectRequired && !mDisconnectRequested);
        }
    }

    /**
     * Synchronized because disconnect() on a caller's thread and the finally in connect on the
     * handler thread can both call it. The later call finds a null socket and clears again.
     */
    private synchronized void disconnectInternal(boolean notifyCallbacks) {
        if (mHandlerThread != null)
            mHandlerThread.quit();

        if (mSocket != null) {
            try {
                mSocket.close();
                // With the field null, isConnected reports false and sendMessage drops further
                // requests.
                mSocket = null;
            } catch (Exception ex) {
                Log.e(TAG, "disconnectInternal", ex);
            }
        } else {
            Log.d(TAG, "disconnectInternal socket is null");
        }

        mDiscoveredServices.clear();
        mDiscoveredCharacteristics.clear();
        mDiscoveredCharacteristicsBluetoothTypes.clear();
        mCharacteristicsRequiringNotifyIndicate.clear();
        mCharacteristicsRequiringRead.clear();
        mServicesWithCharacteristicsResponse.clear();
        mServiceAwaitingCharacteristics = null;
        mConnectedReported = false;

        // Partial frame bytes from this socket must not be joined to bytes from a later
        // connection.
        mPendingMessageBuffer.clear();
        sequenceNumber = 0;

        // State (true, 1) marks a disconnection, unlike (true, 0) for a completed setup and
        // (false, 2) for a refused connection.
        if (notifyCallbacks) {
            if (mOnConnectionStatusCallback != null) {
                mOnConnectionStatusCallback.onDisconnected();
            }

            if (mCallback != null) {
                mCallback.onConnectionStateChanged(true, 1);
            }
        }
    }

    /**
     * Drives discovery one step at a time. With no services known it asks for services. Otherwise
     * it asks for the characteristics of the first service whose list is still empty and that has
     * had no response yet, and waits for that response to call back here. Once every service has
     * been answered, it reports
     * discovery and starts notify and read setup.
     */
    private void evalDiscoveredServices() {
        // With nothing known yet, a services request is sent, and its response calls this method
        // again.
        if (mDiscoveredServices.isEmpty()) {
            if (mSetValueThreadSdk27 != null) {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageDiscoverServicesRequest());
                    }
                });
            } else {
                sendMessage(new WFTNPMessageDiscoverServicesRequest());
            }

        } else {

            for (WFTNPServiceDefinition service : mDiscoveredServices) {
                // An empty list alone is not enough, since a service may answer with no
                // characteristics. Checking the answered list stops it being asked again.
                if (service.getCharacteristics().isEmpty()
                        && !mServicesWithCharacteristicsResponse.contains(service)) {
                    Log.d(TAG, "evalDiscoveredServices discovering characteristics for", service);
                    mServiceAwaitingCharacteristics = service;

                    if (mSetValueThreadSdk27 != null) {
                        mSetValueThreadSdk27.post(new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(new WFTNPMessageDiscoverCharacteristicsRequest(service));
                            }
                        });
                    } else {
                        sendMessage(new WFTNPMessageDiscoverCharacteristicsRequest(service));
                    }

                    // We must wait for the responses from the discover characteristic
                    // messages before processing further discoveries

                    return;
                }
            }

            // Reached only when every service has characteristics or an answer. The enable and
            // read chain then begins.
            mCallback.onServicesDiscovered(true);

            performSetNotify();
        }
    }

    /**
     * Linear search returning the first match. It returns null before discovery, after teardown,
     * or for an unknown type.
     */
    private WFTNPCharacteristicDefinition getCharacteristicDefinitionForBluetoothCharacteristicType(int type) {

        for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {
            if (characteristic.getBluetoothCharacteristicType() == type) {
                return characteristic;
            }
        }

        return null;
    }

    /**
     * Example: a 20-byte chunk whose header gives length 10 yields one 16-byte frame. The
     * remaining 4 bytes go through a recursive call and are kept as pending.
     */
    private void handleIncomingBytes(List<Byte> pendingMessageBuffer) {

        Log.d(TAG, "constructMessage >> processing", pendingMessageBuffer.toString());

        List<Byte> requiredBytes = new ArrayList<>();

        if (!mPendingMessageBuffer.isEmpty()) {

            // Add the pending data
            requiredBytes.addAll(mPendingMessageBuffer);

            // Add the new data to the pending data
            requiredBytes.addAll(pendingMessageBuffer);

            // Clear the pending buffer
            mPendingMessageBuffer.clear();
        } else {
            requiredBytes.addAll(pendingMessageBuffer);
        }

        // This is not a full message yet so keep in the queue
        if (requiredBytes.size() < MESSAGE_HEADER_LENGTH) {
            mPendingMessageBuffer.clear();
            mPendingMessageBuffer.addAll(requiredBytes);
            return;
        }

        MessageHeaderValues header = new MessageHeaderValues(requiredBytes);

        // The header's length counts only the payload, so a length of 10 means 16 bytes in all.
        int fullMessageLength = header.length + MESSAGE_HEADER_LENGTH;

        if (requiredBytes.size() >= fullMessageLength) {

            List<Byte> messagePayload = requiredBytes.subList(MESSAGE_HEADER_LENGTH, fullMessageLength);

            WFTNPMessage message = new WFTNPNetworkMessage(header.messageVersion,
                    header.identifier, header.sequenceNumber, header.responseCode,
                    header.length, messagePayload).parse();

            processFoundMessage(message);

            // A view of the bytes after this frame. The recursive call copies it into a new list
            // before mPendingMessageBuffer is touched.
            List<Byte> remainingBytes = requiredBytes.subList(
                    fullMessageLength, requiredBytes.size());

            // Process the remaining data
            if (!remainingBytes.isEmpty()) {
                handleIncomingBytes(remainingBytes);
            }
        } else {

            // The whole buffer, header included, is kept so that the header is decoded again once
            // more bytes arrive.
            mPendingMessageBuffer.clear();
            mPendingMessageBuffer.addAll(requiredBytes);
        }
    }

    /**
     * Sends at most one request per call. Each response removes its entry and calls back here, so
     * enables and then reads go out strictly one at a time.
     */
    private void performSetNotify() {

        Log.d(TAG, "performSetNotify");

        // With no characteristics at all it returns without reporting connected.
        if (mDiscoveredCharacteristics.isEmpty()) {
            Log.d(TAG, "performSetNotify", "Can't set notify on empty characteristics");
            return;
        }

        // The loop returns after its first element, so it only takes the head of the list.
        for (WFTNPCharacteristicDefinition characteristic : mCharacteristicsRequiringNotifyIndicate) {

            Log.d(TAG, "performSetNotify", "Adding operation for", characteristic.getUuidString(),
                    "to set notify/indicate");

            if (mSetValueThreadSdk27 != null) {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristic, true));
                    }
                });
            } else {
                sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristic, true));
            }

            return;
        }

        // Reached only when no enable is pending, so reads never overlap with enables.
        for (WFTNPCharacteristicDefinition characteristic : mCharacteristicsRequiringRead) {

            Log.d(TAG, "performSetNotify", "Adding operation for", characteristic.getUuidString(),
                    "to read");

            if (mSetValueThreadSdk27 != null) {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristic));
                    }
                });
            } else {
                sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristic));
            }

            return;
        }

        // Nothing is left to enable or read, so setup is complete.
        if (!mConnectedReported) {
            reportConnected();
        }
    }

    /**
     * Reports the finished read and notify setup: onConnected and the success state change.
     */
    private void reportConnected() {
        Log.d(TAG, "read and notify checks complete");

        mConnectedReported = true;

        if (mOnConnectionStatusCallback != null) {
            mOnConnectionStatusCallback.onConnected();
        }

        if (mCallback != null) {
            mCallback.onConnectionStateChanged(true, 0);
        }
    }

    /**
     * Runs on the handler thread from handleIncomingBytes. A message type not listed below is
     * ignored.
     */
    private void processFoundMessage(WFTNPMessage message) {
        if (message == null) {
            Log.e(TAG, "processFoundMessage no message");
            return;
        } else {
            Log.d(TAG, "processFoundMessage", Thread.currentThread().getName());
            Log.d(TAG, "processFoundMessage <<", message);
        }

        // Any response carrying an error code stops here. Only a failed enable advances setup, by
        // clearing its pending entry, and no callback reports it. A failed enable whose
        // characteristic is not pending (or could not be read) does not resend the setup request.
        if (message.getErrorCode() != null) {
            Log.d(TAG, "processFoundMessage error", message.getErrorCode());
            if (message instanceof WFTNPMessageEnableCharacteristicResponse
                    && mCharacteristicsRequiringNotifyIndicate.remove(
                            ((WFTNPMessageEnableCharacteristicResponse) message).getCharacteristic())) {
                performSetNotify();
            }
            return;
        }

        // Appended services are walked by evalDiscoveredServices, which requests characteristics
        // for the first unanswered one.
        if (message instanceof WFTNPMessageDiscoverServicesResponse) {

            WFTNPMessageDiscoverServicesResponse response = (WFTNPMessageDiscoverServicesResponse)message;

            mDiscoveredServices.addAll(response.getServices());

            evalDiscoveredServices();
            return;
        } else if (message instanceof WFTNPMessageDiscoverCharacteristicsResponse) {

            WFTNPMessageDiscoverCharacteristicsResponse response = (WFTNPMessageDiscoverCharacteristicsResponse)message;

            List<WFTNPCharacteristicDefinition> characteristics = response.getCharacteristics();

            // A characteristic supporting both notify and read joins both pending lists and so
            // gets both an enable and a read during setup.
            mDiscoveredCharacteristics.addAll(characteristics);

            for (WFTNPCharacteristicDefinition characteristic : characteristics) {

                mDiscoveredCharacteristicsBluetoothTypes.add(characteristic.getBluetoothCharacteristicType());

                if (characteristic.supportsNotify()) {
                    mCharacteristicsRequiringNotifyIndicate.add(characteristic);
                }

                if (characteristic.supportsRead()) {
                    mCharacteristicsRequiringRead.add(characteristic);
                }
            }

            // Attaching the list to the matching service makes evalDiscoveredServices skip it from
            // now on.
            for (WFTNPServiceDefinition service : mDiscoveredServices) {

                if (service.equals(response.getService())) {
                    service.setCharacteristics(response.getCharacteristics());
                    break;
                }
            }

            // Recorded even when the response held no characteristics, so an empty service does
            // not stall discovery.
            if (mServiceAwaitingCharacteristics != null) {
                mServicesWithCharacteristicsResponse.add(mServiceAwaitingCharacteristics);
            }

            evalDiscoveredServices();
            return;
        } else if (message instanceof WFTNPMessageReadCharacteristicResponse) {

            WFTNPMessageReadCharacteristicResponse response = (WFTNPMessageReadCharacteristicResponse)message;

            // The value is not passed to the callback either.
            if (mCharacteristicsRequiringNotifyIndicate.size() > 0) {
                Log.d(TAG, "Received value", response.getData(), "before completed setting notify/indicate, ignoring");

                // Reads arriving before all notify/indicate requests are set up are ignored

                return;
            }

            // onConnected and the success state change are reported here when the last pending
            // read is answered, or by performSetNotify when nothing needs reading. A read that was not in the pending list does not advance
            // the setup chain.
            boolean hadCharacteristicsToRead = !mCharacteristicsRequiringRead.isEmpty();

            boolean containedInRequiringRead = mCharacteristicsRequiringRead.contains(response.getCharacteristic());

            mCharacteristicsRequiringRead.remove(response.getCharacteristic());

            // Example with pending reads A and B: A's response leaves B, so B is read next. B's
            // response empties the list and reports connected. A response for some C while B is
            // pending changes nothing.
            if (mCharacteristicsRequiringRead.isEmpty() && hadCharacteristicsToRead) {

                // If we can't read any more characteristics, consider this a success.

                reportConnected();
            } else if (hadCharacteristicsToRead && containedInRequiringRead) {

                // If there are read's remaining setup the next read

                performSetNotify();
            }

            if (mCallback != null) {
                WFTNPCharacteristicDefinition characteristicDefinition = response.getCharacteristic();
                if (characteristicDefinition == null) {
                    Log.e(TAG, "processFoundMessage characteristic definition invalid", response);
                    return;
                }
                // Error responses returned earlier, so the success flag here is always true.
                mCallback.onCharacteristicRead(message.getErrorCode() == null,
                        characteristicDefinition.getBluetoothCharacteristicType(), response.getData());
            }
            return;
        } else if (message instanceof WFTNPMessageWriteCharacteristicResponse) {

            if (mCallback != null) {

                WFTNPMessageWriteCharacteristicResponse response = (WFTNPMessageWriteCharacteristicResponse)message;
                WFTNPCharacteristicDefinition characteristicDefinition = response.getCharacteristic();
                if (characteristicDefinition == null) {
                    Log.e(TAG, "processFoundMessage characteristic definition invalid", response);
                    return;
                }
                mCallback.onCharacteristicWrite(message.getErrorCode() == null,
                        characteristicDefinition.getBluetoothCharacteristicType());
            }
            return;
        } else if (message instanceof WFTNPMessageEnableCharacteristicResponse) {

            WFTNPMessageEnableCharacteristicResponse response = (WFTNPMessageEnableCharacteristicResponse)message;

            // Removed whether or not it was pending, then the next enable or read is sent.
            mCharacteristicsRequiringNotifyIndicate.remove(response.getCharacteristic());

            performSetNotify();
            return;
        } else if (message instanceof WFTNPMessageUnsolicitedResponse) {

            if (mCallback != null) {

                WFTNPMessageUnsolicitedResponse response = (WFTNPMessageUnsolicitedResponse)message;
                WFTNPCharacteristicDefinition characteristicDefinition = response.getCharacteristic();
                if (characteristicDefinition == null) {
                    Log.e(TAG, "processFoundMessage characteristic null");
                    return;
                }
                if (characteristicDefinition.getUUID() == null) {
                    Log.e(TAG, "processFoundMessage uuid invalid", characteristicDefinition.getUuidString());
                    return;
                }
                mCallback.onCharacteristicRead(message.getErrorCode() == null,
                        characteristicDefinition.getBluetoothCharacteristicType(), response.getData());
            }
            return;
        }
    }

    /**
     * Drops the message silently when not connected. Exceptions are logged, not rethrown, and
     * leave the sequence number unchanged.
     */
    private void sendMessage(WFTNPMessage message) {

        if (!isConnected()) {
            Log.e(TAG, "sendMessage socket is null or closed");
            return;
        }

        try {

            OutputStream out = mSocket.getOutputStream();

            if (out == null) {
                Log.e(TAG, "sendMessage output stream is null");
                return;
            }

            byte identifier = message.getIdentifier();

            byte[] payloadData = message.packToNetworkData();

            ByteBuffer byteBuffer;

            if (payloadData != null) {
                // Sized exactly to hold the header plus payload, so array() returns the whole
                // frame and nothing more.
                byteBuffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH + payloadData.length);
            } else {
                byteBuffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH);
            }

            byte messageVersion = 0x01;

            Log.d(TAG, "=====================");
            Log.d(TAG, "sendMessage", Thread.currentThread().getName());
            Log.d(TAG, "sendMessage <<", Byte.valueOf(messageVersion));
            Log.d(TAG, "sendMessage <<", Byte.valueOf(identifier), message.getIdentifierString());
            Log.d(TAG, "sendMessage <<", Byte.valueOf(sequenceNumber));
            Log.d(TAG, "sendMessage <<", Byte.valueOf((byte)0x00));

            byteBuffer.put(messageVersion);
            byteBuffer.put(identifier);
            byteBuffer.put(sequenceNumber);
            // The response code byte is zero in every outgoing frame.
            byteBuffer.put((byte)0x00);    // Response

            if (payloadData != null) {
                // Written big-endian, matching how MessageHeaderValues reads incoming lengths.
                byteBuffer.putShort((short)payloadData.length);
                byteBuffer.put(payloadData);
                Log.d(TAG, "sendMessage <<", WFTNPMessage.encodedHexStringFromByteArray(payloadData, true));
            } else {
                byteBuffer.putShort((short)0);
                Log.d(TAG, "sendMessage << no data");
            }

            Log.d(TAG, "=====================");

            out.write(byteBuffer.array());

            // Incremented only after the frame has been written.
            sequenceNumber += 1;

        } catch (Exception ex) {
            Log.e(TAG, "sendMessage", ex);
        }
    }
}
