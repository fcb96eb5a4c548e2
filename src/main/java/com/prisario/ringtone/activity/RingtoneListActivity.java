/*
 * Shows the device's audio list for choosing a contact ringtone, with a toolbar search that
 * filters the list as the user types. Audio is fetched from AudioRepository2 through the base
 * activity's loadData and onDataLoaded pair and handed to a RingtonePresenter. The presenter is
 * attached and given the launch extras before the first load. The public update and result methods
 * are the activity's outward hooks for contact info, list data and the 1009 result. The shared
 * PlayerManager is followed from initViews to onDestroy so the current track stays highlighted and
 * its play state shown.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.f0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.MediaUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import app.editor.PlayerManager;
import app.ringtone.ui.RingtoneListBackListener;
import app.ringtone.ui.RingtoneListMenuListener;
import app.ui.AudioPlaybackListener;
import widget.EmptyViewHelper;
import presenter.RingtoneCallback;
import presenter.RingtonePresenter;
import data.AudioRepository2;

import tool.music.ringtonemaker.R;

public class RingtoneListActivity extends BaseActivity
		implements RingtoneCallback, AudioPlaybackListener, SearchView.OnQueryTextListener {
	public static final int DEFAULT_VALUE;
	private EmptyViewHelper emptyView;
	private TextView ringtoneNameText;
	private RingtoneListAdapter adapter;
	private MusicRecyclerView recyclerView;

	private TextView contactNameText;

	RingtonePresenter presenter;


	static {
		DEFAULT_VALUE = 0;
	}

	private SearchView searchView;
	private SearchView.SearchAutoComplete searchEditText;

	/**
	 * Static way to close this screen from outside; the presenter's onExit runs first, while the
	 * activity is still open.
	 */
	public static void finishActivity(RingtoneListActivity ringtoneListActivity) {
		ringtoneListActivity.presenter.onExit();
		AndroidUtil.end(ringtoneListActivity);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_ringtone_list;
	}

	@Override
	protected final void initViews(View view, Bundle bundle) {
		View statusBarSpace = view.findViewById(R.id.status_bar_space);
        WindowUtils2.fitStatusBar(statusBarSpace);
		// The presenter is built and attached before parseExtras and loadData below, since both go
		// through it.
		presenter = new RingtonePresenter(this);
		presenter.attach(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.my_songs);
		toolbar.setNavigationOnClickListener(new RingtoneListBackListener(this));
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.menu_activity_contact_select);
		toolbar.setOnMenuItemClickListener(new RingtoneListMenuListener(this));

		// The search menu item's action view is a SearchView; its inner edit field is kept so
		// onBackPressed can tell whether search is open.
		SearchView searchItem = (SearchView) toolbar.getMenu().findItem(R.id.ringtone_search).getActionView();
		searchView = searchItem;
		f0_2.c(searchItem);

		searchEditText = searchView.findViewById(R.id.search_src_text);
		LinearLayout searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
		// Zeroes the left margin of the search edit frame so the text field starts flush with the
		// rest of the toolbar content.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams();
		marginLayoutParams.leftMargin = 0;
		searchEditFrame.setLayoutParams(marginLayoutParams);
		searchView.setOnQueryTextListener(this);
		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		adapter = new RingtoneListAdapter(this, this);
		recyclerView.setAdapter(adapter);


		// The helper pairs the list with the empty layout; later code switches between them with
		// show and hide after each data or filter change.
		emptyView = new EmptyViewHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
		emptyView.init();
		emptyView.setText(getString(R.string.music_null));

		contactNameText = findViewById(R.id.current_contact_name);
		ringtoneNameText = findViewById(R.id.current_contact_ringtone);
		// Extras are optional; without them the presenter gets no launch data, but the list still
		// loads.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			presenter.parseExtras(extras);
		}
		loadData();
		// Marks whatever PlayerManager already has as current, then subscribes for later changes;
		// the listener is removed in onDestroy.
		onAudioChanged2(PlayerManager.getInstance().getCurrentAudio());
		PlayerManager.getInstance().addListener(this);
	}

	/**
	 * Replaces the adapter's items, then re-applies the current audio's selection so the playing
	 * item stays marked in the new data, and toggles the empty view on the resulting count. Does
	 * nothing if the adapter has not been created yet.
	 */
	public final void updateList(ArrayList audioEntityList) {
		if (adapter != null) {
			adapter.setData(audioEntityList);
			adapter.selectAudio(PlayerManager.getInstance().getCurrentAudio());
			if (adapter.getItemCount() == 0) {
				emptyView.show();
			} else {
				emptyView.hide();
			}
		}
	}

	@Override
	protected final Object loadData(Object params) {
		return AudioRepository2.getInstance().loadAudios();
	}

	@Override
	protected final void onDataLoaded(Object params, Object result) {
		List audioList = (List) result;
		// The loaded list goes to the presenter rather than straight to the adapter.
		presenter.setAudioList(audioList);
	}

	@Override
	public final void onAudioChanged2(Audio entity) {
		adapter.selectAudio(entity);
	}

	@Override
	public final void onReady() {
		loadData();
	}

	@Override
	public final void onPositionChanged(int i, int i2) {
	}

	@Override
	public final void onPlayingChanged(boolean playing) {
		PlayerManager instance = PlayerManager.getInstance();
		// The last argument is true only once the player has finished loading, so a track still
		// loading is not shown as ready.
		adapter.updateItemState(instance.getCurrentAudio(), playing, !instance.isLoading());
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// happens on every text change.
		return false;
	}

	@Override
	public final void onBackPressed() {
		// A visible search field is cleared and collapsed on the first back press; only a later
		// press closes the screen.
		if (searchEditText.isShown()) {
			searchEditText.setText("");
			searchView.setIconified(true);
			return;
		}
		AndroidUtil.end(this);
	}

	@Override
	protected final void onDestroy() {
		// Detaching and unsubscribing stop callbacks into this destroyed activity; release is then
		// called on the shared player, so playback from this screen ends with it.
		super.onDestroy();
		presenter.detach();
		PlayerManager.getInstance().removeListener(this);
		PlayerManager.getInstance().release();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Playback is paused whenever the screen leaves the foreground.
		if (PlayerManager.getInstance().isPlaying()) {
			PlayerManager.getInstance().pause();
		}
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		if (query == null) {
			query = "";
		}
		// Null and blank queries become an empty filter; others are lowercased with Locale.ROOT so
		// matching does not depend on the device language, e.g. "Rock" filters as "rock".
		String lowerQuery = !MediaUtils.isEmptyOrBlank(query)? query.toLowerCase(Locale.ROOT) : "";
		adapter.filter(lowerQuery);
		if (adapter.getItemCount() == 0) {
			emptyView.show();
		} else {
			emptyView.hide();
		}
		return true;
	}

	public final void setContactInfo(String name, String music) {
        this.contactNameText.setText(name);
        this.ringtoneNameText.setText(music);
    }

	/**
	 * Reports success to the caller with result code 1009, carrying the contact id and ringtone
	 * uri under "contacts_id" and "ringtone_uri".
	 */
	public final void setContactRingtoneResult(long contactId, String ringtoneName, String ringtoneUri) {
		ToastUtil.showMessage(this, 1,getString(R.string.success_contact_ringtone, ringtoneName));
		Intent intent = new Intent();
		intent.putExtra("contacts_id", contactId);
		intent.putExtra("ringtone_uri", ringtoneUri);
		setResult(1009, intent);
	}

	/**
	 * Failure uses the same 1009 code with no data intent, so the caller receives null data.
	 */
	public final void showSetError() {
		ToastUtil.show(this, R.string.error_contact_ringtone);
		setResult(1009);
	}

	/**
	 * Restore reuses the success extras but puts an empty string as the uri.
	 */
	public final void setRestoreResult(long contactId) {
		ToastUtil.show(this, R.string.restore_success);
		Intent intent = new Intent();
		intent.putExtra("contacts_id", contactId);
		intent.putExtra("ringtone_uri", "");
		setResult(1009, intent);
	}

	public final void showRestoreError() {
		ToastUtil.show(this, R.string.error_contact_ringtone);
		setResult(1009);
	}
}
