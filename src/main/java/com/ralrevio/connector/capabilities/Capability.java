package com.ralrevio.connector.capabilities;

/**
 * The base class to all capabilities which specifies a capability and a capability listener.
 */
public interface Capability {

    /**
     * Used to identify the different types of the capabilities available.
     * A connection produces specific capabilities.
     *
     * @see Capability
     * @see Connection
     */
    enum CapabilityType {
        BikeCadence,
        Heartrate,
        BikeSpeed,
        FirmwareUpgrade,
        /**
         * Several constants share a name with a capability interface in this package, such as
         * Battery, Accelerometer, BikeRadar and BikeLight. Qualify them as CapabilityType.Battery
         * wherever both are in scope.
         */
        Battery,
        Rflkt,
        FirmwareDebug,
        CalibrationStatus,
        ManualZeroCalibration,
        BikePower,
        DeviceInfo,
        ConfirmConnection,
        RunCadence,
        RunSpeed,
        RunMotion,
        RunSmoothness,
        DeviceTap,
        FirmwareVersion,
        XMotion,
        Gps,
        BoltWifi,
        BoltCfg,
        PressureCapability,
        TemperatureCapability,
        BoltShare,
        BoltWorkout,
        Accelerometer,
        SpinDown,
        Kickr,
        KickrAdvanced,
        KickrCfg,
        BoltNotif,
        BoltSensor,
        FEMeasurement,
        FEType,
        FEState,
        FEStateName,
        FEProgramName,
        FESensorInput,
        ButtonInput,
        FEUserDataControlPoint,
        FEControl,
        GearSelection,
        SpinDownAdvanced,
        TyrePressure,
        BoltFile,
        Headwind,
        PioneerPedalMonitor,
        RawAntBtle,
        CruxCapability,
        KickrBike,
        BikeRadar,
        WahooSensorDiagnostic,
        Lev,
        BoltAngi,
        Moxy,
        Powrlink,
        BikeLight,
        Tickrx,
        TickrxActivities,
        Treadmill,
        BodyTemperature,
        GoPro,
        HID,
        BoltSync,
        SensorManagedFwu,
        MageneRadar,
        KickrSerialCheck
    }

    /**
     * The base class to all types of data produced by a {@link Capability}.
     * This specifies the timestamp when the {@link CapabilityData} is updated.
     * @see CapabilityData
     */
    interface Data {

        /**
         * @return the timestamp when this {@link CapabilityData} is produced.
         */
        long getTimeMs();

    }
}
