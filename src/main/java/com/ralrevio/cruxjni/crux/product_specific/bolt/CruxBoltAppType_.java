/*
 * Holds device-type int codes in three nested constant sets, with a name lookup for the first set
 * only. CruxBoltAppType lists codes 0 to 8 plus 0xff, CruxBoltApp2Type shares its first six codes,
 * and CruxBoltApp3Type numbers its three types from zero.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppType_  {
    public static class CruxBoltAppType {
        public static final int ELEMNT = 0;
		public static final int BOLT = 1;
		public static final int ROAM = 2;
		public static final int BOLT_2 = 3;
		public static final int ROAM_1_1 = 4;
		public static final int ROAM_2 = 5;
		public static final int ACE = 6;
		public static final int ROAM_3 = 7;
		public static final int BOLT_3 = 8;
		public static final int UNKNOWN = 0xff;


		/**
		 * Every constant in declaration order with UNKNOWN last, so iterating over it also visits
		 * 0xff.
		 */
		public static final int[] VALUES = {
				ELEMNT,
				BOLT,
				ROAM,
				BOLT_2,
				ROAM_1_1,
				ROAM_2,
				ACE,
				ROAM_3,
				BOLT_3,
				UNKNOWN
		};

		@SuppressWarnings("unused")
		public static String toString(int type) {
			switch (type) {
			case ELEMNT: return "ELEMNT";
			case BOLT: return "BOLT";
			case ROAM: return "ROAM";
			case BOLT_2: return "BOLT_2";
			case ROAM_1_1: return "ROAM_1_1";
			case ROAM_2: return "ROAM_2";
			case ACE: return "ACE";
			case ROAM_3: return "ROAM_3";
			case BOLT_3: return "BOLT_3";
			// 0x00ff is 255, the same as UNKNOWN, so it gets the plain name.
			case 0x00ff: return "UNKNOWN";
			// Any other code keeps its number in the name; for example, 9 gives UNKNOWN_9.
			default: return "UNKNOWN_" + type;
	        }
		}
	
	    @Retention(RetentionPolicy.SOURCE)
	    public @interface CruxBoltAppTypeEnum {}
	}
    
	public static class CruxBoltApp2Type {
		public static final int ELEMNT = 0x00;
		public static final int BOLT = 0x01;
		public static final int ROAM = 0x02;
		public static final int BOLT_2 = 0x03;
		public static final int ROAM_1_1 = 0x04;
		public static final int ROAM_2 = 0x05;
		public static final int UNKNOWN = 0xff;
		
	    @Retention(RetentionPolicy.SOURCE)
	    public @interface CruxBoltApp2TypeEnum {}
	}

	public static class CruxBoltApp3Type {
		/**
		 * ACE is 0 here but 6 in CruxBoltAppType, so codes from the two sets cannot be mixed
		 * without mapping.
		 */
		public static final int ACE = 0x00;
		public static final int ROAM_3 = 0x01;
		public static final int BOLT_3 = 0x02;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxBoltApp3TypeEnum {}
	}

}
