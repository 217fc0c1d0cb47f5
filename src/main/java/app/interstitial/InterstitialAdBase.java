/*
 * Routes click, impression and close events for an interstitial ad to its listener. handleClick
 * and handleImpression set a flag on the first event and call onFirstClick or onFirstImpression
 * only then, so subclasses report each of these once. Every event, first or repeated, is still
 * forwarded to the listener when one is set.
 */
package app.interstitial;

import org.galvalor.stark.openapi.InterstitialEventListener;

public abstract class InterstitialAdBase<EventListener extends InterstitialEventListener, Parmeter>
        extends org.galvalor.stark.core.BaseStaticAd {
    private boolean impressionReported;
    private boolean clickReported;
    protected EventListener listener;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean isImpressionReported() {
        return impressionReported;
    }

    public boolean isClickReported() {
        return clickReported;
    }

    public void handleClick() {
        if (!clickReported) {
            clickReported = true;
            onFirstClick();
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void handleImpression() {
        if (!impressionReported) {
            impressionReported = true;
            onFirstImpression();
        }
        if (listener != null) {
            listener.onAdImpressed();
        }
    }

    public void handleClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public abstract boolean isReady();

    public abstract void show();

    public abstract void release();

    public abstract void onFirstImpression();

    public abstract void onFirstClick();
}
