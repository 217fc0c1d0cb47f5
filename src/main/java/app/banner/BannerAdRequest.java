package app.banner;

import org.galvalor.stark.core.e;
import org.galvalor.stark.openapi.h;

/**
 * The request of one banner or native source, built by the loaders' buildAd.
 */
public class BannerAdRequest extends e {
    public h.b_2 a;
    /** the caller's extra */
    public String b;
    /** this load is a preload */
    public boolean isPreload;

    /**
     * The network's placement id, read from the "ad_pid" of the source data.
     */
    public String getPlacementId() {
        return f();
    }
}
