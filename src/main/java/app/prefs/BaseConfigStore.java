package app.prefs;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import ad.common.FileUtils;

/**
 * Settings read from a properties file in the app's files folder. The file is read again when it
 * changes; a missing file or key, or a value that is not a number, gives the caller's default.
 */
public class BaseConfigStore {

    private final Context context;
    private final String name;
    private Properties props = new Properties();
    private String loadedStamp = "";

    public BaseConfigStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    private synchronized Properties props() {
        File file = FileUtils.getFile(context, name);
        String stamp = file.exists() ? file.lastModified() + ":" + file.length() : "";
        if (!stamp.equals(loadedStamp)) {
            Properties loaded = new Properties();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    loaded.load(in);
                } catch (Exception e) {
                }
            }
            props = loaded;
            loadedStamp = stamp;
        }
        return props;
    }

    public String get(String key, String defaultValue) {
        return props().getProperty(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(get(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
