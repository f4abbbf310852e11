/*
 * Pairs a display name with an Android package name and looks up the installed version through
 * AppInstallChecker. Equality and hashing use only the package name, so two instances with
 * different names but the same package are equal.
 */
package com.ralrevio.connector.util.ant;

import android.content.Context;

public class AppInstallStatus {

	private final String mName;

	private final String mPackageName;

	public AppInstallStatus(String name, String packageName) {
		mName = name;
		mPackageName = packageName;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null)
			return false;
		
		// Exact class comparison, so a subclass instance never equals a base-class instance.
		if (!getClass().equals(o.getClass()))
			return false;

		AppInstallStatus other = (AppInstallStatus) o;

		if (!mPackageName.equals(other.mPackageName))
			return false;

		return true;
	}

	public final String getName() {
		return mName;
	}

	public final String getPackageName() {
		return mPackageName;
	}

	public String getVersion(Context context) {
		return AppInstallChecker.getVersion(context, mPackageName);
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		hashCode = hashCode * 31 + mPackageName.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		return "AppInstallStatus [mName='" + mName + "', mPackageName='" + mPackageName + "']";
	}

}
