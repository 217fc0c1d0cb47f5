package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

/**
 * An adapter: turns one ad network into the SDK's ad types. Created by class name at SDK init.
 * getSourceTag names the network; getSourceParseTag names this adapter in fallback strategies.
 */
public abstract class BaseCustomNetWork {

    public void init(Context context) {
    }

    public void initActivity(Activity activity) {
    }

    public abstract void loadAd(Context context, BaseAdRequest request, BaseAdListener listener);

    public abstract void destroy();

    public abstract boolean isSupport();

    public abstract String getSourceTag();

    public abstract String getSourceParseTag();
}
