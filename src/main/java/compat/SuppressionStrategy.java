package compat;

import checks.NullChecks;

import platform.BaseSuppressionStrategy;

/**
 * Adds a suppressed exception, using Throwable.addSuppressed when the platform supports it.
 */
public class SuppressionStrategy extends BaseSuppressionStrategy {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments must be non-null before either path runs.
        NullChecks.checkNotNullParameter(cause, "cause");
        NullChecks.checkNotNullParameter(exception, "exception");
        Integer sdk = SdkVersion.sdkInt;

        // an unknown SDK (not Android) or API 19+ supports addSuppressed
        if (sdk == null || sdk >= 19) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }

    }
}
