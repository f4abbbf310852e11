/*
 * Maps numeric language codes 0 to 10 to Java Locale objects, string resource ids and log names.
 * Matching a Locale to a code compares only the language part. The lookup walks the code list
 * returned for a profile, or VALUES directly, and returns the first hit or null. Every profile
 * receives the same VALUES list, so profile-based and plain lookups give the same answers.
 */
package com.ralrevio.support.elemnt;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class StdElemntLocale {

    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdElemntLocaleEnum {
    }

    public static final int US = 0;
    public static final int GERMAN = 1;
    public static final int SPANISH = 2;
    public static final int ITALIAN = 3;
    public static final int FRENCH = 4;
    public static final int CHINESE = 5;
    public static final int KOREAN = 6;
    public static final int JAPANESE = 7;
    public static final int DUTCH = 8;
    public static final int PORTUGUESE = 9;
    public static final int THAI = 10;

    /**
     * Listed in code order, so VALUES[i] equals i; get relies on this position, so the order must
     * match the constants.
     */
    public static final int[] VALUES = {
            US,
            GERMAN,
            SPANISH,
            ITALIAN,
            FRENCH,
            CHINESE,
            KOREAN,
            JAPANESE,
            DUTCH,
            PORTUGUESE,
            THAI,
    };

    /**
     * Compares the language only, so en_GB yields US and es_MX yields SPANISH; a null locale
     * throws when its language is read.
     */
    public static Integer fromLocale(int profile, Locale locale) {
        final int profileLanguage[] = getBLocalesForProfile(profile);

        String language = locale.getLanguage();

        for (int localeBase : profileLanguage) {
            if (language.equals(getLocale(localeBase).getLanguage()))
                return localeBase;
        }

        return null;
    }

    public static Boolean isAsianLocale(int profile, Locale locale) {
        Integer firmwareIdxLocale = fromLocale(profile, locale);

        // Unboxes the code only after the null check; an unsupported language gives false, never
        // null.
        return (firmwareIdxLocale != null && (firmwareIdxLocale == CHINESE || firmwareIdxLocale == THAI
                || firmwareIdxLocale == KOREAN || firmwareIdxLocale == JAPANESE));
    }

    /**
     * The comparison runs on the stored locale's side, so a null lang matches nothing and returns
     * null; it expects a lowercase language code such as "de".
     */
    public static Integer fromLocale(String lang) {
        for (int localeBase : VALUES) {
            if (getLocale(localeBase).getLanguage().equals(lang))
                return localeBase;
        }

        return null;
    }

    public static Integer fromLocale(Locale locale) {
        String language = locale.getLanguage();

        for (int localeBase : VALUES) {
            if (language.equals(getLocale(localeBase).getLanguage()))
                return localeBase;
        }

        return null;
    }

    /**
     * localeIndex is a position in the profile's list; outside 0 to 10 the array access throws.
     */
    public static Locale get(int profile, int localeIndex) {
        final int profileLanguage[] = getBLocalesForProfile(profile);

        return getLocale(profileLanguage[localeIndex]);
    }

    /**
     * Profiles 0 to 4 are the accepted ones; any other value is passed to Log.assert_ but still
     * gets VALUES, so callers never receive null.
     */
    public static int[] getBLocalesForProfile(int profile) {
        switch (profile) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            return VALUES;
        }

        Log.assert_(profile);
        return VALUES;
    }

    /**
     * Only Spanish, Dutch, Portuguese and Thai are built with a country, alongside Locale.US; the
     * others use language-only Locale constants.
     */
    public static Locale getLocale(int locale) {
        switch (locale) {
        case US:
            return Locale.US;
        case GERMAN:
            return Locale.GERMAN;
        case SPANISH:
            return new Locale("es", "ES");
        case ITALIAN:
            return Locale.ITALIAN;
        case FRENCH:
            return Locale.FRENCH;
        case CHINESE:
            return Locale.CHINESE;
        case KOREAN:
            return Locale.KOREAN;
        case JAPANESE:
            return Locale.JAPANESE;
        case DUTCH:
            return new Locale("nl", "NL");
        case PORTUGUESE:
            return new Locale("pt", "PT");
        case THAI:
            return new Locale("th", "TH");
        default:
            // Unknown codes fall back to US; toString also reports the bad code, so it reaches
            // Log.assert_ twice.
            Log.assert_(toString(locale));
            return Locale.US;
        }
    }

    public static int getNameId(int locale) {
        switch (locale) {
        case US:
            return R.string.lang_english;
        case GERMAN:
            return R.string.lang_german;
        case SPANISH:
            return R.string.lang_spanish;
        case ITALIAN:
            return R.string.lang_italian;
        case FRENCH:
            return R.string.lang_french;
        case CHINESE:
            return R.string.lang_chinese;
        case KOREAN:
            return R.string.lang_korean;
        case JAPANESE:
            return R.string.lang_japanese;
        case DUTCH:
            return R.string.lang_dutch;
        case PORTUGUESE:
            return R.string.lang_portuguese;
        case THAI:
            return R.string.lang_thai;
        default:
            // Unknown codes fall back to the English name after reporting the code.
            Log.assert_(toString(locale));
            return R.string.lang_english;
        }
    }

    /**
     * True when the language matches any code, whatever the country.
     */
    public static boolean isSupported(int profile, Locale locale) {
        return fromLocale(profile, locale) != null;
    }

    /**
     * Always 11, because every profile gets VALUES.
     */
    public static int size(int profile) {
        final int profileLanguage[] = getBLocalesForProfile(profile);

        return profileLanguage.length;
    }

    public static String toString(int locale) {
        switch (locale) {
        case US:
            return "US";
        case GERMAN:
            return "GERMAN";
        case SPANISH:
            return "SPANISH";
        case ITALIAN:
            return "ITALIAN";
        case FRENCH:
            return "FRENCH";
        case CHINESE:
            return "CHINESE";
        case KOREAN:
            return "KOREAN";
        case JAPANESE:
            return "JAPANESE";
        case DUTCH:
            return "DUTCH";
        case PORTUGUESE:
            return "PORTUGUESE";
        case THAI:
            return "THAI";
        default:
            // Unknown codes yield a name such as UNKNOWN_12 rather than throwing.
            Log.assert_(locale);
            return "UNKNOWN_" + locale;
        }
    }
}
