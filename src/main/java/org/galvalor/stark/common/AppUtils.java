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
     * A number written there is given as text.
     *
     * @throws IllegalArgumentException when the key is missing
     */
    public static String getMetaDataString(Context context, String key) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        if (value == null) {
            throw new IllegalArgumentException("no meta-data " + key);
        }
        return String.valueOf(value);
    }
}
