package ad.common;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The file at path under the app's private files folder.
     */
    public static File getFile(Context context, String path) {
        return new File(context.getFilesDir(), path);
    }
}
