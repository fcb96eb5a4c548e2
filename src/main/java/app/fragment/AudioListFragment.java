/*
 * Shows a list of audio files, either the whole library or one folder passed in the arguments,
 * with a letter side bar for jumping by first letter. onViewReady wires up the list, side bar and
 * listeners and starts the loader. loadInBackground fetches the audios, and onDataLoaded hands
 * them to the adapter, adds the app wall gift row when no folder is set, and sets up the side bar.
 * The player and the app wall push playback and gift changes through the listener methods;
 * onDestroyView undoes the registrations made in onViewReady. The scrolling flag and hideHandler
 * together time the hiding of the side bar and its letter tip.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.MediaUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import com.prisario.ringtone.view.MusicLetterSlideBar;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import app.editor.PlayerManager;



import app.gift.AppWallManager;

import app.wall.gift.AppWallDataListener;

import app.ui.AudioPlaybackListener;
import app.ui.ThemeAwareFragment;

import app.ringtone.util.AppPreferences;

import widget.EmptyViewHelper;

import app.popup.PopupCallback;

import app.event.AudioChangedEvent;

import data.AudioRepository2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tool.music.ringtonemaker.R;

public class AudioListFragment extends ThemeAwareFragment implements AppWallDataListener, AudioPlaybackListener, PopupCallback {
    private EmptyViewHelper emptyView;
    private AudioFolder folder;
    AudioAdapter adapter;
    MusicLetterSlideBar letterBar;
    MusicRecyclerView recyclerView;
    /**
     * onDismiss sets this to true and onSelected sets it to false. hideLetterBar hides the bar
     * only while it is true, so picking a letter after a hide was queued keeps the bar on screen.
     */
    boolean scrolling = false;
    private boolean showGuide = true;
    /**
     * Last app wall gift applied to the list, null until set. onStart and onDataChanged compare it
     * with the current gift, so the list is rebuilt only when the gift differs.
     */
    GiftEntity gift;

    @SuppressLint("HandlerLeak")
    Handler hideHandler = new HideHandler(this);
    TextView letterTip;
    /**
     * Defaults to 1 and is replaced by the "type" argument when that argument is present.
     */
    int audioType = 1;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);

    /**
     * Hides the bar only when a drag has ended and the bar has been laid out with a non-zero
     * height. A letter selection in between clears the flag, so a pending hide then does nothing.
     */
    static void hideLetterBar(AudioListFragment audioListFragment) {
        if (audioListFragment.scrolling && audioListFragment.letterBar.getHeight() > 0) {
            audioListFragment.letterBar.setVisibility(View.GONE);
        }
    }

    static void showLetterBar(AudioListFragment audioListFragment) {
        audioListFragment.letterBar.setVisibility(View.VISIBLE);
    }

    /**
     * Section key for the side bar: the upper-cased first character of the title when it is a
     * letter A to Z, otherwise "#". For example "banana" gives "B" and "9 Lives" gives "#". A null
     * audio or an empty title also gives "#".
     */
    public static String getSectionLetter(Audio audio) {
        String letter = "#";
        if (audio != null) {
            String title = audio.getTitle();
            if (!TextUtils.isEmpty(title)) {
                letter = title.substring(0, 1);
                return (TextUtils.isEmpty(letter) || !letter.toUpperCase().matches("[A-Za-z]")) ? "#" : letter.toUpperCase();
            }
        }
        return letter;
    }

    @Override
    protected final void onViewReady(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // The arguments come from newInstance. Without them, folder stays null (whole library) and
        // audioType keeps 1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.folder = (AudioFolder) arguments.getParcelable("folder");
            this.audioType = arguments.getInt("type", this.audioType);
        }

        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // The adapter is kept across view recreation, so a returning view shows the previous data
        // until the loader delivers new data.
        if (this.adapter == null) {
            this.adapter = new AudioAdapter(this, layoutInflater);
        }
        recyclerView.setAdapter(this.adapter);
        this.emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.letterBar = view.findViewById(R.id.slide_bar);
        this.letterTip = (TextView) view.findViewById(R.id.letter_tip);
        // The bar's height is capped at the screen height minus the list's top offset, as read at
        // this point.
        this.letterBar.setMaxHeight(AppUtils.getDisplayMetrics(this.activity).heightPixels - recyclerView.getTop());
        this.letterBar.setOnLetterSelectedListener(this);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        this.letterBar.reset();
        restartLoader();
        // Gives the adapter the audio already playing before subscribing, so the playing row is
        // marked even if no change event arrives.
        onAudioChanged(PlayerManager.getInstance().getPlayingAudio());
        PlayerManager.getInstance().addListener(this);
        AppWallManager.getInstance().addGiftObserver(this);
    }

    @Override
    protected final void onDataLoaded(Object obj, Object obj2) {
        // obj2 is the list returned by loadInBackground.
        List<Audio> audios = (List) obj2;
        if (this.folder == null) {
            // Only the whole-library list gets a gift. If insertGiftAudio returns null, the plain
            // list is used with -1 as the gift position.
            Pair<Integer, List> insertGift = app.alertfactory.AppWallManager.insertGiftAudio(new Pair(-1, audios), this.gift);
            if (insertGift == null) {
                insertGift = new Pair(-1, audios);
            }
            this.adapter.setData((Integer) insertGift.first, (List) insertGift.second);
        } else {
            this.adapter.setData(-1, audios);
        }

        if (audios.size() > 0 && this.showGuide && (this.activity instanceof AudioSelectActivity)) {
            FragmentActivity guideActivity = (AudioSelectActivity) this.activity;
            // The play guide is shown only once
            if (AppPreferences.getInstance().getBoolean("key_play_guide", true)) {
                // The flag is cleared before the commit, so a later load does not add the guide
                // again. commitAllowingStateLoss lets the transaction run even after the activity
                // has saved its state.
                AppPreferences.getInstance().putBoolean("key_play_guide", false);
                FragmentTransaction transaction = guideActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, new PlayGuideFragment(), PlayGuideFragment.class.getName());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }

        // The sort value is read with a default of 5. The side bar is shown only for value 6 while
        // no folder view is showing. The reverse flag, which defaults to true, reverses the order
        // of the bar's letter array.
        int musicSort = AppPreferences.getInstance().getInt(5, "key_main_sort");
        boolean reverse = AppPreferences.getInstance().getBoolean("key_main_sort_reverse", true);
        if (musicSort != 6 || ((AudioSelectActivity) this.activity).isFolderShowing()) {
            this.letterBar.setVisibility(View.GONE);
        } else if (reverse) {
            List letters = new ArrayList<>(Arrays.asList(MusicLetterSlideBar.LETTERS));
            Collections.reverse(letters);
            this.letterBar.setLetters(letters);
        } else {
            this.letterBar.reset();
        }
        updateEmptyState();
    }

    /**
     * Handles a picked letter. For sort value 6 it shows the bar and the tip with that letter,
     * then scrolls to the letter's first row. toBottom jumps to the last item instead.
     */
    @Override
    public final void onSelected(String str, boolean toBottom) {
        int position;
        this.scrolling = false;
        if (AppPreferences.getInstance().getInt(5, "key_main_sort") == 6) {
            this.letterBar.setVisibility(View.VISIBLE);
            this.letterTip.setText(str);
            this.letterTip.setVisibility(View.VISIBLE);
        }
        // Scans filteredList for the first non-null audio whose section letter equals the
        // upper-cased input. With no match the position falls back to 0. For example, with titles
        // "apple" and "Banana" and letter "b", the target is 1.
        int index = 0;
        while (true) {
            if (index >= this.adapter.filteredList.size()) {
                position = 0;
                break;
            } else if (this.adapter.filteredList.get(index) != null && getSectionLetter((Audio) this.adapter.filteredList.get(index)).equals(str.toUpperCase())) {
                position = index;
                break;
            } else {
                index++;
            }
        }
        // Scrolls only if the list can still move down or the target lies above the first visible
        // row. When the last item is already fully shown, only targets above the view cause a
        // scroll.
        if (canScrollDown() || position < ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
            ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(toBottom ? this.adapter.getItemCount() - 1 : position, 0);
        }
    }

    /**
     * Packs the folder (null for the whole library) and the type into the arguments that
     * onViewReady reads back.
     */
    public static AudioListFragment newInstance(AudioFolder audioFolder, int type) {
        AudioListFragment audioListFragment = new AudioListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", audioFolder);
        bundle.putInt("type", type);
        audioListFragment.setArguments(bundle);
        return audioListFragment;
    }

    /**
     * Also passes the current playing audio to the adapter. Then it shows the empty view whenever
     * the adapter has no items, including after a filter removes every row.
     */
    private void updateEmptyState() {
        this.adapter.setPlayingAudio(PlayerManager.getInstance().getPlayingAudio());
        if (this.adapter.getItemCount() == 0) {
            this.emptyView.showEmptyView();
        } else {
            this.emptyView.hideEmptyView();
        }
    }

    @Override
    public final void onPayload(Object obj) {
        if (obj instanceof AudioChangedEvent) {
            // An audio change rebinds the whole list.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAudioChanged(Audio audio) {
        this.adapter.setPlayingAudio(audio);
    }

    /**
     * True when there are items and the last fully visible position comes before the last index.
     * For example, 20 items with position 12 as the last fully visible row gives true; an empty
     * list gives false.
     */
    public final boolean canScrollDown() {
        return this.adapter.getItemCount() > 0 && ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() < this.adapter.getItemCount() - 1;
    }

    public final void filter(String str) {
        // Blank input clears the filter. Other input is lower-cased with Locale.ROOT, so matching
        // does not depend on the device language.
        if (MediaUtils.isEmptyOrBlank(str)) {
            str = "";
        } else {
            str = str.toLowerCase(Locale.ROOT);
        }
        this.adapter.filter(str);
        updateEmptyState();
    }

    @Override
    public final void onReady() {
        restartLoader();
    }

    @Override
    public final void onPlayingChanged(boolean refresh) {
        PlayerManager instance = PlayerManager.getInstance();
        // Passes the current audio, the stopped state and the refresh flag on to the adapter.
        this.adapter.refreshItemFlags(instance.getPlayingAudio(), instance.isStopped(), refresh);
    }

    @Override
    public final void onPositionChanged(int current, int total) {
        PlayerManager instance = PlayerManager.getInstance();
        Audio audio = instance.getPlayingAudio();
        this.adapter.refreshItemProgress(instance.getPosition(), instance.getDuration(), audio);
    }

    @Override
    public final void onDismiss() {
        // Marks the drag as ended and restarts the hide timers: message 1 after 3000 ms if the bar
        // has been laid out, and message 2 after 700 ms if the tip is showing. Each message is
        // removed first, so repeated calls restart its delay rather than queue another copy.
        this.scrolling = true;
        if (this.letterBar.getHeight() > 0) {
            this.hideHandler.removeMessages(1);
            this.hideHandler.sendEmptyMessageDelayed(1, 3000);
        }
        if (this.letterTip.getVisibility() == View.VISIBLE) {
            this.hideHandler.removeMessages(2);
            this.hideHandler.sendEmptyMessageDelayed(2, 700);
        }
    }

    @Override
    public final void onDataChanged() {
        // Follows the app wall's current gift. Returns at once when it is unchanged; otherwise
        // inserts, refreshes or drops the gift row in sourceList at the current default position.
        if (this.folder == null) {
            GiftEntity currentGift = AppWallManager.getInstance().getCurrentGift();
            if (MediaUtils.equalsNullable(currentGift, this.gift)) {
                return;
            }
            // The gift is recorded before inserting, so a null result is not retried until the
            // gift changes again.
            this.gift = currentGift;
            // Uses the adapter's current gift position and its full source list, not the filtered
            // one.
            Pair<Integer, List> insertGift = app.alertfactory.AppWallManager.insertGiftAudio(new Pair(this.adapter.defaultPosition, this.adapter.sourceList), currentGift);
            if (insertGift != null) {
                this.adapter.setData((Integer) insertGift.first, (List) insertGift.second);
                updateEmptyState();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations from onViewReady, so the destroyed view gets no more player or
        // gift callbacks.
        PlayerManager.getInstance().removeListener(this);
        AppWallManager.getInstance().removeGiftObserver(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Same gift update as in onDataChanged, run each time the fragment starts.
        if (this.folder == null) {
            GiftEntity currentGift = AppWallManager.getInstance().getCurrentGift();
            if (MediaUtils.equalsNullable(currentGift, this.gift)) {
                return;
            }
            this.gift = currentGift;
            Pair<Integer, List> insertGift = app.alertfactory.AppWallManager.insertGiftAudio(new Pair(this.adapter.defaultPosition, this.adapter.sourceList), currentGift);
            if (insertGift != null) {
                this.adapter.setData((Integer) insertGift.first, (List) insertGift.second);
                updateEmptyState();
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_audio;
    }

    @Override
    protected final Object loadInBackground(Object obj) {
        if (this.folder == null) {
            return AudioRepository2.getInstance().getAllAudios();
        }
        return AudioRepository2.getInstance().getAudiosInFolder(this.folder);
    }
}
