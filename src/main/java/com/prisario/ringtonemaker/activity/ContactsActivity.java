/*
 * Lists the device's contacts so that one can be given a ringtone. When an audio entry comes in
 * the KEY_AUDIO_DATA extra, tapping a contact writes that audio's uri to the contact's
 * custom_ringtone column and closes the screen. Without one, the tap opens RingtoneListActivity,
 * and the choice returns through onActivityResult, where ContactHelper stores it. Loading starts
 * only once both contacts permissions are held; they are requested under code 12307, and the
 * loader's token is kept so onDestroy can cancel it. Search text filters the adapter's shown list
 * from its full list, and a letter slide bar sized to the list sits beside it.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import app.core.contact.data.Contact;
import app.core.contact.data.ContactHelper;
import app.core.contact.data.ContactLoadListener;
import app.core.contact.data.ContactLoader;
import app.core.ringtone.adapter.ContactAdapter;
import app.core.ringtone.adapter.OnContactClickListener;
import app.core.ringtone.manager.ContactManager;
import app.core.ringtone.util.PageTracker;
import app.core.ringtone.util.RuntimeState;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.view.MusicLetterSlideBar;
import com.prisario.ringtonemaker.view.recycle.CatchLinearManager;
import com.prisario.ringtonemaker.view.recycle.MusicRecyclerView;
import com.lb.library.CompatUtil;
import com.lb.library.LogUtil;
import com.lb.library.TaskToken;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

public class ContactsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
		ContactLoadListener, OnContactClickListener {

	/**
	 * Both must be granted before contacts load; every permission check tests the pair together.
	 */
	private final static String[] PERMISSIONS = {"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS"};

	private SearchView searchView;
	private SearchView.SearchAutoComplete searchAutoComplete;

	MusicLetterSlideBar letterSlideBar;
	View emptyView;
	TextView letterTip;
	MusicRecyclerView recyclerView;
	ContactAdapter contactAdapter;

	/**
	 * Token of the latest contact load, cancelled in onDestroy.
	 */
	private TaskToken contactsLoader;
	/**
	 * When null, onContactSelected takes the path that picks a ringtone afterwards instead of
	 * assigning this audio directly.
	 */
	private AudioEntity audioEntity;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					setEmptyVisible(contactAdapter.getContacts().size() <= 0);
					break;
				case 2:
					updateEmptyView();
					break;
			}
		}
	};
	boolean isFirstLoad = true;

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires for
	 * starting an activity from such a context.
	 */
	public static void start(Context context, AudioEntity audioEntity) {
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra("KEY_AUDIO_DATA", audioEntity);

		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioEntity = this.getIntent().getParcelableExtra("KEY_AUDIO_DATA");
		setContentView(R.layout.main_contact_layout);

		if (getIntent() != null) {
			// The add_ad extra can only turn the shared ad setting on here, never off.
			boolean isShowAd = getIntent().getBooleanExtra("add_ad", false);
			if (isShowAd) {
				RuntimeState.setShowAd(true);
			}
		}

		CompatUtil.setStatusBarStyle(this, false);
		CompatUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.menu_activity_contact);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View actionView = toolbar.getMenu().findItem(R.id.menu_search).getActionView();
		this.searchView = ((SearchView) actionView);
		this.searchAutoComplete = (SearchView.SearchAutoComplete) this.searchView.findViewById(R.id.search_src_text);

		// 去掉搜索框左侧的边距
		LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
		ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams());
		layoutParams.leftMargin = 0;
		searchEditFrame.setLayoutParams(layoutParams);
		searchView.setOnQueryTextListener(this);
		letterSlideBar = (MusicLetterSlideBar) findViewById(R.id.slide_bar);
		emptyView = findViewById(R.id.letter_layout);
		letterTip = (TextView) findViewById(R.id.letter_tip);
		recyclerView = (MusicRecyclerView) findViewById(R.id.contact_recyclerview);
		recyclerView.setLayoutManager(new CatchLinearManager(this, OrientationHelper.VERTICAL, false));
		contactAdapter = new ContactAdapter(getLayoutInflater());
		contactAdapter.setOnContactClickListener(this);
		recyclerView.setAdapter(contactAdapter);
		// First height for the slide bar; the layout listener below replaces it with the list's
		// measured height.
		letterSlideBar.setHeight(com.lb.library.UiUtil.getScreenHeight(this) - recyclerView.getTop());
		letterSlideBar.setListener(new ContactLetterListener(this));
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the height is set after the first layout only, not after
				// every later one.
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// Posted so the resize runs after the current layout pass has finished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						letterSlideBar.setHeight(recyclerView.getHeight());
						letterSlideBar.requestLayout();
					}
				});
			}
		});
		recyclerView.addOnScrollListener(new ContactScrollListener(this));

		// Without both permissions the request goes out, and loading waits for
		// onPermissionsGranted or for the settings round trip in onActivityResult.
		if (!PermissionUtil.hasPermissions(this, PERMISSIONS)) {
			com.lb.library.permission.PermissionRequestBuilder request = new com.lb.library.permission.PermissionRequestBuilder(this,
					12307, PERMISSIONS);
			request.setDialogParams(app.core.dialog.DialogFactory.createParams(this));
			PermissionUtil.request(request.build());
		} else {
			pickContact();
		}
		if (savedInstanceState == null) {
			PageTracker.track(this, false);
		}
		letterSlideBar.useDefaultLetters();
	}

	/**
	 * True when the list has items and the last fully visible row is not the final one. Example:
	 * with 20 items and row 12 as the last fully visible, it returns true.
	 */
	public boolean canScrollDown() {
		return contactAdapter.getItemCount() > 0 && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() < contactAdapter.getItemCount() - 1;
	}

	private void pickContact() {
		// Each call stores a new token, so onDestroy cancels the latest load; results arrive in
		// onContactsLoaded.
		ContactLoader.load(this, contactsLoader = new TaskToken(), this);
	}

	final void setEmptyVisible(boolean visible) {
		// The letter panel shows only when asked and when the shared ContactManager holds at least
		// one contact.
		emptyView.setVisibility(visible && ContactManager.getInstance().getContacts().size() > 0 ? View.VISIBLE : View.GONE);
	}

	public void updateEmptyView() {
		// Hides the letter panel only while isFirstLoad is set and the panel has already been laid
		// out with a height.
		if (isFirstLoad && emptyView.getHeight() > 0) {
			setEmptyVisible(false);
		}
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public void onContactSelected(Contact contacts, int type) {
		if (audioEntity != null) { // 设置联系人的铃声
			// Builds a media-store content uri from the audio's id, with a file uri from its path
			// as the fallback.
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioEntity.getId());

			if (uri == null && audioEntity.getPath() != null) {
				uri = Uri.fromFile(new File(audioEntity.getPath()));
			}
			if (uri == null) { // 如果uri依旧是null ，自己退出，提示设置失败
				com.lb.library.UiUtil.showToast(this, 1, getResources().getString(R.string.error_contact_ringtone));
				finish();
				return;
			}

			// The contact object is updated in memory before the write, so it carries the new
			// values even if saving fails.
			contacts.setRingtoneUri(uri.toString());
			contacts.setRingtoneName(audioEntity.getTitle());
			contacts.setRingtonePath(audioEntity.getPath());

			// 保存
			boolean isContactSet = false;
			try {
				ContentValues values = new ContentValues();
				values.put("custom_ringtone", contacts.getRingtoneUri());
				// Counts as success only when the update reports at least one changed row; any
				// exception is logged and treated as failure.
				if (getContentResolver().update(contacts.getUri(), values, null, null) > 0) {
					isContactSet = true;
				}
			} catch (Exception e) {
				LogUtil.e("ContactHelper", e);
			}
			// 显示结果
			if (isContactSet) {
				com.lb.library.UiUtil.showToast(this, 1, getString(R.string.success_contact_ringtone, contacts.getName()));
			} else {
				com.lb.library.UiUtil.showToast(this, 1, getResources().getString(R.string.error_contact_ringtone));
			}
			// The screen closes after either outcome.
			this.finish();
		} else {
			Intent intent = new Intent(this, RingtoneListActivity.class);
			intent.putExtra("key_contact_id", contacts.getId());
			intent.putExtra("key_contact_name", contacts.getName());
			intent.putExtra("key_contact_ringtone", contacts.getRingtone());
			intent.putExtra("key_contact_ringtone_name", contacts.getRingtoneName());
			// Request 1001; a chosen ringtone comes back with result code 1009.
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List perms) {
		if (requestCode == 12307) {
			// Checks the whole pair again, since the granted list may hold only one of them; a
			// partial grant is handled as a denial.
			if (PermissionUtil.hasPermissions(this, PERMISSIONS)) {
				pickContact();
			} else {
				onPermissionsDenied(requestCode, perms);
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List perms) {
		// The settings dialog carries the same request code, so its outcome arrives in
		// onActivityResult under 12307.
		DialogParams sd = app.core.dialog.DialogFactory.createParams(this);
		sd.message = getResources().getString(R.string.permissions_write_contacts_msg);
		com.lb.library.permission.SettingsDialogBuilder params = new com.lb.library.permission.SettingsDialogBuilder(this);
		params.setDialogParams(sd);
		params.setRequestCode(requestCode);
		params.build().show();
	}

	@Override
	public void onContactsLoaded(List list, List list2, boolean isNewData) {
		if (this.contactAdapter != null) {
			// The full list goes to the adapter, and the recycler's empty state is set from it.
			this.contactAdapter.setContacts(list);
			recyclerView.setEmptyView(findViewById(R.id.contact_empty));
			recyclerView.updateEmptyState(list);
		}
	}

	@Override
	public boolean b(String p1) {
		return false;
	}

	@Override
	public boolean a(String text) {
		if (this.contactAdapter != null) {
			String searchText = text == null ? "" : text.trim().toLowerCase();
			this.contactAdapter.getShowContacts().clear();
			// Empty text restores every contact, and the letter panel shows only when the slide
			// bar has letters and there are contacts.
			if (CompatUtil.isEmpty(text)) {
				this.contactAdapter.getShowContacts().addAll(this.contactAdapter.getContacts());
				this.emptyView.setVisibility((this.letterSlideBar.getItems().size() == 0 || this.contactAdapter.getContacts().size() == 0) ? View.GONE : View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
				Iterator contactsIterator = this.contactAdapter.getContacts().iterator();
				while (true) {
					if (!contactsIterator.hasNext()) {
						break;
					}

					Contact contact = (Contact) contactsIterator.next();
					// A contact matches if its name contains the trimmed text ignoring case, or if
					// its sort letter equals the untrimmed text ignoring case. Example: "jo"
					// matches "John" by name, and "J" also matches a contact whose sort letter is
					// "j" even if its name has no j.
					if (contact.getName() != null && contact.getName().toLowerCase().contains(searchText)
							|| contact.getSortLetter() != null && contact.getSortLetter().toUpperCase().equals(text.toUpperCase())) {
						this.contactAdapter.getShowContacts().add(contact);
					}
				}
			}
			this.recyclerView.updateEmptyState(this.contactAdapter.getShowContacts());
			this.contactAdapter.setSearchText(searchText);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				if (resultCode == 1009 && data != null) { // 铃声选择成功
					// The id falls back to 0 when the extra is missing.
					long id = data.getLongExtra("contacts_id", 0);
					String uri = data.getStringExtra("ringtone_uri");
					String name = data.getStringExtra("ringtone_name");
					String path = data.getStringExtra("ringtone_path");

					if (LogUtil.DEBUG) {
						Log.e("ContactsActivity", "onActivityResult id:" + id);
						Log.e("ContactsActivity", "onActivityResult uri:" + uri);
						Log.e("ContactsActivity", "onActivityResult name:" + name);
						Log.e("ContactsActivity", "onActivityResult path:" + path);
					}
					Contact contacts = new Contact();
					contacts.setId(id);
					// indexOf compares with Contact.equals, so this probe, which holds only the
					// id, finds the stored entry only if equals matches on id.
					int index = contactAdapter.getContacts().indexOf(contacts);
					if (index != -1) {
						Contact contact = (Contact) contactAdapter.getContacts().get(index);
						contact.setRingtoneUri(uri);
						contact.setRingtoneName(name);
						contact.setRingtonePath(path);

						ContactHelper contactHelper = new ContactHelper(this);
						// Only the entry in the full list is changed and saved; the shown list is
						// searched separately, only to redraw that row.
						contactHelper.saveRingtone(this, contact);
					}

					index = contactAdapter.getShowContacts().indexOf(contacts);
					// The bound check keeps notifyItemChanged within the adapter's item count.
					if (index != -1 && index < contactAdapter.getItemCount()) {
						contactAdapter.notifyItemChanged(index);
					}
				}
				break;
			case 12307:
				// Return from the settings dialog opened by onPermissionsDenied; a full grant
				// starts loading.
				if (PermissionUtil.hasPermissions(this, PERMISSIONS)) {
					pickContact();
				} else {
					this.onBackPressed(); // 如果没获取到权限，自己退出
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the search field is showing, back clears it and calls the search view instead of
		// leaving the screen.
		if (searchAutoComplete.isShown()) {
			searchAutoComplete.setText("");
			searchView.a(true);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The pending load is cancelled before the activity's own teardown.
		if (this.contactsLoader != null) {
			this.contactsLoader.cancel();
		}
		super.onDestroy();
	}
}
