/*
 * Builds and reads developer-defined FIT fields, grouped into nested holder classes by the kind of
 * message they belong to. Each holder fills one DeveloperDataIdMesg and one FieldDescriptionMesg
 * once, in its static initializer, from the CruxFitDevFieldType entry picked by a fixed integer
 * key, and writes the same developer data index into both so the description is tied to its id
 * record. A create method wraps a value, sometimes scaled, in a new DeveloperField built from
 * those two public static messages, which every caller shares. A get method walks the developer
 * fields already on a decoded message, picks one by its name and converts its value back,
 * returning null when the list, the field or the value is missing. A holder's static state is
 * built the first time that class is used, independently of the other holders.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.CruxFitMesgs;
import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Mesg;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.fit.ICruxFitDeveloperField;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.fit.CruxFitDevFieldType;

import java.util.HashMap;
import java.util.Map;

/**
 * Developer Fields - developer defined fields, grouped by the message type they belong to.
 * Each field's id, definition number, base type, name and units come from {@link CruxFitDevFieldType}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class StdFitDevFields {

    /**
     * Timestamp developer field that may be attached to any message.
     */
    public static class FitDateTimeData {
        /**
         * Identifies the developer data source; the data index stored here is the same one written
         * into DESC, and that match is what pairs the two when a DeveloperField is built from
         * both.
         */
        public static final DeveloperDataIdMesg ID;
        /**
         * Describes the field itself: definition number, base type id and, when the lookup
         * supplies them, name and units.
         */
        public static final FieldDescriptionMesg DESC;

        static {
            // The static initializer runs once, on first use of this nested class, so every later
            // create call reuses these two instances rather than building new ones.
            ID = new DeveloperDataIdMesg();
            DESC = new FieldDescriptionMesg();

            // Key 27 selects this holder's CruxFitDevFieldType entry, and every lookup below uses
            // the same key so the id and the description come from one entry. The int result is
            // narrowed to short, which keeps only its low 16 bits.
            final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(27);
            {
                // The index written here must equal the one written into DESC below, since both
                // are read from the same devDataIndex local.
                ID.setDeveloperDataIndex(devDataIndex);
                ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(27));
            }
            {
                DESC.setDeveloperDataIndex(devDataIndex);
                // Definition number and base type id are narrowed to short in the same way as the
                // data index.
                DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(27));
                DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(27));

                final String name = CruxFitDevFieldType.get_field_name(27);
                // A null name leaves slot 0 of the name array unset instead of passing null on;
                // the units block below follows the same rule.
                if (name != null) DESC.setFieldName(0, name);

                final String units = CruxFitDevFieldType.get_units(27);
                if (units != null) DESC.setUnits(0, units);
            }
        }

        /**
         * Returns a new DeveloperField bound to the shared DESC and ID, holding the timestamp
         * exactly as passed; no epoch or unit conversion happens here.
         */
        public static DeveloperField create(long timestamp) {
            DeveloperField dev = new DeveloperField(DESC, ID);
            dev.setValue(timestamp);
            return dev;
        }

        /**
         * Takes a plain Mesg and reaches its developer fields through CruxFitMesgs, so it works on
         * any message type, unlike the typed getters further down.
         */
        public static Long getTimestamp(Mesg mesg) {
            // The name is looked up on every call rather than cached in a field, so it always
            // follows what CruxFitDevFieldType returns for key 27 at that moment.
            final String fieldName = CruxFitDevFieldType.get_field_name(27);

            Iterable<ICruxFitDeveloperField> iter = CruxFitMesgs.getCruxFitDeveloperFields(mesg);
            // No developer-field list gives null, the same answer as a list without this field, so
            // callers cannot tell the two cases apart.
            if (iter == null) return null;

            for (ICruxFitDeveloperField field : iter) {
                // Null entries and entries without a name are skipped rather than treated as
                // errors.
                if (field == null) continue;
                String name = field.getName();
                if (name == null) continue;
                // If the lookup returned null, equals(null) is false for every name, so nothing
                // matches and the method ends with null.
                if (name.equals(fieldName)) {
                    // First match wins and any later field with the same name is ignored; whatever
                    // getLongValue returns, null included, is handed back unchanged.
                    return field.getLongValue();
                }
            }
            return null;
        }
    }

    /**
     * Developer fields for {@link ICruxFitEventMesg} objects.
     */
    public static class StdFitDevFieldsEventMesg {

        /**
         * Event-message holder for key 10; unlike most holders it caches the field name in
         * FIELD_NAME and its getter compares against that cached value.
         */
        public static class LevTravelAssistLevelData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            /**
             * Java runs static field initializers and static blocks in source order, so this line
             * must stay above the block below; moved after it, DESC.setFieldName would read null.
             */
            static String FIELD_NAME = CruxFitDevFieldType.get_field_name(10);

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same pattern as every holder: one key drives index, manufacturer, definition
                // number, base type, name and units.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(10);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(10));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(10));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(10));
                    // Passed without a null check, unlike the holders that read the name into a
                    // local first.
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(10);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * The float is stored as given, with no scaling, although the getter below reads it
             * back through getIntegerValue.
             */
            public static DeveloperField create(float levTravelAssistLevel) {
                DeveloperField field = new DeveloperField(DESC, ID);
                field.setValue(levTravelAssistLevel);
                return field;
            }

            /**
             * @return the value of the last matching field, or null if none
             */
            public static Integer getLevTravelAssistLevel(ICruxFitEventMesg eventMesg) {
                // Reads from the event message's own developer-field list rather than through
                // CruxFitMesgs.
                Iterable<ICruxFitDeveloperField> fields = eventMesg.getCruxFitDeveloperFields();
                // Starts null so a message without the field, or with no field list, returns null.
                Integer levTravelAssistLevel = null;
                if (fields != null) {
                    // The loop never breaks: each later field with this name overwrites the
                    // result, so the last match wins. If getIntegerValue gives null for that last
                    // match, the result is null even when an earlier match held a value.
                    for (ICruxFitDeveloperField field : fields) {
                        if (field != null) {
                            String name = field.getName();
                            if (name != null) {
                                if (name.equals(FIELD_NAME)) {
                                    levTravelAssistLevel = field.getIntegerValue();
                                }
                            }
                        }
                    }
                }
                return levTravelAssistLevel;
            }
        }

    }

    /**
     * Developer fields for {@link ICruxFitRecordMesg} objects.
     */
    public static class StdFitDevFieldsRecordMesg {

        /**
         * Record-message holder for key 30 whose create scales by 1000 and whose getter divides by
         * 1000.
         */
        public static class WindGradePowerRatioData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Key 30 feeds every lookup in this block; changing it in one place but not the
                // others would mix two entries in one description.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(30);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(30));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(30));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(30));

                    final String name = CruxFitDevFieldType.get_field_name(30);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(30);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float windGradePowerRatioKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Multiplied by 1000 in float arithmetic before storing, e.g. 2.5 becomes 2500.0;
                // fitting that float to the field's base type is left to DeveloperField.
                dev.setValue(windGradePowerRatioKph * 1000);
                return dev;
            }

            /**
             * Returns the first matching field's integer divided by 1000 and truncated, or null
             * when the list, the field or its integer value is missing.
             */
            public static Integer getWindGradePowerRatio(ICruxFitRecordMesg recordMesg) {
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                // Name looked up per call with the same key as DESC, so reader and writer agree on
                // the name.
                final String fieldName = CruxFitDevFieldType.get_field_name(30);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        Integer windGradePowerRatioKph = field.getIntegerValue();
                        // Example: stored 2500 gives 2500 / 1000f = 2.5, and the int cast
                        // truncates toward zero to 2, so -1500 becomes -1; a null integer value
                        // passes through as null.
                        return windGradePowerRatioKph != null ? Integer.valueOf((int) (windGradePowerRatioKph / 1000f)) : windGradePowerRatioKph;
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 28, same shape as the one above: scale by 1000 on write,
         * divide and truncate on read.
         */
        public static class WindSpeedData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // The short cast keeps only the low 16 bits of the returned index, as in every
                // holder.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(28);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(28));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(28));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(28));

                    final String name = CruxFitDevFieldType.get_field_name(28);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(28);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float windSpeedKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Example: 12.3456 becomes 12345.6 before it is stored; any loss when the field
                // holds it as an integer happens inside DeveloperField.
                dev.setValue(windSpeedKph * 1000);
                return dev;
            }

            /**
             * @return mps
             */
            public static Integer getWindSpeedMps(ICruxFitRecordMesg recordMesg) {
                // Stops at the first field whose name matches; duplicates after it are never
                // looked at.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(28);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        Integer windSpeedKph = field.getIntegerValue();
                        // The only step applied is division by 1000 with truncation, e.g. stored
                        // 12345 gives 12 and stored 999 gives 0.
                        return windSpeedKph != null ? Integer.valueOf((int) (windSpeedKph / 1000f)) : windSpeedKph;
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 29, scaled by 1000 like the other speed holders.
         */
        public static class WindAdjustedSpeedData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern; the data index ties ID and DESC together.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(29);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(29));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(29));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(29));

                    final String name = CruxFitDevFieldType.get_field_name(29);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(29);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float windAdjustedSpeedKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Scales by 1000 before storing, e.g. 8.25 becomes 8250.0.
                dev.setValue(windAdjustedSpeedKph * 1000);
                return dev;
            }

            /**
             * @return mps
             */
            public static Integer getWindAdjustedSpeedMps(ICruxFitRecordMesg recordMesg) {
                // Returns null for a missing list, a missing field or a null integer value, and
                // otherwise the first match divided by 1000.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(29);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        Integer windAdjustedSpeedKph = field.getIntegerValue();
                        // Example: stored 8250 gives 8.25, truncated by the cast to 8; the
                        // fraction below one whole unit is dropped.
                        return windAdjustedSpeedKph != null ? Integer.valueOf((int) (windAdjustedSpeedKph / 1000f)) : windAdjustedSpeedKph;
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 33, scaled by 1000 on write and divided by 1000 on read.
         */
        public static class AirSpeedData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same key in every lookup so the id and description come from one entry.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(33);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(33));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(33));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(33));

                    final String name = CruxFitDevFieldType.get_field_name(33);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(33);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float airSpeedKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Example: 30.5 becomes 30500.0 before storing.
                dev.setValue(airSpeedKph * 1000);
                return dev;
            }

            /**
             * @return mps
             */
            public static Integer getAirSpeedMps(ICruxFitRecordMesg recordMesg) {
                // First matching field is decoded; others with the same name are ignored.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(33);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        Integer airSpeedKph = field.getIntegerValue();
                        // Stored 30500 gives 30.5, truncated to 30; null stays null.
                        return airSpeedKph != null ? Integer.valueOf((int) (airSpeedKph / 1000f)) : airSpeedKph;
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 34 with no scaling in either direction.
         */
        public static class AirSpeedWindZoneData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern as the other holders.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(34);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(34));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(34));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(34));

                    final String name = CruxFitDevFieldType.get_field_name(34);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(34);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(float windZoneDiffKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Multiplying by 1 leaves the float unchanged, so the stored value is the argument
                // itself, unlike the speed holders that scale by 1000.
                dev.setValue(windZoneDiffKph * 1);
                return dev;
            }

            /**
             * Returns the first matching field's integer value directly, with no division,
             * matching the unscaled write.
             */
            public static Integer getAirSpeedWindZone(ICruxFitRecordMesg recordMesg) {
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(34);
                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        // Whatever getIntegerValue returns, null included, is passed through.
                        return field.getIntegerValue();
                    }
                }
                return null;
            }

        }

        /**
         * Record-message holder for key 22 that only reads: it has no create, and its getter
         * compares names against the cached FIELD_NAME.
         */
        public static class AirPowerData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            /**
             * Public and not final, so any code can reassign it after class load and change what
             * the getter matches; DESC keeps the name it was given at load.
             */
            public static String FIELD_NAME;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();
                // Assigned first inside the block so the setFieldName call below already sees it.
                FIELD_NAME = CruxFitDevFieldType.get_field_name(22);

                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(22);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(22));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(22));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(22));
                    // Passed without a null check.
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(22);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Returns the first matching field's integer value, or null when the list or the field
             * is missing.
             */
            public static Integer getAirPower(ICruxFitRecordMesg recordMesg) {
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // Compared against the cached name rather than a fresh lookup, so it follows
                    // any later reassignment of FIELD_NAME.
                    if (name.equals(FIELD_NAME)) {
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 21 that only reads, built the same way as the holder
         * above.
         */
        public static class FormPowerData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            public static String FIELD_NAME;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();
                // Set before use for the same source-order reason as in the holder above.
                FIELD_NAME = CruxFitDevFieldType.get_field_name(21);

                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(21);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(21));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(21));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(21));
                    // Passed without a null check, as in the other holders that cache the name.
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(21);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Returns the first matching field's integer value, or null for a missing list or
             * field.
             */
            @SuppressWarnings("unused")
            public static Integer getFormPower(ICruxFitRecordMesg recordMesg) {
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // First match wins; the raw integer is returned with no scaling.
                    if (name.equals(FIELD_NAME)) {
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 20, read-only, and the only record getter here that
         * returns a Float.
         */
        public static class LegSpringStiffnessData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            public static String FIELD_NAME;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();
                // Assigned before DESC.setFieldName reads it a few lines below.
                FIELD_NAME = CruxFitDevFieldType.get_field_name(20);

                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(20);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(20));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(20));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(20));
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(20);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Reads through getFloatValue, so fractional values survive, unlike the integer
             * getters.
             */
            public static Float getLegSpringStiffness(ICruxFitRecordMesg recordMesg) {
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(FIELD_NAME)) {
                        // First match wins and its float value is returned as is, null included.
                        return field.getFloatValue();
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 26 whose value is written as a float and read back as an
         * integer.
         */
        public static class DescentData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 26 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(26);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(26));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(26));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(26));

                    final String name = CruxFitDevFieldType.get_field_name(26);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(26);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @param descentM - meters
             */
            public static DeveloperField create(float descentM) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as given in meters, with no scaling.
                dev.setValue(descentM);
                return dev;
            }

            /**
             * @return meters
             */
            public static Integer getDescentM(ICruxFitRecordMesg recordMesg) {
                // Reads through getIntegerValue rather than as a float, so the caller gets an
                // Integer even though create took a float.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(26);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        // First match wins; its integer value is returned without conversion.
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 12, the same float-in, integer-out shape as the holder
         * above.
         */
        public static class AscentData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 12 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(12);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(12));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(12));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(12));

                    final String name = CruxFitDevFieldType.get_field_name(12);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(12);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @param ascentM - meters
             */
            public static DeveloperField create(float ascentM) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as given in meters, with no scaling.
                dev.setValue(ascentM);
                return dev;
            }

            /**
             * @return meters
             */
            public static Integer getAscentM(ICruxFitRecordMesg recordMesg) {
                // Returns the first matching field's integer value, or null when the list or the
                // field is missing.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                final String fieldName = CruxFitDevFieldType.get_field_name(12);

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(fieldName)) {
                        // No conversion is applied on the way out.
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

        /**
         * Record-message holder for key 6 that only writes: there is a create but no getter here.
         */
        public static class GlucoseData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern as the other holders.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(6);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(6));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(6));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(6));

                    final String name = CruxFitDevFieldType.get_field_name(6);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(6);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(float glucoseMmolL) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // The float is stored as given, with no scaling.
                dev.setValue(glucoseMmolL);
                return dev;
            }
        }

        /**
         * Record-message holder for key 2; its getter matches a literal name instead of the name
         * DESC carries.
         */
        public static class SmoothnessData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 2 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(2);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(2));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(2));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(2));

                    final String name = CruxFitDevFieldType.get_field_name(2);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(2);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @return dev field
             */
            public static DeveloperField create(float rss) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as given, with no scaling.
                dev.setValue(rss);
                return dev;
            }

            /**
             * @return smoothness
             */
            public static Integer getSmoothness(ICruxFitRecordMesg recordMesg) {
                // Returns the first field named exactly running_smoothness, or null.
                Iterable<ICruxFitDeveloperField> iter = recordMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                // A local literal, not get_field_name(2), so a field is found only when its stored
                // name is exactly this string, whatever name DESC was given.
                final String FIELD_NAME = "running_smoothness";

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(FIELD_NAME)) {
                        // The integer value is returned with no conversion.
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

    }

    /**
     * Developer fields for {@link ICruxFitDeviceInfoMesg} objects.
     */
    public static class StdFitDevFieldsDeviceInfoMesg {

        /**
         * Device-info holder for key 1 that only writes; the float goes into the field unscaled.
         */
        public static class BatteryData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern as the other holders.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(1);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(1));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(1));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(1));

                    final String name = CruxFitDevFieldType.get_field_name(1);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(1);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(float batteryV) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // No scaling is applied before storing.
                dev.setValue(batteryV);
                return dev;
            }
        }

        /**
         * Device-info holder for key 0 that only writes and takes an int.
         */
        public static class CalibrationData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Key 0 selects the entry here, the same way any other key does.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(0);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(0));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(0));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(0));

                    final String name = CruxFitDevFieldType.get_field_name(0);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(0);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(int calibrationData) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as an int, with no conversion.
                dev.setValue(calibrationData);
                return dev;
            }
        }

        /**
         * Device-info holder for key 5 that only writes, scaling its input by 10.
         */
        public static class CrankLength {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 5 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(5);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(5));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(5));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(5));

                    final String name = CruxFitDevFieldType.get_field_name(5);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(5);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 10.
             */
            public static DeveloperField create(float crankLengthMm) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Multiplied by 10 in float, e.g. 172.5 becomes 1725.0, so one decimal place
                // survives if the field holds an integer.
                dev.setValue(crankLengthMm * 10);
                return dev;
            }
        }

        /**
         * Device-info holder for key 17 carrying a string value, read back by a literal field
         * name.
         */
        public static class SerialNumber {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 17 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(17);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(17));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(17));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(17));

                    final String name = CruxFitDevFieldType.get_field_name(17);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(17);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @param sn - string
             */
            public static DeveloperField create(String sn) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // The string goes into the field as given.
                dev.setValue(sn);
                return dev;
            }

            /**
             * @return serialNumber
             */
            public static String getSerialNumber(ICruxFitDeviceInfoMesg deviceInfoMesg) {
                // Returns the first field named exactly serial_number, read through
                // getStringValue, or null.
                Iterable<ICruxFitDeveloperField> iter = deviceInfoMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                // Matches this literal rather than get_field_name(17), so reading depends on the
                // stored name being exactly this string.
                final String SERIAL_NUMBER_FIELD_NAME = "serial_number";

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(SERIAL_NUMBER_FIELD_NAME)) {
                        // First match wins; its string value is returned as is.
                        return field.getStringValue();
                    }
                }
                return null;
            }
        }

    }

    /**
     * Developer fields for {@link ICruxFitSessionMesg} objects.
     */
    public static class StdFitDevFieldsSessionMesg {

        /**
         * Session-message holder for key 24 that only reads, with the name cached in a private
         * final field.
         */
        public static class RunningStressScoreData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            /**
             * Private and final, unlike the package-level FIELD_NAME fields elsewhere, so it can
             * only be set once, inside the block below.
             */
            private static final String FIELD_NAME;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();
                // Set first so DESC.setFieldName below can use it.
                FIELD_NAME = CruxFitDevFieldType.get_field_name(24);

                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(24);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(24));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(24));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(24));
                    // Passed without a null check; if the lookup gave null, equals(null) in the
                    // getter never matches and the getter returns null.
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(24);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Returns the first matching field's integer value, or null when the list, the field
             * or its name is missing.
             */
            public static Integer getRSS(ICruxFitSessionMesg sessionMesg) {
                Iterable<ICruxFitDeveloperField> fields = sessionMesg.getCruxFitDeveloperFields();
                // The nested null checks do the same work as the continue guards used elsewhere in
                // this class.
                if (fields != null) {
                    for (ICruxFitDeveloperField field : fields) {
                        if (field != null) {
                            String name = field.getName();
                            if (name != null) {
                                if (name.equals(FIELD_NAME)) {
                                    // Returns as soon as the first match is found.
                                    return field.getIntegerValue();
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Session-message holder for key 23 that only reads, built like the holder above.
         */
        public static class RunningEffectivenessData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            private static final String FIELD_NAME;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();
                // Assigned before the description uses it.
                FIELD_NAME = CruxFitDevFieldType.get_field_name(23);

                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(23);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(23));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(23));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(23));
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(23);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Returns the first matching field's integer value, or null.
             */
            public static Integer getRunningEffectiveness(ICruxFitSessionMesg sessionMesg) {
                Iterable<ICruxFitDeveloperField> fields = sessionMesg.getCruxFitDeveloperFields();
                if (fields != null) {
                    for (ICruxFitDeveloperField field : fields) {
                        if (field != null) {
                            String name = field.getName();
                            if (name != null) {
                                if (name.equals(FIELD_NAME)) {
                                    // First match wins; no scaling is applied.
                                    return field.getIntegerValue();
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Session-message holder for key 19 that writes an int and reads it back by a literal
         * name.
         */
        public static class WorkoutTypeData {
            /**
             * A literal, not get_field_name(19), so reading finds the field only when its stored
             * name is exactly this string.
             */
            private static final String WORKOUT_TYPE_FIELD_NAME  = "workout_type";

            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 19 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(19);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(19));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(19));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(19));

                    final String name = CruxFitDevFieldType.get_field_name(19);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(19);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(int workoutType) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as an int, with no conversion.
                dev.setValue(workoutType);
                return dev;
            }

            /**
             * Returns the first field named workout_type as an Integer, or null.
             */
            public static Integer getWorkoutType(ICruxFitSessionMesg sessionMesg) {
                Iterable<ICruxFitDeveloperField> iter = sessionMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // First match wins.
                    if (name.equals(WORKOUT_TYPE_FIELD_NAME)) {
                        return field.getIntegerValue();
                    }
                }
                return null;
            }
        }

        /**
         * Session-message holder for key 13 that only writes; seconds are stored as given.
         */
        public static class AutoLapDurationSecData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 13 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(13);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(13));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(13));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(13));

                    final String name = CruxFitDevFieldType.get_field_name(13);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(13);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @param autoLapSec - sec
             */
            public static DeveloperField create(float autoLapSec) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // No scaling is applied before storing.
                dev.setValue(autoLapSec);
                return dev;
            }
        }

        /**
         * Session-message holder for key 14 that only writes; meters are stored as given.
         */
        public static class AutoLapDistanceMData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 14 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(14);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(14));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(14));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(14));

                    final String name = CruxFitDevFieldType.get_field_name(14);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(14);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * @param autoLapM - m
             */
            public static DeveloperField create(float autoLapM) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // No scaling is applied before storing.
                dev.setValue(autoLapM);
                return dev;
            }
        }

        /**
         * Session-message holder for key 11 whose value is an array of eight time-in-zone counts.
         */
        public static class LevTravelAssistLevelTizData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            /**
             * Must stay above the static block, since field initializers and static blocks run in
             * source order and the block reads this field.
             */
            static String FIELD_NAME = CruxFitDevFieldType.get_field_name(11);

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 11 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(11);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(11));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(11));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(11));
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(11);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Element i is written to value index i, so a length-8 array fills indices 0 to 7,
             * which the getter reads back. An empty array leaves the field with no values, and a
             * null array throws NullPointerException at .length.
             */
            public static DeveloperField create(long[] timeInZones) {
                DeveloperField rtn = new DeveloperField(DESC, ID);
                for (int i = 0, len = timeInZones.length; i < len; i++) {
                    rtn.setValue(i, timeInZones[i], null);
                }
                return rtn;
            }

            /**
             * @return Map<CruxDataType, Long> for Time in Tal 1 through Tal 8; All zone values
             * or null if all zone values are invalid.
             */
            public static Map<CruxDataType, Long> getLevTravelAssistLevelsTiz(ICruxFitSessionMesg sessionMesg) {
                // Builds a map of the eight zone values from the matching field; the javadoc
                // states the null cases.
                Iterable<ICruxFitDeveloperField> fields = sessionMesg.getCruxFitDeveloperFields();
                if (fields == null) return null;

                // Stays null unless a field with this name is found.
                Map<CruxDataType, Long> tizMap = null;

                for (ICruxFitDeveloperField field : fields) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // The loop does not stop at a match, so a later field with this name builds a
                    // fresh map that replaces the earlier one; only the last match counts.
                    if (name.equals(FIELD_NAME)) {
                        tizMap = new HashMap<>();
                        // Array index 0 maps to TIZ_TAL_1 and so on up to index 7 for TIZ_TAL_8; a
                        // null from any slot ends the method with null at the check below.
                        tizMap.put(CruxDataType.TIZ_TAL_1, field.getLongValue(0));
                        tizMap.put(CruxDataType.TIZ_TAL_2, field.getLongValue(1));
                        tizMap.put(CruxDataType.TIZ_TAL_3, field.getLongValue(2));
                        tizMap.put(CruxDataType.TIZ_TAL_4, field.getLongValue(3));
                        tizMap.put(CruxDataType.TIZ_TAL_5, field.getLongValue(4));
                        tizMap.put(CruxDataType.TIZ_TAL_6, field.getLongValue(5));
                        tizMap.put(CruxDataType.TIZ_TAL_7, field.getLongValue(6));
                        tizMap.put(CruxDataType.TIZ_TAL_8, field.getLongValue(7));
                        boolean foundValidData = false;
                        // Rewriting values through Map.Entry.setValue during iteration is allowed
                        // for HashMap; its iteration order is unspecified, but every entry is
                        // checked, so the outcome does not depend on it.
                        for (Map.Entry<CruxDataType, Long> entry : tizMap.entrySet()) {
                            Long value = entry.getValue();
                            // One null slot discards the whole result, including entries already
                            // rewritten to -1.
                            if(value ==null) return null;
                            // The FIT invalid marker for an unsigned 32-bit value becomes -1, so
                            // callers see -1 for a zone with no data instead of the raw marker.
                            if (value.equals(Fit.UINT32_INVALID)) {
                                entry.setValue(-1L);
                            } else {
                                foundValidData = true;
                            }
                        }
                        // Example: eight invalid slots give null; one slot of 120 with seven
                        // invalid gives a map with 120 and seven -1 values.
                        if(!foundValidData) return null; // Found array but all invalid data.
                    }
                }
                // Null when nothing matched; otherwise the map built from the last matching field.
                return tizMap;
            }
        }

        /**
         * Session-message holder for key 31 whose value is an array of four time-in-zone counts.
         */
        public static class WindTizData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            /**
             * Kept above the static block so it is set before DESC.setFieldName reads it.
             */
            static String FIELD_NAME = CruxFitDevFieldType.get_field_name(31);

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 31 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(31);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(31));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(31));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(31));
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(31);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Writes element i to value index i; the getter reads indices 0 to 3, so only those
             * four come back.
             */
            public static DeveloperField create(long[] timeInZones) {
                DeveloperField rtn = new DeveloperField(DESC, ID);
                for (int i = 0, len = timeInZones.length; i < len; i++) {
                    rtn.setValue(i, timeInZones[i], null);
                }
                return rtn;
            }

            /**
             * @return Map<CruxDataType, Long> for Time in Headwind/Tailwind Zones; All zone values
             * or null if all zone values are invalid.
             */
            public static Map<CruxDataType, Long> getWindTiz(ICruxFitSessionMesg sessionMesg) {
                // Builds a four-entry map from the last matching field, or returns null as the
                // javadoc states.
                Iterable<ICruxFitDeveloperField> fields = sessionMesg.getCruxFitDeveloperFields();
                if (fields == null) return null;

                Map<CruxDataType, Long> tizMap = null;

                for (ICruxFitDeveloperField field : fields) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // A later field with this name replaces the map built from an earlier one.
                    if (name.equals(FIELD_NAME)) {
                        tizMap = new HashMap<>();
                        // Indices 0 and 1 map to the headwind and tailwind times, and 2 and 3 to
                        // their _MAX counterparts.
                        tizMap.put(CruxDataType.TIZ_HEADWIND, field.getLongValue(0));
                        tizMap.put(CruxDataType.TIZ_TAILWIND, field.getLongValue(1));
                        tizMap.put(CruxDataType.TIZ_HEADWIND_MAX, field.getLongValue(2));
                        tizMap.put(CruxDataType.TIZ_TAILWIND_MAX, field.getLongValue(3));
                        boolean foundValidData = false;
                        for (Map.Entry<CruxDataType, Long> entry : tizMap.entrySet()) {
                            Long value = entry.getValue();
                            // Any null slot makes the whole result null.
                            if(value ==null) return null;
                            // The invalid marker is replaced with -1 in place.
                            if (value.equals(Fit.UINT32_INVALID)) {
                                entry.setValue(-1L);
                            } else {
                                foundValidData = true;
                            }
                        }
                        // Example: slots of 300, invalid, 40, invalid give a map of 300, -1, 40
                        // and -1; four invalid slots give null.
                        if(!foundValidData) return null; // Found array but all invalid data.
                    }
                }
                return tizMap;
            }
        }

        /**
         * Session-message holder for key 36 whose value is an array of five time-in-zone counts.
         */
        public static class AirSpeedWindTizData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;
            /**
             * Kept above the static block so it is set before DESC.setFieldName reads it.
             */
            static String FIELD_NAME = CruxFitDevFieldType.get_field_name(36);

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 36 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(36);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(36));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(36));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(36));
                    DESC.setFieldName(0, FIELD_NAME);
                    String units = CruxFitDevFieldType.get_units(36);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Writes element i to value index i; the getter reads indices 0 to 4.
             */
            public static DeveloperField create(long[] timeInZones) {
                DeveloperField rtn = new DeveloperField(DESC, ID);
                for (int i = 0, len = timeInZones.length; i < len; i++) {
                    rtn.setValue(i, timeInZones[i], null);
                }
                return rtn;
            }

            /**
             * @return Map<CruxDataType, Long> for Time in Wind Zones 0 through 4; All zone values,
             * or null if couldn't find array or all zone values are invalid.
             */
            public static Map<CruxDataType, Long> getAirSpeedWindTiz(ICruxFitSessionMesg sessionMesg) {
                // Builds a five-entry map from the last matching field, with the same null rules
                // as the other zone getters.
                Iterable<ICruxFitDeveloperField> fields = sessionMesg.getCruxFitDeveloperFields();
                if (fields == null) return null;

                Map<CruxDataType, Long> tizMap = null;

                for (ICruxFitDeveloperField field : fields) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    // A later field with this name replaces the map built from an earlier one.
                    if (name.equals(FIELD_NAME)) {
                        tizMap = new HashMap<>();
                        // Index 0 maps to TIZ_WIND_0 and so on up to index 4 for TIZ_WIND_4.
                        tizMap.put(CruxDataType.TIZ_WIND_0, field.getLongValue(0));
                        tizMap.put(CruxDataType.TIZ_WIND_1, field.getLongValue(1));
                        tizMap.put(CruxDataType.TIZ_WIND_2, field.getLongValue(2));
                        tizMap.put(CruxDataType.TIZ_WIND_3, field.getLongValue(3));
                        tizMap.put(CruxDataType.TIZ_WIND_4, field.getLongValue(4));
                        boolean foundValidData = false;
                        for (Map.Entry<CruxDataType, Long> entry : tizMap.entrySet()) {
                            Long value = entry.getValue();
                            // Any null slot makes the whole result null.
                            if(value ==null) return null;
                            // The invalid marker is replaced with -1 in place, leaving valid
                            // values untouched.
                            if (value.equals(Fit.UINT32_INVALID)) {
                                entry.setValue(-1L);
                            } else {
                                foundValidData = true;
                            }
                        }
                        // Five invalid slots give null even though the field was found.
                        if(!foundValidData) return null; // Found array but all invalid data.
                    }
                }
                return tizMap;
            }
        }

        /**
         * Session-message holder for key 35 that scales by 1000 on write and reads back by a
         * literal name.
         */
        public static class AirSpeedAvgData {
            /**
             * A literal, not get_field_name(35), so the getter finds the field only when its
             * stored name is exactly this string.
             */
            private static final String AIR_SPEED_AVG_FIELD_NAME = "air_speed_avg";

            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 35 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(35);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(35));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(35));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(35));

                    final String name = CruxFitDevFieldType.get_field_name(35);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(35);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float airSpeedAvgKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Example: 25.4 becomes 25400.0 before storing.
                dev.setValue(airSpeedAvgKph * 1000);
                return dev;
            }

            /**
             * @return mps
             */
            public static Integer getAirSpeedAvgMps(ICruxFitSessionMesg sessionMesg) {
                // Returns the first match divided by 1000 and truncated, or null.
                Iterable<ICruxFitDeveloperField> iter = sessionMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(AIR_SPEED_AVG_FIELD_NAME)) {
                        Integer airSpeedAvgKph = field.getIntegerValue();
                        // Stored 25400 gives 25.4, truncated toward zero to 25; a null integer
                        // value stays null.
                        return airSpeedAvgKph != null ? Integer.valueOf((int) (airSpeedAvgKph / 1000f)) : airSpeedAvgKph;
                    }
                }
                return null;
            }
        }

        /**
         * Session-message holder for key 32, the same shape as the holder above with its own
         * literal name.
         */
        public static class WindAdjustedSpeedAvgData {
            /**
             * A literal, not get_field_name(32), so matching depends on the stored name being
             * exactly this string.
             */
            private static final String WIND_ADJUSTED_SPEED_AVG_FIELD_NAME = "wind_adj_speed_avg";

            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 32 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(32);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(32));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(32));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(32));

                    final String name = CruxFitDevFieldType.get_field_name(32);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(32);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            /**
             * Stored scaled by 1000.
             */
            public static DeveloperField create(float windAdjustedSpeedAvgKph) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Example: 18.75 becomes 18750.0 before storing.
                dev.setValue(windAdjustedSpeedAvgKph * 1000);
                return dev;
            }

            /**
             * @return mps
             */
            public static Integer getWindAdjustedSpeedAvgMps(ICruxFitSessionMesg sessionMesg) {
                // Returns the first match divided by 1000 and truncated, or null.
                Iterable<ICruxFitDeveloperField> iter = sessionMesg.getCruxFitDeveloperFields();
                if (iter == null) return null;

                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;
                    String name = field.getName();
                    if (name == null) continue;
                    if (name.equals(WIND_ADJUSTED_SPEED_AVG_FIELD_NAME)) {
                        Integer windAdjustedSpeedAvgKph = field.getIntegerValue();
                        // Stored 18750 gives 18.75, truncated to 18; null passes through.
                        return windAdjustedSpeedAvgKph != null ? Integer.valueOf((int) (windAdjustedSpeedAvgKph / 1000f)) : windAdjustedSpeedAvgKph;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Developer fields for lap messages.
     */
    public static class StdFitDevFieldsLapMesg {

        /**
         * Lap-message holder for key 18 that only writes and takes an int.
         */
        public static class LapDistanceBeforeSnapData {
            public static final DeveloperDataIdMesg ID;
            public static final FieldDescriptionMesg DESC;

            static {
                ID = new DeveloperDataIdMesg();
                DESC = new FieldDescriptionMesg();

                // Same single-key pattern, key 18 in every lookup.
                final short devDataIndex = (short) CruxFitDevFieldType.get_developer_data_index(18);
                {
                    ID.setDeveloperDataIndex(devDataIndex);
                    ID.setManufacturerId(CruxFitDevFieldType.get_fit_manufacturer(18));
                }
                {
                    DESC.setDeveloperDataIndex(devDataIndex);
                    DESC.setFieldDefinitionNumber((short) CruxFitDevFieldType.get_field_definition_number(18));
                    DESC.setFitBaseTypeId((short) CruxFitDevFieldType.get_fit_base_type_id(18));

                    final String name = CruxFitDevFieldType.get_field_name(18);
                    if (name != null) DESC.setFieldName(0, name);

                    final String units = CruxFitDevFieldType.get_units(18);
                    if (units != null) DESC.setUnits(0, units);
                }
            }

            public static DeveloperField create(int lapDistanceBeforeSnapCm) {
                DeveloperField dev = new DeveloperField(DESC, ID);
                // Stored as given, with no scaling.
                dev.setValue(lapDistanceBeforeSnapCm);
                return dev;
            }
        }
    }

    // A reader with no ID or DESC of its own: it pulls two values by literal field names from any
    // Mesg and returns them only together.
    public static class StdFitDevFieldsAntRxMesg {
        /**
         * Static, package-visible and not final, so code in this package can reassign the names
         * the getter matches.
         */
        static String ANT_DEVICE_NUM_FIELD_NAME = "ant_device_num";
        static String TIME_MS = "time_ms";

        /**
         * Returns a pair of device number and time only when both fields were found with non-null
         * values; otherwise null.
         */
        @SuppressWarnings("ConstantConditions")
        public static PairNonNull<Integer, Long> getAntRxDeviceNumTimeMs(Mesg msg) {
            // Both start null; only a non-null value for each builds a pair.
            Integer antDeviceNumber = null;
            Long timeMs = null;

            // Goes through CruxFitMesgs, so any message type can be passed.
            Iterable<ICruxFitDeveloperField> iter = CruxFitMesgs.getCruxFitDeveloperFields(msg);

            if (iter != null) {
                // Every field is tested against both names and the loop never breaks, so a later
                // occurrence of either name overwrites the earlier value, even with null, which
                // then makes the method return null.
                for (ICruxFitDeveloperField field : iter) {
                    if (field == null) continue;

                    String fieldName = field.getName();

                    // The null check is repeated in each test, so a nameless field matches
                    // neither.
                    if (fieldName != null && fieldName.equals(ANT_DEVICE_NUM_FIELD_NAME)) {
                        antDeviceNumber = field.getIntegerValue();
                    }

                    if (fieldName != null && fieldName.equals(TIME_MS)) {
                        timeMs = field.getLongValue();
                    }
                }
            }

            // Example: fields ant_device_num 5 and time_ms 1200 yield the pair (5, 1200); a
            // message carrying only one of them yields null.
            if (antDeviceNumber != null && timeMs != null) return new PairNonNull<>(antDeviceNumber, timeMs);

            return null;
        }
    }
}
