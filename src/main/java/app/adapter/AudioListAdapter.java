/*
 * Backs a RecyclerView of audio rows, optionally followed by one "Most Download" category row, and
 * keeps each row's look in step with playback. setAudios copies the audios into the adapter and
 * places the header just past the last audio. getItemCount and getItemViewType both depend on the
 * hasHeader flag and on showMostDownload, which is read from preferences. Playback callers find a
 * row by audio path and send partial updates: a FolderPayload for play state, an Integer for
 * progress, or a List for the category row. onBindViewHolder routes each of these to the matching
 * view holder.
 */
package app.adapter;

import app.util.MediaUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.entity.Audio;

import app.editor.PlayerManager;

import java.util.ArrayList;
import java.util.List;

import app.ringtone.util.AppPreferences;

import app.dialog2.AudioListListener;

import app.download.AudioPlayer;

import tool.music.ringtonemaker.R;

import payload.FolderPayload;

public final class AudioListAdapter extends RecyclerView.Adapter implements AudioListListener {
    /**
     * The adapter's own copy, filled by setAudios and created lazily, so null means no audios were
     * ever set.
     */
    private ArrayList audios;
    List extraList;
    String tag;

    BaseActivity activity;
    Category category;
    private boolean hasHeader;
    private boolean showMostDownload;
    AudioPlayer settings;
    /**
     * Row currently marked as playing, or -1 when none; selectAudio clears the old row before
     * moving the mark.
     */
    int playingIndex = -1;
    /**
     * Position of the header row; setAudios sets it to the audio count, so with 5 audios the
     * header is position 5 of 6 rows.
     */
    private int mostDownloadPos = 0;
    static final int[] colors = {-13786113, -1289795, -12075889, -1092524, -30130, -2273025, -931840};
    public AudioListAdapter(BaseActivity activity, boolean hasHeader) {
        this.activity = activity;
        // The header shows unless the "Most Download" preference is true; a missing preference
        // counts as false, so by default it shows.
        this.showMostDownload = !AppPreferences.getInstance2().getBoolean("Most Download", false);
        this.hasHeader = hasHeader;
        this.settings = AudioPlayer.getInstance();
    }

    public AudioListAdapter(BaseActivity activity, String str) {
        this(activity, false);
        this.tag = str;
    }

    /**
     * Matches rows by comparing paths with a null-tolerant check rather than Audio equality, so a
     * different Audio object with the same path still finds the row.
     */
    private int indexOf(Audio audio) {
        // a released player has no current audio
        if (getItemCount() <= 0 || audio == null) {
            return -1;
        }
        if (this.audios != null) {
            for (int i = 0; i < this.audios.size(); i++) {
                if (MediaUtils.equalsNullable(((Audio) this.audios.get(i)).getPath(), audio.getPath())) {
                    return i;
                }
            }
        }
        return -1;
    }
    // View type 1 is the "Most Download" header placed after the last audio
    @Override
    public final int getItemViewType(int position) {
        if (!showMostDownload || !hasHeader || position != mostDownloadPos) {
            return 0;
        }
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_music, parent, false);
            return new AudioItemViewHolder(this, view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_most_download, parent, false);
        return new CategoryViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list asks for a full rebind, so the two-argument overload handles it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object payload : payloads) {
            if (payload instanceof FolderPayload) {
                FolderPayload folderPayload = (FolderPayload) payload;
                if (holder instanceof AudioItemViewHolder) {
                    ((AudioItemViewHolder) holder).updatePlayState(folderPayload.isCurrent, folderPayload.isStopped, folderPayload.isPlaying, true);
                }
            } else if (payload instanceof Integer) {
                // An Integer is playback progress for an audio row, while a category row treats it
                // as a signal to redraw its download state with no list.
                if (holder instanceof AudioItemViewHolder) {
                    ((AudioItemViewHolder) holder).updateProgress(((Integer) payload).intValue());
                } else if (holder instanceof CategoryViewHolder) {
                    ((CategoryViewHolder) holder).updateDownloadState(null);
                }
            } else if (payload instanceof List) {
                // The list is also kept in extraList, not only shown, so later binds can read it.
                List list = (List) payload;
                this.extraList = list;
                ((CategoryViewHolder) holder).updateDownloadState(list);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 0 rows index audios directly; the header is the last row, so every position
        // before it falls inside the list.
        if (holder.getItemViewType() == 0) {
            ((AudioItemViewHolder) holder).bind((Audio) this.audios.get(position), position);
        } else {
            ((CategoryViewHolder) holder).bindCategory(this.category);
        }
    }

    @Override
    public final int getItemCount() {
        // Without the header the count is the audio count, or 0 when none were set; with it one
        // row is added, so even with no audios a single header row shows.
        if (!this.showMostDownload || !this.hasHeader) {
            ArrayList arrayList = this.audios;
            return arrayList == null ? 0 : arrayList.size();
        } else if (this.audios != null) {
            return this.audios.size() + 1;
        } else {
            return 1;
        }
    }

    /**
     * Full rebind of the row holding this audio, if the list has it.
     */
    public final void refreshAudio(Audio audio) {
        int indexOf = indexOf(audio);
        if (indexOf != -1) {
            notifyItemChanged(indexOf);
        }
    }

    public final void selectAudio(Audio audio) {
        if (this.playingIndex != -1) {
            // The old row is told it is no longer current and is stopped before the mark moves.
            notifyItemChanged(this.playingIndex, new FolderPayload(false, true, false));
        }
        if (!(getItemCount() <= 0 || this.audios == null)) {
            // ArrayList.indexOf compares with Audio equality, not by path as indexOf(Audio) does.
            this.playingIndex = this.audios.indexOf(audio);
        }
        if (this.playingIndex != -1) {
            PlayerManager instance = PlayerManager.getInstance();
            // The new row is drawn with the player's live stopped and playing state.
            notifyItemChanged(this.playingIndex, new FolderPayload(true, instance.isStopped(), instance.isPlaying()));
        }
    }

    public final void setShowMostDownload(boolean z) {
        // Changes the row count and view types without notifying RecyclerView, so a later notify
        // is needed for the change to appear.
        this.showMostDownload = z;
    }

    public final void setExtraList(List list) {
        this.extraList = list;
    }
    public final void updateAudioProgress(Audio audio, int progress) {
        int indexOf = indexOf(audio);
        if (indexOf != -1) {
            // Sending progress as an Integer payload updates only the progress part of the row.
            notifyItemChanged(indexOf, Integer.valueOf(progress));
        }
    }

    public final void updateAudioState(Audio audio, boolean stopped, boolean playing) {
        int indexOf = indexOf(audio);
        if (indexOf != -1) {
            // Marks the row as current with the given state; playingIndex is left unchanged here.
            notifyItemChanged(indexOf, new FolderPayload(true, stopped, playing));
        }
    }

    public final void setAudios(List list) {
        if (this.audios == null) {
            this.audios = new ArrayList();
        }
        // Clearing and then adding keeps the same list instance; a null argument makes addAll
        // throw.
        this.audios.clear();
        this.audios.addAll(list);
        if (this.audios.size() == 0) {
            this.mostDownloadPos = 0;
        } else {
            // The header goes right after the last audio.
            this.mostDownloadPos = this.audios.size();
        }
        notifyDataSetChanged();
    }

    public final void setCategory(Category category) {
        this.category = category;
        // XOR with true is the same negation the constructor uses, so setting a category re-reads
        // the preference before the full refresh.
        this.showMostDownload = AppPreferences.getInstance2().getBoolean("Most Download", false) ^ true;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the adapter without any
     * notify call.
     */
    public final List getAudios() {
        if (this.audios == null) {
            this.audios = new ArrayList();
        }
        return this.audios;
    }
}
