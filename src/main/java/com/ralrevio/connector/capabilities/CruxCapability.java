package com.ralrevio.connector.capabilities;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

/**
 * Listener, callback and data types are grouped inside this interface.
 */
public interface CruxCapability extends Capability {

    interface Listener {
        void onCruxInstantData(CruxInstantData instantData);
        void onCruxRateAccumData(CruxRateAccumData rateAccumData);
        void onCruxDeltaData(CruxDeltaData deltaData);
    }

    /**
     * Supplies a value on demand for a given definition; only one callback can be set at a time.
     */
    interface CruxCapabilityCallback {
        CruxDefnValue onCruxGetValue(CruxDefn adapterDefn);
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);

    /**
     * State, type and version are passed as raw ints.
     */
    void onWorkoutStateChanged(int state, int type, int version);

    void setCruxCapabilityCallback(final CruxCapabilityCallback callback);


    /**
     * The type of data produced by a {@link CruxCapability}
     */
    interface CruxInstantData extends Capability.Data {
        int getSource();
        CruxDataType getInstantType();
        double getInstantValue();

        /**
         * @return the sensor's up time when this data was updated
         */
        long getUpTimeMs();
    }

    /**
     * The type of data produced by a {@link CruxCapability}
     */
    interface CruxDeltaData extends Capability.Data {
        int getSource();
        CruxDataType getAccumType();

        double getDeltaValue();
        /**
         * @return the sensor's delta time when this data was updated
         */
        long getDeltaMs();

        /**
         * @return the sensor's up time when this data was updated
         */
        long getUpTimeMs();
    }

    /**
     * The type of data produced by a {@link CruxCapability}
     */
    interface CruxRateAccumData extends CruxInstantData, CruxDeltaData {
    }
}
