package app.ads;

/**
 * Show events of a rewarded ad.
 */
final class FolderFragment extends FullScreenStateCallback {
    FolderFragment(RewardedAdItem owner) {
        super(owner);
    }
}
