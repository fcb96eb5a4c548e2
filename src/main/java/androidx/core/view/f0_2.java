package androidx.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import app.audio.AudioPiece;
import app.audio.AudioPlayInfo;
import app.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class f0_2 {
    private static boolean initialized;

    private f0_2() {
    }

    /**
     * Colours a toolbar SearchView with the theme's primary text colour: text, hint (half alpha)
     * and icons; the underline of the edit plate is removed.
     */
    public static void c(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        TypedArray array = searchView.getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int textColor = array.getColor(0, Color.WHITE);
        array.recycle();
        TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text != null) {
            text.setTextColor(textColor);
            text.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 128));
        }
        View plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (plate != null) {
            plate.setBackgroundColor(Color.TRANSPARENT);
        }
        int[] icons = {androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn,
                androidx.appcompat.R.id.search_mag_icon};
        for (int id : icons) {
            View view = searchView.findViewById(id);
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable.mutate());
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(textColor));
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * dp to px, rounded.
     */
    public static int d(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * sp to px, rounded.
     */
    public static int o(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Pieces of a cut. keepSelection: the range start..end alone; otherwise the audio without
     * that range (0..start followed by end..duration). Empty ranges are left out. When options is
     * an AudioPiece it is the template of the effects: its volume goes to every piece, its fade
     * in to the first and its fade out to the last.
     */
    public static ArrayList f(AudioPlayInfo source, Object options, int start, int end, boolean keepSelection) {
        ArrayList pieces = new ArrayList();
        if (keepSelection) {
            addPiece(pieces, source, start, end);
        } else {
            addPiece(pieces, source, 0, start);
            addPiece(pieces, source, end, source.getDuration());
        }
        applyOptions(pieces, options);
        return pieces;
    }

    /**
     * Pieces of a paste: the source up to position, then the given pieces, then the rest of the
     * source. Options apply as in f(), to the source pieces only.
     */
    public static ArrayList g(AudioPlayInfo source, Object options, int position, ArrayList records) {
        ArrayList pieces = new ArrayList();
        int duration = source.getDuration();
        int at = Math.max(0, Math.min(position, duration));
        addPiece(pieces, source, 0, at);
        int head = pieces.size();
        addPiece(pieces, source, at, duration);
        applyOptions(pieces, options);
        if (records != null) {
            pieces.addAll(head, records);
        }
        return pieces;
    }

    private static void addPiece(List pieces, AudioPlayInfo source, int start, int end) {
        if (end > start) {
            pieces.add(new AudioPiece(source, start, end - start));
        }
    }

    private static void applyOptions(List pieces, Object options) {
        if (!(options instanceof AudioPiece) || pieces.isEmpty()) {
            return;
        }
        AudioPiece template = (AudioPiece) options;
        for (Object piece : pieces) {
            ((AudioPiece) piece).volume = template.volume;
        }
        ((AudioPiece) pieces.get(0)).fadeIn = template.fadeIn;
        ((AudioPiece) pieces.get(pieces.size() - 1)).fadeOut = template.fadeOut;
    }

    /**
     * Baseline that centres the paint's text vertically on centerY.
     */
    public static float h(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2.0f;
    }

    /**
     * True from Android 8.0 (API 26), where QueuedWork keeps its finishers in sFinishers.
     */
    public static boolean k() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Loads a properties file from the assets; empty when it is missing or unreadable.
     */
    public static Properties m(Context context, String assetName) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            properties.load(in);
        } catch (Exception e) {
        } finally {
            com.airbnb.lottie.CommonHelpers.closeQuietly(in);
        }
        return properties;
    }

    /**
     * MediaStore volume name of the storage holding the path; the primary external volume when
     * no other volume matches.
     */
    public static String n(Context context, String path) {
        if (Build.VERSION.SDK_INT >= 30 && path != null) {
            StorageManager manager = context.getSystemService(StorageManager.class);
            if (manager != null) {
                for (StorageVolume volume : manager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && !volume.isPrimary() && path.startsWith(dir.getAbsolutePath() + "/")) {
                        String name = volume.getMediaStoreVolumeName();
                        if (name != null) {
                            return name;
                        }
                    }
                }
            }
            return MediaStore.VOLUME_EXTERNAL_PRIMARY;
        }
        return "external";
    }

    /**
     * One-time start-up: the debug log flag follows the developer marker file.
     */
    public static synchronized void q() {
        if (!initialized) {
            initialized = true;
            android.support.v4.media.session.AppHelpers.setDebug(Logger.isInCompany);
        }
    }
}
