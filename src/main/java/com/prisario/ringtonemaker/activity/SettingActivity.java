/*
 * Runs the settings screen. It routes toolbar back navigation and each settings row to one click
 * dispatcher, fills in fixed storage-path and share text, and keeps a new-item badge in step with
 * the app wall manager. The activity registers as a count listener at the end of onCreate and
 * unregisters in onDestroy, so badge updates arrive only between those calls. The language row
 * flips an icon's selected state, saves it to preferences, then reapplies the language.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.listener.AppWallCountListener;
import com.prisario.privacy.PrivacyParams;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.view.AppWalNumView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;

import app.common.language.LanguageHelper;
import app.common.ringtone.dialog.ShareDialog;
import app.common.ringtone.util.ActivityCollector;
import app.common.ringtone.util.Preferences;
import tool.music.ringtonemaker.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        AppWallCountListener {

    private AppWalNumView appWallNum;
    private ShareDialog shareDialog;
    private ImageView useEnglishView;

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityCollector.getInstance().addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.left_menu_setting);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        findViewById(R.id.setting_scan).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.private_policy).setOnClickListener(this);
        findViewById(R.id.private_policy).setOnClickListener(this);
        findViewById(R.id.setting_language).setOnClickListener(this);
        findViewById(R.id.hot_app).setOnClickListener(this);

        ((TextView) findViewById(R.id.setting_save_path)).setText("Internal storage/RingtoneMaker");
        ((TextView) findViewById(R.id.setting_share_path)).setText(getString(R.string.share_tip, "&"));
        appWallNum = (AppWalNumView) findViewById(R.id.appwall_num);
        useEnglishView = (ImageView) (findViewById(R.id.use_english));
        // The icon's selected state is the language toggle's on/off value, seeded from the stored
        // preference.
        useEnglishView.setSelected(Preferences.isUseEnglish());
        // The badge shows the count only when it is positive, for example a count of 3 displays
        // "3". A count of 0 uses INVISIBLE rather than GONE, so the badge keeps its layout space.
        if (AppWallManager.getInstance().getNewCount() > 0) {
            appWallNum.setVisibility(View.VISIBLE);
            appWallNum.setNumber(String.valueOf(AppWallManager.getInstance().getNewCount()));
        } else {
            appWallNum.setVisibility(View.INVISIBLE);
        }
        // Registered only after the badge is first set, and paired with removeCountListener in
        // onDestroy, which runs before super.onDestroy.
        AppWallManager.getInstance().addCountListener(this);
    }

    @Override
    protected void onDestroy() {
        AppWallManager.getInstance().removeCountListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_scan: {
                AndroidUtil.start(this, ScanActivity.class);
            }
            break;
            case R.id.hot_app: {
                GiftActivity.open(this, 0);
            }
            break;
            case R.id.private_policy: {
                // The policy screen receives a bundled asset path and a remote address for the
                // same text.
                PrivacyParams privacyPolicy = new PrivacyParams();
                privacyPolicy.setAssetPath("privacy.txt");
                privacyPolicy.setUrl("https://apps.example/privacy/AppPrivacy.txt");
                PrivacyPolicyActivity.start(this, privacyPolicy);
            }
            break;
            case R.id.setting_share: {
                // Appends the store page for this app's own package name to the localized share
                // message.
                String message = getString(R.string.share_message) + "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                ArrayList<String> list = new ArrayList<>();
                list.add(message);
                // The dialog is created lazily on the first share click and then reused, so it
                // keeps the list built on that first click.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, list, "text/plain");
                }
                // A second tap while the dialog is open does nothing instead of calling show
                // again. The return leaves onClick just as break would.
                if (shareDialog.isShowing()) {
                    return;
                }
                shareDialog.show();
            }
            break;
            case R.id.setting_language: {
                // Flips the toggle first and saves the new value before the language is applied.
                useEnglishView.setSelected(!useEnglishView.isSelected());
                Preferences.setUseEnglish(useEnglishView.isSelected());
                LanguageHelper.applyLanguage(this);
            }
            break;
            default:
                break;
        }
    }

    // Refreshes the app wall badge when its count changes
    @Override
    public void onAppWallCountChanged() {
        // Uses the same rule as onCreate, so the badge looks the same whether it was set at
        // startup or by a later count change.
        if (AppWallManager.getInstance().getNewCount() > 0) {
            appWallNum.setVisibility(View.VISIBLE);
            appWallNum.setNumber(String.valueOf(AppWallManager.getInstance().getNewCount()));
        } else {
            appWallNum.setVisibility(View.INVISIBLE);
        }
    }
}
