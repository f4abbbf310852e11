/*
 * Sends the app's current heart rate and cadence to fitness equipment on every fifth poll tick. It
 * uses a combined send or a single one depending on which values are known, and getValue serves
 * nothing.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFESensorInputProcessor extends StdProcessor {

    private static final CruxDefn HEARTRATE = CruxDefn.instant(CruxDataType.HEARTRATE);
    private static final CruxDefn CADENCE = CruxDefn.instant(CruxDataType.CADENCE);

    private final FESensorInput mCap;

    public StdFESensorInputProcessor(Parent parent,
                                     FESensorInput cap) {
        super(parent, "StdFESensorInputProcessor");
        this.mCap = cap;
    }

    // StdProcessor
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);

        StdValue.Known hrknown = StdApp.getValue(HEARTRATE).asKnown(false);
        StdValue.Known cdknown = StdApp.getValue(CADENCE).asKnown(false);

        // Only ticks divisible by 5 send, such as 0, 5 or 10; both values are still read on every
        // poll.
        if (tick % 5 == 0) {
            if ((hrknown != null) && (cdknown != null)) {
                // Values are multiplied by 60 and truncated, so 2.51 gives 150.6 and then 150;
                // when neither value is known, nothing is sent.
                int bpm = (int) (hrknown.getValue() * 60);
                int crpm = (int) (cdknown.getValue() * 60);
                mCap.sendHeartrateCadence(bpm, crpm);
            } else if (hrknown != null) {
                int bpm = (int) (hrknown.getValue() * 60);
                mCap.sendHeartrate(bpm);
            } else if (cdknown != null) {
                int crpm = (int) (cdknown.getValue() * 60);
                mCap.sendCadence(crpm);
            }
        }
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

}
