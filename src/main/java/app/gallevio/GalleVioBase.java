/*
 * Base for the full-screen gift display page: it picks a poster or plain variant and handles
 * clicks for both. create loads the poster bitmap directly when the gift is poster-styled, and
 * falls back to the plain variant when the URL or the bitmap is missing. Subclasses give the
 * layout id and bind views looked up in the activity, so bindViews must run after that layout is
 * set.
 */
package app.gallevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.prisario.appwall.GiftEntity;

import app.filter.GiftKey;

import app.gift.AppWallManager;


import tool.music.ringtonemaker.R;

public abstract class GalleVioBase implements View.OnClickListener {
    protected Activity activity;
    protected GiftEntity gift;
    protected boolean landscape;

    public GalleVioBase(Activity activity, GiftEntity gift, boolean landscape) {
        this.activity = activity;
        this.gift = gift;
        this.landscape = landscape;
    }

    public static GalleVioBase create(Activity activity, GiftEntity gift, boolean landscape) {
        if (gift.getPosterUrl() != null && gift.isPosterStyle()) {
            Bitmap bitmap = app.alertfactory.AppWallManager.loadBitmap(gift.getPosterUrl());
            if (bitmap != null) {
                return new PosterGalleVio(activity, gift, landscape, bitmap);
            }
        }
        return new PlainGalleVio(activity, gift, landscape);
    }

    public abstract void bindViews();

    public abstract int getLayoutId();

    /**
     * Close only finishes the activity. Any other click looks the gift up again in
     * AppWallManager's store by GiftKey, uses the held gift if none is found, finishes the
     * activity and then opens the gift.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.gift_display_close) {
            activity.finish();
            return;
        }
        GiftEntity target = (GiftEntity) AppWallManager.getInstance().getGifts().query(new GiftKey(gift));
        if (target == null) {
            target = gift;
        }
        activity.finish();
        AppWallManager.getInstance().openGift(target);
    }
}
