package com.ralrevio.support.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CloudFwuUpgradeType {

    /**
     * SOURCE retention means the annotation is gone after compilation and enforces nothing at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudFwuUpgradeTypeEnum { }

    /**
     * 0 - Elemnt Wi-Fi
     */
    public static final int ELEMNT_WIFI = 0;

    /**
     * 1 - Elemnt BTLE
     */
    public static final int ELEMNT_BTLE = 1;

    /**
     * 2 - Elemnt ROM Wi-Fi
     */
    public static final int ELEMNT_ROM_WIFI = 2;

    /**
     * 4 - Sensor BTLE
     */
    public static final int SENSOR_BTLE = 4;

    /**
     * 5 - Sensor BTLE (‘remote’)
     */
    public static final int SENSOR_BTLE_REMOTE = 5;

    /**
     * 6 - Sensor BTLE (‘proxy’)
     */
    public static final int SENSOR_BTLE_PROXY = 6;

}
