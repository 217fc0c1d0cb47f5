package org.galvalor.stark.openapi;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Images of native ads: downloads before an ad is handed on, and shows an image in a view.
 */
public class NativeImageHelper {

    public static void preloadImages(Context context, List<String> urls, ImageDownloader.DownloadCallback callback) {
        ImageDownloader.downloadAll(urls, callback);
    }

    public static void displayImage(ImageView imageView, String url) {
        ImageLoader.loadImage(imageView, url);
    }
}
