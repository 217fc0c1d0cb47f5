/*
 * Reads this app's version code and any package's first-install and last-update times from the
 * package manager. All three share one lookup that turns a failure into null.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static long getInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getUpdateTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.lastUpdateTime;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // Any exception, such as a package name that is not installed, gives null, which each
            // public getter turns into 0.
            return null;
        }
    }
}
