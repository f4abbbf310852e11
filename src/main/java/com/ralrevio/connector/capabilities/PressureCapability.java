/*
 * Supplies barometric pressure samples with elevation. Listeners receive each Data sample,
 * getPressureData returns one on demand, and calibrateElevation takes a known elevation and a QNH
 * value. enableCsvLogging takes a file name.
 */
package com.ralrevio.connector.capabilities;

public interface PressureCapability extends Capability {
    
    // =============================================================================================
    // Listener
    
    public interface Listener {
        
        public void onPressureData(PressureCapability.Data pressureData);
        
    }
    
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);
    
    // =============================================================================================
    // Public API
    
    public void enableCsvLogging(String filename);
    
    public Data getPressureData();
    
    public boolean calibrateElevation(double elevationM, double qnh);
    
    // =============================================================================================
    // PressureCapability.Data
    
    public interface Data extends Capability.Data {
        
        /**
         * The time is in nanoseconds, and the pressure in newtons per square metre, that is,
         * pascals.
         */
        public long getTimeNs();
        
        public double getPressureNpM2();
        
        public double getStandardElevationM();
        
        /**
         * Returns a boxed Double, unlike the standard elevation, which is a primitive double.
         */
        public Double getCalibratedElevationM();
        
    }

}
