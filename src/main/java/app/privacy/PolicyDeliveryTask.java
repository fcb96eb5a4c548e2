/*
 * Hands loaded policy HTML to the loader's listener, which the cast requires to be a
 * PrivacyPolicyActivity. It then clears the listener so the same loader delivers at most once.
 */
package app.privacy;

import com.prisario.privacy.PrivacyPolicyActivity;

final class PolicyDeliveryTask implements Runnable {
    PolicyDeliveryTask(PolicyLoader policyLoader, String str) {
        owner = policyLoader;
        html = str;
    }

    @Override
    public final void run() {
        PolicyCallback policyCallback = owner.listener;
        if (policyCallback != null) {
            ((PrivacyPolicyActivity) policyCallback).onPolicyLoaded(html);
            owner.listener = null;
        }
    }

    final String html;
    final PolicyLoader owner;
}
