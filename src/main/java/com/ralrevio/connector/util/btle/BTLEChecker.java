/*
 * Answers Bluetooth questions through the shared BluetoothLeAdapter instance and the platform
 * BluetoothManager: whether BLE is supported and switched on, which devices are bonded or
 * GATT-connected, and whether a location provider is enabled. Adapter-based methods other than
 * getBluetoothAdapter treat a null instance as no Bluetooth and return BT_NOT_SUPPORTED, false, an
 * empty set or UNKNOWN. getPairedDevices relies on getConnectedDevices when intersecting, and that
 * returns nothing unless the adapter reports enabled.
 */
package com.ralrevio.connector.util.btle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.bluetooth.BluetoothLeAdapter;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.intents.BluetoothIntentListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple methods to check whether BT and BTLE are supported and enabled
 */
public class BTLEChecker {
	@SuppressWarnings("unused")
	private static final String TAG = "BTLEChecker";
	@NonNull
	private static final Logger2 LOG = new Logger2(TAG);

	/**
	 * Show request enable bluetooth dialog 
	 */
	public static void requestEnable(@NonNull Activity activity, int requestCode) {
		// Only BTLE_NOT_ENABLED opens the system enable dialog, so unsupported hardware or an
		// already enabled adapter gets no prompt. The user's answer comes back to the activity's
		// onActivityResult with requestCode.
		if (BTLEChecker.getBtleStatus(activity).isNotEnabled()) // We want BLE enabled
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
	}
	
	public static enum BTLEStatus {
		BT_NOT_SUPPORTED, BTLE_ENABLED, BTLE_NOT_ENABLED, BTLE_NOT_SUPPORTED;
		
		/**
		 * @return true if BTLE is enabled
		 */
		public boolean isEnabled() {
			return this == BTLE_ENABLED;
		}
		
		/**
		 * @return true if BTLE is not enabled
		 */
		public boolean isNotEnabled() {
			return this == BTLE_NOT_ENABLED;
		}
		
		/**
		 * @return true if BTLE is available (maybe just turned off or unusable).
		 */
		public boolean isBtleAvailable() {
			// Both values mean the hardware exists, whether or not it is on; BT_NOT_SUPPORTED and
			// BTLE_NOT_SUPPORTED give false.
			return this == BTLE_ENABLED || this == BTLE_NOT_ENABLED; 
		}
	}
	
	@NonNull
	public static BTLEStatus getBtleStatus(@NonNull Context context) {
		// Any exception, including one from the adapter lookup, is reported as BTLE_NOT_SUPPORTED
		// rather than propagated.
		try {
			BluetoothLeAdapter btAdapter = BluetoothLeAdapter.getInstance();
			if (btAdapter == null) {
				return BTLEStatus.BT_NOT_SUPPORTED;
			} else {
				PackageManager packageManager = context.getPackageManager();
				// The assert runs only when assertions are enabled; otherwise a null manager
				// throws on the next line and ends in the catch as BTLE_NOT_SUPPORTED.
				assert packageManager != null;
				
				// The feature check comes before isEnabled, so a device with classic Bluetooth but
				// no BLE reports BTLE_NOT_SUPPORTED even while its adapter is on.
				if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					return BTLEStatus.BTLE_NOT_SUPPORTED; 
				} else {
					if (btAdapter.isEnabled()) {
						return BTLEStatus.BTLE_ENABLED;
					} else {
						return BTLEStatus.BTLE_NOT_ENABLED;
					}
				}
			}
		} catch (Exception ex) {
			return BTLEStatus.BTLE_NOT_SUPPORTED;
		}
	}

	/**
	 * @return true if BT is enabled
	 */
	@Deprecated
	public static boolean isBtEnabled() {
		BluetoothLeAdapter btAdapter = BluetoothLeAdapter.getInstance();
		return (btAdapter == null ? false : btAdapter.isBtEnabled());
	}
	
	/**
	 * @return true if BTLE is enabled
	 */
	public static boolean isBtleEnabled() {
		BluetoothLeAdapter btAdapter = BluetoothLeAdapter.getInstance();
		// Unlike isBtleAdapterEnabled, which asks the adapter's isEnabled, this asks the adapter's
		// own isBtleEnabled.
		return (btAdapter == null ? false : btAdapter.isBtleEnabled());
	}
	
	/**
	 * @return null if not supported
	 */
	@Deprecated
	@Nullable
	public static BluetoothLeAdapter getBluetoothAdapter() {
		return BluetoothLeAdapter.getInstance();
	}
	
	/**
	 * @return null if not supported
	 */
	@Nullable
	public static BluetoothManager getBluetoothManager(@NonNull Context context) {
		return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}
	
	@NonNull
	public static Set<BluetoothDevice> getPairedDevices(@NonNull Context context, boolean intersectWithConnectedDevices) {
		BluetoothLeAdapter bluetoothAdapter = BluetoothLeAdapter.getInstance();
		if (bluetoothAdapter == null) return new HashSet<>();
		
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		// The connected set is walked and only devices that are also bonded are kept: bonded {A,
		// B} and connected {B, C} give {B}. With the adapter off, the connected set is empty, so
		// the result is empty too.
		if (intersectWithConnectedDevices) {
			Set<BluetoothDevice> intersect = new HashSet<>();
			Set<BluetoothDevice> connectedDevices = getConnectedDevices(context);
			for (BluetoothDevice device : connectedDevices) {
				if (pairedDevices.contains(device))
					intersect.add(device);
			}
			return intersect;
		} else {
			return pairedDevices;
		}
	}
	
	@NonNull
	public static BluetoothIntentListener.BtleState getBtleState() {
		BluetoothLeAdapter bluetoothAdapter = BluetoothLeAdapter.getInstance();
		return (bluetoothAdapter != null ? bluetoothAdapter.getBtleState() : BluetoothIntentListener.BtleState.UNKNOWN); 
	}
	
	@NonNull
	public static Set<BluetoothDevice> getConnectedDevices(@NonNull Context context) {
		// An absent or disabled adapter yields an empty set without querying BluetoothManager.
		if (isBtleAdapterEnabled()) {
			BluetoothManager bluetoothManager = getBluetoothManager(context);
			if (bluetoothManager == null) return new HashSet<>();
			
			// Only GATT connections are listed, so devices connected over other profiles are left
			// out.
			List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			if (devices == null) return new HashSet<>();
			
			Set<BluetoothDevice> connectedDevices = new HashSet<>();
			for (BluetoothDevice bluetoothDevice : devices) {
				connectedDevices.add(bluetoothDevice);
			}
			
			return connectedDevices;
		} else {
			return new HashSet<>();
		}
	}
	
	public static boolean isBtleAdapterEnabled() {
		BluetoothLeAdapter btAdapter = BluetoothLeAdapter.getInstance();
		return (btAdapter == null ? false : btAdapter.isEnabled());
	}
	
	/**
	 * @return true if the GPS or the network location provider is enabled
	 */
	public static boolean isLocationServiceOk(@NonNull Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if (lm == null) {
			LOG.error("isLocationServiceForBtleOk no LocationManager");
			return false;
		}
		
		// Each provider is checked in its own try, so a failure on GPS still lets the network
		// provider be checked: GPS throwing with network enabled gives true.
		try {
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				return true;
		} catch (Exception ex) {
			LOG.error("isLocationServiceForBtleOk Exception (GPS)", ex);
			ex.printStackTrace();
		}
		
		try {
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				return true;
		} catch (Exception ex) {
			LOG.error("isLocationServiceForBtleOk Exception (NETWORK)", ex);
			ex.printStackTrace();
		}
		
		// Reached when neither provider is enabled or both checks threw.
		return false;
	}
	
}
