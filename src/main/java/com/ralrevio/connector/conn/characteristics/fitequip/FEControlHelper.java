/*
 * Sends fitness-equipment control commands and turns the matching responses into cached state and
 * listener events. Each send method encodes a request and hands it to executeWriteCommand with the
 * packet type expected back. It returns only whether that call succeeded, and the device's answer
 * arrives later through processPacket. processPacket switches on the response type, updates the
 * cached features, value settings and workout state under one lock, and posts an event to the
 * registered listeners on mCallbackHandler. Connecting registers the capability and requests the
 * control features at once.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FEControl;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_GetControlFeaturesPacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_GetIndoorBikeValueSettingsPacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_Packet;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_SetValuePacket;
import com.ralrevio.connector.packets.gymconn.ccp.GCCCPR_WorkoutControlPacket;

import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * To control a fitness equipment machine
 * 
 */
public class FEControlHelper extends ControlPointHelper implements FEControl {
	
    /**
     * Groups all cached response state so that one monitor guards it. Every read and write of
     * these fields in this class happens inside synchronized(mustLock), so a getter never sees a
     * half-applied response.
     */
    private final static class MustLock {
    	
        /**
         * Keeps the last successful settings response for each value type. An EnumMap holds at
         * most one entry per FEControlValueType, so a newer success for the same type replaces the
         * older one, and a type never fetched maps to null.
         */
        final EnumMap<FEControlValueType, FEControlValueSettings> feValueSettings = new EnumMap<FEControlValueType, FEControl.FEControlValueSettings>(FEControl.FEControlValueType.class);
    	FEControlFeatures feControlFeatures;
    	FEControlIndoorBikeValueSettings feIndoorBikeValueSettings;
        /**
         * Holds the workout state from the last workout-control response that came back without an
         * error; a failed response leaves it unchanged.
         */
        FEWorkoutControlType feWorkoutControlType;
   }

    private final MustLock mustLock = new MustLock();
    
    /**
     * A copy-on-write set ignores duplicate listeners and lets each notify runnable iterate a
     * snapshot, so listeners may be added or removed during delivery without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    public FEControlHelper(Observer observer) {
        // Passes a fixed characteristic type code and the log tag to ControlPointHelper.
        super(observer, 57384, "FEControlHelper");
    }

    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
    	
        super.onDeviceConnected();
        // The capability is registered before features are requested. getFEControlFeatures returns
        // null until a GCCCPR_GetControlFeaturesPacket response succeeds.
        registerCapability(Capability.CapabilityType.FEControl);
        
        // The returned success flag is discarded, so this method does not retry a failed request.
        sendGetFEControlFeatures();
        
    }
    
    @Override
    public void addListener(Listener listener) {
    	listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
    	listeners.remove(listener);
    }

    @Override
    public FEControlFeatures getFEControlFeatures() {
    	synchronized(mustLock) {
    		// Returns the cached object itself, which is the response packet stored by
    		// processPacket, not a copy.
    		return mustLock.feControlFeatures;
    	}
    }

    @Override
    public FEControlIndoorBikeValueSettings getFEControlIndoorBikeValueSettings() {
    	synchronized(mustLock) {
    		return mustLock.feIndoorBikeValueSettings;
    	}
    }

    @Override
    public FEControlValueSettings getFEControlValueSettings(FEControlValueType feValueType) {
    	synchronized(mustLock) {
    		// Returns null for any type whose settings have not yet arrived in a successful
    		// response.
    		return mustLock.feValueSettings.get(feValueType);
    	}
    }

	@Override
	public boolean sendGetFEControlFeatures() {
		Log.d(TAG, "sendGetFEControlFeatures");

		// The GCCCPR_GetControlFeaturesPacket case in processPacket handles this type and caches
		// the features only on success.
		return executeWriteCommand(GCCCPR_GetControlFeaturesPacket.encode(), Packet.PacketType.GCCCPR_GetControlFeaturesPacket).success();
	}

	@Override
	public boolean sendSetTargetPower(int watts) {
		Log.d(TAG, "sendSetTargetPower", watts);
		
		// All set-value commands share GCCCPR_SetValuePacket. Its case reports the value type named
		// by the response and caches nothing.
		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetTargetPower(watts), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendSetTargetHeartRate(int hr) {
		Log.d(TAG, "sendSetTargetHeartRate", hr);
		
		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetTargetHR(hr), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendGetFEControlValueSettings(FEControlValueType feValueType) {
		Log.d(TAG, "sendGetFEControlValueSettings", feValueType);
		
		return false;
	}

	@Override
	public boolean sendSetSpeed(double kmh) {
		Log.d(TAG, "sendSetSpeed", kmh);

		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetSpeed(kmh), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendSetIncline(double percent) {
		Log.d(TAG, "sendSetIncline", percent);

		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetIncline(percent), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendSetResistance(int level) {
		Log.d(TAG, "sendSetResistance", level);

		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetResistance(level), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendSetIndoorBikeSimulationSettings(double windSpeedMPS, double gradePercent, double CRR, double CW) {
		Log.d(TAG, "sendSetTargetHeartRate windSpeed=" + windSpeedMPS, "grade=" + gradePercent, "CRR=" + CRR, "CWR=" + CW);
		
		// All four simulation values are encoded into a single set-value request rather than into
		// four separate ones.
		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetIndoorBikeSimulationSettings(windSpeedMPS, gradePercent, CRR, CW), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendSetIndoorBikeSimulationConstants(double wheelCircumferenceM, double totalWeightKG) {
		Log.d(TAG, "sendSetIndoorBikeSimulationConstants wheelCircum=" + wheelCircumferenceM, "totalWeight=" + totalWeightKG);
		
		return executeWriteCommand(GCCCPR_SetValuePacket.encodeSetIndoorBikeSimulationConstants(wheelCircumferenceM, totalWeightKG), Packet.PacketType.GCCCPR_SetValuePacket).success();
	}

	@Override
	public boolean sendWorkoutControl(FEWorkoutControlType feWorkoutControlType) {
		Log.d(TAG, "sendWorkoutControl", feWorkoutControlType);
		
		// The GCCCPR_WorkoutControlPacket case records the returned workout state only when no
		// error is reported.
		return executeWriteCommand(GCCCPR_WorkoutControlPacket.encode(feWorkoutControlType), Packet.PacketType.GCCCPR_WorkoutControlPacket).success();
	}

    @Override
    public void processPacket(Packet packet) {
        
		// Any other response type falls through to the default case and is ignored. Every case
		// casts the packet to the class that matches its type.
		switch (packet.getPacketType()) {
        
		case Packet.PacketType.GCCCPR_GetControlFeaturesPacket: {
        	
        	synchronized (mustLock) {
            	// This cast relies on packet type GCCCPR_GetControlFeaturesPacket always arriving
            	// as a GCCCPR_GetControlFeaturesPacket object. Any other class throws
            	// ClassCastException.
            	GCCCPR_GetControlFeaturesPacket p = (GCCCPR_GetControlFeaturesPacket)packet;
            	
            	final boolean isSuccess = p.success();
            	
            	if (isSuccess) {
            		// The response packet itself becomes the cached features, because its class is
            		// usable as an FEControlFeatures value.
            		mustLock.feControlFeatures = p;
            	}

    			final FEControlEventType feControlEventType = isSuccess ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED;
            	// On failure, listeners still receive GET_FAILED with the previously cached
            	// features, or with null if none were ever received.
            	notifyFEControlFeatures(feControlEventType, mustLock.feControlFeatures);
            	// Although this break sits inside the synchronized block, it exits the switch and
            	// releases the lock.
            	break;
        	}
		}
        
		case Packet.PacketType.GCCCPR_SetValuePacket: {
			// This case takes no lock because it neither reads nor writes any cached state.
			GCCCPR_SetValuePacket p = (GCCCPR_SetValuePacket)packet;
			FEControlValueType feControlValueType = p.getFEValueType();
			
			final FEControlError feControlError = GCCCPR_Packet.GCCCP_RspCode.getFEControlError(p.getRspCode());
			
	       	notifySetValueRsp(feControlValueType, feControlError);
			break;
		}
        
		case Packet.PacketType.GCCCPR_WorkoutControlPacket: {
			
			synchronized (mustLock) {
				GCCCPR_WorkoutControlPacket p = (GCCCPR_WorkoutControlPacket)packet;
				FEWorkoutControlType feWorkoutControlType = p.getFEWorkoutControlType();
				
				final FEControlError feControlError = GCCCPR_Packet.GCCCP_RspCode.getFEControlError(p.getRspCode());

				// we have valid workout state
				if (feControlError == null) {
					mustLock.feWorkoutControlType = feWorkoutControlType;
				}
				
				// Listeners get the returned workout type even when an error is reported, while
				// the cached state keeps its earlier value.
				notifyWorkoutControlRsp(feWorkoutControlType, feControlError);
			}
			break;
		}
					
		case Packet.PacketType.GCCCPR_GetIndoorBikeValueSettingsPacket: {
			
        	synchronized (mustLock) {
	            GCCCPR_GetIndoorBikeValueSettingsPacket p = (GCCCPR_GetIndoorBikeValueSettingsPacket)packet;
	
	            final boolean isSuccess = p.success();
	        	
	            if (isSuccess) {
	            	// Unlike the features case, a successful response is copied into four fixed
	            	// min/max ranges instead of keeping the packet itself.
	            	mustLock.feIndoorBikeValueSettings = new FEIndoorBikeValueSettingsImplem(p);
	            }

    			final FEControlEventType feControlEventType = isSuccess ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED;
	            notifyFEControlIndoorBikeValueSettings(feControlEventType, mustLock.feIndoorBikeValueSettings);
	            break;
        	}
		}
        
		case Packet.PacketType.GCCCPR_GetSpeedSettingsPacket:
		case Packet.PacketType.GCCCPR_GetInclineSettingsPacket:
		case Packet.PacketType.GCCCPR_GetResistanceSettingsPacket:
		case Packet.PacketType.GCCCPR_GetTargetPowerSettingsPacket:
		// Five settings responses share one path. Each packet class must be both a GCCCPR_Packet
		// and an FEControlValueSettings, and the value type it reports picks its map slot. For
		// example, a failed speed-settings response after a successful one notifies GET_FAILED
		// with the earlier speed settings, while a failed first response notifies null.
		case Packet.PacketType.GCCCPR_GetTargetHeartRateSettingsPacket: {
			
        	synchronized (mustLock) {
	            GCCCPR_Packet p = (GCCCPR_Packet)packet;
	            FEControlValueSettings feValueSettings = (FEControlValueSettings)p;

	            final boolean isSuccess = p.success();
	            final FEControlValueType feValueType = feValueSettings.getFEControlValueType();
	        	
	            if (isSuccess) {
	            	mustLock.feValueSettings.put(feValueType, feValueSettings);
	            }

    			final FEControlEventType feControlEventType = isSuccess ? FEControlEventType.GET_SUCCESS : FEControlEventType.GET_FAILED;
	            
	            notifyFEValueSettings(feControlEventType, feValueType, mustLock.feValueSettings.get(feValueType));
				break;
        	}
		}
        
		default:
			break;
        
        }
    }

    //
    // INTERNAL
    //
    
	private class FEValueSettingsImplem implements FEControlValueSettings {

		private final double mMaximum;
		private final double mMinimum;
		private final Double mMinimumIncrem;
		
		/**
		 * The arguments are maximum first, then minimum. The increment is nullable, and the CRR
		 * and CW ranges built below pass null for it.
		 */
		public FEValueSettingsImplem(double maximum, double minimum, Double minimumIncrem) {
			this.mMaximum = maximum;
			this.mMinimum = minimum;
			this.mMinimumIncrem = minimumIncrem;
		}
		
		@Override
		public FEControlValueType getFEControlValueType() {
			// Every instance reports INDOOR_BIKE_SIM_SETTINGS whichever range it holds, so callers
			// can only tell the four ranges apart by the getter that returned them.
			return FEControlValueType.INDOOR_BIKE_SIM_SETTINGS;
		}
		
		@Override
		public double getMaximum() {
			return mMaximum;
		}

		@Override
		public double getMinimum() {
			return mMinimum;
		}

		@Override
		public Double getMinimumIncrement() {
			return mMinimumIncrem;
		}
	}

	/**
	 * Copies the four simulation ranges out of a settings response at construction, so later reads
	 * never touch the packet.
	 */
	private class FEIndoorBikeValueSettingsImplem implements FEControlIndoorBikeValueSettings {
		
		private final FEValueSettingsImplem mCRR;
		private final FEValueSettingsImplem mCW;
		private final FEValueSettingsImplem mGrade;
		private final FEValueSettingsImplem mWindSpeed; 
		
		public FEIndoorBikeValueSettingsImplem(GCCCPR_GetIndoorBikeValueSettingsPacket p) {
            mCRR = new FEValueSettingsImplem(p.getMaximumCoeffRollResSetting(), p.getMinimumCoeffRollResSetting(), null);
            mCW = new FEValueSettingsImplem(p.getMaximumCoeffWindSetting(), p.getMinimumCoeffWindSetting(), null);
            mGrade = new FEValueSettingsImplem(p.getMaximumGradeSetting(), p.getMinimumGradeSetting(), p.getMinimumGradeIncrement());
            mWindSpeed = new FEValueSettingsImplem(p.getMaximumWindSpeedSetting(), p.getMinimumWindSpeedSetting(), p.getMinimumWindSpeedIncrement());
		}
		
		@Override
		public FEControlValueSettings getCRRSettings() {
			return mCRR;
		}

		@Override
		public FEControlValueSettings getCWSettings() {
			return mCW;
		}

		@Override
		public FEControlValueSettings getGradeSettings() {
			return mGrade;
		}

		@Override
		public FEControlValueSettings getWindSpeedSettings() {
			return mWindSpeed;
		}
	}

    //
    // NOTIFY
    //
    
    private void notifyFEControlFeatures(final FEControlEventType eventType, final FEControlFeatures controlFeatures) {
    	
        // No runnable is posted when nobody listens, so a listener added after this check misses
        // the event.
        if (listeners.isEmpty())
            return;

        // Delivery runs on mCallbackHandler's thread rather than inside processPacket. The
        // arguments are captured as final references when the event is posted, so a later change
        // to the cached fields does not change what this event carries.
        mCallbackHandler.post(new Runnable() { @Override public void run() {
        	for (Listener listener : listeners)
                listener.onFEControlFeatures(eventType, controlFeatures);
        }});
    }

    private void notifyFEControlIndoorBikeValueSettings(final FEControlEventType eventType, final FEControlIndoorBikeValueSettings settings) {
        if (listeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() { @Override public void run() {
        	for (Listener listener : listeners)
                listener.onFEControlIndoorBikeValueSettings(eventType, settings);
        }});
    }
    
    private void notifyFEValueSettings(final FEControlEventType eventType, final FEControlValueType valueType, final FEControlValueSettings valueSettings) {
        if (listeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() { @Override public void run() {
        	for (Listener listener : listeners)
                listener.onFEControlValueSettings(eventType, valueType, valueSettings);
        }});
     }

    /**
     * Uses the same posting pattern as the other notify methods, but it is the only one called
     * without holding the lock.
     */
    private void notifySetValueRsp(final FEControlValueType valueType, final FEControlError feControlError) {
        if (listeners.isEmpty())
            return;
        
        mCallbackHandler.post(new Runnable() { @Override public void run() {
        	for (Listener listener : listeners)
                listener.onSetValueRsp(valueType, feControlError);
        }});
     }

    private void notifyWorkoutControlRsp(final FEWorkoutControlType workoutControlType, final FEControlError feControlError) {
        if (listeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() { @Override public void run() {
        	for (Listener listener : listeners)
        		listener.onWorkoutControlRsp(workoutControlType, feControlError);
        }});
     }

}
