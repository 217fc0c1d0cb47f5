/*
 * Carries an ad slot plus its load and show error codes.
 */
package app.ads.wrapper;

import ad.model.AdSlot;
import org.galvalor.stark.core.AdErrorCode;

public class LoadResult {
    public AdSlot ad;
    public AdErrorCode loadError;
    public AdErrorCode showError;
}
