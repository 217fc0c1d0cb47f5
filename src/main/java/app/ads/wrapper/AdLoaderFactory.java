/*
 * Flattens the echelons of a strategy into one ordered list of sources and tries them one at a
 * time, each through a new holder from createLoader. It moves to the next source only when the
 * current one fails. The first fill goes to the callback; when the list runs out, the callback
 * gets the latest failure code. cancel stops any further tries and drops a fill that arrives
 * later. One instance serves one pass, because next is never reset.
 */
package app.ads.wrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ad.model.AdInfo;
import app.creator.AdCreator;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.wrapperads.BaseStaticAdsWrapper;

/**
 * Loads the sources of a strategy one after another, echelon by echelon and in their order inside
 * an echelon, until one fills.
 */
public abstract class AdLoaderFactory<Request> {
    protected Context context;
    protected Request request;
    protected AdRequestConfig config;

    private List<AdInfo> sources;
    private int next;
    /**
     * Starts as the error given to load and is replaced by each failing source's code, so an empty
     * list reports that given error.
     */
    private AdErrorCode lastError;
    private AdCreator.Callback<BaseStaticAdsWrapper> callback;
    private boolean cancelled;

    public AdLoaderFactory(Context context, Request request, AdRequestConfig config) {
        this.context = context;
        this.request = request;
        this.config = config;
    }

    public abstract BaseAdHolder createLoader(Context context, AdRequestConfig config, Request request);

    /**
     * error is given when every source fails before any of them reports its own code.
     */
    public void load(List<List<AdInfo>> echelons, AdErrorCode error, AdCreator.Callback<BaseStaticAdsWrapper> callback) {
        this.callback = callback;
        lastError = error;
        // Null echelons and null entries are skipped; for example, [[a, null], null, [b]] gives
        // [a, b].
        sources = new ArrayList<>();
        if (echelons != null) {
            for (List<AdInfo> echelon : echelons) {
                if (echelon == null) {
                    continue;
                }
                for (AdInfo info : echelon) {
                    if (info != null) {
                        sources.add(info);
                    }
                }
            }
        }
        loadNext();
    }

    public void cancel() {
        cancelled = true;
    }

    private void loadNext() {
        if (cancelled) {
            return;
        }
        if (next >= sources.size()) {
            callback.onFailed(lastError);
            return;
        }
        AdInfo info = sources.get(next++);
        createLoader(context, config, request).load(info, new AdCreator.Callback<BaseStaticAdsWrapper>() {
            // Guards against a holder reporting twice, so each source moves the chain forward at
            // most once.
            private boolean done;

            @Override
            public void onLoaded(BaseStaticAdsWrapper ad) {
                if (done || cancelled) {
                    return;
                }
                done = true;
                callback.onLoaded(ad);
            }

            @Override
            public void onFailed(AdErrorCode code) {
                if (done) {
                    return;
                }
                done = true;
                lastError = code;
                loadNext();
            }
        });
    }
}
