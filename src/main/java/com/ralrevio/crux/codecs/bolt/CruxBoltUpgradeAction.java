/*
 * Int codes for the next step an upgrade calls for, checked at compile time by the IntDef
 * annotation, plus a way to turn a code into its name.
 */
package com.ralrevio.crux.codecs.bolt;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltUpgradeAction {
	
	@IntDef({ CHECK, DOWNLOAD, INSTALL, NONE })
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxBoltUpgradeActionEnum {}

	public static final int CHECK = 0;
	
	public static final int DOWNLOAD = 1;
	
	public static final int INSTALL = 2;
	
	public static final int NONE = 3;
	
	@NonNull
	public static String toString(@CruxBoltUpgradeActionEnum int action) {
		switch (action) {
		case CHECK: return "CHECK";
		case DOWNLOAD: return "DOWNLOAD";
		case INSTALL: return "INSTALL";
		case NONE: return "NONE";
		// Any code outside 0 to 3 is reported through the logger and gives "ERR" instead of
		// throwing.
		default:
			Logger2.unexpected(action);
			return "ERR";
		}
	}

}
