/*
 * Queries and toggles numbered features. Support and enabled state come back as boxed Boolean,
 * while setFeatureEnabled returns a primitive boolean. Listeners receive pedal offset calibration
 * status and value-change signals.
 */
package com.ralrevio.connector.capabilities;

public interface Powrlink {
	
	interface Listener {
	    
	    void onPedalOffsetCalibrationStatus(int status);
	    
	    /* called whenever any value is changed */
	    void onValueChanged();
	}
	
	public void addListener(Listener listener);
	
	public void removeListener(Listener listener);
	
	
	public Boolean isFeatureSupported(int feature);
	
	public Boolean isFeatureEnabled(int feature);
	
	public boolean setFeatureEnabled(int feature, boolean enabled);

}
