/*
 * Wraps decoded FIT messages in subclasses that add the app's ICruxFit* getters, reading enum
 * fields as raw codes with FIT's invalid value (or null) when absent, and copies developer fields
 * into the app's type. CountingDecode runs the decoder through a byte-counting stream so a caller
 * can ask how far it has read.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitAntRxMesg;
import com.ralrevio.crux.fit.ICruxFitAntTxMesg;
import com.ralrevio.crux.fit.ICruxFitCourseMesg;
import com.ralrevio.crux.fit.ICruxFitCoursePointMesg;
import com.ralrevio.crux.fit.ICruxFitDeveloperField;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitFileIdMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the FIT SDK as the app was written on it, handing on to the served
 * com.garmin:fit. In that SDK the messages implement the app's ICruxFit* interfaces and Mesg has a
 * few more members; the served one has neither. Here: subclasses of the served messages that add
 * the members the interfaces name beyond the SDK's own getters (codes are the raw FIT values), a
 * decoder that tells how
 * many bytes it has read, and the developer-field helpers.
 */
public final class CruxFitMesgs {

    private CruxFitMesgs() {
    }

    static Long timeMs(DateTime time) {
        // Null when the DateTime or its timestamp is absent; otherwise the instant as
        // java.util.Date gives it, in milliseconds since the Unix epoch.
        return time == null || time.getTimestamp() == null ? null : time.getDate().getTime();
    }

    /** The raw value of an enum field; FIT's invalid enum value when absent. */
    static int code(Mesg mesg, int fieldNum) {
        Short value = mesg.getFieldShortValue(fieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        return value != null ? value : Fit.ENUM_INVALID;
    }

    static Integer swimStroke(Mesg mesg, int fieldNum) {
        // Unlike code, an absent stroke gives null rather than an invalid value.
        Short value = mesg.getFieldShortValue(fieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        return value != null ? Integer.valueOf(value) : null;
    }

    public static Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields(Mesg mesg) {
        List<ICruxFitDeveloperField> fields = new ArrayList<>();
        for (DeveloperField field : mesg.getDeveloperFields()) {
            fields.add(new CruxDeveloperField(field));
        }
        return fields;
    }

    public static void clearDeveloperFields(Mesg mesg) {
        mesg.developerFields.clear();
    }

    /** The R-R intervals in ms, as the HRV message's times in seconds. */
    public static void setRrIntervals(HrvMesg mesg, int[] rrIntervalsMs) {
        // Each interval is divided by 1000 and stored at its own index, so {857, 910} sets times
        // of about 0.857 and 0.91 seconds; an empty array leaves the message unchanged.
        for (int i = 0; i < rrIntervalsMs.length; i++) {
            mesg.setTime(i, rrIntervalsMs[i] / 1000f);
        }
    }

    static class CruxDeveloperField extends DeveloperField implements ICruxFitDeveloperField {
        CruxDeveloperField(DeveloperField field) {
            super(field);
        }
    }

    public static class FileId extends FileIdMesg implements ICruxFitFileIdMesg {
        public FileId(Mesg mesg) {
            super(mesg);
        }
    }

    public static class DeviceInfo extends DeviceInfoMesg implements ICruxFitDeviceInfoMesg {
        public DeviceInfo(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }

        @Override
        public Long getTimeMs() {
            return timeMs(getTimestamp());
        }

        @Override
        public int getAntPlusDeviceTypeCode() {
            Short type = getAntplusDeviceType();
            return type != null ? type : Fit.UINT8_INVALID;
        }

        @Override
        public int getManufacturerCode() {
            Integer manufacturer = getManufacturer();
            return manufacturer != null ? manufacturer : Fit.UINT16_INVALID;
        }
    }

    public static class Activity extends ActivityMesg implements ICruxFitActivityMesg {
        public Activity(Mesg mesg) {
            super(mesg);
        }
    }

    public static class SegmentLap extends SegmentLapMesg implements ICruxFitSegmentLapMesg {
        public SegmentLap(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Long getStartTimeMs() {
            return timeMs(getStartTime());
        }
    }

    public static class Session extends SessionMesg implements ICruxFitSessionMesg, PeriodMesg {
        public Session() {
            super();
        }

        public Session(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }

        @Override
        public Long getTimeMs() {
            return timeMs(getTimestamp());
        }

        @Override
        public Short getPoolLengthUnitCode() {
            return getFieldShortValue(PoolLengthUnitFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        }

        @Override
        public int getSportCode() {
            return code(this, SportFieldNum);
        }

        @Override
        public int getSubSportCode() {
            return code(this, SubSportFieldNum);
        }
    }

    public static class Lap extends LapMesg implements ICruxFitLapMesg, PeriodMesg {
        public Lap() {
            super();
        }

        public Lap(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Integer getSwimStrokeType() {
            return swimStroke(this, SwimStrokeFieldNum);
        }

        @Override
        public Long getTimeMs() {
            return timeMs(getTimestamp());
        }
    }

    public static class Length extends LengthMesg implements ICruxFitLengthMesg {
        public Length(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Integer getSwimStrokeType() {
            return swimStroke(this, SwimStrokeFieldNum);
        }

        @Override
        public Long getTimeMs() {
            return timeMs(getTimestamp());
        }

        @Override
        public int getLengthTypeCode() {
            return code(this, LengthTypeFieldNum);
        }
    }

    public static class HrZone extends HrZoneMesg implements ICruxFitHrZoneMesg {
        public HrZone(Mesg mesg) {
            super(mesg);
        }
    }

    public static class PowerZone extends PowerZoneMesg implements ICruxFitPowerZoneMesg {
        public PowerZone(Mesg mesg) {
            super(mesg);
        }
    }

    public static class SpeedZone extends SpeedZoneMesg implements ICruxFitSpeedZoneMesg {
        public SpeedZone(Mesg mesg) {
            super(mesg);
        }
    }

    public static class Sport extends SportMesg implements ICruxFitSportMesg {
        public Sport(Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return code(this, SportFieldNum);
        }

        @Override
        public int getSubSportCode() {
            return code(this, SubSportFieldNum);
        }
    }

    public static class Workout extends WorkoutMesg implements ICruxFitWorkoutMesg {
        public Workout(Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return code(this, SportFieldNum);
        }
    }

    public static class Event extends EventMesg implements ICruxFitEventMesg {
        public Event(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }

        @Override
        public Long getTimeMs() {
            return timeMs(getTimestamp());
        }

        @Override
        public int getEventCode() {
            return code(this, EventFieldNum);
        }

        @Override
        public int getEventTypeCode() {
            return code(this, EventTypeFieldNum);
        }

        @Override
        public int getTimerTriggerCode() {
            TimerTrigger trigger = getTimerTrigger();
            return trigger != null ? trigger.getValue() : Fit.ENUM_INVALID;
        }
    }

    /** A record sample; paused records (PausedRecordMesg) are the inactive ones. */
    public static class Record extends RecordMesg implements ICruxFitRecordMesg {
        private final boolean mActive;

        public Record(Mesg mesg, boolean active) {
            super(mesg);
            mActive = active;
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }

        @Override
        public void clearDeveloperFields() {
            CruxFitMesgs.clearDeveloperFields(this);
        }

        @Override
        public long getTimeMs() {
            // Unlike the other getTimeMs methods, a missing timestamp gives 0 here, as this
            // override returns a primitive long.
            Long timeMs = timeMs(getTimestamp());
            return timeMs != null ? timeMs : 0;
        }

        @Override
        public boolean isActive() {
            return mActive;
        }
    }

    public static class Course extends CourseMesg implements ICruxFitCourseMesg {
        public Course(Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getSportCode() {
            return code(this, SportFieldNum);
        }
    }

    public static class CoursePoint extends CoursePointMesg implements ICruxFitCoursePointMesg {
        public CoursePoint(Mesg mesg) {
            super(mesg);
        }

        @Override
        public int getCoursePointTypeCode() {
            return code(this, TypeFieldNum);
        }
    }

    public static class AntRx extends AntRxMesg implements ICruxFitAntRxMesg {
        public AntRx(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }
    }

    public static class AntTx extends AntTxMesg implements ICruxFitAntTxMesg {
        public AntTx(Mesg mesg) {
            super(mesg);
        }

        @Override
        public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
            return CruxFitMesgs.getCruxFitDeveloperFields(this);
        }
    }

    /** A decoder that counts the bytes it has read from its stream. */
    public static class CountingDecode extends Decode {
        private long mOffset;

        @Override
        public boolean read(InputStream in, MesgListener mesgListener, MesgDefinitionListener mesgDefinitionListener) {
            // The count restarts at zero on each read call; only read() and available() are
            // forwarded, so bulk reads fall back to InputStream's byte-by-byte default and every
            // byte returned is counted, while end of stream adds nothing.
            mOffset = 0;
            return super.read(new InputStream() {
                @Override
                public int read() throws IOException {
                    int b = in.read();
                    if (b >= 0) mOffset++;
                    return b;
                }

                @Override
                public int available() throws IOException {
                    return in.available();
                }
            }, mesgListener, mesgDefinitionListener);
        }

        public int getCurrentOffset() {
            return (int) mOffset;
        }
    }
}
