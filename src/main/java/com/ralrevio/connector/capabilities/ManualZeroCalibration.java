/*
 * Starts a manual zero calibration and returns its temperature, strain ticks and torque offset.
 * The start request returns a boolean, and listeners receive the result with a success flag.
 */
package com.ralrevio.connector.capabilities;

public interface ManualZeroCalibration extends Capability {
    
    /**
     * An abstract class with an empty default, so a subclass overrides it only if it needs to.
     */
    public static abstract class Listener {

        public void onManualZeroCalibrationResult(
                boolean success, 
                ManualZeroCalibrationResult manualZeroCalibrationResult) {
            // ignore
        }
    }
    
    public interface ManualZeroCalibrationResult {
        
        public int getTemperatureDegC();
        
        public int getStrainTicks();
        
        public int getTorqueOffset();
    }
    
    public void addListener(Listener listener);

    public void removeListener(Listener listener);
    
    
    public boolean sendStartManualZeroCalibration();
    
    public ManualZeroCalibrationResult getManualZeroCalibrationResult(); 
}
