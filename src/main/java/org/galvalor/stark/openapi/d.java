package org.galvalor.stark.openapi;

/**
 * Options of an interstitial request, the request type of InterstitialWrapperLoader. None is read
 * yet: the loader's fillConfig sets both image flags itself.
 */
public class d {
}
