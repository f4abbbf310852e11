/*
 * Describes control of a camera. Listeners hear when the model type arrives or when a
 * configuration value changes, and getters expose settings, status and preset ids as plain ints,
 * longs and booleans. Setters in the configuration block push new values. setShutter and sleep
 * report a boolean outcome, unlike the void setters.
 */
package com.ralrevio.connector.capabilities;

public interface GoPro {

    /**
     * Neither callback carries a payload, so handlers must read the new state back through the
     * getters.
     */
    public interface Listener {
        void onModelTypeReceived();

        void onCfgValueChanged();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public int getModelType();


    public int getResolution();
    
	public int getFramesPerSecond();
    
	public int getPhotoLensType();
	
	public int getMultiShotLensType();
	
	public int getVideoLensType();

    public int getStorageStatus();
	
	public int getBatteryPercent();
    
	public boolean isBatteryCharging();

	public boolean getEncodingActive();
	
	public int getRemainingPhotos();
	
	public boolean getMaxLensModEnabled();
	
	public int getRemainingVideoTime();

	public int getVideoProgressCounter();

	public int getAutoOffTime();

   	public int getRotationalOrientation();

	public int getTotalPhotos();

	public int getTotalVideos();

    public long getActivePreset();
	
	public long getNextPresetId();
	
	public long getPrevPresetId();
	
	public int getActivePresetGroupId();
	
	public int getPresetCountForActivePresetGroup();
   	
   	// -- CFG

   	public boolean isPresetGroupSupported(int presetGroupValue);
    
	public void setResolution(int resolution);
    
	public void setFramesPerSecond(int fps);

    public void setPhotoLensType(int photoLensType);

    public void setMultiShotLensType(int multishotLensType);

    public void setVideoLensType(int videoLensType);

    public void setAutoOffTime(int secs);
    
    public void setMaxLensModEnabled(boolean enabled);
    
	/**
	 * Preset groups use int ids while presets use long ids, matching getActivePresetGroupId and
	 * getActivePreset.
	 */
	public void setActivePresetGroupId(int presetGroupValue);

	public void setActivePresetId(long presetId);
    
    public boolean setShutter();

	public boolean sleep();

    // CFG --
}
