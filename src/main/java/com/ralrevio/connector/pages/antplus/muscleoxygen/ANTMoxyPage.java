package com.ralrevio.connector.pages.antplus.muscleoxygen;

import android.support.annotation.NonNull;

/**
 * The base of the muscle oxygen data pages.
 */
public abstract class ANTMoxyPage {

    @NonNull
    public abstract ANTMoxyPageType getPageType();
}
