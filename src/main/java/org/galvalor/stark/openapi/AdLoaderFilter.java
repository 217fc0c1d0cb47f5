package org.galvalor.stark.openapi;

/**
 * Lets the app refuse a load of one vendor, placement and ad type.
 */
public interface AdLoaderFilter {
    boolean isAllowLoaderAd(String vendor, String placementId, AdType adRequest);
}
