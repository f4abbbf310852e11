/*
 * Shows a details screen for one sensor. It is opened through start, which carries the sensor id,
 * an optional remote sensor id and an animation flag as intent extras. onCreate resolves the local
 * Sensor from SensorManager and, when a remote id is present, the matching DirconSensor; every
 * value getter then prefers the remote sensor and falls back to the local one. refresh rebuilds
 * the list rows from those getters on each resume and whenever one of three listeners reports a
 * change. onStart registers those listeners and the sensor, and onStop undoes each one, so
 * listener-driven refreshes happen only between those two calls.
 */
package com.ralrevio.support.ui.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.Connection;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.database.UserRecord;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdprocessors.FirmwareProcessor;
import com.ralrevio.support.stdprocessors.RemoteSensorProcessor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.ui.common.UIItemDetail;
import com.ralrevio.support.ui.common.UIItemHeader;
import com.ralrevio.support.resources.ProductResources;
import com.ralrevio.support.view.ItemListView;

import java.util.ArrayList;
import java.util.List;

public class UISensorInfoActivity extends BaseActivity {

	/**
	 * Also used as the key for registerSensor and unregisterSensor, so both calls pass the same
	 * string.
	 */
	@NonNull 	private static final String LOG_TAG = "WFSensorInfoActivity";

	@Nullable 	private ItemListView itemListView;
    /**
     * Both are set once in onCreate. remoteSensor stays null unless a remote id came with the
     * intent, and that null is what sends every getter to stdSensor.
     */
    @Nullable   protected Sensor stdSensor;
    @Nullable   protected DirconSensor remoteSensor;

    /**
     * The extra keys sensorId, remoteId and animateUD are the ones onCreate and finish read back,
     * so both sides must change together. The open transition is applied only when animate is
     * true, to match the close transition in finish.
     */
    public static void start(@NonNull Activity from, int sensorId, @Nullable CruxBoltSensorId remoteSensorId, boolean animate) {
    	Intent intent = new Intent(from, UISensorInfoActivity.class);

    	intent.putExtra("sensorId", sensorId);
    	if (remoteSensorId != null)
    		remoteSensorId.populateIntent(intent, "remoteId");
    	intent.putExtra("animateUD", animate);

    	from.startActivity(intent);

    	if (animate)
    		from.overridePendingTransition(R.anim.sensor_info_open_enter, R.anim.sensor_info_open_exit);
    }

	private void refresh() {
		itemListView.clear();
		// The local sensor is refreshed before any getter runs, so the rows below read current
		// values.
		stdSensor.refreshSensor();

    	// Read once and reused for the paired check on the serial row and for the pedal branch
    	// below.
    	ProductType productType = getProductType();


        ((UIItemDetail) itemListView.findItem(R.id.sensor_info_name)).setDetail(getDisplayName(), false);

    	{	// serialNumberTextView
    		UIItemBase serialNumberTextView = (UIItemDetail) itemListView.findItem(R.id.sensor_info_serial_number);

            String serialNumber = getSerialNumber();

            // Three outcomes: a non-empty serial is shown in the default color. Otherwise, if the
            // product type reports paired, the missing-value text is shown in the missing color.
            // Failing both, the unknown text is shown in the default color.
            if (serialNumber != null && !serialNumber.isEmpty()) {
            	serialNumberTextView.setDetail(serialNumber, true);
            	serialNumberTextView.setDetailColor(R.color.detail_text_default);

            } else if (productType.isPaired(true)) {
                serialNumberTextView.setDetail(R.string.sensor_info_value_missing, true);
            	serialNumberTextView.setDetailColor(R.color.detail_text_missing);

            } else {
            	serialNumberTextView.setDetail(R.string.sensor_info_serial_number_unknown, true);
            	serialNumberTextView.setDetailColor(R.color.detail_text_default);
            }
    	}

    	{	// firmwareTextView
    		UIItemBase firmwareTextView = (UIItemDetail) itemListView.findItem(R.id.sensor_info_firmware);

            String firmware = getSoftwareVersion();

            // Null and empty both fall through to the missing-value text in the missing color.
            if (firmware != null && !firmware.isEmpty()) {
            	firmwareTextView.setDetail(firmware, true);;
            	firmwareTextView.setDetailColor(R.color.detail_text_default);

            } else {
            	firmwareTextView.setDetail(R.string.sensor_info_value_missing, false);
            	firmwareTextView.setDetailColor(R.color.detail_text_missing);
            }
    	}

    	{	// connectionsTextView
    		UIItemBase connectionsTextView = (UIItemDetail) itemListView.findItem(R.id.sensor_info_connections);

    		int connectionCount = getConnectionCount();
    		// The row is shown only when there is at least one connection. For example, a count of
    		// 3 shows "3", and 0 hides the row.
    		if (connectionCount > 0) {
    			itemListView.showItem(connectionsTextView);
    			connectionsTextView.setDetail(String.valueOf(connectionCount), false);
    		} else {
    			itemListView.hideItem(connectionsTextView);
    		}
    	}

    	{ 	// sensorIdTextView
    		((UIItemDetail) itemListView.findItem(R.id.sensor_info_sensor_id)).setDetail(String.valueOf(getSensorId()), false);
    	}

    	// Only for a left power pedal: look for a connected right pedal among the related sensors.
    	// If one is found, its serial and firmware fill an extra six-row section; otherwise that
    	// whole section is hidden.
    	if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
        	List<DirconSensor> sensorList = getSensorList();

    		DirconSensor wfRightPedalSensor = null;
    		for (DirconSensor wfSensor : sensorList) {
    			if (wfSensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
    				// A disconnected right pedal is passed over, and the loop stops at the first
    				// connected one.
    				if (wfSensor.isConnected()) {
    					wfRightPedalSensor = wfSensor;
    					break;
    				}
    			}
    		}

        	if (wfRightPedalSensor != null) {
        		itemListView.setVisibleItemIds(R.id.sensor_info_right_pedal_top, R.id.sensor_info_right_pedal_header,
        				R.id.sensor_info_right_pedal_middle, R.id.sensor_info_right_pedal_subheader,
        				R.id.sensor_info_right_pedal_serial_number, R.id.sensor_info_right_pedal_firmware);
    			{
    				((UIItemHeader) itemListView.findItem(R.id.sensor_info_right_pedal_header)).setTitle(R.string.sensor_info_right_pedal_header_title, false);
    				((UIItemHeader) itemListView.findItem(R.id.sensor_info_right_pedal_subheader)).setTitle(R.string.sensor_info_right_pedal_subheader_title, false);
    			}
    			{	// serialNumberTextView
    				UIItemBase serialNumberTextView = (UIItemDetail) itemListView.findItem(R.id.sensor_info_right_pedal_serial_number);

                    String serialNumber = wfRightPedalSensor.getSerialNumber();

                    if (!serialNumber.isEmpty()){
                    	serialNumberTextView.setDetail(serialNumber, true);
                    	serialNumberTextView.setDetailColor(R.color.detail_text_default);

                    } else {
                    	serialNumberTextView.setDetail(R.string.sensor_info_serial_number_unknown, true);
                    	serialNumberTextView.setDetailColor(R.color.detail_text_default);
                    }
        		}

        		{	// firmwareTextView
        			UIItemBase firmwareTextView = (UIItemDetail) itemListView.findItem(R.id.sensor_info_right_pedal_firmware);

                    String firmware = wfRightPedalSensor.getSoftwareVersion();

                    if (!firmware.isEmpty()) {
                    	firmwareTextView.setDetail(firmware, true);;
                    	firmwareTextView.setDetailColor(R.color.detail_text_default);
                    } else {
                    	firmwareTextView.setDetail(R.string.sensor_info_value_missing, false);
                    	firmwareTextView.setDetailColor(R.color.detail_text_missing);
                    }
        		}

        	} else {
        		itemListView.hideItems(R.id.sensor_info_right_pedal_top, R.id.sensor_info_right_pedal_header,
        				R.id.sensor_info_right_pedal_middle, R.id.sensor_info_right_pedal_subheader,
        				R.id.sensor_info_right_pedal_serial_number, R.id.sensor_info_right_pedal_firmware);
        	}
    	}

	}

    @Override
	public void finish() {
		super.finish();

		// Reads the same animateUD extra as start, so the close transition mirrors the open one.
		// It is applied right after super.finish.
		if (getIntentNonNull().getBooleanExtra("animateUD", false))
    		overridePendingTransition(R.anim.sensor_info_close_enter, R.anim.sensor_info_close_exit);
	}



    protected int getSensorId() {
        // A remote sensor's own id takes precedence; otherwise the local sensor's default id is
        // used.
        if (remoteSensor != null)
            return remoteSensor.getSensorId();
        return stdSensor.getDefaultSensorId();
    }

    @Nullable
    protected String getSoftwareVersion() {
    	// A remote value is returned as it is, even when empty. The local version comes from the
    	// FirmwareProcessor, and an empty or absent value becomes null.
    	if (remoteSensor != null)
    		return remoteSensor.getSoftwareVersion();
		FirmwareProcessor stdFirmwareProcessor = stdSensor.getProcessor(FirmwareProcessor.class);
		if (stdFirmwareProcessor != null) {
			String firmwareVersion = stdFirmwareProcessor.getFirmwareVersion();
			if (firmwareVersion != null && !firmwareVersion.isEmpty())
				return firmwareVersion;
		}
    	return null;
    }


	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_sensor_info_activity);

        itemListView = new ItemListView(this, true);

        Intent intent = getIntentNonNull();

        // -1 marks a missing extra. The screen logs it and closes, because nothing can be shown
        // without a sensor.
        int sensorId = intent.getIntExtra("sensorId", -1);
        if (sensorId == -1) {
        	Logger.error(LOG_TAG, "onCreate no sensor Id");
        	finish();
        	return;
        }

		stdSensor = SensorManager.getInstance().getSensorById(sensorId);
		if (stdSensor == null) {
        	Logger.error(LOG_TAG, "onCreate no mStdSensor");
        	finish();
        	return;
		}

        // An absent remote id leaves remoteSensor null, so the screen describes the local sensor
        // itself.
        CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, "remoteId");
        if (remoteSensorId != null)
            remoteSensor = stdSensor.getRemoteSensor(remoteSensorId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
	        // The up button closes through finish, so it gets the close transition when animateUD
	        // was set.
	        case android.R.id.home:
	        	finish();
	            return true;
	    }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Refreshing here keeps the rows current after the screen comes back to the front, since
		// the listeners are removed in onStop.
		refresh();
	}


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
    	Logger.info(LOG_TAG, "onStart");
    	super.onStart();
    	capabilityListener.register(this);
    	remoteSensorListener.register(this);
    	databaseListener.register(this);
    	// Registered under LOG_TAG. onStop releases it with the same tag after removing the three
    	// listeners.
    	stdSensor.registerSensor(LOG_TAG);

    }

    @Override
    protected void onStop() {
    	Logger.info(LOG_TAG, "onStop");
    	super.onStop();
    	capabilityListener.unregister();
    	remoteSensorListener.unregister();
    	databaseListener.unregister();
    	stdSensor.unregisterSensor(LOG_TAG);
    }

    private final Sensor.SensorListener capabilityListener = new Sensor.SensorListener() {

    	@Override
    	protected void onCapabilityDetected(int sensorId, @NonNull CapabilityInfo.Detail detailType) {
    		// Capability events for other sensor ids are logged and ignored.
    		if (sensorId != stdSensor.getSensorId()) {
    			Logger.debug("<< StdSensor onCapabilityDetected (not mine)", sensorId, detailType);
    			return;
    		}
			Logger.debug("<< StdSensor onCapabilityDetected", sensorId, detailType);
    		refresh();
    	}

    	@Override
    	protected void onConnectionStateChanged(int sensorId, @NonNull Connection.State connectionState) {
			// Unlike the other callbacks, this one makes no sensor id check, so any connection
			// change refreshes the screen.
			Logger.debug("<< StdSensor onConnectionStateChanged", sensorId, connectionState);
    		refresh();
    	}

	};

	private final RemoteSensorProcessor.Listener remoteSensorListener = new RemoteSensorProcessor.Listener() {

		@Override
		protected void onSensorStatus(int sensorId, @NonNull CruxBoltSensorId remoteSensorId) {
			Logger.debug("<< StdRemoteSensorProcessor onSensorStatus", sensorId, remoteSensorId);
			// Refreshes only for this screen's sensor id.
			if (stdSensor.getSensorId() == sensorId)
				refresh();
		}

	};

	private final UserDatabase.Listener databaseListener = new UserDatabase.Listener() {

        @Override
        protected void onRecordChanged(@Nullable String primaryKey, int sensorId, @NonNull UserRecord newRecordContents, @Nullable String prevPrimaryKey) {
        	// The base handler runs before the id check, whatever the sensor.
        	super.onRecordChanged(primaryKey, sensorId, newRecordContents, prevPrimaryKey);
        	if (stdSensor.getSensorId() == sensorId)
        		refresh();
        }

	};

    //////////////////////////////////////////////////////////////////////////////////////////////
	// Sensor values
    //////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    protected String getDisplayName() {
    	// A remote sensor is named from its product type through ProductResources; the local
    	// sensor uses its own name.
    	if (remoteSensor == null)
    		return stdSensor.getName();

		return ProductResources.getProductName(this, remoteSensor.getProductType());
    }

    @Nullable
    protected String getHardwareRevision() {
    	// Follows the same remote-first rule; the local value is read from the hardware-revision
    	// capability.
    	if (remoteSensor != null)
    		return remoteSensor.getHardwareRevision();

		return stdSensor.getCapabilityValue(Capability.Type.HARDWARE_REVISION);
    }

    @NonNull
    protected ProductType getProductType() {
    	if (remoteSensor != null)
    		return remoteSensor.getProductType();

		return stdSensor.getProductType();
    }

    @NonNull
    protected List<DirconSensor> getSensorList() {
    	// The remote sensor supplies its related sensors. The local path copies
    	// stdSensor.getSensors(false) into a new ArrayList.
    	if (remoteSensor != null)
    		return remoteSensor.getRelatedSensors();

    	return new ArrayList<>(stdSensor.getSensors(false));
    }

    protected int getConnectionCount() {
    	// Remote: counts the local sensor's segments that match the remote segment id. Local: asks
    	// SegmentUtils for the segments of this sensor's id.
    	if (remoteSensor != null)
    		return SegmentUtils.countSegments(stdSensor.getSegments(), remoteSensor.getSegmentId());

		return SegmentUtils.countSensorSegments(null, stdSensor.getSensorId());
    }

    @Nullable
    protected String getSerialNumber() {
    	// Remote first. The local value comes from the serial-number capability and may be null;
    	// refresh handles null and empty alike.
    	if (remoteSensor != null)
    		return remoteSensor.getSerialNumber();

		return stdSensor.getCapabilityValue(Capability.Type.SERIAL_NUMBER);
    }

    public static void startWithoutId(@NonNull Activity from, int sensorId, boolean animate) {
        // Passes a null remote id, so no remoteId extra is written and the screen shows the local
        // sensor.
        start(from, sensorId, null, animate);
    }

	@NonNull
	@Override
	protected String getLogTag() {
		return LOG_TAG;
	}

}
