package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;

public class CalorieHelper {
	
	/**
	 * Estimates the food calories burned per minute from the heart rate.
	 * @param hr_bpm heart rate in beats per minute
	 * @param sex 1 for male, otherwise female
	 * @param kgs weight in kg
	 * @param age age in years
	 * @return food calories per minute
	 */
	public static double calcFoodCalPerMinFromHeartrateBpm(double hr_bpm, double resting_bpm, int sex, double kgs, double vo2max, double age, int type){
		
		// The formula coefficients below apply to pounds, so kg are converted first.
		double lb = kgs * 2.20462262; 
		if (sex != 1/* W_PERSON_MALE */){
			// Dividing by 4.184 converts kJ to kcal. Math.abs turns a negative estimate into a
			// positive value. Any sex value other than 1 takes the female branch.
			return Math.abs(( -20.4022               + (hr_bpm * 0.4472)  + (lb * -0.05741)         + (age * 0.074))        /4.184);
		} else{
			return Math.abs(( -55.0969               + (hr_bpm * 0.6309)  + (lb *  0.09036)         + (age * 0.2017))       /4.184);
		}
	}

	/**
	 * Returns the kcals needed to eat per day to maintain the current
	 * body weight, given the activity level and the basal metabolic rate.
	 * @param activityLevel
	 * @param bmr
	 * @return calories/day
	 */
	public static double calcCaloriesPerDay(int activityLevel, double bmr) {	
		// The multiplier scales BMR by activity level. Example: level 2 with BMR 1800 -> 2790
		// kcal/day.
		switch(activityLevel) {
			case 0: // AL_SEDENTARY
				return 1.20 * bmr; 
			case 1: // AL_LIGHT
				return 1.375 * bmr;
			case 2: // AL_MODERATE
				return 1.55 * bmr;
			case 3: // AL_ACTIVE
				return 1.725 * bmr;
			case 4: // AL_VERY_ACTIVE
				return 1.9 * bmr;
			default:
				Log.assert_(activityLevel); // Catch when default hit  but fall back to AL_MODERATE
				return 1.55 * bmr;
		}
	}

	/**
	 * Calculate BMR (basal metabolic rate).
	 * 
	 * Male BMR = 66 + (13.7 x weight in kg) + (5 x Ht in cm) – (6.8 x age in years)
	 * 
	 * Female BMR = 655 + (9.6 x weight in kg) + (1.8 x Ht in cm) – (4.7 x age in years)
	 *
	 * @param isMale
	 * @param weightKg
	 * @param heightCm
	 * @param ageY
	 * @return the BMR in kcals/day
	 */
	public static double calcBmr(boolean isMale, double weightKg, double heightCm, double ageY) {
		// Example: a male of 70 kg, 175 cm and 30 y gives 66 + 959 + 875 - 204 = 1696 kcal/day.
		if(isMale) return 66d   + (13.7d * weightKg) + (5d * heightCm)  - (6.8d * ageY);
		else       return 655d  + (9.6d  * weightKg) + (1.8d * heightCm) - (4.7d * ageY);
	}

}
