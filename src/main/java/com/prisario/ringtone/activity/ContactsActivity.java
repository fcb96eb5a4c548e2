/*
 * Lists the device contacts so the user can give one of them a ringtone: either the Audio passed
 * to start() or one picked on a follow-up screen. Loading goes through the base class. refreshData
 * leads to loadData, which asks the ContactRingtoneSetter for contacts, and onLoadFinished hands
 * them to the ContactAdapter. The adapter holds a full list and a filtered list, and both the
 * search box and the letter slide bar work on the filtered list. Contact permissions are checked
 * before any load, and later permission results either reload the list, show a dialog or leave the
 * screen.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ringtone.util.AdManager;
import app.alertfactory.RingtoneHelper;
import com.lb.library.permission.PermissionSettingsBuilder;
import model.ContactEvent;
import model.ContactItem;
import model.ContactListener;
import app.dialog.TextDialog;
import app.dialog.TextDialogParams;
import app.ringtone.ui.ActivityBackClickListener;
import app.popup.PopupCallback;
import app.contacts.ContactRingtoneSetter;
import app.util.AppUtils;
import app.util.MediaUtils;
import app.util.StatusBarUtils;
import widget.EmptyViewHelper;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.MusicLetterSlideBar;
import com.prisario.ringtone.view.recycle.CatchLinearManager;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import tool.music.ringtonemaker.R;

public class ContactsActivity extends BaseActivity implements SearchView.OnQueryTextListener, PopupCallback, ContactListener {

    /**
     * Both permissions are requested and checked together, so a load happens only when the check
     * passes for the whole array.
     */
    static final String[] permissions = new String[]{
            "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CONTACTS",
    };

    /**
     * Cleared while a letter is being picked in onSelected and set again in onDismiss, so
     * hideSlideBar leaves the bar alone during a pick.
     */
    boolean slideBarAutoHide = true;

    private Audio audio;
    /**
     * Registered on the list's view tree in initView and removed again in onItemSelected.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ContactsLayoutListener(this);
    private EmptyViewHelper emptyViewHelper;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchText;
    MusicRecyclerView recyclerView;
    ContactAdapter adapter;
    MusicLetterSlideBar slideBar;
    TextView letterTip;
    public static final int DEFAULT_FLAG = 0;
    @SuppressLint("HandlerLeak")
    Handler hideHandler = new ContactsHandler(this, Looper.myLooper());
    ContactRingtoneSetter presenter;

    /**
     * The Audio travels as the "KEY_AUDIO_DATA" extra and is read back in initView; a null audio
     * makes contact clicks open the ringtone list instead.
     */
    public static void start(Context context, Audio audio) {
        Intent intent;
        intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("KEY_AUDIO_DATA", audio);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The presenter is created first because the rest of the screen and every load go through
        // it.
        presenter = new ContactRingtoneSetter(this);
        presenter.setListener(this);
        audio = getIntent().getParcelableExtra("KEY_AUDIO_DATA");
        StatusBarUtils.adjustHeightToStatusBar(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_contact);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new ActivityBackClickListener(this, 0));
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        androidx.core.view.f0_2.c(this.searchView);
        this.searchText = this.searchView.findViewById(R.id.search_src_text);
        this.searchText.setHint(R.string.scan_audio);
        LinearLayout linearLayout = this.searchView.findViewById(R.id.search_edit_frame);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        // Zeroing the left margin of the search edit frame lines the typed text up with the
        // toolbar content.
        layoutParams.leftMargin = 0;
        linearLayout.setLayoutParams(layoutParams);
        searchView.setOnQueryTextListener(this);
        findViewById(R.id.recyclerview_layout).setBackgroundColor(getResources().getColor(R.color.transparent));

        slideBar = findViewById(R.id.slide_bar);
        letterTip = findViewById(R.id.letter_tip);

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new CatchLinearManager(this));
        adapter = new ContactAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyImage(R.drawable.contact_empty);
        emptyViewHelper.setEmptyText(getString(R.string.contact_null));

        // Caps the bar at the screen height less the list's top offset as read at this point.
        slideBar.setMaxHeight(AppUtils.getDisplayMetrics(this).heightPixels - recyclerView.getTop());
        slideBar.setOnLetterSelectedListener(this);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.addOnScrollListener(new ContactsScrollListener(this));

        // When permissions are missing, the request result arrives later through
        // onPermissionsResult or onPermissionsRefused, which decide whether to load; only an
        // already granted state loads here.
        boolean permissionGranted = androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions);
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(this, permissions, 12307);
        }
        if (permissionGranted) refreshData();
        // Only a fresh start shows the interstitial, so a recreated activity does not show it
        // again.
        if (savedInstanceState == null) AdManager.showFeaturesInterstitial(this);
        slideBar.refresh();

    }

    /**
     * Hides the bar only when auto-hide is on and the bar has been laid out with a nonzero height.
     */
    static void hideSlideBar(ContactsActivity contactsActivity) {
        if (contactsActivity.slideBarAutoHide && contactsActivity.slideBar.getHeight() > 0) {
            contactsActivity.slideBar.setVisibility(View.GONE);
        }
    }

    /**
     * True while the last row is not fully on screen; for example, with 20 items and row 19 fully
     * visible it returns false. An empty list also gives false.
     */
    boolean canScrollDown() {
        if (adapter.getItemCount() > 0) {
            return ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
        }
        return false;
    }

    static void showSlideBar(ContactsActivity contactsActivity) {
        contactsActivity.slideBar.setVisibility(View.VISIBLE);
    }

    /** Once the end of the list is on screen, every letter of the bar can be reached again. */
    static void updateLetterTip(ContactsActivity contactsActivity) {
        // When the list cannot scroll further, the bar is asked to reposition.
        if (!contactsActivity.canScrollDown()) {
            contactsActivity.slideBar.reposition();
        }
    }

    @Override
    public void onBackPressed() {
        // While the search field is showing, back clears the query and collapses the search view
        // instead of leaving. Clearing the text also restores the full list through
        // onQueryTextChange.
        if (searchText.isShown()) {
            searchText.setText("");
            searchView.setIconified(true);
        } else {
            // The presenter is cleared before the activity is finished by the default back
            // handling.
            presenter.clear();
            super.onBackPressed();
        }
    }

    @Override
    public void onPermissionsRefused() {
        // If the system will no longer show a rationale, a plain request would not reach the user,
        // so a dialog leading to the app settings is shown instead. It uses the same request code,
        // and its result is handled in onActivityResult.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
            TextDialogParams textDialogParams = RingtoneHelper.createGiftConfig(this);
            textDialogParams.title = getString(R.string.permission_title);
            textDialogParams.message = getString(R.string.permissions_contact_ask_again);
            PermissionSettingsBuilder settingsBuilder = new PermissionSettingsBuilder(this);
            settingsBuilder.setDialogParams(textDialogParams);
            settingsBuilder.setRequestCode(12307);
            settingsBuilder.build().show();
            return;
        }
        // Otherwise an explanatory dialog with OK and Cancel is shown, and its positive button is
        // handled by ContactsDialogClickListener.
        TextDialogParams textDialogParams2 = RingtoneHelper.createGiftConfig(this);
        textDialogParams2.title = getString(R.string.permission_title);
        textDialogParams2.message = getString(R.string.permissions_contact_ask);
        textDialogParams2.positiveButtonText = getString(R.string.ok);
        textDialogParams2.negativeButtonText = getString(R.string.cancel);
        textDialogParams2.positiveListener = new ContactsDialogClickListener(this, textDialogParams2);
        TextDialog.showDialog(this, textDialogParams2);
    }

    @Override
    protected Object loadData(Object obj) {
        return presenter.loadContacts();
    }

    @Override
    protected void onLoadFinished(Object obj, Object obj2) {
        // The adapter gets a copy of the loaded contacts, not the event's own list.
        ContactEvent contactEvent = (ContactEvent) obj2;
        adapter.filterContacts(new ArrayList<>(contactEvent.contacts));
        // The empty view follows the adapter's item count after the load.
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    public void onItemSelected(int position) {
        adapter.getFilteredContacts().get(position);
        // Clears the bar's selection and stops listening for global layouts on the list.
        slideBar.clearSelection();
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDismiss() {
        // Auto-hide is turned back on, and delayed messages are posted only for views that are
        // showing: 1 after 3000 ms if the bar has a height, and 2 after 700 ms if the letter tip
        // is VISIBLE. Removing the pending message first restarts its delay on each dismiss.
        slideBarAutoHide = true;
        if (slideBar.getHeight() > 0) {
            Handler handler = hideHandler;
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
        if (letterTip.getVisibility() == 0) {
            Handler handler2 = hideHandler;
            handler2.removeMessages(2);
            handler2.sendEmptyMessageDelayed(2, 700);
        }
    }

    @Override
    public void onSelected(String letter, boolean isAbove) {
        boolean listFound = false;
        // Auto-hide stays off while a letter is held, so hideSlideBar cannot hide the bar during
        // the pick.
        slideBarAutoHide = false;
        slideBar.setVisibility(View.VISIBLE);
        letterTip.setText(letter);
        letterTip.setVisibility(View.VISIBLE);
        ArrayList<ContactItem> list = adapter.getFilteredContacts();
        int i2 = 0;
        // Linear search for the first filtered contact whose letter equals the chosen letter,
        // ignoring case; i2 ends as -1 when no contact matches.
        while (true) {
            if (i2 >= list.size()) {
                i2 = -1;
                break;
            } else if (list.get(i2).getLetter().equalsIgnoreCase(letter)) {
                break;
            } else {
                i2++;
            }
        }
        // A jump happens only when a match exists and the list can still scroll down or the match
        // lies above the first visible row. If the end is already on screen and the match is at or
        // below the first visible row, it is already shown. Example: B starts at row 5, row 0 is
        // first visible and the list can scroll, so it scrolls to row 5 with offset 0.
        if (i2 >= 0 && (canScrollDown() || i2 < ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition())) {
            listFound = true;
        }

        // When isAbove is set, the list scrolls to its last item instead of the matched row.
        if (listFound) {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                    isAbove ? adapter.getItemCount() - 1 : i2, DEFAULT_FLAG);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1001 comes from onContactClick. Only result code 1009 with data is passed on,
        // together with both contact lists, so the presenter can update the rows.
        if (requestCode == 1001) {
            if (resultCode == 1009 && intent != null) {
                presenter.onRingtoneResult(adapter.getAllContacts(), adapter.getFilteredContacts(),
                        intent);
            }
        } else if (requestCode == 12307) {
            if (androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions)) refreshData();
            else onBackPressed();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Empties the filtered list in place and refills it, so the adapter keeps the same list
        // object.
        String lowerCase = query == null ? "" : query.trim().toLowerCase();
        adapter.getFilteredContacts().clear();
        // A blank query restores every contact. The bar is shown only when it has letters and
        // there are contacts.
        if (MediaUtils.isBlank(query)) {
            adapter.getFilteredContacts().addAll(adapter.getAllContacts());
            slideBar.setVisibility(slideBar.getLetters().size() != 0 && adapter.getAllContacts().size() != 0 ? View.VISIBLE : View.GONE);
        } else {
            // While a query is active the bar is hidden, because its letters would point into the
            // full list.
            slideBar.setVisibility(View.GONE);
            Iterator<ContactItem> it = adapter.getAllContacts().iterator();
            while (it.hasNext()) {
                ContactItem next = it.next();
                // A contact matches if its lowercased name contains the trimmed lowercase query,
                // so "ann" matches "Joanne", or if its letter equals the raw query, ignoring case.
                if ((next.getName() != null && next.getName().toLowerCase().contains(lowerCase)) || ((next.getLetter() != null && next.getLetter().equalsIgnoreCase(query)))) {
                    adapter.getFilteredContacts().add(next);
                }
            }
        }
        // The adapter gets the normalized text, and the empty view is updated for the new item
        // count.
        adapter.setFilterText(lowerCase);
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
        // Returning true marks the text change as handled.
        return true;
    }

    public void onContactClick(ContactItem contactItem) {
        // When started with an Audio, a click sets that audio on the contact right away. Otherwise
        // the contact's id, name and current ringtone go to RingtoneListActivity, and its result
        // returns under 1001.
        if (audio != null) {
            presenter.updateContactRingtone(contactItem, audio);
            return;
        }
        Intent intent = new Intent(this, RingtoneListActivity.class);
        intent.putExtra("key_contact_id", contactItem.getId());
        intent.putExtra("key_contact_name", contactItem.getName());
        intent.putExtra("key_contact_ringtone", contactItem.getRingtone());
        intent.putExtra("key_contact_ringtone_name", contactItem.getRingtoneName());
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onPermissionsResult(int i, ArrayList arrayList) {
        // After the system permission dialog, the list loads if the permissions are now granted;
        // otherwise onPermissionsRefused decides which dialog to show.
        if (androidx.constraintlayout.widget.ActivityHelpers.hasPermissions(this, permissions)) {
            refreshData();
        } else {
            onPermissionsRefused();
        }
    }

    @Override
    public void onPermissionsDenied() {
    }

    @Override
    public void onReady() {
        refreshData();
    }

    /**
     * Redraws a single row after one contact's ringtone changes.
     */
    public void refreshItem(int i) {
        adapter.notifyItemChanged(i);
    }
}
