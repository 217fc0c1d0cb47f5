package org.galvalor.stark.game.ads.cache;

/**
 * The class that RewardAdCache locks on while it creates its instance.
 */
public class RewardCacheLock {
}
