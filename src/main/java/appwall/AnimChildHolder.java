/*
 * Binds one gift-wall item that it adds to a parent `ViewGroup`. The constructor inflates the item
 * layout from `AnimParams` into the parent and keeps the new child view and its index.
 * `setGiftEntity` fills the icon, title, details and new/hot badge, using the `AnimParams`
 * defaults when no entity is set. `handleAction` then acts on the current entity according to flag
 * bits. When `AppHelpers.isDebug()` is true, creation and binding are logged.
 */
package appwall;

import android.content.Context;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.alertfactory.ImageLoader;
import app.gift.AppWallManager;
import app.gift3.GiftUtils;
import app.giftdialog.GiftDialogHelper;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import tool.music.ringtonemaker.R;

public final class AnimChildHolder {

    private ViewGroup parent;

    private AnimParams animParams;

    private GiftEntity giftEntity;

    private int childIndex;

    private View childView;

    private ImageView imageView, newImage;

    private TextView nameView, detailsView;

    public AnimChildHolder(ViewGroup parent, AnimParams params) {
        this.parent = parent;
        this.animParams = params;
        View.inflate(parent.getContext(), animParams.getItemLayoutId(), parent);
        // Inflating with the parent appends to it, so the last child is the new item. For example,
        // with two existing children the index is 2.
        childIndex = parent.getChildCount() - 1;
        childView = parent.getChildAt(childIndex);

        imageView = (ImageView) childView.findViewById(R.id.appwall_item_image);
        nameView = (TextView) childView.findViewById(R.id.appwall_item_name);
        detailsView = (TextView) childView.findViewById(R.id.appwall_item_details);
        newImage = (ImageView) childView.findViewById(R.id.appwall_item_new);

        if (AppHelpers.isDebug()) {
            Log.e("AnimChildHolder", "createChildView:" + parent.getChildCount());
        }
        // Starting with null shows the default icon and texts and hides the badge.
        setGiftEntity(null);
    }

    public final void setGiftEntity(GiftEntity giftEntity) {
        if (AppHelpers.isDebug()) {
            Log.e("AnimChildHolder", "setGiftEntity:" + childIndex + " title:" + (giftEntity == null ? "null" : giftEntity.getTitle()));
        }
        // Setting the same non-null entity again skips reloading. Null always passes, so the
        // defaults are rewritten each time.
        if (giftEntity != null && this.giftEntity == giftEntity) {
            return;
        }
        this.giftEntity = giftEntity;
        // Each view is optional because the item layout may lack that id, and such views are
        // skipped.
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
                // "New" wins over "hot", and if neither applies the badge is hidden.
                boolean[] b2 = GiftUtils.getWallStates(this.giftEntity);// new, hot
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

    public final int getChildIndex() {
        return childIndex;
    }

    // flags: 1 = update and show the gift, 2 = open the gift activity, 4 = open the gift;
    // the gift activity is opened when nothing else was handled
    public final void handleAction(int flags) {
        // `handle` counts only actions that ran. Bits 1 or 4 with no entity do not count, so flags
        // 1 with a null entity still open the gift activity. Flags 5 with an entity update and
        // show the gift dialog and open the gift, without starting the activity.
        boolean handle = false;
        Context context = parent.getContext();
        // A local copy keeps every branch working on the same entity.
        final GiftEntity giftEntity = this.giftEntity;

        if ((flags & 1) == 1 && giftEntity != null) {
            AppWallManager.getInstance().getGifts().updateGift(giftEntity, true);
            GiftDialogHelper.show(context, giftEntity);
            handle = true;
        }
        if ((flags & 2) == 2) {
            GiftActivity.start(context);
            handle = true;
        }
        if ((flags & 4) == 4 && giftEntity != null) {
            AppWallManager.getInstance().openGift(giftEntity);
            handle = true;
        }
        if (!handle) {
            GiftActivity.start(context);
        }
    }
}
