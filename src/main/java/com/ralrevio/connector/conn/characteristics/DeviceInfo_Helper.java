/*
 * Collects device information strings from incoming packets: names, revisions, model, serial
 * number and system id. Each value is stored in a Prefs store named per uniqueId under its Type's
 * enum name, and is reported to DeviceInfo listeners. processPacket maps each packet type to a
 * Type and calls save, which writes to Prefs and posts a notification; getDeviceInfo reads back
 * from that same store. The serial number is handled separately: the latest SerialNumberPacket and
 * HardwareRevisionPacket are kept in the MustLock object. Once a serial packet exists,
 * checkSaveSerialNumber combines the two through getCorrectedSerialNumber. On connect, the helper
 * registers its capability and queues reads of the hardware revision and then the serial number
 * through the observer.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ManufacturerNamePacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.device.SystemIdPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_ReadIdInfoPacket;
import com.ralrevio.connector.packets.general.ANTManufacturerIdentificationPacket;
import com.ralrevio.connector.packets.general.DeviceNamePacket;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.crux.utility.CruxWahooSerialNumberUtils;
import com.ralrevio.cruxjni.crux_fit_sdk.FitSdk;

import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceInfo_Helper extends CharacteristicHelper implements DeviceInfo {

    /**
     * Adds queueRead, which sendReadDeviceInfo uses to request a characteristic read.
     */
    public static interface Observer extends CharacteristicHelper.Observer {

        public BTLEQueueResult queueRead(int charType);
    }

    /**
     * Latest serial number and hardware revision packets, so the corrected serial number can be
     * recomputed when either one arrives. Read and written only inside synchronized (lock) blocks.
     */
    private static class MustLock {

        SerialNumberPacket serialNumberPacket;

        HardwareRevisionPacket hardwareRevisionPacket;
    }

    private final MustLock lock = new MustLock();

    private final CopyOnWriteArraySet<Listener> mDeviceInfoListeners = 
            new CopyOnWriteArraySet<DeviceInfo.Listener>();

    /**
     * Store name includes uniqueId, so each device keeps its own set of values.
     */
    private final Prefs mPrefs;

    public DeviceInfo_Helper(Context context, String uniqueId, Observer observer) {
        super(observer, "DeviceInfo_Helper");
        mPrefs = new Prefs(context, "DeviceInfo_Helper-" + uniqueId);
    }

    @Override
    protected Observer getObserver() {
        // Narrows the base observer so queueRead is reachable.
        return (Observer) super.getObserver();
    }

    @Override
    protected void clearListeners() {
        mDeviceInfoListeners.clear();
    }

    @Override
    public void addListener(Listener deviceInfoListener) {
        mDeviceInfoListeners.add(deviceInfoListener);
    }

    @Override
    public String getDeviceInfo(Type deviceInfoType) {
        // Keys are the Type constant names, the same keys save writes with.
        return mPrefs.getString(deviceInfoType.name());
    }

    @Override
    public int getManufacturer() {
        // Derived from the stored name, so it follows whichever source last saved
        // MANUFACTURER_NAME: the ANT identification packet or the ManufacturerNamePacket.
        String manufacturerName = getDeviceInfo(Type.MANUFACTURER_NAME);
        return FitManufacturerUtils.fromString(manufacturerName);
    }

    @Override
    public ProductType getProductType() {
        return getObserver().getProductType();
    }

    @Override
    public void processPacket(Packet packet) {

        switch (packet.getPacketType()) {
            case Packet.PacketType.ANTManufacturerIdentificationPacket: {
                ANTManufacturerIdentificationPacket antIdPacket = (ANTManufacturerIdentificationPacket) packet;

                int manufacturerId = antIdPacket.getManufacturer();
                // The numeric manufacturer id is turned into a name here, while the model number
                // and hardware revision are saved as decimal strings.
                String manufacturer = FitSdk.FitManufacturer.toString(manufacturerId);

                save(Type.MODEL_NUMBER, "" + antIdPacket.getModelNumber());
                // This save does not touch lock.hardwareRevisionPacket, so an ANT revision never
                // feeds the serial number correction.
                save(Type.HARDWARE_REVISION, "" + antIdPacket.getHardwareRevision());
                save(Type.MANUFACTURER_NAME, manufacturer);

                // Report manufacturers that are not recognised
                if (manufacturer.startsWith("UNKNOWN_")) {
                    Log.trackEvent("UnrecognizedManufacturer", "" + getObserver().getProductType(), "" + manufacturerId);
                }
            }
                break;

            case Packet.PacketType.DeviceNamePacket: {
                DeviceNamePacket deviceNamePacket = (DeviceNamePacket) packet;
                save(Type.DEVICE_NAME, deviceNamePacket.getDeviceName());
            }
                break;

            case Packet.PacketType.FirmwareRevisionPacket: {
                FirmwareRevisionPacket firmwareRevisionPacket = (FirmwareRevisionPacket) packet;
                save(Type.FIRMWARE_REVISION, firmwareRevisionPacket.getFirmwareRevisionName());
            }
                break;

            case Packet.PacketType.HardwareRevisionPacket: {
                HardwareRevisionPacket hardwareRevisionPacket = (HardwareRevisionPacket) packet;
                save(Type.HARDWARE_REVISION, hardwareRevisionPacket.getHardwareRevision());
                // The revision is kept so a serial number that is already held, or one that
                // arrives later, can be corrected with it.
                synchronized (lock) {
                    lock.hardwareRevisionPacket = hardwareRevisionPacket;
                }
                // Rechecks here because the serial packet may have arrived first; that packet is
                // then saved again with the revision applied.
                checkSaveSerialNumber();
            }
                break;

            case Packet.PacketType.FCPR_ReadIdInfoPacket: {
                ProductType productType = getObserver().getProductType();
                // Only the single product type tested here builds its serial number from this
                // packet; other product types ignore it.
                if (productType == ProductType.WAHOO_ELEMNT_MINI) {
                    FCPR_ReadIdInfoPacket idInfoPacket = (FCPR_ReadIdInfoPacket) packet;
                    Long serialNumber = idInfoPacket.getSerialNumber();
                    if (serialNumber != null) {
                        Integer panelId = idInfoPacket.getPanelId();
                        String serialNumberText;
                        if (panelId != null) {
                            // Splits off the last five decimal digits. For example, serial
                            // 1234567890 with panel id 7 gives replaceable 12345 and
                            // nonreplaceable 67890, so the text becomes "30123450767890".
                            long replaceable = serialNumber / 100000;
                            long nonreplaceable = serialNumber - 100000 * replaceable;
                            serialNumberText = String.format(LocaleUtils.US, "30%d%02d%d", replaceable, panelId, nonreplaceable);
                        } else {
                            // Without a panel id the number is used whole: 1234567890 becomes
                            // "301234567890".
                            serialNumberText = "30" + serialNumber;
                        }

                        // Saved directly, bypassing getCorrectedSerialNumber and the lock; a later
                        // SerialNumberPacket would overwrite it.
                        save(Type.SERIAL_NUMBER, serialNumberText);
                    }
                }

            }
                break;

            case Packet.PacketType.ManufacturerNamePacket: {
                ManufacturerNamePacket manufacturerNamePacket = (ManufacturerNamePacket) packet;
                save(Type.MANUFACTURER_NAME, manufacturerNamePacket.getManufacturerName());
            }
                break;

            case Packet.PacketType.ModelNumberPacket: {
                ModelNumberPacket modelNumberPacket = (ModelNumberPacket) packet;
                save(Type.MODEL_NUMBER, modelNumberPacket.getModelNumber());
            }
                break;

            case Packet.PacketType.SerialNumberPacket: {
                SerialNumberPacket serialNumberPacket = (SerialNumberPacket) packet;
                synchronized (lock) {
                    // Stored before the check, so checkSaveSerialNumber sees this packet together
                    // with any revision held already.
                    lock.serialNumberPacket = serialNumberPacket;
                }
                checkSaveSerialNumber();
            }
                break;

            case Packet.PacketType.SoftwareRevisionPacket: {
                SoftwareRevisionPacket softwareRevisionPacket = (SoftwareRevisionPacket) packet;
                save(Type.SOFTWARE_REVISION, softwareRevisionPacket.getSoftwareRevision());
            }
                break;

            case Packet.PacketType.SystemIdPacket: {
                SystemIdPacket systemIdPacket = (SystemIdPacket) packet;
                // The raw bytes are decoded with the platform default charset.
                save(Type.SYSTEM_ID, new String(systemIdPacket.getSystemId()));
            }
                break;

            default:
                break;
        }
    }

    /**
     * Copies both packets under the lock, then computes and saves outside it. It does nothing
     * until a serial packet exists; a missing hardware revision is passed on as null.
     */
    private void checkSaveSerialNumber() {

        SerialNumberPacket serialNumberPacket;
        HardwareRevisionPacket hardwareRevisionPacket;

        synchronized (lock) {
            if (lock.serialNumberPacket == null)
                return; // Cannot save yet

            serialNumberPacket = lock.serialNumberPacket;
            hardwareRevisionPacket = lock.hardwareRevisionPacket;
        }

        final ProductType productType = getObserver().getProductType();
        final String correctedSerialNumber = getCorrectedSerialNumber(productType,
                serialNumberPacket, hardwareRevisionPacket);
        if (correctedSerialNumber == null)
            return; // Cannot save yet

        // The value is logged only when Prefs reports the write succeeded; listeners are notified
        // inside save either way.
        if (save(Type.SERIAL_NUMBER, correctedSerialNumber)) {
            Log.v(
                    TAG,
                    "checkSaveSerialNumber",
                    productType,
                    serialNumberPacket,
                    hardwareRevisionPacket,
                    correctedSerialNumber);
        }

    }

    @Override
    public void removeListener(Listener deviceInfoListener) {
        mDeviceInfoListeners.remove(deviceInfoListener);
    }

    @Override
    public boolean sendReadDeviceInfo(Type deviceInfoType) {
        final int charType = getCharType(deviceInfoType);
        // SYSTEM_ID maps to BluetoothCharacteristicType.UNKNOWN, so it cannot be read on demand and
        // false is returned without queueing.
        if (charType == BluetoothCharacteristicType.UNKNOWN) {
            return false;
        }

        // The returned flag only tells whether queueing succeeded. The value itself is stored when
        // the matching packet later reaches processPacket.
        final BTLEQueueResult btleQueueResult = getObserver().queueRead(charType);
        final boolean success = btleQueueResult.success();
        return success;
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.DeviceInfo);

        // Both results are ignored. If the serial number answers first it is saved uncorrected,
        // then saved again when the revision arrives.
        sendReadDeviceInfo(Type.HARDWARE_REVISION); // Used when correcting the serial number
        sendReadDeviceInfo(Type.SERIAL_NUMBER);
    }

    /**
     * Returns the passed serial number packet usually with no changes but some products need
     * some fixes to the serial number
     */
    public static String getCorrectedSerialNumber(ProductType productType,
            SerialNumberPacket serialNumberPacket, HardwareRevisionPacket pHardwareRevisionPacket) {

        // serialNumberPacket must be non-null, since it is read without a check; the revision
        // packet may be null.
        Integer productCode = CruxWahooProductTypeUtils.fromProductType(productType);
        String serialNumber = serialNumberPacket.getSerialNumber();

        if ((productCode == null) || (productCode == 0xFFFF)) {
            return serialNumber; // No product code so can do no fixup
        }

        final String hardwareRevision;
        // A missing revision packet is passed to the utility as a null revision string.
        if (pHardwareRevisionPacket != null) {
            hardwareRevision = pHardwareRevisionPacket.getHardwareRevision();
        } else {
            hardwareRevision = null;
        }

        return CruxWahooSerialNumberUtils.getCorrectedSerialNumber(
                productCode,
                serialNumber,
                hardwareRevision);
    }

    private void notifyDeviceInfo(final Type field, final String value) {
        // Nothing is posted without listeners; otherwise the loop runs inside a Runnable posted to
        // mCallbackHandler.
        if (mDeviceInfoListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (Listener listener : mDeviceInfoListeners) {
                    listener.onDeviceInfo(field, value);
                }
            }
        });
    }

    /**
     * A null field or value returns false with no notification. Otherwise listeners are notified
     * even when putString fails, and the result of putString is returned.
     */
    private boolean save(Type field, String value) {
        if ((field == null) || (value == null))
            return false;

        boolean saved = false;
        final String key = field.name();
        saved = mPrefs.putString(key, value);
        if (saved) {
            Log.v(TAG, "save", key, value);
        }

        notifyDeviceInfo(field, value);
        return saved;
    }

    /**
     * Maps each Type to the characteristic read for it. A Type that reaches the end of the switch
     * is reported through Log.assert_ and mapped to UNKNOWN, so sendReadDeviceInfo returns false
     * for it.
     */
    private static int getCharType(Type type) {
        switch (type) {
            case DEVICE_NAME:
                return BluetoothCharacteristicType.GENERAL_DEVICE_NAME;

            case SYSTEM_ID:
                return BluetoothCharacteristicType.UNKNOWN;

            case MANUFACTURER_NAME:
                return BluetoothCharacteristicType.MANUFACTURER;

            case MODEL_NUMBER:
                return BluetoothCharacteristicType.MODEL;

            case SERIAL_NUMBER:
                return BluetoothCharacteristicType.SERIAL_NUMBER;

            case HARDWARE_REVISION:
                return BluetoothCharacteristicType.HW_REV;

            case FIRMWARE_REVISION:
                return BluetoothCharacteristicType.FW_REV;

            case SOFTWARE_REVISION:
                return BluetoothCharacteristicType.DEVICE_SOFTWARE_REV;
        }

        Log.assert_(type);
        return BluetoothCharacteristicType.UNKNOWN;
    }

    /**
     * Performs the same registration as onDeviceConnected, for callers outside that path.
     */
    public void registerCapability() {
        registerCapability(Capability.CapabilityType.DeviceInfo);
    }

}
