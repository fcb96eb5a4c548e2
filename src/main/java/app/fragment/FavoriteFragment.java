/*
 * Shows a themed list of Audio items with an empty-state view, filled by loadData and onDataLoaded
 * after reload. initView reads the type, builds the list and adapter, calls reload, then registers
 * with the EventBus and PlayerManager; onDestroyView unregisters both. Player callbacks pass the
 * playing audio's selection, play state and progress to AudioListAdapter, and category events
 * reload the favorites list.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.CatchLinearManager;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import app.editor.EventBus;
import app.editor.PlayerManager;
import app.adapter.AudioListAdapter;
import app.ui.AudioPlaybackListener;
import app.ui.ThemeAwareFragment;
import app.download.AudioInfoUtils;
import widget.EmptyViewHelper;
import app.event.CategoriesLoadedEvent;

import java.util.List;

import tool.music.ringtonemaker.R;

/**
 * Audio list whose source comes from the "type" argument. Type 0 loads the favorites and type 1
 * all downloaded audio; any other type loads null.
 */
public class FavoriteFragment extends ThemeAwareFragment implements AudioPlaybackListener {
    public static final int TYPE_ALL = 0;
    private AudioListAdapter adapter;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyHelper;
    /**
     * Read from the "type" argument; it stays 0 when the fragment has no arguments.
     */
    private int type;

    @Override
    public final void onPayload(Object obj) {
        // Category load events (posted when a favorite changes) refresh only the favorites list.
        if ((obj instanceof CategoriesLoadedEvent) && this.type == 0) {
            reload();
        }
    }

    @Override
    public final void onAudioChanged(Audio audio) {
        // The adapter is null until initView has run.
        if (this.adapter != null) {
            this.adapter.selectAudio(audio);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView; without it both singletons would keep calling
        // this fragment after its view is gone.
        EventBus.getInstance().unregister(this);
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.default_music_favorite;
    }

    @Override
    protected final Object loadData(Object obj) {
        if (this.type == 0) {
            return AudioInfoUtils.getFavorites(this.activity);
        }
        return this.type == 1 ? AudioInfoUtils.getAll() : null;
    }

    @Override
    public final void onPlayingChanged(boolean bool) {
        PlayerManager instance = PlayerManager.getInstance();
        // Uses the adapter without a null check, which holds because the listener is added only
        // after initView has created it.
        this.adapter.updateAudioState(instance.getPlayingAudio(), instance.isStopped(), bool);
    }

    @Override
    public final void onPositionChanged(int i, int i2) {
        PlayerManager instance = PlayerManager.getInstance();
        // Only the second argument is passed on as the progress.
        this.adapter.updateAudioProgress(instance.getPlayingAudio(), i2);
    }

    @Override
    protected final void onDataLoaded(Object obj, Object obj2) {
        // The empty view depends on the adapter's count after setAudios, not on the raw list.
        List list = (List) obj2;
        this.adapter.setAudios(list);
        if (this.adapter.getItemCount() == 0) {
            this.emptyHelper.show();
        } else {
            this.emptyHelper.hide();
        }
    }

    /**
     * Reloads only for type 1, the list of all downloaded audio.
     */
    public final void reloadIfAll() {
        if (this.type == 1) {
            reload();
        }
    }

    @Override
    protected final void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.type = arguments.getInt("type");
        }
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new CatchLinearManager(this.activity));
        this.adapter = new AudioListAdapter((BaseActivity) this.activity, false);
        this.recyclerView.setAdapter(this.adapter);
        this.emptyHelper = new EmptyViewHelper(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyHelper.setEmptyImage(R.drawable.ringtone_empty);
        this.emptyHelper.setEmptyText(getString(R.string.music_null));
        reload();
        // Registration comes after the adapter exists, because the callbacks use it without a null
        // check.
        EventBus.getInstance().register(this);
        PlayerManager.getInstance().addListener(this);
    }
}
