/*
 * Mixed static helpers: progression-end arithmetic, routing coroutine exceptions to registered
 * handlers and the thread's uncaught handler, and pointing MediaMetadataRetriever or MediaPlayer
 * at an audio file with a MediaStore fallback. It also has argument checks, string tests, and
 * clearing of a pending finisher collection found once by reflection. pendingFinishers and
 * finisherSupported are the only shared state, and clearPendingFinishers writes both. The int
 * arrays are styleable attribute lists whose order fixes their TypedArray indexes.
 */
package app.util;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.coroutines.context.CoroutineScopeContext;
import app.coroutines.core.ExceptionHandler;
import app.coroutines.internal.ContextDiagnosticException;
import app.coroutines.internal.ExceptionHandlerRegistry;
import tool.music.ringtonemaker.R;

public final class MediaUtils {
    /**
     * Finisher collection found by reflection; it stays null until clearPendingFinishers finds it.
     */
    public static AbstractCollection pendingFinishers;
    /**
     * Cleared after a failed lookup so clearPendingFinishers stops retrying.
     */
    private static boolean finisherSupported = true;
    public static final int[] imageAttrs = {R.attr.imageDrawable, R.attr.imageLength, R.attr.text, R.attr.textBackground, R.attr.textMargin, R.attr.textPadding, R.attr.textSize};
    public static final int[] giftAttrs = {R.attr.animStyle, R.attr.containsClickedGift, R.attr.defaultDetail, R.attr.defaultImage, R.attr.defaultText, R.attr.giftAppType, R.attr.giftAutoHide, R.attr.giftOpenTarget, R.attr.itemLayout, R.attr.switchEnabled};
    public static final int[] admobAttrs = {R.attr.admobAdEnable, R.attr.admobAutoControl, R.attr.admobGroupName, R.attr.admobLevel, R.attr.admobLevelEnable, R.attr.admobLimitMaxHeight, R.attr.admobLoadNextAd, R.attr.admobOnlyUseLoaded, R.attr.admobProjectClassify};
    public static final int[] cornerAttrs = {R.attr.gc_corner};
    public static final int[] posterAttrs = {R.attr.giftPosterAdsRes, R.attr.giftPosterAdsSize};
    public static final int[] admobInflateAttrs = {R.attr.admobAutoControl, R.attr.admobGroupName, R.attr.admobInflateLayoutId, R.attr.admobLoadNextAd, R.attr.admobShowEvenIfHideAds};
    public static final int[] admobSimpleAttrs = {R.attr.admobAutoControl, R.attr.admobGroupName, R.attr.admobLoadNextAd};
    public static final int[] roundedImageAttrs = {android.R.attr.scaleType, R.attr.riv_border_color, R.attr.riv_border_width, R.attr.riv_corner_radius, R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right, R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right, R.attr.riv_mutate_background, R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y, R.attr.riv_use_context_direction};

    // Last element of the progression from first towards last with the given step.
    public static final int roundToStep(int first, int last, int step) {
        // Remainders are normalized to 0..step-1, so -7 % 3 = -1 becomes 2. Example: first 0, last
        // 10, step 3 gives remainders 0 and 1, diff 1, and result 9 from the run 0, 3, 6, 9. An
        // empty progression returns last.
        if (step <= 0) {
            // Inside step <= 0, this holds only for step 0.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // A negative step mirrors the positive case. First 10, last 0, step -3 gives
            // remainders 1 and 0, diff 1, and result 1 from the run 10, 7, 4, 1.
            if (first > last) {
                int positiveStep = -step;
                int firstMod = first % positiveStep;
                int firstRem = firstMod < 0 ? firstMod + positiveStep : firstMod;
                int lastMod = last % positiveStep;
                int diff = (firstRem - (lastMod < 0 ? lastMod + positiveStep : lastMod)) % positiveStep;
                return last + (diff < 0 ? diff + positiveStep : diff);
            }
            return last;
        }
        if (first < last) {
            int lastMod = last % step;
            int lastRem = lastMod < 0 ? lastMod + step : lastMod;
            int firstMod = first % step;
            int diff = (lastRem - (firstMod < 0 ? firstMod + step : firstMod)) % step;
            return last - (diff < 0 ? diff + step : diff);
        }
        return last;
    }

    /**
     * Every registered handler is tried, and one that throws does not stop the rest. Whatever the
     * handlers do, the exception finally reaches the current thread's uncaught exception handler.
     */
    public static final void handleCoroutineException(CoroutineScopeContext context, Throwable exception) {
        Iterator<ExceptionHandler> it = ((Collection<ExceptionHandler>) ExceptionHandlerRegistry.getHandlers()).iterator();
        while (it.hasNext()) {
            try {
                it.next().handleException(context, exception);
            } catch (Throwable handlerError) {
                // A handler that rethrows the original passes it through unwrapped, and
                // addSuppressedException then skips self-suppression. Any other handler error is
                // wrapped, with the original attached as suppressed.
                Throwable runtimeException = exception == handlerError ? exception : new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                AppUtils.addSuppressedException(runtimeException, exception);
                Thread threadCurrentThread = Thread.currentThread();
                threadCurrentThread.getUncaughtExceptionHandler().uncaughtException(threadCurrentThread, runtimeException);
            }
        }
        try {
            // Attaches the coroutine context as diagnostic data; failures here are ignored so the
            // delivery below still happens.
            AppUtils.addSuppressedException(exception, new ContextDiagnosticException(context));
        } catch (Throwable unused) {
        }
        Thread threadCurrentThread2 = Thread.currentThread();
        threadCurrentThread2.getUncaughtExceptionHandler().uncaughtException(threadCurrentThread2, exception);
    }

    public static void setRetrieverSource(MediaMetadataRetriever retriever, Audio audio) {
        // From API 30, an unreadable path is retried as a MediaStore audio content URI built from
        // the audio id. If that setDataSource fails, the plain path is used anyway.
        if (Build.VERSION.SDK_INT >= 30) {
            File file = new File(audio.getPath());
            if (!file.canRead()) {
                try {
                    retriever.setDataSource(ActivityTracker.getInstance().getApplication2(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId()));
                    return;
                } catch (Exception unused) {
                }
            }
        }
        retriever.setDataSource(audio.getPath());
    }

    /**
     * Same fallback order as setRetrieverSource; an IOException from the final path-based call
     * reaches the caller.
     */
    public static void setPlayerSource(MediaPlayer player, Audio audio) throws IOException {
        if (Build.VERSION.SDK_INT >= 30) {
            File file = new File(audio.getPath());
            if (!file.canRead()) {
                try {
                    player.setDataSource(ActivityTracker.getInstance().getApplication2(), ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId()));
                    return;
                } catch (Exception unused) {
                }
            }
        }
        player.setDataSource(audio.getPath());
    }

    public static void checkArgument(String errorMessage, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Argument must not be null");
        }
    }

    public static void clearPendingFinishers() {
        // The lookup runs once, and the field name depends on f0_2.k(). A failure clears
        // finisherSupported so later calls skip the lookup; a null result is looked up again on
        // the next call.
        if (pendingFinishers == null && finisherSupported) {
            try {
                pendingFinishers = androidx.core.view.f0_2.k() ? (LinkedList) android.support.v4.media.session.AppHelpers.queuedWorkField("sFinishers") : (ConcurrentLinkedQueue) android.support.v4.media.session.AppHelpers.queuedWorkField("sPendingWorkFinishers");
            } catch (Exception unused) {
                finisherSupported = false;
            }
        }
        AbstractCollection abstractCollection = pendingFinishers;
        if (abstractCollection != null) {
            // Removes every queued finisher in the found collection.
            abstractCollection.clear();
        }
    }

    /**
     * Null or whitespace-only text counts as empty, so "  " gives true.
     */
    public static boolean isEmptyOrBlank(CharSequence charSequence) {
        if (charSequence != null) {
            return "".contentEquals(charSequence.toString().trim());
        }
        return true;
    }

    /**
     * Null-safe equality: two nulls are equal, while a null and a non-null value are not.
     */
    public static boolean equalsNullable(Object obj, Object obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }

    /**
     * Same trimmed-empty test as isEmptyOrBlank, for a String.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * Parses in base 10, and any failure, including null or "12a", gives defaultValue. intValue
     * keeps the low 32 bits, so "4294967297" gives 1.
     */
    public static int parseIntOrDefault(int defaultValue, String str) {
        try {
            return new BigInteger(str, 10).intValue();
        } catch (Exception unused) {
            return defaultValue;
        }
    }
}
