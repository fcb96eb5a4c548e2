/*
 * Settings screen. It shows the fixed save path and binds six rows to onClick: share, privacy
 * policy, app wall, language toggle, update-reminder toggle and a manual update check. Both
 * toggles keep an ImageView's selected state in step with a stored flag: "use_english" in
 * AppPreferences and the reminder flag in UpdateManager. The activity registers itself with
 * UpdateManager in initView, and onAdStatusChanged shows or hides the "new" badge.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.gift.AppWallManager;
import app.privacy.PrivacyConfig;
import app.ringtone.util.AppPreferences;
import app.util.ViewStateUtils;
import app.util.ObjectCache;
import app.util.WindowUtils2;
import app.language.LanguageHelper;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import update.UpdateListener;
import update.UpdateManager;
import status.AdStatus;

import tool.music.ringtonemaker.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener, UpdateListener {
    private ImageView useEnglishImage;
    private ImageView noCheckUpdateImage;
    private ImageView newImage;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected final void initView(View view, Bundle bundle) {
        // Sets the spacer's height to the status bar's height so the toolbar sits below it.
        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon((int) R.drawable.vector_menu_back);
        toolbar.setTitle((int) R.string.left_menu_setting);
        toolbar.setNavigationOnClickListener(new BackButtonClickListener(this, 2));
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.private_policy).setOnClickListener(this);
        findViewById(R.id.hot_app).setOnClickListener(this);
        findViewById(R.id.setting_language).setOnClickListener(this);
        findViewById(R.id.setting_no_check_update).setOnClickListener(this);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_save_path)).setText(
                "Internal storage/" + Environment.DIRECTORY_MUSIC + "/RingtoneMaker");
        ((TextView) findViewById(R.id.setting_share_path)).setText(getString(R.string.share_tip));

        useEnglishImage = (ImageView) findViewById(R.id.use_english);
        // Restores the language toggle from preferences; it defaults to off when the key is
        // absent.
        useEnglishImage.setSelected(AppPreferences.getInstance2().getBoolean("use_english", false));
        noCheckUpdateImage = (ImageView) findViewById(R.id.no_check_update);
        noCheckUpdateImage.setSelected(UpdateManager.getInstance().isReminderHidden());
        newImage = (ImageView) findViewById(R.id.new_image);
        // The badge starts hidden and is shown only when onAdStatusChanged reports a shown status.
        ViewStateUtils.setGone(newImage, true);
        // The activity is passed both as the context and as the UpdateListener.
        UpdateManager.getInstance().checkForUpdateWithCallback(this, this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_app:
                AppWallManager.getInstance();
                GiftActivity.start(this);
                break;
            case R.id.private_policy:
                PrivacyConfig privacyConfig = new PrivacyConfig();
                privacyConfig.setTitle(getString(R.string.privacy_policy_title));
                privacyConfig.setUrlCn();
                privacyConfig.setUrl();
                privacyConfig.setBackground(new ColorDrawable(-1));
                privacyConfig.useBlackBackground();
                privacyConfig.resetTitleColor();
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                // The config is stored under "PrivacyPolicyParams" before the activity starts,
                // rather than being placed in the intent.
                ObjectCache.store(privacyConfig, "PrivacyPolicyParams");
                startActivity(intent);
                break;
            case R.id.setting_check_update:
                UpdateManager.getInstance().checkForUpdate(this);
                break;
            case R.id.setting_language:
                // Flips the icon first, then saves its new state, so the preference always matches
                // the icon before the language is applied.
                useEnglishImage.setSelected(!useEnglishImage.isSelected());
                AppPreferences.getInstance2().putBoolean("use_english", useEnglishImage.isSelected());
                LanguageHelper.applyLanguage(this);
                break;
            case R.id.setting_no_check_update:
                // Saves the inverse of the current flag and shows the same inverse on the icon.
                boolean isReminderHidden = UpdateManager.getInstance().isReminderHidden();
                UpdateManager.getInstance().setReminderHidden(!isReminderHidden);
                noCheckUpdateImage.setSelected(!isReminderHidden);
                break;
            case R.id.setting_share:
                try {
                    String title = getResources().getString(R.string.common_share_title);
                    // The share text is a prefix string followed by the store link built from this
                    // app's package name.
                    String msg = getResources().getString(R.string.common_share_prefix_msg)
                            + "https://play.google.com/store/apps/details?id=" + getPackageName();

                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    textIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(textIntent, title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public final void onAdStatusChanged(AdStatus adStatus) {
        ViewStateUtils.setGone(newImage, !adStatus.isShown());
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Reads the reminder flag again on return, so the icon matches the stored value.
        noCheckUpdateImage.setSelected(UpdateManager.getInstance().isReminderHidden());

    }
}
