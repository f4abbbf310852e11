/*
 * Exposes location data from a sensor. A client may install a fixer that adjusts each incoming
 * Location before the capability uses it. Listeners receive Data snapshots or a notice that
 * accuracy was lost, and getGpsData returns a snapshot on demand. Data can also be written out
 * through JsonWriter.
 */
package com.ralrevio.connector.capabilities;

import android.location.Location;

import com.ralrevio.common.io.JsonWriter;

public interface Gps extends Capability {
    
    public interface GpsLocationFixer {
        /**
         * A hook to allow the client to manipulate incoming location data before the capability uses it.
         * 
         * @param location The location.
         */
        public void fixLocation(Location location);
    }
    
    public interface Listener {
        
        public void onGpsData(Data gpsData);
        
        public void onGpsAccuracyLost();
    }
    
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);

    
    public boolean isConnected();
    
    public Data getGpsData();

    
    public void setGpsLocationFixer(GpsLocationFixer gpsLocationFixer);
    
    public interface Data extends Capability.Data, JsonWriter.IJsonWriter {
        
        public long getFixTimeMs();
        
        public int getNumSats();
        
        public double getLatitudeDeg();
        
        public double getLongitudeDeg();
        
        /**
         * Altitude, heading and horizontal accuracy take a current-time argument, unlike the fix
         * time, position, speed and accumulated-value getters.
         */
        public double getAltitudeM(double now);
        
        public double getHeadingDeg(double now);
        
        public double getHorizontalAccuracyM(double now);
        
        public double getSpeedMps();
        
        public double getAccumulatedDistanceM();
        
        public double getAccumulatedDurationSec();
    }

}
