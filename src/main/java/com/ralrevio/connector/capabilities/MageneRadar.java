/*
 * Configures a sensor through numbered properties. getValue and setValue read and write float
 * values by property id, applyValues is a separate boolean call, and listeners hear when a
 * configuration value changes. The underlying processor is also exposed.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorMageneRadar;

public interface MageneRadar extends Capability {
    
    // =============================================================================================
    
    public static interface Listener {
        
        public void onMageneRadarCfgValueChanged();

    }
    
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);

    public CruxSensorProcessorMageneRadar getCruxProcessor();

    public float getValue(int property);
    
    public boolean setValue(int property, float value);
    
    public boolean applyValues();
}
