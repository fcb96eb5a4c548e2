package app.ads;

/**
 * Result of a rewarded show: onAdResult gets 2 when the reward was earned, 0 otherwise.
 */
public interface RewardAdListener {
    void onAdShown();

    void onAdResult(int code);
}
