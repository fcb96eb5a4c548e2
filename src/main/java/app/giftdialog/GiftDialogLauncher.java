/*
 * Shows one gift in a single call. Null gifts and finishing activities are skipped. The content is
 * chosen and its view is detached from any old parent, then placed in a title-less dialog with a
 * clear background. Each known child view gets a listener that first lets the content handle the
 * click and then dismisses the dialog.
 */
package app.giftdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.alertfactory.AppWallManager;
import app.gallevio.AppWallBaseDialog;
import app.gallevio.AppWallDialog;
import app.gallevio.AppWallImageDialog;

import com.prisario.appwall.GiftEntity;

import tool.music.ringtonemaker.R;

/**
 * Offers one gift in a dialog: the poster variant when the gift is poster-styled and its poster is
 * cached, else the plain one (also in landscape, where the poster does not fit). Any click in the
 * content closes the dialog after the content handled it.
 */
public final class GiftDialogLauncher {
    private GiftDialogLauncher() {
    }

    public static void show(Context context, GiftEntity gift) {
        if (gift == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Landscape is passed to getView as the compact flag.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AppWallBaseDialog content = null;
        if (gift.isPosterStyle() && gift.getPosterUrl() != null) {
            // A null bitmap leaves content null, so the plain dialog is used instead.
            Bitmap poster = AppWallManager.loadBitmap(gift.getPosterUrl());
            if (poster != null) {
                content = new AppWallImageDialog(context, gift, poster);
            }
        }
        if (content == null) {
            content = new AppWallDialog(context, gift);
        }
        // A content that cannot build a view shows nothing.
        View view = content.getView(landscape);
        if (view == null) {
            return;
        }
        // The content keeps its view after the first build, so a view from an earlier dialog can
        // still have a parent; setContentView would throw for a view that already has one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // A ColorDrawable of 0 is fully transparent, so only the content's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // This cast requires every content class to implement View.OnClickListener, or it throws
        // ClassCastException.
        final View.OnClickListener handler = (View.OnClickListener) content;
        View.OnClickListener closing = v -> {
            handler.onClick(v);
            dialog.dismiss();
        };
        // Only these ids get the closing listener; an id that a layout lacks is skipped.
        int[] ids = {R.id.appwall_dialog_close, R.id.appwall_dialog_install, R.id.appwall_image, R.id.appwall_name,
                R.id.appwall_details, R.id.appwall_poster, R.id.appwall_details_group};
        for (int id : ids) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setOnClickListener(closing);
            }
        }
        dialog.show();
    }
}
