package com.ralrevio.cruxjni.crux.data_types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Source annotations of the native enum codes that have no class of their own. */
public class CruxTypesEnums {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxMetricTypeEnum {}
}
