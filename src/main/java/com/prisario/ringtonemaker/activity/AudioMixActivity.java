/*
 * Hosts the song-picking screen that comes before mixing or merging: a library list, a folder list
 * and a search list take turns in one container, while the user's picks gather in selectedList
 * through the AudioMixCallback methods. The class_type extra is copied to classType and passed to
 * every fragment as currentType, and it picks the next screen: 1 opens MixerViewActivity with the
 * first two picks, and any other value opens AudioMergerActivity with all of them. Every change to
 * the picks updates the count label, the shared RuntimeState count and the next button, which is
 * enabled and white only at two or more picks. Results coming back from either screen are folded
 * into the picks and passed to whichever list is active.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.ringtonemaker.view.AudioMixCallback;
import app.core.ringtone.callback.AudioSearchCallback;
import app.core.ringtone.manager.AudioLibrary;
import app.core.ringtone.manager.AudioPlayer;
import app.core.ringtone.util.ActivityTracker;
import app.core.ringtone.util.PageTracker;
import app.core.ringtone.util.RuntimeState;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.FolderFragment;
import com.prisario.ringtonemaker.activity.fragment.LibraryFragment;
import com.prisario.ringtonemaker.activity.fragment.SearchFragment;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.lb.library.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

/**
 * 混音Activity--作混音混音和合并混音的中转activity
 *
 */
public class AudioMixActivity extends BaseActivity implements View.OnClickListener, AudioMixCallback, TextWatcher, AudioSearchCallback {
    /**
     * 1 means mix and any other value means merge; it is read once in onCreate, with 1 as the
     * default when the extra is absent.
     */
    private int classType;// 那种操作要混音

    private ViewFlipper topFlipper;
    private EditText searchEdit;
    private ImageView closeButton, backButton;
    private TextView nextButton;
    private LinearLayout containerLayout;
    private RelativeLayout bottomLayout;
    private TextView selectNumText;

    LibraryFragment libraryFragment;

    private FolderFragment folderFragment;

    private Fragment currentFragment; // 当前的Fragment

    /**
     * Last fragment shown that is not the folder list; switchFragment never sets it to
     * folderFragment, so the title toggle can return to it, and onTextChanged and onActivityResult
     * use it to tell which list is active.
     */
    Fragment lastFragment; // 记录前面的Fragment
    /**
     * True exactly while folderFragment was the last fragment passed to switchFragment.
     */
    boolean isFolderShown = false;

    private SearchFragment searchFragment;

    /**
     * 本地上一次pick的歌曲
     */
    private List selectedList = new ArrayList();
    /**
     * Copy of the picks handed to the merge screen; it is replaced by the list that screen sends
     * back under request code 1001.
     */
    private List mergeList = new ArrayList();

    String titleString;
    private ImageView sortButton;
    LinearLayout titleLayout;
    TextView titleView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    com.lb.library.UiUtil.showSoftInput(searchEdit, AudioMixActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audiomix_main_layout);

        ActivityTracker.getInstance().add(this);
        // Resets the shared pick count so this screen starts with nothing selected.
        RuntimeState.setSelectedCount(0);

        this.classType = this.getIntent().getIntExtra("class_type", 1);

        // 1.初始化view
        containerLayout = (LinearLayout) findViewById(R.id.container);

        topFlipper = (ViewFlipper) findViewById(R.id.top_viewflipper);

        // The flipper gets two children in this order: the title bar first, then the search bar,
        // so showNext and showPrevious move between them.
        View tabView = getLayoutInflater().inflate(R.layout.main_cutter_title_1, null);
        tabView.findViewById(R.id.main_search).setOnClickListener(this);
        titleLayout = (LinearLayout) tabView.findViewById(R.id.titleLayout);
        sortButton = (ImageView) tabView.findViewById(R.id.main_sort);
        tabView.findViewById(R.id.main_title_layout).setOnClickListener(this);
        titleView = (TextView) tabView.findViewById(R.id.main_title);

        titleView.setText(R.string.main_tab_library);
        topFlipper.addView(tabView);

        View tabView1 = getLayoutInflater().inflate(R.layout.audio_top_flipper_item2, null);

        searchEdit = (EditText) tabView1.findViewById(R.id.search_src_text);
        searchEdit.addTextChangedListener(this);
        topFlipper.addView(tabView1);

        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

        backButton = (ImageView) findViewById(R.id.audiomix_back);
        backButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.audiomix_close);
        closeButton.setOnClickListener(this);

        selectNumText = (TextView) findViewById(R.id.select_num);

        nextButton = (TextView) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // 初始化下方bottom操作按钮
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        // 初始化片库
        folderFragment = new FolderFragment();
        Bundle folderArgs = new Bundle();
        folderArgs.putInt("currentType", classType);
        folderFragment.setArguments(folderArgs);

        libraryFragment = new LibraryFragment();
        Bundle libraryArgs = new Bundle();
        libraryArgs.putInt("currentType", classType);
        libraryFragment.setArguments(libraryArgs);

        // The library list reports picks and search clearing back here; the search fragment gets
        // the same callback below.
        libraryFragment.setAudioMixCallback(this);
        libraryFragment.setSearchCallback(this);

        currentFragment = libraryFragment;
        this.switchFragment(currentFragment);

        // 初始化搜索
        searchFragment = new SearchFragment();
        Bundle searchArgs = new Bundle();
        searchArgs.putInt("currentType", classType);
        searchFragment.setArguments(searchArgs);
        searchFragment.setCallback(this);

        selectNumText.setText(selectedList.size() + "  " + getString(R.string.select_file));

        titleString = getString(R.string.main_tab_library);
        if (savedInstanceState == null) {
            // Tracks the page only on first creation, not when the activity is recreated from
            // saved state.
            PageTracker.track(this, false);
        }
    }

    /**
     * After the container transaction, updates isFolderShown and, for any fragment other than the
     * folder list, lastFragment. Example: going from the library to the folders leaves
     * lastFragment on the library, so the next title tap returns to the library.
     */
    public void switchFragment(Fragment fragment) {
        FragmentManager manager = u();
        androidx.fragment.app.FragmentTransaction transaction = manager.a();
        transaction.a(R.id.container, fragment);
        transaction.d();

        this.isFolderShown = fragment == folderFragment;
        if (!isFolderShown) {
            lastFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audiomix_back:
                // Stops both the shared player and the library's own preview before ending the
                // screen.
                AudioPlayer.getInstance().stop();
                if (libraryFragment != null)
                    libraryFragment.stopAudio();
                AndroidUtil.end(this);
                break;
            case R.id.audiomix_close:
                // Closing search flips back to the title bar and swaps the close icon for the back
                // icon. Clearing the text fires onTextChanged, which still reaches the search list
                // because lastFragment is still searchFragment at this point.
                topFlipper.showPrevious();
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                if (searchEdit.getText().length() > 0)
                    searchEdit.setText("");
                com.lb.library.UiUtil.hideSoftInput(searchEdit, AudioMixActivity.this);
                // Leaves search only when the search list is the active one; the title and sort
                // icon go back to their library state.
                if (lastFragment == searchFragment) {
                    switchFragment(libraryFragment);
                    titleView.setText(titleString);
                    sortButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.main_search:
                topFlipper.showNext();
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);

                // Making the search list lastFragment here is what lets typed text reach it in
                // onTextChanged.
                switchFragment(searchFragment);
                bottomLayout.setVisibility(View.VISIBLE);

                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();

                // The keyboard is requested now and once more after 500 ms through handler message
                // 1.
                com.lb.library.UiUtil.showSoftInput(searchEdit, this);
                handler.sendEmptyMessageDelayed(1, 500);
                break;
            case R.id.main_title_layout:
                // With an empty library the title tap does nothing, so the folder list never opens
                // over no songs.
                if (AudioLibrary.getInstance().getAudios().size() == 0)
                    return;

                if (this.isFolderShown) {
                    // The library reloads its audios before it is shown again.
                    if (lastFragment == libraryFragment)
                        libraryFragment.reloadAudios();
                    switchFragment(lastFragment);

                    bottomLayout.setVisibility(View.VISIBLE);
                    titleView.setText(titleString);
                } else {
                    titleView.setText(R.string.main_tab_folder);
                    switchFragment(folderFragment);

                    // The bottom bar with the count and the next button is hidden while folders
                    // are listed, so no selection can be confirmed from there.
                    bottomLayout.setVisibility(View.GONE);
                }

                // switchFragment has already updated isFolderShown, so the sort icon shows only
                // when the library is now the visible list.
                sortButton.setVisibility(lastFragment == libraryFragment && !this.isFolderShown ? View.VISIBLE : View.GONE);
                break;
            case R.id.next_btn:
                AudioPlayer.getInstance().pause();
                Intent intent;
                int requestCode;
                // Both branches expect at least two picks; onAudioAdded, onAudioRemoved and
                // onActivityResult enable the next button only at that count.
                if (classType == 1) {
                    // 确定进入混音 MixerViewActivity
                    intent = new Intent(this, MixerViewActivity.class);
                    intent.putExtra("MixerAudioEntity1", (Parcelable) selectedList.get(0));
                    intent.putExtra("MixerAudioEntity2", (Parcelable) selectedList.get(1));
                    requestCode = 1002;
                } else {
                    // The merge screen gets its own list in mergeList rather than selectedList
                    // itself.
                    mergeList.clear();
                    mergeList.addAll(selectedList);
                    // 确定进入合并 AudioMergerActivity
                    intent = new Intent(this, AudioMergerActivity.class);
                    intent.putExtra("audio_merger", (Serializable) mergeList);
                    requestCode = 1001;
                }
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending keyboard message so it cannot run after the activity is destroyed.
        if (handler != null)
            handler.removeMessages(1);
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as the back icon: stop playback, stop the library preview, end the screen.
        super.onBackPressed();
        AudioPlayer.getInstance().stop();
        if (libraryFragment != null)
            libraryFragment.stopAudio();
        AndroidUtil.end(this);
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops playback in the shared player and in the library's preview.
        super.onStop();
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
        if (libraryFragment != null)
            libraryFragment.stopAudio();
    }

    @Override
    public void onAudioAdded(AudioEntity entity) {
        selectedList.add(entity);
        selectNumText.setText(selectedList.size() + "  " + getString(R.string.select_file));

        RuntimeState.setSelectedCount(selectedList.size());

        nextButton.setEnabled(selectedList.size() >= 2);
        nextButton.setTextColor(selectedList.size() >= 2 ? Color.WHITE
                : getResources().getColor(R.color.gray_tran5));

    }

    @Override
    public void onAudioRemoved(AudioEntity entity) {
        // Scans from the end and removes only the first id match, so if one id was added twice
        // only the later copy goes. An id that is not in the list leaves it unchanged, but the UI
        // is still refreshed.
        if (selectedList.size() > 0) {
            for (int i = selectedList.size() - 1; i >= 0; i--) {
                if (((AudioEntity) selectedList.get(i)).getId() == entity.getId()) {
                    selectedList.remove(i);
                    break;
                }
            }
        }

        selectNumText.setText(selectedList.size() + "  " + getString(R.string.select_file));
        nextButton.setEnabled(selectedList.size() >= 2);
        nextButton.setTextColor(selectedList.size() >= 2 ? Color.WHITE
                : getResources().getColor(R.color.gray_tran5));

        RuntimeState.setSelectedCount(selectedList.size());
    }

    @Override
    public void clearSearch() {
        if (searchEdit.getText().length() > 0)
            searchEdit.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text typed while another list is active is not forwarded to the search list.
        if (lastFragment == searchFragment)
            searchFragment.search(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The merge screen returns its own, possibly shortened, list; it replaces mergeList, and
        // any pick whose id is missing from it is dropped.
        if (requestCode == 1001 && data != null) {
            mergeList = (List) data.getSerializableExtra("audio_merger");

            // The label takes its count from the returned list rather than from selectedList.
            selectNumText.setText(mergeList.size() + "  " + getString(R.string.select_file));

            // The loop runs backward so removing index i does not shift the entries still to be
            // checked. Example: picks with ids 3, 5 and 7 and a returned list holding 3 and 7
            // remove id 5, leaving two picks and the next button enabled.
            for (int i = selectedList.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (AudioEntity audioEntity : (List<AudioEntity>) mergeList) {
                    if (((AudioEntity) selectedList.get(i)).getId() == audioEntity.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    selectedList.remove(i);
            }

            RuntimeState.setSelectedCount(selectedList.size());

            nextButton.setEnabled(selectedList.size() >= 2);
            nextButton.setTextColor(selectedList.size() >= 2 ? Color.WHITE
                    : getResources().getColor(R.color.gray_tran5));

            // The active list is brought in line with the updated picks.
            if (lastFragment == searchFragment)
                searchFragment.updateMergeList(mergeList);
            else if (lastFragment == libraryFragment)
                libraryFragment.refreshSelection();
        }

        // After mixing, the picks are left as they were, but the active list still redraws its
        // selection, whatever the result code.
        if (requestCode == 1002) {
            if (lastFragment == searchFragment) {
                searchFragment.updateSelectedList(selectedList);
            } else if (lastFragment == libraryFragment)
                libraryFragment.refreshSelection();
        }
    }

    @Override
    protected void onLayoutReady() {
    }
}
