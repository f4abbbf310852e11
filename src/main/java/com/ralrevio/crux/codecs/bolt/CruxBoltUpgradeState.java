/*
 * Int codes for the states an upgrade passes through, with lookups that map a state to the action
 * to offer next, tell whether work is under way, and name the state. getUpgradeAction returns
 * CruxBoltUpgradeAction codes, so both files must change together when a state is added. Each
 * switch lists all ten codes and sends anything else to a logged default.
 */
package com.ralrevio.crux.codecs.bolt;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltUpgradeState {
	
	@IntDef({UNKNOWN, CHECKING, UP_TO_DATE, DOWNLOADING, AVAILABLE, READY_TO_INSTALL, PACKAGE_BAD, TRANSFERRING, VERIFYING, INSTALLING })
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxBoltUpgradeStateEnum {}
	
	public static final int UNKNOWN = 0;
	
	public static final int CHECKING = 1;

	public static final int UP_TO_DATE = 2;

	public static final int DOWNLOADING = 3;

	public static final int AVAILABLE = 4;

	public static final int READY_TO_INSTALL = 5;

	public static final int PACKAGE_BAD = 6;

	public static final int TRANSFERRING = 7;

	public static final int VERIFYING = 8;

	public static final int INSTALLING = 9;

	/**
	 * Idle or finished states lead to a new CHECK, except AVAILABLE, which leads to DOWNLOAD, and
	 * READY_TO_INSTALL, which leads to INSTALL. A state whose work is running or being checked
	 * gives NONE, so no second action is offered while one is under way.
	 */
	public static int getUpgradeAction(@CruxBoltUpgradeStateEnum int state) {
		switch (state) {
		case UNKNOWN: return CruxBoltUpgradeAction.CHECK;
		case CHECKING: return CruxBoltUpgradeAction.NONE;
		case UP_TO_DATE: return CruxBoltUpgradeAction.CHECK;
		case DOWNLOADING: return CruxBoltUpgradeAction.NONE;
		case AVAILABLE: return CruxBoltUpgradeAction.DOWNLOAD;
		case READY_TO_INSTALL: return CruxBoltUpgradeAction.INSTALL;
		case PACKAGE_BAD: return CruxBoltUpgradeAction.CHECK;
		case TRANSFERRING: return CruxBoltUpgradeAction.NONE;
		case VERIFYING: return CruxBoltUpgradeAction.NONE;
		case INSTALLING: return CruxBoltUpgradeAction.NONE;
		default:
			Logger2.unexpected(state);
			return CruxBoltUpgradeAction.NONE;
		}
	}
	
	/**
	 * True only for DOWNLOADING, TRANSFERRING, VERIFYING and INSTALLING. CHECKING counts as not in
	 * progress here, even though getUpgradeAction offers no action for it.
	 */
	public static boolean isInProgress(@CruxBoltUpgradeStateEnum int state) {
		switch (state) {
		case UNKNOWN: return false;
		case CHECKING: return false;
		case UP_TO_DATE: return false;
		case DOWNLOADING: return true;
		case AVAILABLE: return false;
		case READY_TO_INSTALL: return false;
		case PACKAGE_BAD: return false;
		case TRANSFERRING: return true;
		case VERIFYING: return true;
		case INSTALLING: return true;
		default:
			Logger2.unexpected(state);
			return false;
		}
	}
	
	@NonNull
	public static String toString(@CruxBoltUpgradeStateEnum int state) {
		switch (state) {
		case UNKNOWN: return "UNKNOWN";
		case CHECKING: return "CHECKING";
		case UP_TO_DATE: return "UP_TO_DATE";
		case DOWNLOADING: return "DOWNLOADING";
		case AVAILABLE: return "AVAILABLE";
		case READY_TO_INSTALL: return "READY_TO_INSTALL";
		case PACKAGE_BAD: return "PACKAGE_BAD";
		case TRANSFERRING: return "TRANSFERRING";
		case VERIFYING: return "VERIFYING";
		case INSTALLING: return "INSTALLING";
		default:
			Logger2.unexpected(state);
			return "ERR";
		}
	}
	
}
