/*
 * Builds a handoff event recording which of seven prompt options the user picked. Options are the
 * integer constants 0 to 6, checked through IntDef and turned into display labels by toString.
 */
package com.ralrevio.support.analytics;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_WahooXHandoff extends StdAnalyticsEvent {

    public static class WahooXHandoffType {

        public static final int LEARN_MORE = 0;
        public static final int TRY_SYSTM_FOR_FREE = 1;
        public static final int TRY_RGT_FOR_FREE = 2;
        public static final int NO_THANKS = 3;
        public static final int REMIND_ME_LATER = 4;
        public static final int TRAIN_WITH_SYSTM = 5;
        public static final int TRAIN_WITH_RGT = 6;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({LEARN_MORE, TRY_SYSTM_FOR_FREE, TRY_RGT_FOR_FREE, NO_THANKS, REMIND_ME_LATER, TRAIN_WITH_SYSTM, TRAIN_WITH_RGT})
        public @interface WahooXHandoffTypeEnum {
        }

        @NonNull
        public static String toString(@WahooXHandoffType.WahooXHandoffTypeEnum int type) {
            switch (type) {
                case WahooXHandoffType.NO_THANKS:
                    return "No Thanks";
                case WahooXHandoffType.LEARN_MORE:
                    return "Learn More";
                case WahooXHandoffType.TRY_SYSTM_FOR_FREE:
                    return "Try Wahoo SYSTM for Free";
                case WahooXHandoffType.TRY_RGT_FOR_FREE:
                    return "Try Wahoo RGT for Free";
                case WahooXHandoffType.REMIND_ME_LATER:
                    return "Remind Me Later";
                case WahooXHandoffType.TRAIN_WITH_SYSTM:
                    return "Train with Wahoo SYSTM";
                case WahooXHandoffType.TRAIN_WITH_RGT:
                    return "Train with Wahoo RGT";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * The option's label is the event's only property, stored under "OptionSelected".
     */
    public StdAnalyticsEvent_WahooXHandoff(@WahooXHandoffType.WahooXHandoffTypeEnum int option) {
        super("WahooXHandoff");
        putProperty("OptionSelected", WahooXHandoffType.toString(option));
    }
}
