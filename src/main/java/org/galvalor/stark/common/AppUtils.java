package org.galvalor.stark.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app manifest's meta-data, where the networks' app keys are set.
 */
public class AppUtils {

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 0 when the key is missing.
     */
    public static int getMetaDataInt(Context context, String key) {
        Bundle data = metaData(context);
        return data == null ? 0 : data.getInt(key);
    }

    /**
     * null when the key is missing; a number written there is given as text.
     */
    public static String getMetaDataString(Context context, String key) {
        Bundle data = metaData(context);
        if (data == null) {
            return null;
        }
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
