/*
 * Plain variant of the gift page: icon, title and rocket-marked description, with no poster. The
 * landscape flag picks a portrait or landscape layout. Every bound view, close and download
 * included, sends its clicks to GalleVioBase.onClick.
 */
package app.gallevio;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.gift3.GiftUtils;

import com.prisario.appwall.GiftEntity;


import tool.music.ringtonemaker.R;

public final class PlainGalleVio extends GalleVioBase {
    public PlainGalleVio(Activity activity, GiftEntity gift, boolean landscape) {
        super(activity, gift, landscape);
    }

    @Override
    public int getLayoutId() {
        return landscape ? R.layout.activity_gift_display_land : R.layout.activity_gift_display;
    }

    @Override
    public void bindViews() {
        Activity activity = this.activity;
        ImageView ivImg = activity.findViewById(R.id.gift_display_icon);
        TextView tvTitle = activity.findViewById(R.id.gift_display_title);
        TextView tvDes = activity.findViewById(R.id.gift_display_des);
        tvTitle.setText(gift.getTitle());
        tvDes.setText(GiftUtils.buildMessage(activity, R.drawable.gift_display_rocket, gift.getDescription()));
        app.alertfactory.AppWallManager.showGiftIcon(ivImg, gift.getIconUrl());
        ivImg.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvDes.setOnClickListener(this);
        activity.findViewById(R.id.appwall_details_group).setOnClickListener(this);
        activity.findViewById(R.id.gift_display_close).setOnClickListener(this);
        activity.findViewById(R.id.gift_display_download).setOnClickListener(this);
    }
}
