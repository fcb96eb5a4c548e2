/*
 * Toolbar menu handler shared by two preview screens. menuType 0 serves AudioPreviewActivity and
 * any other value serves ConvertPreviewActivity. In both, the home item starts MainActivity and
 * ends the preview, and the output item opens AudioOutputActivity. The branches differ in their
 * return value and in what the output item does before opening the output screen.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.editor.PlayerManager;

import tool.music.ringtonemaker.R;

final class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final int menuType;
    final BaseActivity activity;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        BaseActivity activity = this.activity;
        switch (this.menuType) {
            case 0:
                if (item.getItemId() == R.id.menu_home) {
                    AudioPreviewActivity audioPreview = (AudioPreviewActivity) activity;
                    AndroidUtil.start(audioPreview, MainActivity.class);
                    AndroidUtil.end(audioPreview);
                } else if (item.getItemId() == R.id.menu_output) {
                    AudioPreviewActivity audioPreview = (AudioPreviewActivity) activity;
                    // An audio of type 4 passes outType 1 to the output screen. Any other type
                    // opens it with no extra.
                    if (audioPreview.audio.getType() == 4) {
                        Intent intent = new Intent(audioPreview, AudioOutputActivity.class);
                        intent.putExtra("outType", 1);
                        audioPreview.startActivity(intent);
                    } else {
                        AndroidUtil.start(audioPreview, AudioOutputActivity.class);
                    }
                }
                // This branch reports every click as handled, matched item or not.
                return true;
            default:
                if (item.getItemId() == R.id.menu_home) {
                    ConvertPreviewActivity convertPreview = (ConvertPreviewActivity) activity;
                    AndroidUtil.start(convertPreview, MainActivity.class);
                    AndroidUtil.end(convertPreview);
                } else if (item.getItemId() == R.id.menu_output) {
                    // Playback stops before the output screen opens.
                    PlayerManager.getInstance().stop();
                    AndroidUtil.start((ConvertPreviewActivity) activity, AudioOutputActivity.class);
                }
                // This branch returns false for every item, including the ones it acted on.
                return false;
        }
    }

    public ToolbarMenuClickListener(BaseActivity activity, int menuType) {
        this.menuType = menuType;
        this.activity = activity;
    }
}
