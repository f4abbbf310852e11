/*
 * Device information from a FIT message: index, manufacturer, product, serial number, descriptor,
 * time and developer fields. The manufacturer and device type also come as int codes that cannot
 * be null.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitDeviceInfoMesg extends ICruxFitMesg {
    int getAntPlusDeviceTypeCode();

    Short getAntplusDeviceType();

    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    String getDescriptor();

    Short getDeviceIndex();

    Integer getManufacturer();

    int getManufacturerCode();

    String getProductName();

    Long getSerialNumber();

    Long getTimeMs();
}
