package app.reward;

import app.banner.BannerAdRequest;

/**
 * One reward source's request, built by RewardWrapperLoader. Adds no fields of its own.
 */
public class RewardAdRequest extends BannerAdRequest {
}
