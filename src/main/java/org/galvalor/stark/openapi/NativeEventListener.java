package org.galvalor.stark.openapi;

/**
 * Hears a shown native ad: every impression and every click.
 */
public interface NativeEventListener {
    void onAdImpressed();

    void onAdClicked();
}
