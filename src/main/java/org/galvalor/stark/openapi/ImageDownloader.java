/*
 * Downloads bitmaps over HTTP through one shared OkHttpClient. downloadAll fetches a list of URLs
 * one after another on the Bolts background executor, then posts a single answer to the main
 * thread. downloadBitmap does one blocking fetch on the caller's thread and turns every failure
 * into null. downloadAll is built on downloadBitmap, so a URL that fails is left out of its
 * result.
 */
package org.galvalor.stark.openapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads images in the background and answers on the main thread.
 */
public class ImageDownloader {

    public interface DownloadCallback {
        /**
         * The images that came down, in the order of their URLs.
         */
        void onLoaded(ArrayList<ImageInfo> images);

        /**
         * None came down.
         */
        void onFailed();
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void downloadAll(final List<String> urls, final DownloadCallback callback) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // URLs whose download gives null are skipped, so this list can be shorter than
                // urls; it keeps the order of the URLs that succeeded.
                final ArrayList<ImageInfo> images = new ArrayList<>();
                for (String url : urls) {
                    Bitmap bitmap = downloadBitmap(url);
                    if (bitmap != null) {
                        images.add(new ImageInfo(url, bitmap));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Empty means every URL failed or urls was empty. For example, three URLs
                        // with none decoded go to onFailed, while two of three decoded go to
                        // onLoaded with two entries.
                        if (images.isEmpty()) {
                            callback.onFailed();
                        } else {
                            callback.onLoaded(images);
                        }
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Downloads one image on the calling thread; null when it cannot be had.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status or a missing body gives null; the finally block closes the
                // response on every path, including this early return.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                InputStream stream = response.body().byteStream();
                // decodeStream returns null when the bytes are not a decodable image, and callers
                // treat that like a failed download.
                return BitmapFactory.decodeStream(stream);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Network errors, a malformed URL and any other exception all end up as the same null
            // result.
            return null;
        }
    }
}
