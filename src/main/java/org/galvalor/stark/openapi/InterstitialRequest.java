package org.galvalor.stark.openapi;

/**
 * An interstitial request, the request type of InterstitialWrapperLoader. It holds no options: the
 * loader's fillConfig sets both image flags itself.
 */
public class InterstitialRequest {
}
