package l7;

/**
 * What AdManager.showRewardedAd hands the reward to; the portal's is an i.GameRepository.
 */
public interface RewardHost {
}
