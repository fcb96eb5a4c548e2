/*
 * Overrides PlatformSupport.addSuppressed to call Throwable.addSuppressed directly when the SDK
 * level is unknown or 19 and above. Otherwise it hands both throwables to the parent
 * implementation.
 */
package compat;

import kotlin.jvm.internal.Intrinsics;

import app.platform.PlatformSupport;

public class SuppressionStrategy extends PlatformSupport {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments are rejected when null, before the SDK level is read.
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        Integer sdk = SdkVersion.sdkInt;

        // an unknown SDK (not Android) or API 19+ supports addSuppressed
        if (sdk == null || sdk >= 19) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }

    }
}
