/*
 * Backs a RecyclerView list of Audio items that can be narrowed by a title filter, with at most
 * one row drawn as a gift row. setData stores the full list and a default position and then reruns
 * filter, which rebuilds filteredList and redraws every row. The playback methods look an Audio up
 * in filteredList and send a payload, so only that row's play state or progress changes instead of
 * a full rebind. View type 2, the row at playingPosition, uses GiftViewHolder; every other row
 * uses AudioViewHolder.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.adapter.AudioViewHolder;
import app.editor.PlayerManager;
import payload.FolderPayload;
import app.event.ProgressPayload;
import app.skin.AdsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tool.music.ringtonemaker.R;

final class AudioAdapter extends RecyclerView.Adapter {
    private String filterText;
    final AudioListFragment owner;
    List sourceList;
    private int themeStyle;
    private LayoutInflater inflater;
    ArrayList filteredList;
    /**
     * Position given to setData; it becomes the gift row only while the filter is empty, and
     * ScrollListener skips letter updates when the first visible row equals it.
     */
    int defaultPosition = -1;
    private int selectedPosition = -1;
    /**
     * Row drawn with view type 2; -1 means no gift row.
     */
    private int playingPosition = -1;

    public final void setPlayingAudio(Audio audio) {
        // The old row is sent isCurrent false first, so at most one row shows as current.
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition, new FolderPayload(false, true, false));
        }
        // indexOf relies on Audio equality; an audio not in the filtered list gives -1, and then
        // no row is marked.
        this.selectedPosition = getItemCount() > 0 ? this.filteredList.indexOf(audio) : -1;
        if (this.selectedPosition != -1) {
            PlayerManager instance = PlayerManager.getInstance();
            notifyItemChanged(this.selectedPosition, new FolderPayload(true, instance.isStopped(), instance.isPlaying()));
        }
    }

    public final void refreshItemFlags(Audio audio, boolean z, boolean z2) {
        if (getItemCount() > 0) {
            int indexOf = this.filteredList.indexOf(audio);
            if (indexOf != -1) {
                notifyItemChanged(indexOf, new FolderPayload(true, z, z2));
            }
        }
    }

    /**
     * Reuses the current filter text, so a new list keeps the active search applied.
     */
    public final void setData(int i, List list) {
        this.sourceList = list;
        this.defaultPosition = i;
        filter(this.filterText);
    }

    public final void filter(String str) {
        // A null filter becomes "", which matches every title because contains("") is true.
        if (str == null) {
            str = "";
        }
        this.filterText = str;
        // The gift row exists only with an empty filter; any search text gives -1, so every row is
        // a plain audio row.
        this.playingPosition = TextUtils.isEmpty(this.filterText) ? this.defaultPosition : -1;
        this.filteredList.clear();
        if (this.sourceList != null) {
            for (Audio audio : (List<Audio>) this.sourceList) {
                // Only the title is lowercased, with Locale.ROOT; the filter text is compared as
                // given, so callers pass lowercase text to get case-insensitive matching.
                if (audio.getTitle().toLowerCase(Locale.ROOT).contains(this.filterText)) {
                    this.filteredList.add(audio);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return android.support.v4.media.session.AppHelpers.sizeOf(this.filteredList);
    }

    /**
     * ProgressPayload receives i2 first and i second, and onBindViewHolder hands its fields a and
     * b to updateProgress in that order.
     */
    public final void refreshItemProgress(int i, int i2, Audio audio) {
        if (getItemCount() > 0) {
            int indexOf = this.filteredList.indexOf(audio);
            if (indexOf != -1) {
                notifyItemChanged(indexOf, new ProgressPayload(i2, i));
            }
        }
    }

    @Override
    public final int getItemViewType(int i) {
        return this.playingPosition == i ? 2 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        // An empty payload list means a full rebind, so the two-argument bind does the work.
        if (list.isEmpty()) {
            onBindViewHolder(viewHolder, i);
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Each payload in the list is applied in turn, so a play-state change and a progress
            // change queued for the same row both take effect.
            if (next instanceof FolderPayload) {
                FolderPayload folderPayload = (FolderPayload) next;
                ((AudioViewHolder) viewHolder).updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying);
            } else if (next instanceof ProgressPayload) {
                ProgressPayload progressPayload = (ProgressPayload) next;
                ((AudioViewHolder) viewHolder).updateProgress(progressPayload.a, progressPayload.b);
            }
        }
    }

    public AudioAdapter(AudioListFragment audioListFragment, LayoutInflater layoutInflater) {
        this.owner = audioListFragment;
        this.inflater = layoutInflater;
        this.filteredList = new ArrayList();
        // The theme style is read once here and reused by every later bind of an audio row.
        this.themeStyle = AdsManager.getInstance().getTheme().getStyle();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 2 comes from getItemViewType for the row at playingPosition.
        if (i == 2) {
            return new GiftViewHolder(this.owner, this.inflater.inflate(R.layout.giftwall_show_item, viewGroup, false));
        }
        return new AudioViewHolder(this.inflater.inflate(R.layout.fragment_audio_item, viewGroup, false), (BaseActivity) this.owner.activity, this.owner.audioType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The theme is reapplied on every full bind, because a recycled row may carry an earlier
        // theme.
        AdsManager.getInstance().applyTheme(viewHolder.itemView);
        Audio audio = (Audio) this.filteredList.get(i);
        if (viewHolder.getItemViewType() == 2) {
            ((GiftViewHolder) viewHolder).bind(audio);
        } else {
            ((AudioViewHolder) viewHolder).bind(audio, this.filterText, this.themeStyle);
        }
    }
}
