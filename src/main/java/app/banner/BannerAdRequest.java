package app.banner;

import org.galvalor.stark.core.AdSourceRequest;
import org.galvalor.stark.openapi.NativeAdRequest;

/**
 * The request of one banner or native source, built by the loaders' buildAd.
 */
public class BannerAdRequest extends AdSourceRequest {
    public NativeAdRequest.Style style;
    /** the caller's extra */
    public String extra;
    /** this load is a preload */
    public boolean isPreload;

    /**
     * The network's placement id, read from the "ad_pid" of the source data.
     */
    public String getPlacementId() {
        return getAdPid();
    }
}
