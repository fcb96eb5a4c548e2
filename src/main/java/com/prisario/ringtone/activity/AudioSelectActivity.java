/*
 * Lets the user pick audio files for one of several flows, chosen by the "type" extra that the
 * static launchers set: 1 for plain selection, 2 merge, 3 mix, 5 convert. One container swaps
 * between a whole-library audio list, a folder list and a per-folder audio list. switchFragment
 * keeps the mode flag, the remembered audio list and the toolbar menu in step. Tapping the title
 * toggles between the folder list and the last audio list, and showFolder opens a chosen folder.
 * Selection counts arrive through onPayload, and the next button hands the shared EventBus
 * selection to the merge, mix or convert screen.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.AudioFolder;
import com.lb.library.AndroidUtil;

import app.ringtone.util.AdManager;
import dialog.SortMenuDialog;
import app.event.AudioChangedEvent;
import app.fragment.AudioListFragment;
import app.fragment.FolderListFragment;
import app.ringtone.ui.AudioSelectClickListener;
import app.editor.EventBus;
import app.editor.PlayerManager;
import app.util.WindowUtils2;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class AudioSelectActivity extends BaseActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener, SearchView.OnQueryTextListener {
    public static final int TYPE_NONE = 0;
    /**
     * True only while the folder list is shown; switchFragment sets it on every swap.
     */
    private boolean inFolderMode;
    /**
     * The audio list shown at the end of the previous showFolder call, so playback is paused only
     * when the list actually changes.
     */
    private Fragment lastFragment;
    private AudioListFragment libraryFragment;
    private AudioListFragment folderAudioFragment;
    private FolderListFragment folderListFragment;
    /**
     * The last audio list shown; it is left unchanged while the folder list is displayed, so a
     * title tap can return to it and search keeps targeting it.
     */
    private Fragment currentFragment;
    /**
     * Title that belongs to currentFragment, restored when leaving the folder list.
     */
    private String currentTitle;
    /**
     * Flow selector read from the "type" extra; it stays 1 when the extra is absent.
     */
    private int audioType = 1;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchEditText;
    TextView titleView;
    private TextView selectCountView;
    private TextView nextButton;
    private Toolbar toolbar;
    LinearLayout titleLayout;

    /**
     * Acts only when the folder list is showing; from an audio list it leaves the screen as it is.
     */
    public static void resetToLibrary(AudioSelectActivity activity) {
        if (activity.inFolderMode) {
            activity.switchFragment(activity.libraryFragment);
            activity.titleView.setText(R.string.main_tab_library);
        }
    }

    // The base class's hook takes the audio lists; they are shown here like the other fragments.
    @Override
    public void switchFragment(app.ui.ThemeAwareFragment fragment) {
        switchFragment((Fragment) fragment);
    }

    /**
     * Replaces the container content synchronously, so the flags and menu set below already
     * describe the fragment on screen; allowing state loss keeps calls made after the state is
     * saved from throwing.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.container, fragment, null);
        beginTransaction.commitNowAllowingStateLoss();
        inFolderMode = fragment == folderListFragment;
        if (!inFolderMode) {
            currentFragment = fragment;
        }
        // Sorting is offered only for audio lists, and the folder menu item appears only with the
        // folder list.
        toolbar.getMenu().findItem(R.id.menu_sort).setVisible(!inFolderMode);
        toolbar.getMenu().findItem(R.id.menu_folder).setVisible(inFolderMode);
        titleLayout.postDelayed(new DelayedUiRunnable(this, 0), 100);
    }

    @Override
    protected final void initViews(View view, Bundle bundle) {
        // This must run before the fragments are built below, since each of them receives
        // audioType.
        if (getIntent() != null) {
            audioType = getIntent().getIntExtra("type", audioType);
        }
        View findViewById = view.findViewById(R.id.status_bar_space);
        WindowUtils2.adjustHeightToStatusBar(findViewById);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new BackButtonClickListener(this, 0));
        toolbar.inflateMenu(R.menu.menu_activity_audio_select);
        toolbar.setOnMenuItemClickListener(this);

        titleLayout = findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(this);
        titleView = findViewById(R.id.main_title);
        titleView.setText(R.string.main_tab_library);
        currentTitle = titleView.getText().toString().trim();

        searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        androidx.core.view.f0_2.c(searchView);
        searchEditText = searchView.findViewById(R.id.search_src_text);
        LinearLayout linearLayout = searchView.findViewById(R.id.search_edit_frame);
        // Removes the left margin of the expanded search field's frame.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        linearLayout.setLayoutParams(layoutParams);

        // This one folderAudioFragment instance is reused for every folder; showFolder swaps its
        // "folder" argument.
        libraryFragment = AudioListFragment.newInstance(null, this.audioType);
        folderAudioFragment = AudioListFragment.newInstance(null, this.audioType);
        FolderListFragment folderFragment = new FolderListFragment();
        Bundle folderArguments = new Bundle();
        folderArguments.putInt("type", audioType);
        folderFragment.setArguments(folderArguments);
        folderListFragment = folderFragment;
        // Runs only after the toolbar menu is inflated and titleLayout is found, because
        // switchFragment touches both.
        switchFragment(libraryFragment);

        View viewById = view.findViewById(R.id.bottom_layout);
        // Types 1 and 4 hide the bottom bar that holds the count and the next button.
        viewById.setVisibility(audioType == 1 || audioType == 4 ? View.GONE : View.VISIBLE);
        selectCountView = viewById.findViewById(R.id.select_count);
        selectCountView.setText(getString(R.string.select_file, 0));
        nextButton = viewById.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new AudioSelectClickListener(this));

        // Clears the shared selection for every type except 4.
        if (audioType != 4) {
            EventBus.getInstance().reset();
        }

        // The interstitial shows only on a fresh start, not when the activity is recreated from
        // saved state.
        if (bundle == null) {
            AdManager.showFeaturesInterstitial(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            // Playback is paused before moving on to the next screen.
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
            }
            if (audioType == 2) {
                AudioMergeActivity2.launch(this);
            } else if (audioType == 3) {
                // The selection is copied into an ArrayList so it can travel in the intent as the
                // "audioList" extra.
                ArrayList arrayList = new ArrayList(EventBus.getInstance().getItems());
                Intent intent = new Intent(this, AudioMixActivity.class);
                intent.putExtra("audioList", arrayList);
                startActivity(intent);
            } else if (audioType == 5 && EventBus.getInstance().getCount() != 0) {
                startActivity(new Intent(this, AudioConvertActivity.class));
            }
        } else if (view.getId() == R.id.title_layout) {
            // Title taps toggle: from the folder list back to the remembered audio list and its
            // title, otherwise into the folder list.
            if (inFolderMode) {
                switchFragment(currentFragment);
                titleView.setText(currentTitle);
            } else {
                titleView.setText(R.string.main_tab_folder);
                switchFragment(folderListFragment);
            }
        }
    }

    private static void launchWithType(BActivity activity, int type) {
        Intent intent = new Intent(activity, AudioSelectActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void startSelectDefault(BActivity activity) {
        launchWithType(activity, 1);
    }

    public static void startConvertSelect(BActivity activity) {
        launchWithType(activity, 5);
    }

    public static void startMergeSelect(BActivity activity) {
        launchWithType(activity, 2);
    }

    public static void startMixSelect(BActivity activity) {
        launchWithType(activity, 3);
    }

    @Override
    public final void onPayload(Object obj) {
        if (obj instanceof AudioChangedEvent) {
            AudioChangedEvent event = (AudioChangedEvent) obj;
            selectCountView.setText(getString(R.string.select_file, event.count));
            // Merge and mix need at least two files, while convert needs one. With a count of 1,
            // type 2 disables the button and type 5 enables it.
            nextButton.setEnabled(event.count > (audioType == 5 ? 0 : 1));
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    public final void onBackPressed() {
        // A visible search field takes the back press: it is cleared and collapsed, and the
        // activity stays open.
        if (searchEditText.isShown()) {
            searchEditText.setText("");
            searchView.setIconified(true);
            return;
        }
        // Playback stops before either finishing or going back to the merge screen.
        PlayerManager.getInstance().stop();
        // When AudioMergeActivity2 reports isSkipReset, back reopens the merge screen instead of
        // running the default back handling.
        if (AudioMergeActivity2.isSkipReset()) {
            AudioMergeActivity2.launch(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_folder) {
            AndroidUtil.start(this, FolderActivity.class);
        } else if (itemId == R.id.menu_sort) {
            new SortMenuDialog(this).show(toolbar);
        }
        // Returns true for every item, including ids not handled above.
        return true;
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
    protected final void onResume() {
        super.onResume();
        // When the search is still open on return, focus is taken off the search field's parent.
        if (searchEditText.isShown()) {
            ((View) searchEditText.getParent()).clearFocus();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        if (str == null) {
            str = "";
        }
        // Only the audio list last shown is filtered. While the folder list is up, currentFragment
        // still points at that list, so typing filters it off screen.
        if (currentFragment == libraryFragment) {
            libraryFragment.filter(str);
        } else if (currentFragment == folderAudioFragment) {
            folderAudioFragment.filter(str);
        }
        return true;
    }

    public final void clearSearchFocus() {
        if (searchEditText.isShown()) {
            ((View) searchEditText.getParent()).clearFocus();
        }
    }

    /**
     * True only while the per-folder audio list is the current one.
     */
    public final boolean isFolderShowing() {
        if (currentFragment != null && folderAudioFragment != null && currentFragment == folderAudioFragment) {
            return true;
        }
        return false;
    }

    /**
     * An id of 0 means the whole library. Any other id shows the folder in the reused per-folder
     * list under the given title.
     */
    public final void showFolder(int id, String title, AudioFolder folder) {
        if (id == 0) {
            switchFragment(libraryFragment);
            titleView.setText(R.string.main_tab_library);
        } else {
            // The folder goes into the existing arguments bundle, so the other keys already in it
            // stay.
            Bundle arguments = folderAudioFragment.getArguments();
            arguments.putParcelable("folder", folder);
            folderAudioFragment.setArguments(arguments);
            switchFragment(folderAudioFragment);
            titleView.setText(title);
        }
        // Pauses playback when the list shown differs from the one before, for example going from
        // the library to a folder; reopening the same list keeps it playing.
        if (currentFragment != lastFragment && PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        lastFragment = currentFragment;
        // Stored so that a later title tap from the folder list restores this title.
        currentTitle = titleView.getText().toString().trim();
    }
}
