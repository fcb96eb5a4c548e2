/*
 * Fills a list with the audios of the category held by the hosting OnlineMusicActivity and mirrors
 * the player's state onto its rows. initView builds the list, registers with PlayerManager and
 * loads data; onDestroyView unregisters. refreshData can be called at any time and does nothing
 * until the adapter exists and the host has picked a category. The three playback callbacks
 * forward what PlayerManager reports to the adapter, which updates the matching row.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.ringtone.activity.OnlineMusicActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.CatchLinearManager;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.util.ArrayList;

import app.adapter.AudioListAdapter;
import app.editor.PlayerManager;
import app.ui.AudioPlaybackListener;
import app.ui.ThemeAwareFragment;

import tool.music.ringtonemaker.R;

/**
 * The "popular" tab of the online music screen: the audios of the category the screen picked
 * ("Most Download"), with inline preview.
 */
public class PopularFragment extends ThemeAwareFragment implements AudioPlaybackListener {
    private AudioListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.default_music_favorite;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new CatchLinearManager(this.activity));
        this.adapter = new AudioListAdapter((BaseActivity) this.activity, false);
        recyclerView.setAdapter(this.adapter);
        // Registration happens after the adapter exists, so no callback can reach a null adapter;
        // it is undone in onDestroyView.
        PlayerManager.getInstance().addListener(this);
        // The category may have been picked before this page was created.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        // Without this PlayerManager would keep calling into this fragment after its view and
        // adapter are gone.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /** Shows the audios of the category picked by the online music screen. */
    public void refreshData() {
        // The adapter is null before initView, so a call from the activity that comes too early is
        // ignored; initView calls again once the list exists.
        if (this.adapter == null || !(this.activity instanceof OnlineMusicActivity)) {
            return;
        }
        Category category = ((OnlineMusicActivity) this.activity).category;
        if (category == null) {
            return;
        }
        this.adapter.setCategory(category);
        // A category with a null audio list shows as an empty list rather than handing null to the
        // adapter.
        this.adapter.setAudios(category.getAudioList() == null ? new ArrayList() : category.getAudioList());
    }

    @Override
    public void onAudioChanged2(Audio audio) {
        this.adapter.selectAudio(audio);
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        PlayerManager instance = PlayerManager.getInstance();
        // The audio is read from the player rather than passed in, so the progress goes to the row
        // that is playing now.
        this.adapter.updateAudioProgress(instance.getPlayingAudio(), duration);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        PlayerManager instance = PlayerManager.getInstance();
        // Both the stopped flag and the playing flag are passed, so the row can tell paused from
        // stopped.
        this.adapter.updateAudioState(instance.getPlayingAudio(), instance.isStopped(), playing);
    }
}
