/*
 * Static help screen: it shows the editor tips layout with the shared activity style and a toolbar
 * titled with the tips string, whose back icon goes to TipsNavigationListener.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.core.ringtone.util.ActivityStyleManager;
import com.prisario.ringtonemaker.activity.base.BaseActivity;

import tool.music.ringtonemaker.R;

public class TipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        ActivityStyleManager.getInstance().applyStyle(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_editor_tips);
        toolbar.setNavigationOnClickListener(new TipsNavigationListener(this));
    }

}
