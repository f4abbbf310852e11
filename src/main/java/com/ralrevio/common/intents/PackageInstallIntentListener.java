/*
 * Listens for package-added broadcasts and hands the installed package's name to onPackageAdded.
 */
package com.ralrevio.common.intents;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Tells of packages that are installed on the device. */
public abstract class PackageInstallIntentListener extends GlobalIntentListener {

    @Override
    protected final void onReceive(String action, Intent intent) {
        Uri data = intent.getData();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && data != null) {
            // For the data URI package:org.demo, getSchemeSpecificPart gives org.demo; a broadcast
            // without data is dropped.
            onPackageAdded(data.getSchemeSpecificPart());
        }
    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
    }

    protected abstract void onPackageAdded(@NonNull String packageName);
}
