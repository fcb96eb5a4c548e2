/*
 * Lays out the gift page with a poster. In portrait it adjusts the poster's weight and margins and
 * the description's text to the screen's aspect ratio. bindViews fills the title, description and
 * icon and sizes the poster only when not landscape. It then sets the description's line spacing
 * from the smallest screen width and registers the base click handler on every element, the poster
 * included.
 */
package app.gallevio;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;

import app.gift3.GiftUtils;
import app.util.AppUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.GiftPosterView;


import tool.music.ringtonemaker.R;

/**
 * Variant showing the poster bitmap that GalleVioBase.create already loaded.
 */
public final class PosterGalleVio extends GalleVioBase {
    private Bitmap posterBitmap;

    public PosterGalleVio(Activity activity, GiftEntity gift, boolean landscape, Bitmap bitmap) {
        super(activity, gift, landscape);
        posterBitmap = bitmap;
    }

    @Override
    public int getLayoutId() {
        return landscape ? R.layout.activity_gift_display_poster_land : R.layout.activity_gift_display_poster;
    }

    @Override
    public void bindViews() {
        boolean land = landscape;
        Activity activity = this.activity;
        ImageView ivImg = activity.findViewById(R.id.gift_display_icon);
        GiftPosterView ivPoster = activity.findViewById(R.id.gift_display_poster);
        ivPoster.setPosterBitmap(posterBitmap);
        TextView tvTitle = activity.findViewById(R.id.gift_display_title);
        TextView tvDes = activity.findViewById(R.id.gift_display_des);
        tvTitle.setText(gift.getTitle());
        tvDes.setText(GiftUtils.buildMessage(activity, R.drawable.gift_display_rocket, gift.getDescription()));
        if (!land) {
            // Without existing params, full-width, zero-height LinearLayout params are used so the
            // weight decides the poster's height.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivPoster.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(-1, 0);
            }
            DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(activity);
            // The ratio below is the screen height over its shorter side, which in portrait is the
            // long side over the short one.
            int minSide = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            displayMetrics = AppUtils.getDisplayMetrics(activity);
            int screenHeight = displayMetrics.heightPixels;
            // Both values must be positive before the ratio is taken, so a zero screen size skips
            // all sizing.
            if (minSide > 0 && screenHeight > 0) {
                float lineMulti;
                int margin;
                float textSize;
                // Adjust poster weight, margins and text to the screen's aspect ratio
                float height = ((float) screenHeight) / ((float) minSide);
                if (height < 1.67f) {
                    layoutParams.weight = 100.0f;
                    margin = f0_2.d(activity, 8.0f);
                    layoutParams.topMargin = margin;
                    lineMulti = 1.1f;
                    textSize = 13.0f;
                } else if (height < 1.78f) {
                    layoutParams.weight = 100.0f;
                    margin = f0_2.d(activity, 12.0f);
                    layoutParams.topMargin = margin;
                    lineMulti = 1.2f;
                    textSize = 14.0f;
                } else if (height < 2.0f) {
                    layoutParams.weight = 30.0f;
                    margin = f0_2.d(activity, 16.0f);
                    layoutParams.topMargin = margin;
                    lineMulti = 1.3f;
                    textSize = 14.0f;
                } else {
                    layoutParams.weight = 20.0f;
                    margin = f0_2.d(activity, 4.0f);
                    layoutParams.topMargin = margin;
                    lineMulti = 1.4f;
                    textSize = 15.0f;
                }
                tvDes.setLineSpacing(tvDes.getLineSpacingExtra(), lineMulti);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so these sizes are scaled pixels.
                tvDes.setTextSize(2, textSize);
                // The bottom margin is the top margin minus the description's text size in pixels,
                // so it goes negative when the text is larger. A 36 px margin with 42 px text
                // gives -6.
                layoutParams.bottomMargin = (int) (((float) layoutParams.topMargin) - tvDes.getTextSize());
                ivPoster.setLayoutParams(layoutParams);
            }
        }
        Configuration configuration = activity.getResources().getConfiguration();
        // Screens narrower than 360dp and all landscape layouts get a multiplier of 1.0, others
        // 1.4; the existing extra spacing is kept in both cases.
        if (configuration.smallestScreenWidthDp < 360 || land) {
            tvDes.setLineSpacing(tvDes.getLineSpacingExtra(), 1.0f);
        } else {
            tvDes.setLineSpacing(tvDes.getLineSpacingExtra(), 1.4f);
        }
        app.alertfactory.AppWallManager.showGiftIcon(ivImg, gift.getIconUrl());
        ivImg.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        activity.findViewById(R.id.gift_display_close).setOnClickListener(this);
        activity.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        activity.findViewById(R.id.gift_display_download).setOnClickListener(this);
        // The poster also opens the gift through the base click handler.
        activity.findViewById(R.id.gift_display_poster).setOnClickListener(this);
    }
}
