package com.ralrevio.crux.track;

public interface CruxDataTypeProviderInstant {

    /**
     * Providers that do not override this report -1 for every CruxDataType.
     */
    default
    int getSensorId(CruxDataType cdt) {
        return -1;
    }

    /**
     * @param cdt CruxDataType
     * @return value or null
     */
    Double getValue(CruxDataType cdt);

    /**
     * @param defaultValue double
     * @return value for CruxDataType calculated or defaultValue if not calculated
     */
    double getValue(CruxDataType cdt, double defaultValue);

}
