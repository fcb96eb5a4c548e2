/*
 * Builds the content view of a promotion dialog for one GiftEntity: icon, title, description with
 * a rocket drawable, and a green install button. Every element except the close button opens the
 * gift through AppWallManager. Each click, close included, is first recorded by ClickTracker.
 */
package app.gallevio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.f0_2;

import app.gift3.GiftUtils;
import app.util.ToastUtil;

import com.prisario.appwall.GiftEntity;

import app.gift.AppWallManager;


import tracking.ClickTracker;

import tool.music.ringtonemaker.R;

public final class AppWallDialog extends AppWallBaseDialog implements View.OnClickListener {

    public AppWallDialog(Context context, GiftEntity gift) {
        super(context, gift);
    }

    @Override
    protected final View createView() {
        Context context = this.context;
        // Inflated without a parent, so the view gets layout params only when the base dialog
        // attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_appwall_display, null);
        ImageView ivImg = view.findViewById(R.id.appwall_image);
        app.alertfactory.AppWallManager.showGiftIcon(ivImg, gift.getIconUrl());
        TextView tvTitle = view.findViewById(R.id.appwall_name);
        tvTitle.setText(gift.getTitle());
        TextView tvDes = view.findViewById(R.id.appwall_details);
        tvDes.setText(GiftUtils.buildMessage(context, R.drawable.gift_display_rocket_2, gift.getDescription()));
        TextView install = view.findViewById(R.id.appwall_dialog_install);
        install.setBackground(ToastUtil.createBackground(context.getResources().getColor(R.color.appwall_color_install_green), f0_2.d(context, 3.0f), 0x33ffffff));
        install.setOnClickListener(this);
        ivImg.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        view.findViewById(R.id.appwall_dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        ClickTracker.track();
        // A close click is tracked but causes no other action in this method.
        if (view.getId() != R.id.appwall_dialog_close) {
            Context context = view.getContext();
            AppWallManager.getInstance().openGift(gift);
        }
    }
}
