package com.ralrevio.connector.capabilities;

/**
 * Oxygen sensor capability.
 */
public interface Moxy extends Capability {
	
	// =============================================================================================
	// Listener
	
	public interface Listener {
		
		/**
		 * Called if the sensor is exposed to excessive ambient light.
		 */
		public void onAmbientLightError();
		
		/**
		 * Called when the SDK wants to set the UTC time in the Moxy.
		 * <p>
		 * The client should schedule a call to {@link Moxy#setUtcTime()}
		 */
		public void onUtcTimeRequested();
		
	}
	
	/**
	 * Listener callbacks carry no data.
	 */
	public void addListener(Listener listener);
	
	/**
	 * Removing a listener stops its callbacks.
	 */
	public void removeListener(Listener listener);
	
	// =============================================================================================
	// Public API
	
	public void setUtcTime();
	
	/**
	 * Forwards a workout event.
	 */
	public void onWorkoutEvent(int workoutEvent);
	
}
