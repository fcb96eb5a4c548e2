/*
 * Full-screen audio search: a custom SearchView added to the toolbar reports typed text through
 * SearchListener, and the adapter filters the audio list loaded from AudioRepository2. The list
 * comes through the base activity's loadData and onDataLoaded pair. The screen follows
 * PlayerManager from initViews until onDestroy to keep the current track highlighted and its play
 * state shown. The keyboard opens as soon as the views are built.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.SearchView;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.util.List;
import java.util.Locale;

import app.util.MediaUtils;
import app.util.ViewStateUtils2;
import app.util.WindowUtils2;
import app.editor.PlayerManager;
import app.ui.AudioPlaybackListener;
import widget.EmptyViewHelper;
import app.popup.SearchListener;
import data.AudioRepository2;

import tool.music.ringtonemaker.R;

public class SearchActivity extends BaseActivity implements SearchListener, AudioPlaybackListener {
	public static final int DEFAULT_VALUE;
	private EmptyViewHelper emptyView;
	private SearchAdapter adapter;
	private SearchView searchView;
	/**
	 * Search type taken from the launch intent's "type" extra, 1 when the extra is absent.
	 */
	int searchType = 1;

	static {
		DEFAULT_VALUE = 0;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	protected final boolean readExtras(Bundle bundle) {
		Intent intent = getIntent();
		if (intent != null) {
			searchType = intent.getIntExtra("type", searchType);
		}
		return super.readExtras(bundle);
	}

	@Override
	protected final void initViews(View view, Bundle bundle) {
		View statusBarSpace = view.findViewById(R.id.status_bar_space);
        WindowUtils2.fitStatusBar(statusBarSpace);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new SearchBackClickListener(this));
		searchView = new SearchView(this, null);
		// The search view is built in code and added with MATCH_PARENT (-1) width so it fills the
		// toolbar beside the back icon.
		toolbar.addView(searchView, new Toolbar.LayoutParams(-1));
		searchView.setSearchListener(this);
		searchView.setFocusable(true);

		MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		adapter = new SearchAdapter(this, getLayoutInflater());
		recyclerView.setAdapter(adapter);
		emptyView = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
		emptyView.init();
		emptyView.setText(getString(R.string.search_null));
		loadData();
		// Marks what is already playing, then subscribes to later changes until onDestroy.
		onAudioChanged2(PlayerManager.getInstance().getCurrentAudio());
		PlayerManager.getInstance().addListener(this);
		// Focus is requested before showing the keyboard so typed input lands in the search field.
		searchView.requestFocus();
		ViewStateUtils2.showKeyboard(searchView, this);
	}

	@Override
	protected final Object loadData(Object params) {
		return AudioRepository2.getInstance().loadAudios();
	}

	@Override
	protected final void onDataLoaded(Object params, Object result) {
		List musicMp3List = (List) result;
		adapter.setData(musicMp3List);
		// After replacing the data the current audio is re-selected so its highlight carries into
		// the reloaded list.
		adapter.selectItem(PlayerManager.getInstance().getCurrentAudio());
		if (adapter != null) {
			if (adapter.getItemCount() == 0) {
				emptyView.show();
			} else {
				emptyView.hide();
			}
		}
	}

	@Override
	public final void onReady() {
		// Reloads the list when the playback listener reports ready.
		loadData();
	}

	@Override
	public final void onAudioChanged2(Audio entity) {
		adapter.selectItem(entity);
	}

	@Override
	public final void onPositionChanged(int i, int i2) {
	}

	@Override
	public final void onPlayingChanged(boolean playing) {
		PlayerManager instance = PlayerManager.getInstance();
		// Passes the current audio with its stopped and playing flags so the matching row can show
		// its state.
		adapter.refreshItem(instance.getCurrentAudio(), instance.isStopped(), playing);
	}

	public final void onHideKeyboard() {
		ViewStateUtils2.hideKeyboard(searchView.getEditText(), this);
	}

	public final void onQueryChanged(String text) {
		String empty = "";
		// Blank or empty text clears the filter; other text is lowercased with Locale.ROOT, e.g.
		// "Pop" filters as "pop".
		String query = MediaUtils.isEmptyOrBlank(text) ? empty : text.toLowerCase(Locale.ROOT);
		adapter.filter(query);
		if (adapter != null) {
			if (adapter.getItemCount() == 0) {
				emptyView.show();
			} else {
				emptyView.hide();
			}
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Only unsubscribes; unlike the ringtone list screen, the shared player is not released
		// here.
		PlayerManager.getInstance().removeListener(this);
	}
}
