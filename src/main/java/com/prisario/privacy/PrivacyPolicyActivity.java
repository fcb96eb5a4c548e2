package com.prisario.privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.alertfactory.AppWallManager;
import app.privacy.PolicyListener;
import app.privacy.PrivacyConfig;
import app.util.ObjectCache;

import com.prisario.ringtone.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

/**
 * Shows the privacy policy described by the PrivacyConfig that the opener stored in ObjectCache
 * under "PrivacyPolicyParams". The HTML comes from PolicyLoader: cache, network, then the asset.
 */
public class PrivacyPolicyActivity extends BaseActivity implements PolicyListener {
    TextView privacyText;

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Object params = ObjectCache.take("PrivacyPolicyParams", false);
        PrivacyConfig config = params instanceof PrivacyConfig ? (PrivacyConfig) params : new PrivacyConfig();
        privacyText = findViewById(R.id.privacy_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        if (config.getTitle() != null) {
            toolbar.setTitle(config.getTitle());
        } else {
            toolbar.setTitle(R.string.private_policy);
        }
        toolbar.setTitleTextColor(config.getTitleColor());
        toolbar.setBackgroundColor(config.getBackgroundColor());
        if (config.getBackground() != null) {
            view.setBackground(config.getBackground());
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        // The loading text stays until onPolicyLoaded replaces it.
        privacyText.setText(R.string.common_loading);
        AppWallManager.loadAsync(config.getFileName(), config.getUrl(), this);
    }

    @Override
    public void onPolicyLoaded(String html) {
        if (isFinishing() || isDestroyed() || privacyText == null) {
            return;
        }
        if (html == null) {
            privacyText.setText("");
            return;
        }
        privacyText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * The listener is detached before super.onDestroy, so no result arrives after destruction.
     */
    @Override
    protected void onDestroy() {
        AppWallManager.clearCallback(this);
        super.onDestroy();
    }
}
