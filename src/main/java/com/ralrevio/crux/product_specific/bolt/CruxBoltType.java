package com.ralrevio.crux.product_specific.bolt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Encapsulate the different types of Bolt hardware.
 */
public enum CruxBoltType {

    /**
     * ELEMNT device.
     */
    ELEMNT,

    /**
     * ELEMNT MINI device.
     */
    MINI,

    /**
     * ELEMNT BOLT device.
     */
    BOLT,

    /**
     * ELEMNT RIVAL device.
     */
    RIVAL,

    ;

    //----------------------------------------------------------------------------
    // Accessors

    /**
     * Return the base Bluetooth name.
     *
     * @return Bluetooth base name.
     */
    public String getBtleBaseName() {
        // Every constant has a case. The code after the switch runs only if a constant is added
        // without a case, and then it logs the value and falls back to the plain ELEMNT name.
        switch (this) {
            case ELEMNT:
                return "ELEMNT";
            case MINI:
                return "ELEMNT MINI";
            case BOLT:
                return "ELEMNT BOLT";
            case RIVAL:
                return "ELEMNT RIVAL";
        }

        Logger2.unexpectedValue(this);
        return "ELEMNT";
    }

    /**
     * Return the name of the target directory for downloading updates.
     *
     * @return Update directory name.
     */
    public @Nullable
    String getUpgradeServerDirectory() {
        // MINI returns null even though it is a known type, so callers must handle null. ELEMNT
        // and BOLT share one directory.
        switch (this) {
            case ELEMNT:
                return "boltapp";
            case MINI:
                return null;
            case BOLT:
                return "boltapp";
            case RIVAL:
                return "rnnr";
        }

        Logger2.unexpectedValue(this);
        return null;
    }

    /**
     * Is this an ELEMNT?
     *
     * @return True - is ELEMNT.
     */
    public boolean isElemnt() {
        return this == ELEMNT;
    }

    /**
     * Is this a Mini?
     *
     * @return True - is MINI.
     */
    public boolean isMini() {
        return this == MINI;
    }

    /**
     * Is this a Bolt?
     *
     * @return True - is BOLT.
     */
    public boolean isBolt() {
        return this == BOLT;
    }

    /**
     * Is this a Rival?
     *
     * @return True - is RIVAL.
     */
    public boolean isRnnr() {
        // Matches RIVAL only, the constant whose update directory is "rnnr".
        return this == RIVAL;
    }

    //-------------------------------------------------------------------------
    // product helper

    /**
     * Map a {@link ProductType} to a {@link CruxBoltType}.
     *
     * @param productType Product.
     * @return Formfactor.
     */
    @Nullable
    public static CruxBoltType fromProductType(@NonNull ProductType productType) {
        // Any product type not listed, including non-ELEMNT products, returns null.
        switch (productType) {
            case WAHOO_ELEMNT:
                return ELEMNT;
            case WAHOO_ELEMNT_MINI:
                return MINI;
            case WAHOO_ELEMNT_BOLT:
                return BOLT;
            case WAHOO_ELEMNT_RIVAL:
                return RIVAL;
        }
        return null;
    }

}
