/*
 * Shows a downloaded bitmap in an ImageView. A weak map from each view to the URL it last asked
 * for stops a slower, older download from overwriting a newer one. loadImage records the URL,
 * downloads it on the background executor, and the main-thread runnable compares URLs before
 * setting the image.
 */
package org.galvalor.stark.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Shows an image from a URL in an ImageView, downloaded in the background. When the view is
 * given another URL meanwhile, the older image is not shown.
 */
public class ImageLoader {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an ImageView that is no longer referenced drop out of the map without an
     * explicit remove.
     */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    public static void loadImage(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        pending.put(imageView, url);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                final Bitmap bitmap = ImageDownloader.downloadBitmap(url);
                // A failed download shows nothing and leaves the view's entry in pending until a
                // later load replaces it.
                if (bitmap == null) {
                    return null;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, load(v, "A") then load(v, "B"): if A finishes last, pending
                        // holds "B", so A's bitmap is dropped and B's still applies.
                        if (url.equals(pending.get(imageView))) {
                            pending.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
