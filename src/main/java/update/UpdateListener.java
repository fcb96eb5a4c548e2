package update;

import status.AdStatus;

/**
 * A screen that shows whether an update is available.
 */
public interface UpdateListener {
    void onAdStatusChanged(AdStatus status);
}
