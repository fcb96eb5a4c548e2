package com.prisario.ringtonemaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.privacy.PrivacyLoader;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.lb.library.dialog.DialogManager;
import com.lb.library.progress.ProgressDialogHelper;

import app.base.ringtone.util.StatusBarHelper;
import tool.music.ringtonemaker.R;

public class PrivacyActivity extends BaseActivity {
    TextView privacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
        StatusBarHelper.getInstance().applyDefaultStyle(this);
        privacyText = findViewById(R.id.privacy_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.private_policy);
        toolbar.setNavigationOnClickListener(new PrivacyBackClickListener(this));
        // The loading dialog stays up until the load callback or onDestroy dismisses it.
        ProgressDialogHelper.show(this, getString(R.string.common_loading));
        PrivacyLoader.load("privacy.txt", "https://policy.example/privacy_policy.txt", new PrivacyLoadCallback(this));
    }


    /**
     * Open dialogs are dismissed and the load cancelled before super.onDestroy, so no callback
     * arrives after destruction.
     */
    @Override
    protected void onDestroy() {
        DialogManager.dismissAll();
        PrivacyLoader.cancel();
        super.onDestroy();
    }
}
