// Stand-in for the AppLovin native helper: a load answers with one native ad for the app.
package com.applovin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.api.entity.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinHelper {
    public interface AdCallback {
        void onAdLoaded(AppLovinAd ad);

        void onAdFailed(int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAd(Context context, AppLovinSdk sdk, final AdCallback callback) {
        String image = "android.resource://android/" + android.R.drawable.sym_def_app_icon;
        final AppLovinAd ad = new AppLovinAd("AppLovin", "A native ad", "Install", image, image,
                "market://details?id=" + context.getPackageName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }
}
