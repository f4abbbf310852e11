package com.ralrevio.support.database;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

/**
 * Lists product kinds and gives each one a numeric code, a family name and a product name through
 * switches on the constant. Only the four ELEMNT hardware constants have nonzero codes. Family
 * names are shared within pairs such as BACA and BICA, while every constant has a different
 * product name, so only the product name tells two constants apart.
 */
public enum StdWahooProductType {

    ELEMNT,
    ELEMNT_BOLT,
    ELEMNT_MINI,
    ELEMNT_RIVAL,
    BACA,
    BICA,
    UBERDROID,
    UBER,
    RUNFITDROID,
    RUNFIT,
    SMWDROID,
    SMW,
    UTILDROID,
    ;

    /**
     * Returns 28 for ELEMNT, 31 for ELEMNT_BOLT, 30 for ELEMNT_MINI and 33 for ELEMNT_RIVAL. The
     * listed breaks and the default all fall to return 0, so 0 means no code. The default runs
     * only for a constant without a case, and it just logs.
     */
    public int getCode() {
        switch (this) {
            case ELEMNT:        return 28;
            case ELEMNT_BOLT:   return 31;
            case ELEMNT_MINI:   return 30;
            case ELEMNT_RIVAL:  return 33;
            case BACA:          break;
            case BICA:          break;
            case UBERDROID:     break;
            case UBER:          break;
            case RUNFITDROID:   break;
            case RUNFIT:        break;
            case SMWDROID:      break;
            case SMW:           break;
            case UTILDROID:     break;
            default:
                Logger2.unexpected(this);
        }
        return 0;
    }

    @NonNull
    public String getFamilyName() {
        switch (this) {
            case ELEMNT:        return "ELEMNT";
            case ELEMNT_BOLT:   return "ELEMNT BOLT";
            case ELEMNT_MINI:   return "ELEMNT MINI";
            case ELEMNT_RIVAL:  return "ELEMNT RIVAL";
            case BACA:          return "ELEMNT APP";
            case BICA:          return "ELEMNT APP";
            case UBERDROID:     return "FITNESS";
            case UBER:          return "FITNESS";
            case RUNFITDROID:   return "RUNFIT";
            case RUNFIT:        return "RUNFIT";
            case SMWDROID:      return "7MW";
            case SMW:           return "7MW";
            case UTILDROID:     return "UTILITY";
            default:
                Logger2.unexpected(this);
                return "";
        }
    }

    @NonNull
    public String getProductName() {
        switch (this) {
            case ELEMNT:        return "ELEMNT";
            case ELEMNT_BOLT:   return "ELEMNT BOLT";
            case ELEMNT_MINI:   return "ELEMNT MINI";
            case ELEMNT_RIVAL:  return "ELEMNT RIVAL";
            case BACA:          return "BACA";
            case BICA:          return "BICA";
            case UBERDROID:     return "UBERDROID";
            case UBER:          return "UBER";
            case RUNFITDROID:   return "RUNFITDROID";
            case RUNFIT:        return "RUNFIT";
            case SMWDROID:      return "7MWDROID";
            case SMW:           return "7MW";
            case UTILDROID:     return "UTILDROID";
            default:
                Logger2.unexpected(this);
                return "";
        }
    }

}
