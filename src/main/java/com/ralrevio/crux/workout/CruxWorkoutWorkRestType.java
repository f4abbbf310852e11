/*
 * Int codes saying whether a work/rest config is measured by duration or by distance, plus a
 * source-only annotation for int parameters that hold them.
 */
package com.ralrevio.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Types of CruxWorkoutWorkRestCfg.
 */
public class CruxWorkoutWorkRestType {
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxWorkoutWorkRestTypeEnum {}

	public static final int UNKNOWN  = 255;
	
	public static final int DURATION = 0;
	
	public static final int DISTANCE = 1;
	
}
