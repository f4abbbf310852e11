/*
 * Translates integer workout-type codes into the activity names, sport codes and ids that outside
 * services and file formats expect, and answers category questions about those codes. The category
 * predicates and the FIT sport conversions are thin wrappers over native functions, while every
 * string mapping is a Java switch that returns a default after passing an unmatched code to
 * Log.assert_. getTcxActivityType and isAssociated build their answers from the native predicates
 * plus Java rules, so they need the native library as well. The static initializer loads the
 * library when the class is first used, and only getFitSportCode and getFitSubSportCode check the
 * load again before each native call.
 */
package com.ralrevio.crux.track;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux_cloud.strava.CruxStravaCloud;

/**
 * Crux interface for workout type conversions and checks
 */

public class CruxWorkoutTypeUtilsV2 {

  static {
    // Runs once, when the class is initialized, so the native library is in place before any
    // native method below can be reached. The boolean result is dropped here; in Java, calling a
    // native method that was never bound throws UnsatisfiedLinkError.
    CruxObject.checkLoadCrux();
  }

  /**
   * Only the CYCLING, RUNNING and WALKING route types map to a workout type; any other route type,
   * or an unlisted sub_type under CYCLING or RUNNING, returns BIKING (0). For example, (RUNNING,
   * TRAIL) gives RUNNING_TRAIL, (RUNNING, 6) gives BIKING, and (WALKING, any) gives WALKING.
   */
  public static int workoutTypeFromStravaRouteType(int route_type, int sub_type) {
    // The same sub_type can lead to different workout types depending on the route type. TRAIL
    // under CYCLING gives BIKING_MOUNTAIN, but TRAIL under RUNNING gives RUNNING_TRAIL.
    if (route_type == CruxStravaCloud.CruxStravaCloudRouteType.CYCLING) {
      if (sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.CROSS) {
        return CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS;
      } else if (sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.MTB || sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.TRAIL) {
        return CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN;
      }
      return CruxWorkoutType_.CruxWorkoutType.BIKING;
    }

    else if (route_type == CruxStravaCloud.CruxStravaCloudRouteType.RUNNING) {
      // TRAIL is tested before the ROAD/MTB/CROSS/MIXED group, so a trail run keeps its own type.
      // Each of the other four listed sub-types collapses into plain RUNNING.
      if (sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.TRAIL) {
        return CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL; // TRAIL RUN
      } else if (sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.ROAD || sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.MTB || sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.CROSS || sub_type == CruxStravaCloud.CruxStravaCloudRouteSubType.MIXED) {
        return CruxWorkoutType_.CruxWorkoutType.RUNNING; // RUN
      }
      return CruxWorkoutType_.CruxWorkoutType.BIKING;
    } else if (route_type == CruxStravaCloud.CruxStravaCloudRouteType.WALKING) {
      return CruxWorkoutType_.CruxWorkoutType.WALKING; // WALK
    }
    return CruxWorkoutType_.CruxWorkoutType.BIKING;
  }

  /**
   * Converts a FIT sport and sub-sport pair back into a workout type through native code, the
   * reverse of getFitSportCode plus getFitSubSportCode. Unlike those two, it does not check the
   * library load first and relies on the static initializer having succeeded.
   */
  public static int fromFitSport(int sport, int subSport) {
    return from_fit_sport(sport, subSport);
  }

  /**
   * Returns the FIT sport code for a workout type as native code reports it. Together with
   * getFitSubSportCode, it gives the pair that fromFitSport accepts.
   */
  public static int getFitSportCode(int workoutType) {
    // checkLoadCrux is consulted on every call. If it returns false, the method returns 255
    // without touching native code, so callers can get this value even when the native side is
    // unavailable.
    if (!CruxObject.checkLoadCrux()) return (255);

    return get_fit_sport(workoutType);
  }

  /**
   * Same guard and the same 255 result as getFitSportCode, but it asks native code for the
   * sub-sport half of the pair.
   */
  public static int getFitSubSportCode(int workoutType) {
    if (!CruxObject.checkLoadCrux()) return (255);

    return get_fit_sub_sport(workoutType);
  }

  /**
   * Maps a workout type to a display name; every path returns a non-null string literal. Many
   * types that are not cycling at all, such as strength, golf, gym equipment, OTHER and UNKNOWN,
   * are reported as "Cycling", and so are unmatched codes.
   */
  public static String getMapMyTracksActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "Cycling";

      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
        return "Running";

      // Only these two indoor types get "Indoor cycling". BIKING_INDOOR_TRAINER and
      // BIKING_INDOOR_VIRTUAL sit in the later group that returns "Cycling".
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
        return "Indoor cycling";

      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
        return "Walking";
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "Hiking";

      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      // A bare integer case label matched next to the named constants. Java rejects duplicate case
      // labels, so none of the named constants in this switch can share this value; adding one
      // that does will stop the file from compiling.
      case 72:
        return "Cycling";

      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
        return "Mountain biking";

      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
        return "Motorcycling";

      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "Swimming";

      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "Snowboarding";
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "Skiing";
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "Cross country skiing";

      case CruxWorkoutType_.CruxWorkoutType.SKATING:
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "Skating";

      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
        return "Longboarding";
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
        return "Sailing";
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
        return "Windsurfing";

      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
        return "Canoeing";
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
        return "Kayaking";
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
        return "Rowing";
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
        return "Kiteboarding";
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
        return "Stand up paddle boarding";

      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
        return "Wheelchair";
    }
    // Reached only for codes with no case above, because every case returns. The code is handed to
    // Log.assert_, and then the same "Cycling" default is returned.
    Log.assert_(workoutType);
    return "Cycling";
  }

  /**
   * Chooses an id string from the workout type and, for the bike, indoor bike, run and walk
   * groups, from the speed. Each speed ladder tests thresholds from highest to lowest, so the
   * first lower bound that the speed meets wins.
   */
  public static String getMfpActivityType(Double speedMps, int workoutType) {
    // A null speed is replaced before it is unboxed, so the comparison on the next line cannot
    // throw NullPointerException. The null case is then handled exactly like a negative speed.
    if (speedMps == null) speedMps = -1.0;
    // A negative or missing speed returns the same id as the fallback at the end of the method.
    // This happens even for types whose id does not depend on speed, such as HIKING. A speed of
    // exactly 0.0 is not treated as missing and goes on into the switch.
    if (speedMps < 0.0) return "134026223316333";

    // Converted once, before the switch. Only the four speed-graded groups read it; every other
    // case ignores the speed.
    final double speedMph = Speed.mps_to_mph(speedMps);

    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
        // Each threshold is an inclusive lower bound. A speedMph of exactly 16.0 fails the 20.0
        // test and takes the 16.0 branch, and anything under 10.0 falls to the last return.
        if (speedMph >= 20.0) return "134028404354925";
        if (speedMph >= 16.0) return "134028412743533";
        if (speedMph >= 14.0) return "133478656929645";
        if (speedMph >= 12.0) return "134028404355053";
        if (speedMph >= 10.0) return "133478648541165";
        return "133478648541037";
      // Uses the same mph thresholds as outdoor biking but a separate set of ids.
      // BIKING_INDOOR_CYCLING_CLASS is not in this group, so it ends at the generic fallback.
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
        if (speedMph >= 20.0) return "133478656962413";
        if (speedMph >= 16.0) return "134028404387821";
        if (speedMph >= 14.0) return "133478648573933";
        if (speedMph >= 12.0) return "134028404387693";
        if (speedMph >= 10.0) return "133478648573805";
        return "134028412743661";

      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL: // OTF
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
        // Eleven brackets, from 10.9 mph down to a final catch-all below 5.2 mph. For example, a
        // speedMph of 10.74 fails 10.9 and returns the 10.0 id.
        if (speedMph >= 10.9) return "134028366639085";
        if (speedMph >= 10.0) return "133478610825197";
        if (speedMph >= 9.0) return "133476509445485";
        if (speedMph >= 8.6) return "134026256870893";
        if (speedMph >= 8.0) return "133476501057005";
        if (speedMph >= 7.5) return "134026256870765";
        if (speedMph >= 7.0) return "133476501056877";
        if (speedMph >= 6.7) return "134028375027693";
        if (speedMph >= 6.0) return "133478619213805";
        if (speedMph >= 5.2) return "134028375027565";
        return "133478619213677";

      // Hiking has a single id, whatever the speed, once the speed is non-negative.
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "133751198600509";

      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
        return "133478656929773"; // MTB
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
        return "134028379221869"; // Motor Cycling
      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
        // Seven brackets, from 5.0 down to anything below 2.5. For example, a speedMph of 3.2
        // fails 3.5 and returns the 3.0 id.
        if (speedMph >= 5.0) return "133476467535213";
        if (speedMph >= 4.5) return "134026231705069";
        if (speedMph >= 4.0) return "133476475891181";
        if (speedMph >= 3.5) return "133476475891053";
        if (speedMph >= 3.0) return "134026223316461";
        if (speedMph >= 2.5) return "133476467502573";
        return "133476467502445";

      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "134026261097837";

      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "133753379622205";

      case CruxWorkoutType_.CruxWorkoutType.SKIING:
        return "134028404387309";
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "134028404387181";
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "133478656929133";

      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR ROLLER SKATE
        return "18854540291373";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "134028366606189";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
        return "134026265292141";
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
        return "134026256903533";
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
        return "133476501089645";
      // Canoeing and kayaking share one id, so the two cannot be told apart from this result.
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
        return "134026252709741";
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
        return "133478619181037";
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
        return "19402157043053";
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
        return "134026252709357";
      // These four types share one id, whatever the speed.
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
        return "134026256871277";
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
        return "134026231705453";
    }
    // Fallback for every type without a case here, including the FE equipment types,
    // MOUNTAINEERING, LONG_BOARDING, WHEELCHAIR, STAIR_CLIMBER, OTHER and UNKNOWN. Unlike the
    // other mappings, this method does not call Log.assert_, so unmapped codes pass silently.
    return "134026223316333";
  }

  /**
   * Maps a workout type to an upper-case activity name. Indoor running is split from outdoor
   * running, and hiking and mountaineering are folded into walking.
   */
  public static String getNikeFuelActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
        return "STATIONARY_BIKING";

      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
        return "RUN";

      // Treadmill and virtual indoor running report "JOGGING", while the outdoor running types in
      // the previous group report "RUN".
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL: // OTF
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
        return "JOGGING";

      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
        return "WALK";

      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
        return "CYCLOCROSS";

      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
        return "CYCLE";

      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "SNOWBOARDING";

      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "SKIING";

      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR ROLLER SKATE
        return "ROLLERSKATING";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
        return "ICE_SKATING";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "ROLLERBLADING";
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
        return "SKATEBOARDING";
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
        return "SAILING";
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
        return "KAYAKING";
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
        return "ROWING";
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
        return "KITE_FLYING";
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
        return "WEIGHT_TRAINING";
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
        return "STAIR_CLIMBER";
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
        return "GOLF";

      // Catch-all group that includes some types with a clear sport of their own, such as
      // BIKING_MOTOCYCLING, both swimming types and WINDSURFING. All of them return the same
      // "OTHER" as the default below.
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      case 72: // INDOOR ROLLER BLADE
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "OTHER";
    }
    // An unmatched code is handed to Log.assert_. The value returned is the same "OTHER" as the
    // explicit group, so callers cannot tell a listed type from an unlisted one.
    Log.assert_(workoutType);
    return "OTHER";
  }

  /**
   * Maps a workout type to a short sport name. The two bike groups return the same "Bike", so
   * splitting them has no effect on the result.
   */
  public static String getPwxActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
        return "Bike";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
        return "Bike";
      // BIKING_MOUNTAIN is the only bike type with a distinct name here.
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
        return "Mountain Bike"; // MTB_CYCLING
      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL: // OTF
        return "Run";
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
        return "Walk";
      // HIKING is kept apart from the walking group and is reported as "Other" rather than "Walk".
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "Other";

      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "Other";

      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
        return "Other";

      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "Swim";

      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR_ROLLER_SKATE,
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
        return "Other";

      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      case 72: // INDOOR ROLLER BLADE
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "Other";
    }
    // Most types, including HIKING and the snow sports, map to "Other"; only bike, run, walk and
    // swim groups get their own names.
    Log.assert_(workoutType);
    return "Other";
  }

  /**
   * Maps a workout type to a lower-case activity keyword. Cases are grouped by category, but
   * several groups return the same string.
   */
  public static String getReliveActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
        return "ride";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
        return "ride";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
      // WALKING_TREADMILL is grouped with the running types and returns "run", while the other
      // walking types return "hike".
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
        return "run";

      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "hike";

      // FE_BIKE is the only FE equipment type reported as "ride"; the other FE types return
      // "other".
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
        return "ride";
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "ski";
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "ski";
      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "snowboard";

      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR_ROLLER_SKATE,
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "other";

      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case 72: // INDOOR_ROLLER_BLADE
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
        return "other";
    }
    // An unmatched code is handed to Log.assert_ and then gets the same "other" as the listed
    // catch-all groups.
    Log.assert_(workoutType);
    return "other";
  }

  /**
   * Maps a workout type to a title-case activity name. BIKING_MOTOCYCLING counts as "Cycling",
   * while BIKING_INDOOR_CYCLING_CLASS falls into "Other".
   */
  public static String getRunKeeperActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
        return "Cycling";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
        return "Mountain Biking";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL: // OTF
        return "Running";
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
        return "Walking";
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "Hiking";
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
        return "Hiking";
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "Cross-Country Skiing";
      // Generic SKIING returns "Other", while its two sub-types, downhill and cross-country, have
      // their own names.
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
        return "Other";
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "Downhill Skiing";
      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "Snowboarding";
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
        return "Rowing";
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
        return "Wheelchair";
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "Swimming";
      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR_ROLLER_SKATE,
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "Skating";
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "Other";

      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      case 72:
        return "Other";
    }
    Log.assert_(workoutType);
    return "Other";
  }

  /**
   * vfit affects only BIKING_INDOOR and BIKING_INDOOR_TRAINER; BIKING_INDOOR_VIRTUAL is
   * "virtualride" either way. The casing of the returned strings varies from case to case, and
   * callers receive them exactly as written.
   */
  public static String getStravaActivityType(boolean vfit, int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
        return "Ride";
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
        return "EBikeRide";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
        return "virtualride";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
        return vfit ? "virtualride" : "ride";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
        return "Ride";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL: // OTF
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
        return "Run";

      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
        return "Walk";
      // The bare integer label shares "Workout" with the listed FE equipment types. As in the
      // other switches, no named constant in this switch can have the same value.
      case 72: // indoor rollerblade
      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
        return "Workout";
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
        // MULTISPORT is the only case that returns null, so callers must handle a null activity
        // type for it.
        return null;
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
        return "Yoga";
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
        return "Mental Strength";
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
        return "Hike";
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
        return "Nordic Ski";
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
        return "Stair-Stepper";
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
        return "strength";
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
        return "Rowing";
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
        return "Canoeing";
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
        return "Kayaking";
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
        return "Windsurf";
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
        return "Kitesurf";
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
        return "Stand Up Paddling";
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "Alpine Ski";
      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
        return "Snowboard";
      // SKATING and SKATING_ICE both return "Ice Skate"; only SKATING_INLINE gets a name of its
      // own.
      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR_ROLLER_SKATE,
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
        return "Ice Skate";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "Inline Skate";
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "Swim";
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "Workout";
    }

    // Unknown types fall back to "Workout", the same value as the listed catch-all group, but not
    // null as for MULTISPORT.
    Log.assert_(workoutType);
    return "Workout";
  }

  /**
   * The checks run in order, so isRunOrWalk is tried before isBike. A type that both native
   * predicates accept is reported as "Running", and a type that neither accepts gets "Other". Both
   * calls go to native code without a load check.
   */
  public static String getTcxActivityType(int workoutType) {
    if (isRunOrWalk(workoutType)) return "Running";
    if (isBike(workoutType)) return "Biking";
    return "Other";
  }

  /**
   * Maps a workout type to a sport name. Plain walking and hiking become "Other", while
   * WALKING_NORDIC, RUNNING_RACE and RUNNING_TRAIL each get a name of their own.
   */
  public static String getTwoPeakActivityType(int workoutType) {
    switch (workoutType) {
      case CruxWorkoutType_.CruxWorkoutType.BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
      case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
      case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
        return "Cycling";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
        return "Mountain Biking";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
        return "Running";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
        return "Race Running";
      case CruxWorkoutType_.CruxWorkoutType.WALKING:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
      case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.HIKING:
        return "Other";
      case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
        return "Trail Running";
      case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
        return "Nordic Walking";
      case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
        return "Orienteering";
      // Every skiing type, downhill included, is reported as "XC Skiing".
      case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
      case CruxWorkoutType_.CruxWorkoutType.SKIING:
      case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
        return "XC Skiing";
      case CruxWorkoutType_.CruxWorkoutType.SKATING: // OUTDOOR_ROLLER_SKATE,
      case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
        return "Skating";
      case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
        return "Ice Skating";
      case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
        return "Gym";
      case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
      case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
      case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
      case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE:
      case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
      case CruxWorkoutType_.CruxWorkoutType.GOLFING:
      case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
      case CruxWorkoutType_.CruxWorkoutType.SAILING:
      case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
      case CruxWorkoutType_.CruxWorkoutType.CANOEING:
      case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
      case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.ROWING:
      case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
      case CruxWorkoutType_.CruxWorkoutType.OTHER:
      case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
      case CruxWorkoutType_.CruxWorkoutType.YOGA:
        return "Other";
      case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
      case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
      case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
      case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
      case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
      case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
      case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
      case 72: // INDOOR_ROLLERBLADE
        return "Other";
      case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
        return "Sup";
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
      case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
        return "Swimming";
      case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
        return "Other";
      case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
        return "Spinning";
    }
    Log.assert_(workoutType);
    return "Other";
  }

  // Internal methods which call native Crux
  private static native boolean supports_plans(int workout_type);

  /**
   * These native declarations are bound to functions in the native library that the static
   * initializer loads. Apart from the FIT code getters, each has a public wrapper that passes its
   * argument and result through unchanged.
   */
  private static native int get_fit_sport(int workout_type);

  private static native int get_fit_sub_sport(int workout_type);

  /**
   * Its parameter order, sport first and then sub-sport, matches fromFitSport, the public wrapper
   * that forwards to it.
   */
  private static native int from_fit_sport(int sport, int subSport);

  private static native boolean is_other(int workout_type);

  private static native boolean is_valid(int workout_type);

  private static native boolean is_swim(int workout_type);

  private static native boolean is_bike(int workout_type);

  private static native boolean is_water_sports(int workout_type);

  private static native boolean is_run(int workout_type);

  private static native boolean is_run_or_walk(int workout_type);

  private static native boolean is_walk(int workout_type);

  private static native boolean is_snow_sports(int workout_type);

  private static native boolean is_skate(int workout_type);

  private static native boolean is_gym(int workout_type);

  private static native boolean is_treadmill(int workout_type);

  private static native boolean is_outdoor(int workout_type);

  /**
   * This is decided in Java, not by native Crux. MULTISPORT is also the type that
   * getStravaActivityType maps to null.
   */
  public static boolean isMultiSport(int workoutType) {
    return workoutType == CruxWorkoutType_.CruxWorkoutType.MULTISPORT;
  }

  /**
   * Decides whether a sensor or product goes with a workout type. Heart rate is tested first, then
   * the bike rules, then the run-or-walk rules, and anything left over is rejected. productType
   * must be non-null when the workout type is a bike type and the sensor is not HEARTRATE, because
   * isTrainer is called on it.
   */
  public static boolean isAssociated(
      int workoutType, SensorType sensorType, ProductType productType) {
    // Accepted for every workout type, without any native call and before productType is read.
    if (sensorType == SensorType.HEARTRATE) {
      return true;
    }

    if (isBike(workoutType)) {
      // A trainer product or a HEADWIND sensor is accepted only when the type is not outdoor.
      // Because of short-circuit evaluation, isOutdoor is called only when the first part is true.
      // For example, BIKING_INDOOR with a trainer product gives true if isOutdoor reports false
      // for it.
      if ((productType.isTrainer() || sensorType == SensorType.HEADWIND)
          && !isOutdoor(workoutType)) {
        return true;
      }

      // Reached only when the check above failed, which for a bike type means isOutdoor returned
      // true or the sensor is neither a trainer nor HEADWIND. This still admits HEADWIND for
      // BIKING_INDOOR_CYCLING_CLASS and BIKING_INDOOR even if isOutdoor reports them as outdoor.
      if (sensorType == SensorType.HEADWIND && (workoutType == CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS || workoutType == CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR)) {
        return true;
      }

      // These four bike sensors are accepted for any bike type, indoor or outdoor, without
      // consulting isOutdoor.
      if (sensorType == SensorType.BIKE_CADENCE
          || sensorType == SensorType.BIKE_POWER
          || sensorType == SensorType.BIKE_SPEED
          || sensorType == SensorType.BIKE_SPEED_CADENCE) {
        return true;
      }
    }

    // This is a separate if, not an else. A bike type that failed every bike rule still reaches
    // these run-or-walk checks, and gets true here if isRunOrWalk also accepts it.
    if (isRunOrWalk(workoutType)) {
      // A FOOTPOD is accepted for any run-or-walk type, indoors or outdoors.
      if (sensorType == SensorType.FOOTPOD) {
        return true;
      }

      // Compared by enum reference, so a null productType just fails this test. It is accepted
      // only for types that are not outdoor.
      if (productType == ProductType.WAHOO_TREADMILL && !isOutdoor(workoutType)) {
        return true;
      }
    }

    // Every other combination is rejected, for example any non-heart-rate sensor paired with a
    // type that is neither bike nor run-or-walk.
    return false;
  }

  /**
   * This wrapper and every wrapper below forward to their native counterpart with no load check,
   * unlike getFitSportCode and getFitSubSportCode. They need the static initializer to have loaded
   * the library.
   */
  public static boolean isOther(int workoutType) {
    return is_other(workoutType);
  }

  public static boolean isValid(int workoutType) {
    return is_valid(workoutType);
  }

  public static boolean isSwim(int workoutType) {
    return is_swim(workoutType);
  }

  public static boolean isBike(int workoutType) {
    return is_bike(workoutType);
  }

  public static boolean isWaterSports(int workoutType) {
    return is_water_sports(workoutType);
  }

  public static boolean isRun(int workoutType) {
    return is_run(workoutType);
  }

  public static boolean isRunOrWalk(int workoutType) {
    return is_run_or_walk(workoutType);
  }

  public static boolean isWalk(int workoutType) {
    return is_walk(workoutType);
  }

  public static boolean isSnowSports(int workoutType) {
    return is_snow_sports(workoutType);
  }

  public static boolean isSkate(int workoutType) {
    return is_skate(workoutType);
  }

  public static boolean isGym(int workoutType) {
    return is_gym(workoutType);
  }

  public static boolean isTreadMill(int workoutType) {
    return is_treadmill(workoutType);
  }

  public static boolean isOutdoor(int workoutType) {
    return is_outdoor(workoutType);
  }

  /**
   * Forwards to the native supports_plans, which is named differently from this wrapper, so look
   * it up under that name.
   */
  public static boolean workoutTypeSupportsPlans(int workoutType) {
    return supports_plans(workoutType);
  }
}
