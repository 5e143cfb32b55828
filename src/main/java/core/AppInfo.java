/*
 * Reads the running package's PackageInfo on every call and exposes its version code and name. Any
 * failure becomes 0 or an empty string instead of an exception.
 */
package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calnotro.facai.App;

/**
 * Version of the installed app, read from the PackageManager of the running application.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The package's versionCode, or 0 when the package information cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // The int versionCode field is deprecated on newer platforms, hence the suppression on
        // this method.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The package's versionName, or "" when it is missing or cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context ctx = App.getApp();
        // Before the application object exists there is no context to ask, so callers get the
        // fallback values.
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
