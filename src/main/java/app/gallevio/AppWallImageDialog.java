/*
 * Promotion dialog variant that shows a poster bitmap beside the gift's icon, title and install
 * button. It keeps a plain AppWallDialog for the same gift and hands getView(true) to it, so one
 * flag switches between that plain layout and the poster layout built by createView. Clicks behave
 * as in the plain dialog: any view except close opens the gift after tracking.
 */
package app.gallevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.f0_2;

import app.gift3.GiftUtils;
import app.util.ToastUtil;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.view.SquareImageView;

import app.gift.AppWallManager;


import tracking.ClickTracker;

import tool.music.ringtonemaker.R;

public final class AppWallImageDialog extends AppWallBaseDialog implements View.OnClickListener {
    private Bitmap bitmap;
    /**
     * Created in the constructor so that getView(true) can delegate without further setup.
     */
    private AppWallDialog dialog;

    public AppWallImageDialog(Context context, GiftEntity gift, Bitmap bitmap) {
        super(context, gift);
        this.bitmap = bitmap;
        dialog = new AppWallDialog(context, gift);
    }

    @Override
    public final View getView(boolean z) {
        return z ? dialog.getView(true) : super.getView(false);
    }

    @Override
    protected final View createView() {
        Bitmap bitmap;
        Context context = this.context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_appwall_image_display, null);
        ImageView ivImg = view.findViewById(R.id.appwall_image);
        app.alertfactory.AppWallManager.showGiftIcon(ivImg, gift.getIconUrl());
        TextView tvTitle = view.findViewById(R.id.appwall_name);
        tvTitle.setText(gift.getTitle());
        TextView install = view.findViewById(R.id.appwall_dialog_install);
        install.setBackground(ToastUtil.createBackground(context.getResources().getColor(R.color.appwall_color_install_green),
                f0_2.d(context, 3.0f), 0x33ffffff));
        SquareImageView ivPoster = view.findViewById(R.id.appwall_poster);
        ivPoster.setImageBitmap(this.bitmap);
        bitmap = this.bitmap;
        // The aspect ratio is height over width, so a bitmap 600 wide and 300 high gives 0.5. A
        // null or zero-width bitmap skips this step, which avoids dividing by zero and keeps the
        // view's own ratio.
        if (bitmap != null && bitmap.getWidth() > 0) {
            ivPoster.setAspectRatio(((float) this.bitmap.getHeight()) / ((float) this.bitmap.getWidth()));
        }
        install.setOnClickListener(this);
        ivPoster.setOnClickListener(this);
        ivImg.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        view.findViewById(R.id.appwall_dialog_close).setOnClickListener(this);
        // This layout's description is not bound directly; its whole details group and the poster
        // are clickable instead.
        view.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        return view;
    }


    @Override
    public final void onClick(View view) {
        ClickTracker.track();
        if (view.getId() != R.id.appwall_dialog_close) {
            Context context = view.getContext();
            AppWallManager.getInstance().openGift(gift);
        }
    }
}
