package app.ads;

import android.app.Application;

/**
 * Base of the rewarded formats; getReward is 2 once the user earned the reward, else 0.
 */
public abstract class RewardedBaseAd extends BaseAd {
    protected RewardedBaseAd(int admobIdIndex, int count, Application app, String groupName, String admobId) {
        super(admobIdIndex, count, app, groupName, admobId);
    }

    public abstract int getReward();
}
