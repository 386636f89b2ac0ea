package l7;

import p7.AdHost;

/**
 * What AdManager.showRewardedAd hands the reward to: the page's AdHost and the message shown to the
 * player once the reward is earned.
 */
public final class RewardHost {

    public final AdHost adHost;
    public final String message;

    public RewardHost(AdHost adHost, String message) {
        this.adHost = adHost;
        this.message = message;
    }
}
