package com.ralrevio.crux.sensor;

import androidx.annotation.NonNull;

public interface CruxElemntInfo {

    /**
     * Gets the version code for this device.
     *
     * @return The version code.
     */
    int getVersionCode();

    /**
     * Gets the CruxBolt type for this device.
     *
     * @return The CruxBolt type.
     */
    int getCruxBoltType();


    /**
     * Gets the app profile for this device.
     *
     * @return The App Profile.
     */
    int getAppProfile();


    /**
     * Every getter returns 0, so DUMMY can only be told apart from a device that reports all zeros
     * by reference identity.
     */
    @NonNull
    CruxElemntInfo DUMMY = new CruxElemntInfo() {

        @Override
        public int getVersionCode() {
            return 0;
        }

        @Override
        public int getCruxBoltType() {
            return 0;
        }


        @Override
        public int getAppProfile() {
            return 0;
        }
    };
}
