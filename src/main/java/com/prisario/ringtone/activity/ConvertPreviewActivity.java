/*
 * Shows the audios produced by the last conversion, with the count read from the "convertNumber"
 * extra, and keeps the highlighted row in step with the shared PlayerManager. The count sizes both
 * the data request and the flag array. The activity registers as a playback listener in initView,
 * and onCurrentAudioChanged and onPlayingChanged then push the current audio and its loading and
 * playing state into the adapter. Playback pauses in onPause, and the player is released and the
 * listener removed in onDestroy.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.PlayerManager;
import data.AudioRepository2;
import app.ui.AudioPlaybackListener;
import app.util.StatusBarUtils;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.List;

import tool.music.ringtonemaker.R;

public class ConvertPreviewActivity extends BaseActivity implements AudioPlaybackListener {

    private ConvertPreviewAdapter convertAdapter;
    /**
     * One entry per converted audio, sized from convertCount in initView.
     */
    boolean[] convertedFlags;
    /**
     * Stays 0 when the activity has no intent or the extra is missing.
     */
    private int convertCount;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_preview;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            convertCount = intent.getIntExtra("convertNumber", 0);
        }
        getWindow().addFlags(128);
        StatusBarUtils.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle((int) R.string.audio_save);
        toolbar.setNavigationOnClickListener(new BackClickListener(this, 2));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this, 1));
        this.convertedFlags = new boolean[this.convertCount];
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the selection and state updates redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        this.convertAdapter = new ConvertPreviewAdapter(this);
        recyclerView.setAdapter(convertAdapter);
        refreshData();
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    protected Object loadData(Object obj) {
        // Asks the repository for the given number of most recent converted audios.
        return AudioRepository2.getInstance().getConvertedAudios(this.convertCount);
    }

    @Override
    protected void onLoadFinished(Object obj, Object obj2) {
        List<Audio> list = (List<Audio>) obj2;
        // A null result closes the screen, since there is nothing to preview.
        if (list == null) {
            finish();
            return;
        }
        convertAdapter.setAudioList(list);
        // The selection is set after the list so that the audio already playing in the shared
        // player is highlighted.
        convertAdapter.setSelection(PlayerManager.getInstance().getCurrentAudio());
    }

    @Override
    public void onCurrentAudioChanged(Audio audio) {
        convertAdapter.setSelection(audio);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released and this listener removed, so the player stops calling
        // back into a destroyed activity.
        PlayerManager.getInstance().release();
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().pause();
    }

    @Override
    public void onReady() {
        refreshData();
    }

    /**
     * The string argument is ignored; any call simply reloads the list.
     */
    public void refresh(String str) {
        refreshData();
    }

    @Override
    public void onPositionChanged(int i, int i2) {
    }

    @Override
    public void onPlayingChanged(boolean z) {
        PlayerManager manager = PlayerManager.getInstance();
        // Takes the current audio and the loading flag from the player, so the adapter gets all
        // three values in one call.
        convertAdapter.updateAudioState(manager.getCurrentAudio(), manager.isLoading(), z);
    }
}
