/*
 * Holds the listener that receives consent results, plus an accepted flag that counts only while
 * Logger.isInCompany is true; accept does nothing otherwise.
 */
package app.privacy;

import app.util.Logger;

public final class ConsentState {
    private boolean accepted;
    private ConsentListener listener;

    public final ConsentListener getListener() {
        return this.listener;
    }

    public final boolean isPrivacyAccepted() {
        return this.accepted && Logger.isInCompany;
    }

    public final void accept() {
        if (Logger.isInCompany) {
            this.accepted = true;
        }
    }

    public final void setListener(ConsentListener listener) {
        this.listener = listener;
    }
}
