/*
 * Returns the app's version name from the package manager, or an empty string when the package
 * lookup fails.
 */
package obvovan.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import obvovan.app.VippieApplication;

/**
 * The app's version as the manifest gives it.
 */
public class AppVersion {

    public static String getVersionName() {
        Context context = VippieApplication.getContext();
        try {
            // Flags 0 ask for the basic package info only, and that includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
