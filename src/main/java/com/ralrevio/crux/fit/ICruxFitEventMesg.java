package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * Gear and time fields are nullable boxed values. The three code getters return int instead and
 * use zero for absent.
 */
public interface ICruxFitEventMesg {

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    /**
     * Zero is {@link com.ralrevio.crux.util.CruxConstants#NULL_VALUE}
     *
     * @see com.ralrevio.fit.parser.blocks.CPEventBlock.CPEventCode
     */
    int getEventCode();

    /**
     * Zero is {@link com.ralrevio.crux.util.CruxConstants#NULL_VALUE}
     *
     * @see com.ralrevio.fit.parser.blocks.CPEventBlock.EventType
     */
    int getEventTypeCode();

    @Nullable
    Short getFrontGear();

    @Nullable
    Short getFrontGearNum();

    @Nullable
    Short getRearGear();

    @Nullable
    Short getRearGearNum();

    @Nullable
    Long getTimeMs();

    /**
     * Zero is {@link com.ralrevio.crux.util.CruxConstants#NULL_VALUE}
     *
     * @see com.ralrevio.fit.parser.blocks.CPEventBlock.EventTimerTrigger
     */
    int getTimerTriggerCode();
}
