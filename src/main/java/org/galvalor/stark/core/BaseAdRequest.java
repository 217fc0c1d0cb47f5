package org.galvalor.stark.core;

/**
 * What BaseCustomNetWork.loadAd receives. Every request the loaders build is an AdSourceRequest;
 * the adapters cast it to the interstitial, banner or reward request.
 */
public abstract class BaseAdRequest {
}
