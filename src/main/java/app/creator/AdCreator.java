package app.creator;

import android.content.Context;

import app.registry.AdapterRegistry;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdListener;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.AdLoaderFilter;
import org.galvalor.stark.openapi.StarkSdk;

/**
 * Loads one source: the adapter registered at SDK init under the source's class name gets the
 * request and a listener of its ad type, and what loads comes back wrapped.
 */
public abstract class AdCreator<T> {

    public interface Callback<T> {
        void onLoaded(T ad);

        void onFailed(AdErrorCode code);
    }

    /**
     * The listener handed to the adapter; it turns the adapter's result into a callback.
     */
    protected abstract BaseAdListener createListener(Callback<T> callback);

    public void createAd(Context context, AdSourceRequest request, Callback<T> callback) {
        BaseCustomNetWork adapter = AdapterRegistry.getAdapter(request.className);
        // A source whose adapter is missing, unsupported or not set up fails at once, so the next
        // source is tried.
        if (adapter == null) {
            callback.onFailed(AdErrorCode.AD_SOURCE_NOT_INIT);
            return;
        }
        request.sourceId = adapter.getSourceTag();
        // A source that the app's load filter refuses fails as well.
        AdLoaderFilter filter = StarkSdk.getAdLoaderFilter();
        if (filter != null && !filter.isAllowLoaderAd(request.sourceId, request.getAdPid(), request.adType)) {
            callback.onFailed(AdErrorCode.LOADER_CANCEL);
            return;
        }
        adapter.loadAd(context, request, createListener(callback));
    }
}
