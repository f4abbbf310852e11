package com.ralrevio.crux.track;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;

/**
 * Crux interface for workout type conversions and checks
 */

public class CruxWorkoutTypeUtilsV2 {

  static {
    // Runs the Crux load check once when the class initializes, before any native method below can
    // be reached; the boolean result is ignored here, unlike the guards in getFitSportCode and
    // getFitSubSportCode.
    CruxObject.checkLoadCrux();
  }

  /**
   * Only route_type 1, 2 and 3 map to a workout type; any other route type, or an unlisted
   * sub_type under 1 or 2, returns 0. For example, (2, 4) gives 4, (2, 6) gives 0, and (3, any)
   * gives 6.
   */
  public static int workoutTypeFromStravaRouteType(int route_type, int sub_type) {
    if (route_type == 1) {
      if (sub_type == 3) {
        return 11;
      } else if (sub_type == 2 || sub_type == 4) {
        return 13;
      }
      return 0;
    }

    else if (route_type == 2) {
      if (sub_type == 4) {
        return 4; // TRAIL RUN
      } else if (sub_type == 1 || sub_type == 2 || sub_type == 3 || sub_type == 5) {
        return 1; // RUN
      }
      return 0;
    } else if (route_type == 3) {
      return 6; // WALK
    }
    return 0;
  }

  /**
   * Calls native code directly without the checkLoadCrux guard used by the two getters below, so
   * it depends on the static initializer having loaded Crux.
   */
  public static int fromFitSport(int sport, int subSport) {
    return from_fit_sport(sport, subSport);
  }

  public static int getFitSportCode(int workoutType) {
    // If the check reports false, 255 is returned without calling native code. 255 is also
    // accepted as an input workout type by the mapping methods in this class.
    if (!CruxObject.checkLoadCrux()) return (255);

    return get_fit_sport(workoutType);
  }

  public static int getFitSubSportCode(int workoutType) {
    if (!CruxObject.checkLoadCrux()) return (255);

    return get_fit_sub_sport(workoutType);
  }

  /**
   * Every known workout type is listed explicitly in each mapping table. A type added to one table
   * and not the others reaches Log.assert_ and then the default in those others. In this table,
   * 255 maps to "Cycling".
   */
  public static String getMapMyTracksActivityType(int workoutType) {
    switch (workoutType) {
      case 0:
      case 2:
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 18:
      case 20:
      case 21:
      case 22:
      case 23:
      case 42:
      case 43:
      case 44:
      case 46:
      case 47:
      case 64:
      case 70:
      case 255:
        return "Cycling";

      case 1:
      case 3:
      case 4:
      case 5:
      case 19:
      case 67:
      case 71:
        return "Running";

      case 12:
      case 49:
        return "Indoor cycling";

      case 6:
      case 7:
      case 8:
      case 56:
        return "Walking";
      case 9:
        return "Hiking";

      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 65:
      case 66:
      case 68:
      case 69:
      case 72:
        return "Cycling";

      case 13:
        return "Mountain biking";

      case 17:
        return "Motorcycling";

      case 25:
      case 26:
        return "Swimming";

      case 27:
        return "Snowboarding";
      case 28:
      case 29:
        return "Skiing";
      case 30:
        return "Cross country skiing";

      case 31:
      case 32:
      case 33:
        return "Skating";

      case 34:
        return "Longboarding";
      case 35:
        return "Sailing";
      case 36:
        return "Windsurfing";

      case 37:
        return "Canoeing";
      case 38:
        return "Kayaking";
      case 39:
        return "Rowing";
      case 40:
        return "Kiteboarding";
      case 41:
        return "Stand up paddle boarding";

      case 45:
        return "Wheelchair";
    }
    // Unlisted types are passed to Log.assert_, but the method still returns a value rather than
    // failing.
    Log.assert_(workoutType);
    return "Cycling";
  }

  /**
   * A null speed becomes -1 so it takes the same early return as any negative speed. That return
   * gives the same string as an unknown workoutType at the end.
   */
  public static String getMfpActivityType(Double speedMps, int workoutType) {
    if (speedMps == null) speedMps = -1.0;
    if (speedMps < 0.0) return "134026223316333";

    // The tiers below are tested from fastest to slowest and the first match wins, so a new
    // threshold must go in descending order or it is never reached. For example, 15.0 mph fails 20
    // and 16 and stops at >= 14. A speed of 0 is not negative and lands in the last tier. NaN
    // fails every comparison, including < 0.0, so it also lands in the last tier.
    final double speedMph = Speed.mps_to_mph(speedMps);

    // Types without speed tiers ignore speedMph. Types not listed here fall through to the default
    // string without calling Log.assert_.
    switch (workoutType) {
      case 0:
      case 64:
      case 70:
      case 11: // Cyclo Cross
      case 14: // Road
      case 15: // TT
      case 16: // Track
        if (speedMph >= 20.0) return "134028404354925";
        if (speedMph >= 16.0) return "134028412743533";
        if (speedMph >= 14.0) return "133478656929645";
        if (speedMph >= 12.0) return "134028404355053";
        if (speedMph >= 10.0) return "133478648541165";
        return "133478648541037";
      case 12:
      case 61:
      case 68:
        if (speedMph >= 20.0) return "133478656962413";
        if (speedMph >= 16.0) return "134028404387821";
        if (speedMph >= 14.0) return "133478648573933";
        if (speedMph >= 12.0) return "134028404387693";
        if (speedMph >= 10.0) return "133478648573805";
        return "134028412743661";

      case 1: // RUN
      case 3:
      case 4: // TRAIL
      case 5: // OTF
      case 67: // OUTDOOR RACE RUN
      case 71: // OUTDOOR JOGGING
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

      case 9: // HIKE
        return "133751198600509";

      case 13:
        return "133478656929773"; // MTB
      case 17:
        return "134028379221869"; // Motor Cycling
      case 6:
      case 7:
      case 8:
      case 56:
        if (speedMph >= 5.0) return "133476467535213";
        if (speedMph >= 4.5) return "134026231705069";
        if (speedMph >= 4.0) return "133476475891181";
        if (speedMph >= 3.5) return "133476475891053";
        if (speedMph >= 3.0) return "134026223316461";
        if (speedMph >= 2.5) return "133476467502573";
        return "133476467502445";

      case 25: // INDOOR LAP SWIM
      case 26: // OPEN WATER SWIM
        return "134026261097837";

      case 27: // SNOW BOARD
        return "133753379622205";

      case 28: // ALPINE SKI
        return "134028404387309";
      case 29: // ALPINE SNOWBOARDING
        return "134028404387181";
      case 30: // NORDIC CROSS COUNTRY SKI/SNOWBOARDING
        return "133478656929133";

      case 31: // OUTDOOR ROLLER SKATE
        return "18854540291373";
      case 33: // OUTDOOR ROLLER BLADE
        return "134028366606189";
      case 32: // INDOOR ICE SKATING
        return "134026265292141";
      case 35: // SAILING
        return "134026256903533";
      case 36: // WINDSURFING/KITEBOARDING
        return "133476501089645";
      case 37: // CANOEING
      case 38: // KAYAKING
        return "134026252709741";
      case 39: // INDOOR ROWING (ROW ERG)
        return "133478619181037";
      case 40: // Kite Flying
        return "19402157043053";
      case 41: // Stand Up Paddle Boarding
        return "134026252709357";
      case 42:
      case 43:
      case 66:
      case 69:
        return "134026256871277";
      case 46:
        return "134026231705453";
    }
    return "134026223316333";
  }

  public static String getNikeFuelActivityType(int workoutType) {
    switch (workoutType) {
      case 12:
      case 61: // "indoor cycling"
      case 68: // "indoor cycling"
        return "STATIONARY_BIKING";

      case 1: // "Running"
      case 3:
      case 4: // "TrailRun"
      case 67: // "OUTDOOR RACE RUN"
        return "RUN";

      case 5: // OTF
      case 71: // OUTDOOR JOGGING
        return "JOGGING";

      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 56: // "Walking"
        return "WALK";

      case 11: // "Cyclocross"
        return "CYCLOCROSS";

      case 0:
      case 13: // Mountain bike
      case 14: // "Road cycling"
      case 15: // "TT"
      case 16: // "Track cycling"
      case 64:
      case 70: // "CYCLING"
        return "CYCLE";

      case 27: // SNOW BOARD
        return "SNOWBOARDING";

      case 28: // ALPINE SKI
      case 29: // ALPINE SNOWBOARDING
      case 30: // NORDIC CROSS COUNTRY SKI/SNOWBOARDING
        return "SKIING";

      case 31: // OUTDOOR ROLLER SKATE
        return "ROLLERSKATING";
      case 32: // INDOOR ICE SKATING
        return "ICE_SKATING";
      case 33: // OUTDOOR ROLLER BLADE
        return "ROLLERBLADING";
      case 34: // OUTDOOR SKATEBOARD
        return "SKATEBOARDING";
      case 35: // SAILING
        return "SAILING";
      case 37: // CANOEING
      case 38: // KAYAKING
        return "KAYAKING";
      case 39: // INDOOR ROWING (ROW ERG)
        return "ROWING";
      case 40: // Kite Flying
        return "KITE_FLYING";
      case 42: // STRENGTH EQUIPMENT
        return "WEIGHT_TRAINING";
      case 44: // STAIR CLIMBER EQUIPMENT
        return "STAIR_CLIMBER";
      case 46: // GOLF
        return "GOLF";

      case 2:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 25: // INDOOR LAP SWIM
      case 26: // OPEN WATER SWIM
      case 36: // WINDSURFING/KITEBOARDING
      case 41: // Stand Up Paddle Boarding
      case 43: // CROSS TRAINING EQUIPMENT
      case 45: // WHEELCHAIR
      case 47: // OUTDOOR PROGRAM
      case 49:
      case 57: // INDOOR KAYAK
      case 58: // INDOOR ROWING CANOE
      case 59: // INDOOR WINDSURFING
      case 60: // INDOOR KITE BOARDING
      case 62: // MULTI_SPORT
      case 63: // INDOOR RACE RUN (Zwift)
      case 65: // INDOOR YOGA
      case 66: // AEROBICS
      case 69: // MENTAL STRENGTH
      case 72: // INDOOR ROLLER BLADE
      case 255:
        return "OTHER";
    }
    // Unknown types still get "OTHER", the same string that the listed catch-all group returns.
    Log.assert_(workoutType);
    return "OTHER";
  }

  public static String getPwxActivityType(int workoutType) {
    switch (workoutType) {
      case 0:
      case 17: // MOTO_CYCLING
      case 61: // "Indoor cycling"
      case 64:
      case 68: // "indoor cycling"
      case 70: // CYCLING
        return "Bike";
      case 12: // INDOOR_CYCLING
      case 14: // ROAD_CYCLING
      case 15: // CYCLING_TT
      case 16: // CYCLING_TRACK
      case 11: // CYCLOCROSS
        return "Bike";
      case 13:
        return "Mountain Bike"; // MTB_CYCLING
      case 1: // RUNNING
      case 67:
      case 3:
      case 4: // TRAIL
      case 71:
      case 5: // OTF
        return "Run";
      case 56: // "Walking"
      case 6:
      case 7:
      case 8:
        return "Walk";
      case 9:
        return "Other";

      case 30: // CROSS_COUNTRY_SKI
      case 28: // ALPINE_SKI
      case 29: // ALPINE_SNOWBOARDING
        return "Other";

      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
        return "Other";

      case 25: // LAP_SWIMMING,
      case 26: // OPEN_WATER_SWIMMING,
        return "Swim";

      case 27: // SNOWBOARDING,
      case 31: // OUTDOOR_ROLLER_SKATE,
      case 32: // INDOOR_SKATE,
      case 33: // OUTDOOR_ROLLER_BLADE,
      case 34: // OUTDOOR_SKATEBOARD,
      case 35: // SAILING,
      case 36: // WINDSURFING,
      case 37: // CANOEING,
      case 38: // KAYAKING,
      case 39: // ROWING_ERG,
      case 40: // KITE_FLYING,
      case 41: // STAND_UP_PADDLE_BOARDING,
      case 47: // OUTDOOR_PROGRAM
        return "Other";

      case 2:
      case 10:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 49:
      case 57: // INDOOR KAYAK
      case 58: // INDOOR ROWING CANOE
      case 59: // INDOOR WINDSURFING
      case 60: // INDOOR KITE BOARDING
      case 62: // MULTI_SPORT
      case 63: // INDOOR RACE RUN (Zwift)
      case 65: // INDOOR YOGA
      case 66: // AEROBICS
      case 69: // MENTAL_STRENGTH
      case 72: // INDOOR ROLLER BLADE
      case 255:
        return "Other";
    }
    // Most types, including 9 and the snow sports, map to "Other"; only bike, run, walk and swim
    // groups get their own names.
    Log.assert_(workoutType);
    return "Other";
  }

  public static String getReliveActivityType(int workoutType) {
    switch (workoutType) {
      case 0: // CYCLING,
      case 17: // MOTO_CYCLING,
      case 64:
      case 70: // CYCLING
      case 61: // "Indoor cycling"
      case 68: // "indoor cycling"
      case 49:
        return "ride";
      case 11: // CYCLOCROSS,
      case 12: // INDOOR_CYCLING,
      case 13:
      case 14: // ROAD_CYCLING,
      case 15: // CYCLING_TT,
      case 16:
        return "ride";
      case 1: // RUNNING,
      case 67:
      case 3:
      case 4: // TRAIL,
      case 5:
      case 71: // OUTDOOR_JOGGING
      case 56: // "Walking"
        return "run";

      case 10:
      case 6:
      case 7:
      case 8:
      case 9:
        return "hike";

      case 21:
        return "ride";
      case 30: // CROSS_COUNTRY_SKI
        return "ski";
      case 28: // ALPINE_SKI
      case 29: // ALPINE_SNOWBOARDING
        return "ski";
      case 27:
        return "snowboard";

      case 18:
      case 19:
      case 20:
      case 22:
      case 23:
      case 2:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 25: // LAP_SWIMMING,
      case 26: // OPEN_WATER_SWIMMING,
      case 31: // OUTDOOR_ROLLER_SKATE,
      case 32: // INDOOR_SKATE,
      case 33: // OUTDOOR_ROLLER_BLADE,
      case 34: // OUTDOOR_SKATEBOARD,
      case 35: // SAILING,
      case 36: // WINDSURFING,
      case 37: // CANOEING,
      case 38: // KAYAKING,
      case 39: // ROWING_ERG,
      case 40: // KITE_FLYING,
      case 41: // STAND_UP_PADDLE_BOARDING,
      case 47: // OUTDOOR_PROGRAM
      case 255:
        return "other";

      case 59: // INDOOR WINDSURFING
      case 60: // INDOOR KITE BOARDING
      case 57: // INDOOR KAYAK
      case 58: // INDOOR ROWING CANOE
      case 66: // AEROBICS
      case 65: // INDOOR YOGA
      case 69: // MENTAL_STRENGTH
      case 62: // MULTI_SPORT
      case 72: // INDOOR_ROLLER_BLADE
      case 63: // INDOOR RACE RUN (Zwift)
        return "other";
    }
    // Unknown types fall back to "other", like the explicit catch-all groups above.
    Log.assert_(workoutType);
    return "other";
  }

  public static String getRunKeeperActivityType(int workoutType) {
    switch (workoutType) {
      case 0: // CYCLING,
      case 64:
      case 68: // "indoor cycling"
      case 70: // CYCLING
      case 61: // "Indoor cycling"
      case 11: // CYCLOCROSS,
      case 12: // INDOOR_CYCLING,
      case 14: // ROAD_CYCLING,
      case 15: // CYCLING_TT,
      case 16:
      case 17: // MOTO_CYCLING
        return "Cycling";
      case 13:
        return "Mountain Biking";
      case 1: // RUNNING,
      case 67: // RACE RUNNING
      case 3:
      case 4: // TRAIL,
      case 71: // OUTDOOR_JOGGING,
      case 5: // OTF
        return "Running";
      case 56: // "Walking"
      case 6:
      case 7:
      case 8:
        return "Walking";
      case 9:
        return "Hiking";
      case 10:
        return "Hiking";
      case 30: // CROSS_COUNTRY_SKI
        return "Cross-Country Skiing";
      case 28: // ALPINE_SKI
        return "Other";
      case 29: // ALPINE_SNOWBOARDING
        return "Downhill Skiing";
      case 27:
        return "Snowboarding";
      case 39: // ROWING_ERG,
        return "Rowing";
      case 45: // WHEELCHAIR
        return "Wheelchair";
      case 25: // LAP_SWIMMING,
      case 26: // OPEN_WATER_SWIMMING,
        return "Swimming";
      case 31: // OUTDOOR_ROLLER_SKATE,
      case 32: // INDOOR_SKATE,
      case 33:
        return "Skating";
      case 2:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 42:
      case 43:
      case 44:
      case 34: // OUTDOOR_SKATEBOARD,
      case 35: // SAILING,
      case 36: // WINDSURFING,
      case 37: // CANOEING,
      case 38: // KAYAKING,
      case 40: // KITE_FLYING,
      case 41: // STAND_UP_PADDLE_BOARDING,
      case 46: // GOLF
      case 47: // OUTDOOR_PROGRAM
      case 49:
      case 255:
        return "Other";

      case 57:
      case 58:
      case 59:
      case 60:
      case 62:
      case 63:
      case 65:
      case 66:
      case 69:
      case 72:
        return "Other";
    }
    // Unknown types fall back to "Other", the same value as the listed catch-all groups.
    Log.assert_(workoutType);
    return "Other";
  }

  /**
   * vfit affects only 12 and 61; 68 is "virtualride" either way. The casing of the returned
   * strings varies from case to case, and callers receive them exactly as written.
   */
  public static String getStravaActivityType(boolean vfit, int workoutType) {
    switch (workoutType) {
      case 0: // CYCLING,
      case 70: // CYCLING
        return "Ride";
      case 64:
        return "EBikeRide";
      case 68: // "indoor cycling"
        return "virtualride";
      case 12: // INDOOR_CYCLING,
      case 61: // "Indoor cycling"
        return vfit ? "virtualride" : "ride";
      case 13:
      case 11: // CYCLOCROSS,
      case 14: // ROAD_CYCLING,
      case 15: // CYCLING_TT,
      case 16:
      case 17: // MOTO_CYCLING
        return "Ride";
      case 1: // RUNNING,
      case 67: // OUTDOOR_RACE_RUNNING
      case 3:
      case 4: // TRAIL,
      case 5: // OTF
      case 71: // OUTDOOR_JOGGING,
        return "Run";

      case 6:
      case 7:
      case 8:
      case 56: // "Walking"
        return "Walk";
      case 72: // indoor rollerblade
      case 57: // INDOOR_CANOE_KAYAK
      case 58: // INDOOR_ROWING_CANOE
      case 59: // INDOOR_WINDSURFING
      case 60: // INDOOR KITE BOARDING
      case 63: // Indoor race run
      case 65: // INDOOR YOGA
        return "Workout";
      case 62: // MULTI_SPORT
        // 62 is the only case that returns null, so callers must handle a null activity type for
        // it.
        return null;
      case 66:
        return "Yoga";
      case 69: // MENTAL_STRENGTH
        return "Mental Strength";
      case 9:
      case 10:
        return "Hike";
      case 30: // CROSS_COUNTRY_SKI
        return "Nordic Ski";
      case 44: // STAIR_STEPPER
        return "Stair-Stepper";
      case 42: // STRENGTH_TRAINING
        return "strength";
      case 39: // ROWING_ERG,
        return "Rowing";
      case 37: // CANOEING,
        return "Canoeing";
      case 38: // KAYAKING,
        return "Kayaking";
      case 36: // WINDSURFING,
        return "Windsurf";
      case 40: // KITE_FLYING,
        return "Kitesurf";
      case 41: // STAND_UP_PADDLE_BOARDING,
        return "Stand Up Paddling";
      case 28: // ALPINE_SKI
      case 29: // ALPINE_SNOWBOARDING
        return "Alpine Ski";
      case 27: // SNOWBOARDING,
        return "Snowboard";
      case 31: // OUTDOOR_ROLLER_SKATE,
      case 32: // INDOOR_SKATE,
        return "Ice Skate";
      case 33: // OUTDOOR_ROLLER_BLADE,
        return "Inline Skate";
      case 25: // LAP_SWIMMING,
      case 26: // OPEN_WATER_SWIMMING,
        return "Swim";
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 2:
      case 34: // OUTDOOR_SKATEBOARD,
      case 35: // SAILING,
      case 43: // CROSS_TRAINING_EQUIPMENT
      case 45:
      case 46:
      case 47: // OUTDOOR_PROGRAM
      case 49:
      case 255:
        return "Workout";
    }

    // Unknown types fall back to "Workout", the same value as the listed catch-all group, but not
    // null as for 62.
    Log.assert_(workoutType);
    return "Workout";
  }

  /**
   * Run or walk is tested first, so a type that both natives accept reports "Running". Unknown or
   * invalid types return "Other" without Log.assert_.
   */
  public static String getTcxActivityType(int workoutType) {
    if (isRunOrWalk(workoutType)) return "Running";
    if (isBike(workoutType)) return "Biking";
    return "Other";
  }

  public static String getTwoPeakActivityType(int workoutType) {
    switch (workoutType) {
      case 0: // CYCLING,
      case 11: // CYCLOCROSS,
      case 12: // INDOOR_CYCLING,
      case 14: // ROAD_CYCLING,
      case 15: // CYCLING_TT,
      case 16:
      case 17: // MOTO_CYCLING
      case 64:
      case 61: // "Indoor cycling"
      case 68: // "indoor cycling"
      case 70: // CYCLING
        return "Cycling";
      case 13:
        return "Mountain Biking";
      case 1: // RUNNING,
      case 3:
      case 5:
      case 71: // OUTDOOR_JOGGING,
        return "Running";
      case 67: // OUTDOOR RACE RUNNING
        return "Race Running";
      case 6:
      case 7:
      case 56: // "Walking"
      case 9:
        return "Other";
      case 4:
        return "Trail Running";
      case 8:
        return "Nordic Walking";
      case 10:
        return "Orienteering";
      case 30: // CROSS_COUNTRY_SKI
      case 28: // ALPINE_SKI
      case 29: // ALPINE_SNOWBOARDING
        return "XC Skiing";
      case 31: // OUTDOOR_ROLLER_SKATE,
      case 33: // OUTDOOR_ROLLER_BLADE,
        return "Skating";
      case 32: // INDOOR_SKATE,
        return "Ice Skating";
      case 43: // CROSS_TRAINING_EQUIPMENT,
        return "Gym";
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 2:
      case 42:
      case 44:
      case 45:
      case 46:
      case 34: // OUTDOOR_SKATEBOARD,
      case 35: // SAILING,
      case 36: // WINDSURFING,
      case 37: // CANOEING,
      case 38: // KAYAKING,
      case 27: // SNOWBOARDING,
      case 39: // ROWING_ERG, + ROWING
      case 40: // KITE_FLYING,
      case 47: // OUTDOOR_PROGRAM
      case 65: // INDOOR YOGA
      case 66: // AEROBICS
        return "Other";
      case 57: // INDOOR KAYAK
      case 58: // INDOOR ROWING CANOE
      case 59: // INDOOR WINDSURFING
      case 60: // INDOOR KITE BOARDING
      case 62: // MULTI_SPORT
      case 69: // MENTAL_STRENGTH
      case 63: // INDOOR RACE RUN (Zwift)
      case 72: // INDOOR_ROLLERBLADE
        return "Other";
      case 41: // STAND_UP_PADDLE_BOARDING,
        return "Sup";
      case 25: // LAP_SWIMMING,
      case 26: // OPEN_WATER_SWIMMING,
        return "Swimming";
      case 255: // UNSPECIFIED
        return "Other";
      case 49: // SPINNING_EQUIPMENT
        return "Spinning";
    }
    // Unknown types fall back to "Other" after Log.assert_.
    Log.assert_(workoutType);
    return "Other";
  }

  // Internal methods which call native Crux
  private static native boolean supports_plans(int workout_type);

  /**
   * These natives are bound by JNI name, which is built from the package, class and method names,
   * so renaming any of them or moving this class breaks the lookup at call time.
   */
  private static native int get_fit_sport(int workout_type);

  private static native int get_fit_sub_sport(int workout_type);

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
   * This is decided in Java, not by native Crux. 62 is also the type that getStravaActivityType
   * maps to null.
   */
  public static boolean isMultiSport(int workoutType) {
    return workoutType == 62;
  }

  /**
   * productType is dereferenced through isTrainer() for every bike type whose sensor is not
   * HEARTRATE, so it must be non-null there; for other types it is only compared with ==.
   */
  public static boolean isAssociated(
      int workoutType, SensorType sensorType, ProductType productType) {
    // Heart rate pairs with every workout type, including invalid ones, and is decided before any
    // native call.
    if (sensorType == SensorType.HEARTRATE) {
      return true;
    }

    if (isBike(workoutType)) {
      // isTrainer() is evaluated before the HEADWIND test, so a null productType throws even when
      // the sensor alone would have matched.
      if ((productType.isTrainer() || sensorType == SensorType.HEADWIND)
          && !isOutdoor(workoutType)) {
        return true;
      }

      // Reached only when the check above failed, which for a bike type means isOutdoor returned
      // true or the sensor is neither a trainer nor HEADWIND. This still admits HEADWIND for 49
      // and 12 even if isOutdoor reports them as outdoor.
      if (sensorType == SensorType.HEADWIND && (workoutType == 49 || workoutType == 12)) {
        return true;
      }

      // Bike sensors pair with any bike type, indoor or outdoor.
      if (sensorType == SensorType.BIKE_CADENCE
          || sensorType == SensorType.BIKE_POWER
          || sensorType == SensorType.BIKE_SPEED
          || sensorType == SensorType.BIKE_SPEED_CADENCE) {
        return true;
      }
    }

    if (isRunOrWalk(workoutType)) {
      // A footpod pairs with any run or walk type regardless of isOutdoor.
      if (sensorType == SensorType.FOOTPOD) {
        return true;
      }

      // The treadmill product pairs only with run or walk types that isOutdoor rejects.
      if (productType == ProductType.WAHOO_TREADMILL && !isOutdoor(workoutType)) {
        return true;
      }
    }

    // Any other combination is false, including a trainer on a type that is neither bike nor run
    // or walk.
    return false;
  }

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
   * Delegates entirely to native Crux; no Java-side list of plan types exists here.
   */
  public static boolean workoutTypeSupportsPlans(int workoutType) {
    return supports_plans(workoutType);
  }
}
