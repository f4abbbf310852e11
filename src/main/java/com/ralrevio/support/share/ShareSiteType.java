/*
 * Describes each external share site as an enum constant with a fixed integer code, and answers
 * per-site questions through one switch per question. A static block builds a code-to-constant
 * lookup when the class loads and fails on duplicate codes. fromCode uses that lookup to turn a
 * stored code back into a constant; separate static converters translate plan-provider and
 * route-provider numbers, which use their own numbering. Per-constant methods supply the client
 * factory, auth style, resource ids, web addresses, capability flags, the BoltShare mapping and a
 * text key. Each such switch ends in a Log.assert_ call and a fixed fallback, reached only by a
 * constant it does not list.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgUser;

/**
 * Declaration order sets the order of VALUES and ordinal(), not the codes; each constant's code
 * must be unique or class loading fails. For example, STRAVA is declared first but carries code 8,
 * and STRYD is declared last with code 39.
 */
public enum ShareSiteType {
    STRAVA(8),
    RIDE_WITH_GPS(11),
    TRAINING_PEAKS(14),
    TRAINER_ROAD(35),
    KOMOOT(18),
    SINGLE_TRACKS(32),
    MTB_PROJECT(33),
    TODAYS_PLAN(12),
    TODAYS_PLAN_WORLD_TOUR(38),
    FINAL_SURGE(31),
    BEST_BIKE_SPLIT(16),
    POWERTRAXX(26),
    PIONEER_CYCLOSPHERE(34),
    RUN_KEEPER(7),
    CYCLING_ANALYTICS(25),
    SPECIALIZED(36),
    RELIVE(37),
    SPORT_TRACKS(17),
    MY_FITNESS_PAL(4),
    UNDER_ARMOUR(3),
    MAP_MY_TRACKS(29),
    _2PEAK(28),
    XERT(30),

    /**
     * Still handled by every switch below, so removing the constant means editing each of them and
     * checking that stored code 22 is no longer expected by fromCode callers.
     */
    @Deprecated
    TWITTER(22),

    GOOGLE_FIT(23),
    DROPBOX(15),
    WAHOO_CLOUD(21),
    STRYD(39)
    ;

    /**
     * Cached once because values() builds a new array on every call; the static block below
     * iterates it to fill the lookup.
     */
    public static final ShareSiteType[] VALUES = ShareSiteType.values();

    /**
     * Maps each persistent integer code to its constant. It is filled only in the static block and
     * read only by fromCode.
     */
    private static final SparseArray<ShareSiteType> CODE_LOOKUP;

    static {
        CODE_LOOKUP = new SparseArray<>();
        for (ShareSiteType sst : VALUES) {
            // indexOfKey returns a negative index when the key is absent, so a non-negative result
            // means an earlier constant already claimed this code. The AssertionError then aborts
            // class initialisation instead of letting one constant silently overwrite another in
            // the lookup.
            if (CODE_LOOKUP.indexOfKey(sst.code) >= 0)
                throw new AssertionError("Non unique code " + sst.code);
            CODE_LOOKUP.put(sst.code, sst);
        }
    }

    /**
     * The stable numeric identity of the site, kept apart from ordinal() so that reordering
     * constants does not change stored values.
     */
    private final int code;

    ShareSiteType(int code) {
        this.code = code;
    }

    /**
     * Builds a new client object on every call, passing the context through. Callers that need one
     * shared client must keep the returned instance themselves.
     */
    @NonNull
    public ShareSite createShareSite(@NonNull Context context) {
        // Every constant has a case here, so the Log.assert_ and stub after the switch are reached
        // only if a new constant is added without a case.
        switch (this) {

            case BEST_BIKE_SPLIT:
                return new BestBikeSplitClient(context);

            case CYCLING_ANALYTICS:
                return new CyclingAnalyticsClient(context);

            case DROPBOX:
                return new DropboxClient(context);

            case KOMOOT:
                return new KomootClient(context);

            case SINGLE_TRACKS:
                return new SingleTracksClient(context);

            case MTB_PROJECT:
                return new MTBProjectClient(context);

            case MY_FITNESS_PAL:
                return new MyFitnessPalClient(context);

            case POWERTRAXX:
                return new PowerTraxxClient(context);

            case RUN_KEEPER:
                return new RunKeeperClient(context);

            case SPORT_TRACKS:
                return new SportTracksClient(context);

            case STRAVA:
                return new StravaClient(context);

            case TODAYS_PLAN:
                return new TodaysPlanClient(context);

            case TODAYS_PLAN_WORLD_TOUR:
                return new TodaysPlanWorldTourClient(context);

            case TRAINING_PEAKS:
                return new TrainingPeaksClient2(context);

            case UNDER_ARMOUR:
                return new UnderArmourClient(context);

            case WAHOO_CLOUD:
                return new WahooCloudClient(context);

            case RIDE_WITH_GPS:
                return new RideWithGPSClient(context);

            // TWITTER gets the generic ShareSiteStub rather than a dedicated client, the same type
            // used as the fallback below.
            case TWITTER:
                return new ShareSiteStub(context);

            case _2PEAK:
                return new TwoPeakClient(context);

            case GOOGLE_FIT:
                return new GoogleFitClient(context);

            case SPECIALIZED:
                return new SpecializedClient(context);

            case RELIVE:
                return new ReliveClient(context);

            case MAP_MY_TRACKS:
                return new MapMyTracksClient(context);

            case XERT:
                return new XertClient(context);

            case FINAL_SURGE:
                return new FinalSurgeClient(context);

            case PIONEER_CYCLOSPHERE:
                return new PioneerCycloSphereClient(context);

            case TRAINER_ROAD:
                return new TrainerRoadClient(context);

            case STRYD:
                return new StrydClient(context);
        }

        Log.assert_(this.name());
        return new ShareSiteStub(context);
    }

    /**
     * Tells the caller which login flow to run before the client from createShareSite can be used.
     */
    @NonNull
    public ShareSiteAuthType getAuthType() {
        // Three constants use username and password, GOOGLE_FIT has its own type, and every other
        // listed constant, TWITTER included, uses OAUTH. The fallback is also OAUTH, so an
        // unlisted constant is only distinguishable through the assert log.
        switch (this) {

            case BEST_BIKE_SPLIT:
            case CYCLING_ANALYTICS:
            case DROPBOX:
            case KOMOOT:
            case MTB_PROJECT:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case RUN_KEEPER:
            case SPORT_TRACKS:
            case STRAVA:
            case TODAYS_PLAN:
            case TODAYS_PLAN_WORLD_TOUR:
            case TRAINING_PEAKS:
            case UNDER_ARMOUR:
            case _2PEAK:
            case SPECIALIZED:
            case RELIVE:
            case MAP_MY_TRACKS:
            case XERT:
            case FINAL_SURGE:
            case PIONEER_CYCLOSPHERE:
            case TRAINER_ROAD:
            case STRYD:
                return ShareSiteAuthType.OAUTH;

            case SINGLE_TRACKS:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
                return ShareSiteAuthType.USERNAME_PASSWORD;

            case TWITTER:
                return ShareSiteAuthType.OAUTH;

            case GOOGLE_FIT:
                return ShareSiteAuthType.GOOGLEFIT;
        }

        Log.assert_(this.name());
        return ShareSiteAuthType.OAUTH;
    }

    /**
     * Returns a string resource id, not text; getName resolves it. UNDER_ARMOUR uses the
     * mapmyfitness string, and STRYD uses a product_type string rather than a share_site one.
     */
    @StringRes
    public int getNameId() {
        switch (this) {

            case BEST_BIKE_SPLIT: return R.string.share_site_bestbikesplit;
            case CYCLING_ANALYTICS: return R.string.share_site_cyclinganalytics;
            case DROPBOX: return R.string.share_site_dropbox;
            case KOMOOT: return R.string.share_site_komoot;
            case SINGLE_TRACKS: return R.string.share_site_singletracks;
            case MTB_PROJECT: return R.string.share_site_mtb;
            case MY_FITNESS_PAL: return R.string.share_site_myfitnesspal;
            case POWERTRAXX: return R.string.share_site_powertraxx;
            case RUN_KEEPER: return R.string.share_site_runkeeper;
            case SPORT_TRACKS: return R.string.share_site_sporttracks;
            case STRAVA: return R.string.share_site_strava;
            case TODAYS_PLAN: return R.string.share_site_todaysplan;
            case TODAYS_PLAN_WORLD_TOUR: return R.string.share_site_todaysplan_world_tour;
            case TRAINING_PEAKS: return R.string.share_site_trainingpeaks;
            case UNDER_ARMOUR: return R.string.share_site_mapmyfitness;
            case WAHOO_CLOUD: return R.string.share_site_wahoo;
            case RIDE_WITH_GPS: return R.string.share_site_ridewithgps;
            case TWITTER: return R.string.share_site_twitter;
            case _2PEAK: return R.string.share_site_twopeak;
            case GOOGLE_FIT: return R.string.share_site_googlefit;
            case SPECIALIZED: return R.string.share_site_specialized;
            case RELIVE: return R.string.share_site_relive;
            case MAP_MY_TRACKS: return R.string.share_site_mapmytracks;
            case XERT: return R.string.share_site_xert;
            case FINAL_SURGE: return R.string.share_site_finalsurge;
            case PIONEER_CYCLOSPHERE: return R.string.share_site_pioneercyclosphere;
            case TRAINER_ROAD: return R.string.share_site_trainerroad;
            case STRYD: return R.string.product_type_stryd;
        }

        Log.assert_(this.name());
        return R.string.share_site_strava;
    }

    @NonNull
    public String getName(@NonNull Context context) {
        // Resolves the resource from getNameId against the given context, so the result follows
        // that context's current locale.
        return context.getString(getNameId());
    }

    /**
     * Returns a drawable resource id. TWITTER and the fallback both return the strava icon, and
     * STRYD uses the stryd pod icon.
     */
    @DrawableRes
    public int getIconId() {
        switch (this) {

            case BEST_BIKE_SPLIT: return R.drawable.ic_share_bestbikesplit;
            case CYCLING_ANALYTICS: return R.drawable.ic_share_cyclinganalytics;
            case DROPBOX: return R.drawable.ic_share_dropbox;
            case KOMOOT: return R.drawable.ic_share_komoot;
            case SINGLE_TRACKS: return R.drawable.ic_share_singletracks;
            case MTB_PROJECT: return R.drawable.ic_share_mtb;
            case MY_FITNESS_PAL: return R.drawable.ic_share_myfitnesspal;
            case POWERTRAXX: return R.drawable.ic_share_powertraxx;
            case RUN_KEEPER: return R.drawable.ic_share_runkeeper;
            case SPORT_TRACKS: return R.drawable.ic_share_sporttracks;
            case STRAVA: return R.drawable.ic_share_strava;
            case TODAYS_PLAN: return R.drawable.ic_share_todaysplan;
            case TODAYS_PLAN_WORLD_TOUR: return R.drawable.ic_share_todaysplan_worldtour;
            case TRAINING_PEAKS: return R.drawable.ic_share_trainingpeaks;
            case UNDER_ARMOUR: return R.drawable.ic_share_mapmyfitness2;
            case WAHOO_CLOUD: return R.drawable.ic_share_wahoo;
            case RIDE_WITH_GPS: return R.drawable.ic_share_ridewithgps;
            case TWITTER: return R.drawable.ic_share_strava;
            case _2PEAK: return R.drawable.ic_share_twopeak;
            case GOOGLE_FIT: return R.drawable.ic_share_googlefit;
            case SPECIALIZED: return R.drawable.ic_share_specialized;
            case RELIVE: return R.drawable.ic_share_relive;
            case MAP_MY_TRACKS: return R.drawable.ic_share_mapmytracks;
            case XERT: return R.drawable.ic_share_xert;
            case FINAL_SURGE: return R.drawable.ic_share_finalsurge;
            case PIONEER_CYCLOSPHERE: return R.drawable.ic_share_pioneercyclosphere;
            case TRAINER_ROAD: return R.drawable.ic_share_trainerroad;
            case STRYD: return R.drawable.ic_stryd_pod;
        }

        Log.assert_(this.name());
        return R.drawable.ic_share_strava;
    }

    /**
     * This is the value the static lookup is keyed on and the argument fromCode expects back.
     */
    public int getCode() {
        return code;
    }

    /**
     * Always returns a non-null address. Some entries point at a login page rather than a plain
     * home page, and WAHOO_CLOUD and the fallback share the same address.
     */
    @NonNull
    public String getHomePageUrl() {
        switch (this) {

            case BEST_BIKE_SPLIT: return "https://www.bestbikesplit.com/";
            case CYCLING_ANALYTICS: return "https://www.cyclinganalytics.com";
            case DROPBOX: return "https://www.dropbox.com/";
            case KOMOOT: return "https://en.komoot.de/";
            case SINGLE_TRACKS: return "https://www.singletracks.com/";
            case MTB_PROJECT: return "https://www.mtbproject.com";
            case MY_FITNESS_PAL: return "http://www.myfitnesspal.com/";
            case POWERTRAXX: return "https://www.powertraxx.de";
            case RUN_KEEPER: return "https://runkeeper.com/";
            case SPORT_TRACKS: return "https://sporttracks.mobi/login";
            case STRAVA: return "https://www.strava.com/login";
            case TODAYS_PLAN: return "https://www.todaysplan.com.au/";
            case TODAYS_PLAN_WORLD_TOUR: return "https://wt.todaysplan.com.au/";
            case TRAINING_PEAKS: return "https://app.trainingpeaks.com/";
            case UNDER_ARMOUR: return "http://www.mapmyfitness.com";
            case WAHOO_CLOUD: return "http://www.ralrevio.com/";
            case RIDE_WITH_GPS: return "https://ridewithgps.com/";
            case TWITTER: return "https://twitter.com";
            case _2PEAK: return "https://2peak.com";
            case GOOGLE_FIT: return "https://www.google.com/fit/";
            case SPECIALIZED: return "https://ride.specialized.com/";
            case RELIVE: return "https://www.relive.cc";
            case MAP_MY_TRACKS: return "http://www.mapmytracks.com/";
            case XERT: return "https://www.xertonline.com/";
            case FINAL_SURGE: return "https://www.finalsurge.com/";
            case PIONEER_CYCLOSPHERE: return "https://cyclo-sphere.com";
            case TRAINER_ROAD: return "https://www.trainerroad.com";
            case STRYD: return "https://www.stryd.com";
        }

        // Unlike most of the other fallbacks, this passes the constant itself to Log.assert_
        // instead of its name().
        Log.assert_(this);
        return "http://www.ralrevio.com/";
    }

    /**
     * Returns the home page url if the provider has no workout specific url.
     */
    @NonNull
    public String getWorkoutUrl(@NonNull String activityId) {
        // Only KOMOOT, SPORT_TRACKS, STRAVA, MAP_MY_TRACKS and XERT build a per-activity address,
        // by appending activityId unchanged as the last path segment. For example, STRAVA with id
        // "123" returns the activities path ending in "/123". TRAINING_PEAKS returns a fixed
        // address that ignores the id, and every other constant delegates to getHomePageUrl.
        switch (this) {
            case BEST_BIKE_SPLIT:
            case CYCLING_ANALYTICS:
            case DROPBOX:
            case SINGLE_TRACKS:
            case MTB_PROJECT:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case RUN_KEEPER:
            case TODAYS_PLAN:
            case TODAYS_PLAN_WORLD_TOUR:
            case UNDER_ARMOUR:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
            case TWITTER:
            case _2PEAK:
            case GOOGLE_FIT:
            case SPECIALIZED:
            case RELIVE:
            case FINAL_SURGE:
            case PIONEER_CYCLOSPHERE:
            case TRAINER_ROAD:
            case STRYD:
                return getHomePageUrl();

            case KOMOOT:
                return "https://www.komoot.com/tour/" + activityId;
            case SPORT_TRACKS:
                return "https://api.sporttracks.mobi/activity/" + activityId;
            case STRAVA:
                return "https://www.strava.com/activities/" + activityId;
            case TRAINING_PEAKS:
                return "https://app.trainingpeaks.com/";
            case MAP_MY_TRACKS:
                return "http://www.mapmytracks.com/explore/activity/" + activityId;
            case XERT:
                return "https://www.xertonline.com/oauth/workout/" + activityId;
        }

        Log.assert_(this);
        return getHomePageUrl();
    }

    /**
     * Only STRAVA returns true; there is no Log.assert_ here, so a new constant silently gets
     * false.
     */
    public boolean isEffortsProvider() {
        switch (this) {

            case STRAVA:
                return true;

        }
        return false;
    }

    /**
     * TODAYS_PLAN, TRAINING_PEAKS and TRAINER_ROAD are always plan providers.
     * TODAYS_PLAN_WORLD_TOUR depends on a user setting read through StdCfgUser on each call, so
     * the answer can change between calls.
     */
    public boolean isPlansProvider() {
        switch (this) {

            case BEST_BIKE_SPLIT:
            case CYCLING_ANALYTICS:
            case DROPBOX:
            case KOMOOT:
            case SINGLE_TRACKS:
            case MTB_PROJECT:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case RUN_KEEPER:
            case SPORT_TRACKS:
            case STRAVA:
            case UNDER_ARMOUR:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
            case TWITTER:
            case _2PEAK:
            case GOOGLE_FIT:
            case SPECIALIZED:
            case RELIVE:
            case MAP_MY_TRACKS:
            case XERT:
            case FINAL_SURGE:
            case PIONEER_CYCLOSPHERE:
            case STRYD:
                return false;

            case TODAYS_PLAN:
            case TRAINING_PEAKS:
            case TRAINER_ROAD:
                return true;

            case TODAYS_PLAN_WORLD_TOUR:
                return StdCfgUser.isTodaysPlanWorldTour();
        }

        Log.assert_(this);
        return false;
    }

    /**
     * Only the seven constants in the first group return true; fromRouteProvider maps
     * route-provider numbers back onto exactly these seven.
     */
    public boolean isRoutesProvider() {
        switch (this) {

            case BEST_BIKE_SPLIT:
            case KOMOOT:
            case SINGLE_TRACKS:
            case MTB_PROJECT:
            case STRAVA:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
                return true;

            case CYCLING_ANALYTICS:
            case DROPBOX:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case RUN_KEEPER:
            case SPORT_TRACKS:
            case TODAYS_PLAN:
            case TODAYS_PLAN_WORLD_TOUR:
            case TRAINING_PEAKS:
            case UNDER_ARMOUR:
            case TWITTER:
            case _2PEAK:
            case GOOGLE_FIT:
            case SPECIALIZED:
            case RELIVE:
            case MAP_MY_TRACKS:
            case XERT:
            case FINAL_SURGE:
            case PIONEER_CYCLOSPHERE:
            case TRAINER_ROAD:
            case STRYD:
                return false;
            // Unlike the other switches, this one routes unlisted constants through an explicit
            // default branch; the effect is the same Log.assert_ and false result.
            default:
                Log.assert_(this.name());
                return false;
        }
    }

    public boolean isSpecialized() {
        return this == SPECIALIZED;
    }

    public boolean isStrava() {
        return this == STRAVA;
    }

    /**
     * TODAYS_PLAN_WORLD_TOUR follows the same user setting as in isPlansProvider, so it is both a
     * plan and an upload provider or neither. The fallback for an unlisted constant is false.
     */
    public boolean isUploadProvider() {
        switch (this) {

            case BEST_BIKE_SPLIT:
            case SINGLE_TRACKS:
            case MTB_PROJECT:
            case WAHOO_CLOUD:
            case TWITTER:
            case TRAINER_ROAD:
                return false;

            case CYCLING_ANALYTICS:
            case DROPBOX:
            case KOMOOT:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case RUN_KEEPER:
            case SPORT_TRACKS:
            case STRAVA:
            case TODAYS_PLAN:
            case TRAINING_PEAKS:
            case UNDER_ARMOUR:
            case RIDE_WITH_GPS:
            case _2PEAK:
            case GOOGLE_FIT:
            case SPECIALIZED:
            case RELIVE:
            case MAP_MY_TRACKS:
            case XERT:
            case FINAL_SURGE:
            case PIONEER_CYCLOSPHERE:
            case STRYD:
                return true;

            case TODAYS_PLAN_WORLD_TOUR:
                return StdCfgUser.isTodaysPlanWorldTour();
        }

        Log.assert_(this.name());
        return false;
    }

    public boolean isWahoo() {
        return this == WAHOO_CLOUD;
    }

    /**
     * @return true if this ShareSite requires locations
     */
    public boolean requiresLocations() {
        switch (this) {
            case KOMOOT:
            case RELIVE:
                return true;
        }

        return false;
    }

    /**
     * The argument is not read; every constant returns true for every workout type.
     */
    public boolean supportsWorkoutType(int workoutType) {
        return true;
    }

    /**
     * Converts to the BoltShare enum by matching constant names one to one, except STRYD, which
     * maps to BShareSiteType.STRAVA. The fallback also returns STRAVA, so only the assert log
     * separates an unlisted constant from a real STRAVA result.
     */
    @NonNull
    public BoltShare.BShareSiteType sst2bsst() {

        switch (this) {

            case BEST_BIKE_SPLIT: return BoltShare.BShareSiteType.BEST_BIKE_SPLIT;
            case CYCLING_ANALYTICS: return BoltShare.BShareSiteType.CYCLING_ANALYTICS;
            case DROPBOX: return BoltShare.BShareSiteType.DROPBOX;
            case KOMOOT: return BoltShare.BShareSiteType.KOMOOT;
            case SINGLE_TRACKS: return BoltShare.BShareSiteType.SINGLE_TRACKS;
            case MTB_PROJECT: return BoltShare.BShareSiteType.MTB_PROJECT;
            case MY_FITNESS_PAL: return BoltShare.BShareSiteType.MY_FITNESS_PAL;
            case POWERTRAXX: return BoltShare.BShareSiteType.POWERTRAXX;
            case RUN_KEEPER: return BoltShare.BShareSiteType.RUN_KEEPER;
            case SPORT_TRACKS: return BoltShare.BShareSiteType.SPORT_TRACKS;
            case STRAVA: return BoltShare.BShareSiteType.STRAVA;
            case TODAYS_PLAN: return BoltShare.BShareSiteType.TODAYS_PLAN;
            case TODAYS_PLAN_WORLD_TOUR: return BoltShare.BShareSiteType.TODAYS_PLAN_WORLD_TOUR;
            case TRAINING_PEAKS: return BoltShare.BShareSiteType.TRAINING_PEAKS;
            case UNDER_ARMOUR: return BoltShare.BShareSiteType.UNDER_ARMOUR;
            case WAHOO_CLOUD: return BoltShare.BShareSiteType.WAHOO_CLOUD;
            case RIDE_WITH_GPS: return BoltShare.BShareSiteType.RIDE_WITH_GPS;
            case TWITTER: return BoltShare.BShareSiteType.TWITTER;
            case _2PEAK: return BoltShare.BShareSiteType._2PEAK;
            case GOOGLE_FIT: return BoltShare.BShareSiteType.GOOGLE_FIT;
            case SPECIALIZED: return BoltShare.BShareSiteType.SPECIALIZED;
            case RELIVE: return BoltShare.BShareSiteType.RELIVE;
            case MAP_MY_TRACKS: return BoltShare.BShareSiteType.MAP_MY_TRACKS;
            case XERT: return BoltShare.BShareSiteType.XERT;
            case FINAL_SURGE: return BoltShare.BShareSiteType.FINAL_SURGE;
            case PIONEER_CYCLOSPHERE: return BoltShare.BShareSiteType.PIONEER_CYCLOSPHERE;
            case TRAINER_ROAD: return BoltShare.BShareSiteType.TRAINER_ROAD;
            case STRYD: return BoltShare.BShareSiteType.STRAVA;
        }

        Log.assert_(this);
        return BoltShare.BShareSiteType.STRAVA;
    }

    /**
     * Looks the code up in the table built at class load and returns null for a code with no
     * constant. For example, fromCode(8) returns STRAVA and fromCode(1) returns null.
     */
    @Nullable
    public static ShareSiteType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    @Nullable
    public static ShareSiteType fromPlanProvider(int provider) {
        // Plan-provider numbers are a separate numbering from getCode. Values 0, 3 and 5 all map
        // to WAHOO_CLOUD, so the mapping cannot be reversed; 4 and any unknown value give null.
        // For example, provider 2 gives TODAYS_PLAN, whose own code is 12.
        switch (provider) {
            case 0:
                return WAHOO_CLOUD;

            case 1:
                return TRAINING_PEAKS;

            case 2:
                return TODAYS_PLAN;

            case 3:
                return WAHOO_CLOUD;

            case 5:
                return WAHOO_CLOUD;

            case 6:
                return TRAINER_ROAD;

            case 7:
                return TODAYS_PLAN_WORLD_TOUR;

            case 4:
            default:
                return null;
        }
    }

    @Nullable
    public static ShareSiteType fromRouteProvider(int provider) {
        // Route-provider numbers only partly agree with getCode. 8, 18, 32, 33 and 11 equal the
        // codes of the constants returned, but 1002 and 1003 map to BEST_BIKE_SPLIT, whose code is
        // 16. 12 to 15 map to WAHOO_CLOUD even though 12, 14 and 15 are the codes of TODAYS_PLAN,
        // TRAINING_PEAKS and DROPBOX, so a site code must not be passed here in place of a
        // route-provider number.
        switch (provider) {
            case 1002:
            case 1003:
                return BEST_BIKE_SPLIT;

            case 8:
                return STRAVA;

            case 18:
                return KOMOOT;

            case 32:
                return SINGLE_TRACKS;

            case 33:
                return MTB_PROJECT;

            case 11:
                return RIDE_WITH_GPS;

            case 12:
            case 13:
            case 14:
            case 15:
                return WAHOO_CLOUD;

            default:
                return null;
        }
    }

    /**
     * Returns an upper-case key without underscores that differs from name() for most constants.
     * TRAINING_PEAKS gives "TRAININGPEAKS2", UNDER_ARMOUR gives "MAPMYFITNESS2" and _2PEAK gives
     * "TWOPEAK", so persisted keys must be compared against this method, not name().
     */
    @NonNull
    public static String toString(@NonNull ShareSiteType sst) {
        switch (sst) {


            case BEST_BIKE_SPLIT:
                return "BESTBIKESPLIT";

            case CYCLING_ANALYTICS:
                return "CYCLINGANALYTICS";

            case DROPBOX:
                return "DROPBOX";

            case KOMOOT:
                return "KOMOOT";
            case SINGLE_TRACKS:
                return "SINGLETRACKS";

            case MTB_PROJECT:
                return "MTBPROJECT";

            case MY_FITNESS_PAL:
                return "MYFITNESSPAL";

            case POWERTRAXX:
                return "POWERTRAXX";

            case RUN_KEEPER:
                return "RUNKEEPER";

            case SPORT_TRACKS:
                return "SPORTTRACKS";

            case STRAVA:
                return "STRAVA";

            case TODAYS_PLAN:
                return "TODAYSPLAN";

            case TODAYS_PLAN_WORLD_TOUR:
                return "TODAYSPLANWORLDTOUR";

            case TRAINING_PEAKS:
                return "TRAININGPEAKS2";

            case UNDER_ARMOUR:
                return "MAPMYFITNESS2";

            case WAHOO_CLOUD:
                return "WAHOOCLOUD";

            case RIDE_WITH_GPS:
                return "RIDEWITHGPS";

            case TWITTER:
                return "TWITTER";

            case _2PEAK:
                return "TWOPEAK";

            case GOOGLE_FIT:
                return "GOOGLEFIT";

            case SPECIALIZED:
                return "SPECIALIZED";

            case RELIVE:
                return "RELIVE";

            case MAP_MY_TRACKS:
                return "MAPMYTRACKS";

            case XERT:
                return "XERT";

            case FINAL_SURGE:
                return "FINALSURGE";

            case PIONEER_CYCLOSPHERE:

                return "PIONEERCYCLOSPHERE";

            case TRAINER_ROAD:

                return "TRAINERROAD";

            case STRYD:

                return "STRYD";
        }

        // Reached only by a constant with no case above; the empty string returned after the log
        // is not the key of any constant.
        Log.assert_(sst);
        return "";
    }
}
