/*
 * Links a device's share capability to locally stored share-site credentials and to a server list
 * of nearby riders. On start it pushes auth data for each share-site type. On stop it forgets
 * which rider ids were sent. syncNearbyRiders compares the server list with the ids kept in the
 * lock-guarded set: new riders get a name and a position, known riders get a position, and riders
 * no longer listed are cleared. Each rider-info send first checks isSupportsNearbyRider, and the
 * capability's listener callbacks only log.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BAuthResult;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BAuthStatus;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.ShareSiteTypeHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

public class StdBoltShareProcessor extends StdBoltProcessor {

    /**
     * ML is both the monitor and the owner of the sent-id set, and every access to localRiderIds
     * is inside synchronized (ML), so a sync running while onStop clears the set cannot interleave
     * with it.
     */
    private final MustLock ML = new MustLock();
    private static class MustLock {
        // Local Rider Ids already sent to the Bolt
        final Set<Integer> localRiderIds = new HashSet<>();
    }

    /**
     * Static, so one setting covers every instance; while false, sendAllAuthData skips the
     * WAHOO_CLOUD entry entirely, neither setting nor deleting it on the device.
     */
    private static boolean sSendWahooCloudAuthData;

    public static void setSendWahooCloudAuthData(boolean sendWahooCloudAuthData) {
        sSendWahooCloudAuthData = sendWahooCloudAuthData;
    }

    private final BoltShare mCap;

    public StdBoltShareProcessor(BoltShare cap, Parent parent) {
        super(parent, "StdBoltShareProcessor");
        mCap = cap;
        // Instance field initializers run before the constructor body, so mBoltShareListener is
        // already assigned here and callbacks are logged even before onStart.
        cap.addListener(mBoltShareListener);
    }

    public BoltShare getCap() {
        return mCap;
    }

    public boolean isSupportsNearbyRider() {
        final int cruxBoltType = getCruxBoltType();
        switch (cruxBoltType) {
            case 255:
                return false;

            // Crux Bolt types which accept Nearby Rider requests
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;

            case 2:
            case 3:
                return false;

            default:
                // Any type value not listed above lands here; the assertion reports the value, and
                // the method still answers false, so an unexpected type gets no rider traffic.
                Log.assert_(cruxBoltType);
                return false;
        }
    }

    public void sendAllAuthData() {
        Log.v(TAG, "sendAllAuthData");
        final ShareSiteDataStore shareSiteDataStore = new ShareSiteDataStore(getContext());

        // For every other type, an access token takes precedence over username and password; with
        // neither complete, the site is deleted on the device. Example: token null, username set,
        // password null gives sendDeleteShareSite.
        for (BShareSiteType bType : BShareSiteType.VALUES) {
            if (bType == BShareSiteType.TWITTER) {
                // Twitter is never sent
                continue;
            }

            final ShareSiteType shareSiteType = ShareSiteTypeHelper.bsst2sst(bType);

            if (bType == BShareSiteType.WAHOO_CLOUD) {
                if (sSendWahooCloudAuthData) {
                    final CloudId cloudId = shareSiteDataStore.getCloudId();
                    if (cloudId != null) {
                        final int userClId = cloudId.getUserClIdInt();
                        final String accessToken = cloudId.getAccessToken();
                        final KCloudServerType cloudServerType = cloudId.getCloudServerType();
                        final boolean production = CloudServerType.isProduction(cloudServerType);
                        final boolean sent = mCap.sendSetAuthDataWahooCloud(userClId, accessToken, production);
                        Log.ve(TAG, sent, "sendAllAuthData sendSetAuthDataWahooCloud",
                                ToString.ok(sent));
                    } else {
                        // No stored cloud id means no account, so the cloud site is deleted on the
                        // device rather than left with old data.
                        final boolean sent = mCap.sendDeleteShareSite(bType);
                        Log.ve(TAG, sent, "sendAllAuthData sendDeleteShareSite", shareSiteType,
                                ToString.ok(sent));
                    }
                }
            } else {
                final String authToken = shareSiteDataStore.getAccessToken(shareSiteType);
                final String userId = shareSiteDataStore.getUsername(shareSiteType);
                final String password = shareSiteDataStore.getPassword(shareSiteType);

                if (authToken != null) {
                    // The refresh token is only read on the token path and is passed as stored,
                    // even if null.
                    final String refreshToken = shareSiteDataStore.getRefreshToken(shareSiteType);
                    final boolean sent = mCap.sendSetAuthDataTokens(bType, authToken, refreshToken);
                    Log.ve(TAG, sent, "sendAllAuthData sendSetAuthData", shareSiteType,
                            ToString.ok(sent));

                } else if (userId != null && password != null) {
                    final boolean sent = mCap.sendSetAuthDataBasic(bType, userId, password);
                    Log.ve(TAG, sent, "sendAllAuthData sendSetAuthData", shareSiteType,
                            ToString.ok(sent));

                } else {
                    final boolean sent = mCap.sendDeleteShareSite(bType);
                    Log.ve(TAG, sent, "sendAllAuthData sendDeleteShareSite", shareSiteType,
                            ToString.ok(sent));
                }
            }
        }
    }

    public boolean sendClearAllRiderInfo() {
        Log.v(TAG, "sendClearAllRiderInfo");

        // Unsupported types return false without sending, the same as a failed send, which
        // syncNearbyRiders uses to decide whether an id leaves the set.
        if (!isSupportsNearbyRider()) {
            return false;
        }

        final boolean sent = mCap.sendClearAllRiderInfo();
        return sent;
    }

    public boolean sendClearRiderInfo(int localRiderId) {
        Log.v(TAG, "sendClearRiderInfo", localRiderId);

        if (!isSupportsNearbyRider()) {
            return false;
        }

        final boolean sent = mCap.sendClearRiderInfo(localRiderId);
        return sent;
    }

    public boolean sendSetRiderInfo(int localRiderId, long lastContactMs,
                                    double latDeg, double lonDeg) {
        Log.v(TAG, "sendSetRiderInfo", localRiderId, lastContactMs, latDeg, lonDeg);

        if (!isSupportsNearbyRider()) {
            return false;
        }

        // Coordinates are narrowed to float; near 100 degrees a float step is about 8e-6 degrees,
        // under a metre of latitude.
        final boolean sent = mCap.sendSetRiderInfo(localRiderId, lastContactMs, (float) latDeg,
                (float) lonDeg);
        return sent;
    }

    public boolean sendSetRiderInfo(int localRiderId, String friendlyName, int expectedUpdatePeriodS) {
        Log.v(TAG, "sendSetRiderInfo", localRiderId, friendlyName);

        if (!isSupportsNearbyRider()) {
            return false;
        }

        final boolean sent = mCap.sendSetRiderInfo(localRiderId, friendlyName, expectedUpdatePeriodS);
        return sent;
    }

    /**
     * Sync Bolt Nearby Riders with the list provided.
     *
     * @param riders list of Riders from the server
     */
    public void syncNearbyRiders(List<CloudLiveTrackRider> riders) {
        Log.v(TAG, "syncNearbyRiders", riders.size(), "localRiderIds on server");

        // Watch types return before the set is touched, so they keep no record of sent riders.
        if (CruxBoltTypeUtils.isWatch(getCruxBoltType())) {
            return;
        }

        synchronized (ML) {

            // An empty server list resets the set and sends a single clear-all instead of one
            // clear per id.
            if (riders.isEmpty()) {
                ML.localRiderIds.clear();
                sendClearAllRiderInfo();
                return;
            }

            // Starts as every id already sent; each id seen in the list is removed, so what
            // remains are riders gone from the server. Example: set {1,2}, riders [2,3]: 3 gets
            // name and position and is added, 2 gets position only, 1 is cleared.
            final Set<Integer> localRiderIdsToRemove = new HashSet<>(ML.localRiderIds);

            for (CloudLiveTrackRider rider : riders) {
                final int localRiderId = rider.getLocalRiderId();

                if (ML.localRiderIds.contains(localRiderId)) {
                    localRiderIdsToRemove.remove(localRiderId);
                } else {
                    // The name goes only the first time an id is seen; a duplicate id later in the
                    // same list finds it already in the set and gets only a position.
                    sendSetRiderInfo(localRiderId, rider.getDisplayName(), 1);
                    ML.localRiderIds.add(localRiderId);
                }

                TimeInstant timestamp = rider.getUpdateTime();
                if (timestamp == null) {
                    // A rider with no update time is stamped with the current time, so a position
                    // is always sent.
                    timestamp = TimeInstant.now();
                }
                sendSetRiderInfo(localRiderId, timestamp.asMs(), rider.getLatDeg(), rider.getLonDeg());
            }

            for (Integer localRiderId : localRiderIdsToRemove) {
                Log.v(TAG, "syncNearbyRiders remove", localRiderId);
                // The id leaves the set only when the clear was sent; otherwise it stays and is
                // tried again on the next sync.
                if (sendClearRiderInfo(localRiderId)) {
                    ML.localRiderIds.remove(localRiderId);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auth data is pushed on every start, after the parent's start work.
        sendAllAuthData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (ML) {
            // Emptying the set makes the next sync treat every rider as new and resend its name.
            ML.localRiderIds.clear();
        }
    }

    /**
     * Every callback only logs; no state here changes on device responses.
     */
    private final BoltShare.Listener mBoltShareListener = new BoltShare.Listener() {


        @Override
        public void onAuthStatus(BShareSiteType shareSite, BAuthStatus authStatus) {
            Log.v(TAG, "<< BoltShare onAuthStatus", shareSite, authStatus);
        }

        @Override
        public void onClearAllRiderInfo() {
            Log.v(TAG, "<< BoltShare onClearAllRiderInfo");
        }

        @Override
        public void onClearRiderInfo(int localRiderId) {
            Log.v(TAG, "<< BoltShare onClearRiderInfo", localRiderId);
        }

        @Override
        public void onDeleteShareSite(BShareSiteType shareSite) {
            Log.v(TAG, "<< BoltShare onDeleteShareSite", shareSite);
        }

        @Override
        public void onSetAuthData(BShareSiteType shareSite, BAuthResult result) {
            Log.v(TAG, "<< BoltShare onSetAuthData", shareSite, result);
        }

        @Override
        public void onSetRiderInfo(int localRiderId, long lastContactMs, float latDeg,
                                   float lonDeg) {
            Log.v(TAG, "<< BoltShare onSetRiderInfo", localRiderId, latDeg, lonDeg);
        }

        @Override
        public void onSetRiderInfo(int localRiderId, String name, int expectedUpdatePeriodS) {
            Log.v(TAG, "<< BoltShare onSetRiderInfo", localRiderId, name, expectedUpdatePeriodS);
        }
    };
}
