package com.garmin.fit;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcaster that also hands the app's own messages (paused records, Wahoo id, CLM, custom
 * number, pedal monitor, leaderboard entry and SRM bike profile), which the served SDK doesn't
 * know, to their listeners.
 */
public class CruxFitMesgBroadcaster extends MesgBroadcaster {
    private final List<PausedRecordMesgListener> mPausedRecordListeners = new ArrayList<>();
    private final List<WahooIdMesgListener> mWahooIdListeners = new ArrayList<>();
    private final List<WahooSegmentLeaderboardEntryMesgListener> mLeaderboardListeners = new ArrayList<>();
    private final List<SrmBikeProfileMesgListener> mSrmBikeProfileListeners = new ArrayList<>();
    private final List<WahooCustomNumMesgListener> mCustomNumListeners = new ArrayList<>();
    private final List<WahooClmMesgListener> mClmListeners = new ArrayList<>();
    private final List<WahooPedalMonitorMesgListener> mPedalMonitorListeners = new ArrayList<>();

    public CruxFitMesgBroadcaster(Decode decode) {
        super(decode);
    }

    public void addListener(PausedRecordMesgListener listener) {
        mPausedRecordListeners.add(listener);
    }

    public void addListener(WahooIdMesgListener listener) {
        mWahooIdListeners.add(listener);
    }

    public void addListener(WahooSegmentLeaderboardEntryMesgListener listener) {
        mLeaderboardListeners.add(listener);
    }

    public void addListener(SrmBikeProfileMesgListener listener) {
        mSrmBikeProfileListeners.add(listener);
    }

    public void addListener(WahooCustomNumMesgListener listener) {
        mCustomNumListeners.add(listener);
    }

    public void addListener(WahooClmMesgListener listener) {
        mClmListeners.add(listener);
    }

    public void addListener(WahooPedalMonitorMesgListener listener) {
        mPedalMonitorListeners.add(listener);
    }

    @Override
    public void onMesg(Mesg mesg) {
        super.onMesg(mesg);
        switch (mesg.getNum()) {
            case PausedRecordMesg.NUM:
                for (PausedRecordMesgListener l : mPausedRecordListeners) l.onMesg(new PausedRecordMesg(mesg));
                break;
            case WahooIdMesg.NUM:
                for (WahooIdMesgListener l : mWahooIdListeners) l.onMesg(new WahooIdMesg(mesg));
                break;
            case 65282:
                for (WahooSegmentLeaderboardEntryMesgListener l : mLeaderboardListeners) l.onMesg(new WahooSegmentLeaderboardEntryMesg(mesg));
                break;
            case 65284:
                for (WahooCustomNumMesgListener l : mCustomNumListeners) l.onMesg(new WahooCustomNumMesg(mesg));
                break;
            case 65285:
                for (WahooClmMesgListener l : mClmListeners) l.onMesg(new WahooClmMesg(mesg));
                break;
            case 65286:
                for (WahooPedalMonitorMesgListener l : mPedalMonitorListeners) l.onMesg(new WahooPedalMonitorMesg(mesg));
                break;
            case 65308:
                for (SrmBikeProfileMesgListener l : mSrmBikeProfileListeners) l.onMesg(new SrmBikeProfileMesg(mesg));
                break;
            default:
                break;
        }
    }
}
