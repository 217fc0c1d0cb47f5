package org.galvalor.stark.openapi;

import android.graphics.Bitmap;

/**
 * One downloaded image: getBitmap() the bitmap, getUrl() its URL.
 */
public class ImageInfo {
    private final String url;
    private final Bitmap bitmap;

    public ImageInfo(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }
}
