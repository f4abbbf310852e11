/*
 * Tracks a connected device's firmware and hardware revisions and starts a one-time firmware check
 * once both revisions and a product type are known. processPacket stores revisions from incoming
 * packets in the shared MustLock state, then calls checkFirmware. checkFirmware builds a
 * FirmwareChecker3 whose callbacks ask listeners to fetch available versions, and report when an
 * upgrade is needed. Listeners return fetch results through handleFetchVersionsComplete or
 * handleFetchVersionsFailed, which forward them to that same checker. All mutable state is read
 * and written only while synchronized on mLock.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.firmware.FirmwareChecker3;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirmwareVersionHelper extends CharacteristicHelper implements FirmwareVersion {
	
	public FirmwareVersionHelper(Context context, CharacteristicHelper.Observer observer) {
		super(observer, "FirmwareVersionHelper");
		mContext = context;
	}
	
	@Override 	
	public void addListener(Listener listener) {
		mListeners.add(listener);
	} 
	
	@Override 	
	public boolean handleFetchVersionsComplete(String url, List<CruxSensorFirmwareVersion> firmwareVersions) {
		Log.v(TAG, "handleFetchVersionsComplete firmwareVersions=" + firmwareVersions.size());
		
		// The checker stays null until checkFirmware has all its inputs, so a result that arrives
		// before then is dropped and false is returned.
		synchronized (mLock) {
			if (mLock.firmwareChecker == null) {
				Log.e(TAG, "handleFetchVersionsComplete no firmwareChecker");
				return false;
			}
			
			return mLock.firmwareChecker.handleDownloadCompleteV2(url, firmwareVersions); 
		}
	} 
	
	@Override 	
	public void handleFetchVersionsFailed() {
		Log.w(TAG, "handleFetchVersionsFailed");
		
		synchronized (mLock) {
			if (mLock.firmwareChecker == null) {
				Log.e(TAG, "handleFetchVersionsFailed no firmwareChecker");
				return;
			}
			mLock.firmwareChecker.handleDownloadFailed(); 
		}
	}
	
	@Override 	
	public String getCurrentVersionName() { 
		synchronized (mLock) {
			return mLock.firmwareVersion;
		}
	}
	
	@Override 	
	public String getFirmwareDescription(String firmwareVersion) { 
		return null;
	}
	
	@Override 	
	public String getRecommendedVersionName() { 
		synchronized (mLock) { 
			return mLock.recommendedVersion != null ? mLock.recommendedVersion.getVersionName() : null;
		}
	}
	
	@Override 	
	public CruxSensorFirmwareVersion getRecommendedVersion() { 
		synchronized (mLock) { 
			return mLock.recommendedVersion;
		}
	}
	
	@Override 
	public boolean isFirmwareUpgradeRequired() { 
		synchronized (mLock) { 
			final FirmwareChecker3 firmwareChecker3 = mLock.firmwareChecker;
			if (firmwareChecker3 == null || mLock.firmwareVersion == null) {
				return false;
			}
			
			return mLock.firmwareChecker.isFirmwareUpgradeRequired(mLock.firmwareVersion) != null;
		}
	}
	
	@Override
	public void processPacket(Packet packet) {
		switch (packet.getPacketType()) {
		case Packet.PacketType.FirmwareRevisionPacket: {
			synchronized (mLock) {
				final FirmwareRevisionPacket p = (FirmwareRevisionPacket) packet;
				mLock.firmwareVersion = p.getFirmwareRevisionName();
				// Listeners are notified while mLock is held, so a listener that calls back into
				// this helper from another thread would block until this block exits.
				notifyFirmwareVersion(mLock.firmwareVersion);
				checkFirmware();
			}
			break;
		}
		case Packet.PacketType.HardwareRevisionPacket: {
			synchronized (mLock) {
				final HardwareRevisionPacket p = (HardwareRevisionPacket) packet;
				// A null conversion leaves the previous value in place (initially -1), so
				// checkFirmware keeps waiting on the hardware revision.
				final Integer hardware = Convert.toInt(p.getHardwareRevision());
				if (hardware != null) {
					mLock.hardwareVersion = hardware;  
				}
				checkFirmware(); 
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override 
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	} 
	
	/**
	 * Only checkFirmware reads the product type. If it is set after both revisions have arrived,
	 * the check starts only when checkFetchRecommendedVersion or another revision packet triggers
	 * it.
	 */
	public void setProductType(ProductType productType) {
		Log.v(TAG, "setProductType", productType);
		synchronized (mLock) { 
			mLock.productType = productType;
		}
	}
	
	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
 
	// ************************************************************************************
	// CharacteristicHelper abstract implementation
	// ************************************************************************************
	
	@Override
	protected void onDeviceConnected() {
		registerCapability(Capability.CapabilityType.FirmwareVersion);
	}
		
	@Override
	public boolean checkFetchRecommendedVersion() {
		return checkFirmware();
	}
	
	private boolean checkFirmware() { 
		synchronized (mLock) { 

			// Nothing here clears firmwareChecker, so later revision packets update the stored
			// values but start no new check.
			if (mLock.firmwareChecker != null) {
				return false; // Don't check again
			}
			
			if (mLock.firmwareVersion == null) {
				Log.v(TAG, "checkFirmware waiting on firmwareVersion");
				return false;
			}
			
			// -1 is the initial value meaning no usable hardware revision has arrived yet.
			if (mLock.hardwareVersion == -1) {
				Log.v(TAG, "checkFirmware waiting on hardwareVersion");
				return false;
			}
			
			if (mLock.productType == null) {
				Log.w(TAG, "checkFirmware forgot to set productType");
				return false;
			}
			
			Log.v(TAG, "checkFirmware", mLock.productType, "fw=" + mLock.firmwareVersion, "hw=" + mLock.hardwareVersion);
			
			Log.v(TAG, ">> FirmwareChecker3 checkFirmwareUsingDeviceInfo in checkFirmware");
			
			// The anonymous subclass routes the checker's callbacks back into this helper. The
			// recommended version is stored under the lock before listeners hear of the upgrade,
			// so getRecommendedVersion already returns it by the time they run.
			mLock.firmwareChecker = new FirmwareChecker3(mLock.productType.getCode()) {
				@Override
				protected void onFirmwareUpdateRequired(String currentVersion, CruxSensorFirmwareVersion recommendedVersion) { 
					Log.v(FirmwareVersionHelper.this.TAG, "<< FirmwareChecker3 onFirmwareUpdateRequired in checkFirmware", currentVersion, recommendedVersion);
					synchronized (FirmwareVersionHelper.this.mLock) {
						FirmwareVersionHelper.this.mLock.recommendedVersion = recommendedVersion;
					}
					FirmwareVersionHelper.this.notifyFirmwareUpgradeRequired(currentVersion, recommendedVersion.getVersionName());
				}
				
				@Override
				protected void onCheckFirmwareV2Request(String firmwareRevision, String hardwareRevision, String serialNumber, boolean force) {
					FirmwareVersionHelper.this.notifyCheckFirmwareV2Request(firmwareRevision, hardwareRevision, serialNumber, force);
				}
				
			};
			
			// The serial number is optional: it is null when no DeviceInfo capability is currently
			// available.
			final DeviceInfo deviceInfo = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
			final String serialNumber = deviceInfo != null ? deviceInfo.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER) : null;
			
			// The hardware revision is passed as its decimal string, e.g. 3 becomes "3", with
			// force set to false.
			mLock.firmwareChecker.checkFirmwareUsingHardwareVersionV2(mLock.firmwareVersion, "" + mLock.hardwareVersion, serialNumber, false);
			
			return true;
		}
	}
	
	private void notifyFirmwareUpgradeRequired(String fromVersion, String toVersion) {
		Log.v(TAG, "notifyFirmwareUpgradeRequired", fromVersion, toVersion); 
		
    	if (mListeners.isEmpty()) {
    		return;
    	}
		
    	// Iterating the copy-on-write set walks a snapshot, so a listener that adds or removes
    	// listeners during the callback does not disturb this loop.
    	for (Listener listener : mListeners) {
    		listener.onFirmwareUpgradeRequired(fromVersion, toVersion);
    	}
	}
	
	private void notifyFirmwareVersion(String firmwareVersion) {
		Log.v(TAG, "notifyFirmwareVersion", firmwareVersion); 
		
    	if (mListeners.isEmpty()) {
    		return;
    	}
		
    	for (Listener listener : mListeners) {
    		listener.onFirmwareVersion(firmwareVersion);
    	}
	}
	
	private void notifyCheckFirmwareV2Request(String firmwareRevision, String hardwareRevision, String serialNumber, boolean force) {
		Log.v(TAG, "notifyCheckFirmwareV2Request fw=" + firmwareRevision, "hw=" + hardwareRevision, "sn=" + serialNumber, "all=" + force); 
		
    	if (mListeners.isEmpty()) {
    		return;
    	}
		
    	for (Listener listener : mListeners) {
    		listener.onFetchVersions(this, firmwareRevision, hardwareRevision, serialNumber, force);
    	}
	}

	private final Context mContext;
	
	/**
	 * Groups every field shared between packet handling, checker callbacks and the getters; each
	 * access synchronizes on this object.
	 */
	private final MustLock mLock = new MustLock();
	
	private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>(); 

	private static class MustLock {
		/**
		 * FwRev is a string
		 */
		public String firmwareVersion = null;

		/**
		 * HwRev is a decimal number
		 */
		public int hardwareVersion = -1;
		
		public ProductType productType;
		public CruxSensorFirmwareVersion recommendedVersion;
		public FirmwareChecker3 firmwareChecker;
		
		private MustLock() {}
	}
		

}
