/*
 * Fills the same gift-wall item content as `AnimChildHolder`, but into views already present in an
 * `AppWallLayout` instead of inflating a child. `setGiftEntity` shows the icon, title, details and
 * new/hot badge, or the `AnimParams` defaults when no entity is set. `handleAction` always starts
 * the gift activity, and also opens the gift when one is set.
 */
package appwall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alertfactory.ImageLoader;
import app.gift.AppWallManager;
import app.gift3.GiftUtils;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import tool.music.ringtonemaker.R;

public final class AppWallItemHolder {

    private AppWallLayout layout;

    private AnimParams animParams;

    private GiftEntity giftEntity;

    private ImageView imageView, newImage;

    private TextView nameView, detailsView;

    public AppWallItemHolder(AppWallLayout layout, AnimParams params) {
        this.layout = layout;
        this.animParams = params;

        // The views are searched in the whole layout, and any that are missing stay null and are
        // skipped when binding.
        imageView = (ImageView) layout.findViewById(R.id.appwall_item_image);
        nameView = (TextView) layout.findViewById(R.id.appwall_item_name);
        detailsView = (TextView) layout.findViewById(R.id.appwall_item_details);
        newImage = (ImageView) layout.findViewById(R.id.appwall_item_new);

        // Starts with the default icon and texts and a hidden badge.
        setGiftEntity(null);
    }

    public final void setGiftEntity(GiftEntity giftEntity) {
        // Reloading is skipped only for the same non-null entity, so null always rewrites the
        // defaults.
        if (giftEntity != null && this.giftEntity == giftEntity) {
            return;
        }
        this.giftEntity = giftEntity;
        if (imageView != null) {
            ImageLoader.loadImage(imageView, giftEntity == null ? null : giftEntity.getIconPath(), animParams.getDefaultIcon());
        }
        if (nameView != null) {
            nameView.setText(this.giftEntity == null ? animParams.getDefaultTitle() : this.giftEntity.getTitle());
        }
        if (detailsView != null) {
            detailsView.setText(this.giftEntity == null ? animParams.getDefaultDetails() : this.giftEntity.getDetails());
        }
        if (newImage != null) {
            if (this.giftEntity != null) {
                boolean[] b2 = GiftUtils.getWallStates(this.giftEntity);// new, hot
                // "New" takes precedence over "hot", and if neither applies the badge is hidden.
                if (b2[0]) {
                    newImage.setImageResource(R.drawable.new_image);
                    newImage.setVisibility(View.VISIBLE);
                } else if (b2[1]) {
                    newImage.setImageResource(R.drawable.appwall_hot);
                    newImage.setVisibility(View.VISIBLE);
                } else {
                    newImage.setVisibility(View.GONE);
                }
            } else {
                newImage.setVisibility(View.GONE);
            }
        }
    }

    public final GiftEntity getGiftEntity() {
        return giftEntity;
    }

    public final void handleAction() {
        Context context = layout.getContext();
        final GiftEntity giftEntity = this.giftEntity;
        // The activity starts even without an entity, and the gift is opened only after it, when
        // one is bound.
        GiftActivity.start(context);
        if (giftEntity == null) {
            return;
        }
        AppWallManager.getInstance().openGift(giftEntity);
    }
}
