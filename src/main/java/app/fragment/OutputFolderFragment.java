/*
 * Lists one tab of outputs, chosen by the "type" argument, and keeps the rows in step with
 * playback and render jobs. loadData walks the root folder tree for audio files, newest first. It
 * puts pending jobs in front and keeps only audio the repository knows whose record status matches
 * the tab. onDataLoaded swaps the result into items, which the inner adapter reads. A checked row
 * is tracked both by the audio's checked flag, which the row view shows, and by the selected list,
 * which drives the count, sharing and deleting. Callbacks either reload the whole list or refresh
 * one row with a payload.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.AudioOutputItemView;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog2.DeleteDialog;
import app.editor.EventBus;
import app.editor.PlayerManager;
import app.popup.OutputListener;
import app.ringtone.util.RingtoneUtils;
import app.ui.AudioPlaybackListener;
import app.ui.ThemeAwareFragment;
import app.util.ToastUtil;
import data.AudioRepository2;
import ringtone.audio.AudioEditor;
import ringtone.audio.AudioTaskListener;

import tool.music.ringtonemaker.R;

/**
 * One tab of the output folder: type 0 lists the audio the app made (cut, merged, mixed,
 * converted, taken from video), type 1 the recordings; newest first. Rows play inline; in select
 * mode they are checked for sharing or deleting.
 */
public class OutputFolderFragment extends ThemeAwareFragment implements OutputListener, AudioPlaybackListener, AudioTaskListener {
    /**
     * Matched as suffixes against the lower-cased name, so "Song.MP3" counts. Other files are not
     * listed.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg", ".amr", ".3gp"};

    /**
     * 1 is the recordings tab; anything else, including the default 0 when no arguments are given,
     * is the tab of made audio.
     */
    private int type;
    /**
     * While true, the options menu is left as the screen set it, and rows bind in their select
     * look.
     */
    private boolean selectMode;
    private final List<Audio> items = new ArrayList<>();
    /**
     * Checked audios with no duplicates, in the order they were checked; each load trims it to
     * what is still listed.
     */
    private final List<Audio> selected = new ArrayList<>();
    private OutputAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getInt("type");
        }
        MusicRecyclerView recyclerView = new MusicRecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        this.adapter = new OutputAdapter();
        recyclerView.setAdapter(this.adapter);
        this.rootView = recyclerView;
        // The three registrations here are undone in onDestroyView, so callbacks stop once the
        // list view is gone.
        PlayerManager.getInstance().addListener(this);
        // Deleting, renaming or saving elsewhere reloads the list through the bus.
        EventBus.getInstance().register(this);
        // Render jobs report progress, cancels and errors here.
        AudioEditor.getInstance().addListener(this);
        startLoad(null);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations made in onCreateView.
        PlayerManager.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        AudioEditor.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onReady() {
        startLoad(null);
    }

    /** Outputs found in the app's folders that the repository knows, of this tab's kind. */
    @Override
    protected Object loadData(Object params) {
        AudioRepository2 repository = AudioRepository2.getInstance();
        List<File> files = new ArrayList<>();
        collectAudioFiles(new File(android.support.v4.media.session.AppHelpers.rootFolder()), files);
        // Newest first: files modified at 200 and 100 come out as 200, then 100.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<Audio> result = new ArrayList<>();
        // A job still waiting or rendering has no file, or only part of it, yet: listed first.
        for (Audio audio : repository.getPendingOutputs()) {
            // A pending job is shown only if it lies under the root folder and its record status
            // matches the tab. A recording in tab 0 gives (false) == (true), so it is skipped.
            if (audio.getPath().startsWith(android.support.v4.media.session.AppHelpers.rootFolder())
                    && (this.type == 1) == (audio.getType() == AudioRepository2.TYPE_RECORD)) {
                result.add(audio);
            }
        }
        for (File file : files) {
            Audio audio = repository.findByPath(file.getAbsolutePath());
            // Files the repository does not know are skipped. So are jobs already listed as
            // pending, so a partly written file does not make a second row.
            if (audio == null || result.contains(audio)) {
                continue;
            }
            boolean record = audio.getType() == AudioRepository2.TYPE_RECORD;
            if ((this.type == 1) == record) {
                result.add(audio);
            }
        }
        return result;
    }

    /**
     * Collects audio files from dir and everything under it into out. listFiles returns null for a
     * missing or unreadable directory, which simply ends that branch.
     */
    private static void collectAudioFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Downloaded online ringtones are not outputs.
                if (!"Download".equals(child.getName())) {
                    collectAudioFiles(child, out);
                }
                continue;
            }
            String name = child.getName().toLowerCase();
            for (String extension : AUDIO_EXTENSIONS) {
                if (name.endsWith(extension)) {
                    out.add(child);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        this.items.clear();
        this.items.addAll((List<Audio>) result);
        // Unchecks entries that are no longer listed, such as deleted files, so the count and the
        // share or delete actions no longer include them.
        this.selected.retainAll(this.items);
        this.adapter.notifyDataSetChanged();
        if (this.selectMode) {
            // deleted rows leave the count
            updateSelection();
        }
        // Only the resumed tab that the screen reports as current asks it to rebuild the menu, so
        // a load in a hidden tab leaves the toolbar alone.
        if (isResumed() && this.activity instanceof AudioOutputActivity
                && ((AudioOutputActivity) this.activity).getCurrentFragment() == this) {
            ((AudioOutputActivity) this.activity).refreshMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The screen hands over its toolbar menu: outside select mode this tab's normal menu.
        if (this.selectMode) {
            return;
        }
        // Clears first, so repeated calls do not pile up menu items.
        menu.clear();
        inflater.inflate(R.menu.menu_activity_audio_output_normal, menu);
        MenuItem select = menu.findItem(R.id.menu_select);
        if (select != null) {
            // There is nothing to select in an empty list, so the select item is hidden.
            select.setVisible(!this.items.isEmpty());
        }
    }

    /**
     * Called with true while already selecting, it checks every row. Called with true otherwise,
     * it only enters the mode. Called with false, it leaves the mode and unchecks everything. Each
     * call ends by rebinding the rows and reporting the count.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode && this.selectMode) {
            // the select item of the selection menu: every row is checked
            for (Audio audio : this.items) {
                audio.setChecked(1);
                if (!this.selected.contains(audio)) {
                    this.selected.add(audio);
                }
            }
        }
        this.selectMode = selectMode;
        if (!selectMode) {
            clearSelection();
        }
        this.adapter.notifyDataSetChanged();
        updateSelection();
    }

    public void clearSelection() {
        // Resets the flags as well as the list, so rebound rows show as unchecked.
        for (Audio audio : this.selected) {
            audio.setChecked(0);
        }
        this.selected.clear();
        this.adapter.notifyDataSetChanged();
    }

    /** Tells the screen how many rows are checked. */
    public void updateSelection() {
        if (this.activity instanceof AudioOutputActivity) {
            ((AudioOutputActivity) this.activity).updateSelectedCount(this.selected.size());
        }
    }

    public void shareSelected() {
        if (this.selected.isEmpty()) {
            return;
        }
        // One file goes through RingtoneUtils.shareAudio; several go out together in one
        // ACTION_SEND_MULTIPLE chooser.
        if (this.selected.size() == 1) {
            RingtoneUtils.shareAudio(this.activity, this.selected.get(0));
            return;
        }
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Audio audio : this.selected) {
                File file = new File(audio.getPath());
                // Files that no longer exist on disk are left out of the shared set.
                if (!file.exists()) {
                    continue;
                }
                uris.add(Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(this.activity, this.activity.getString(R.string.file_provider_name), file)
                        : Uri.fromFile(file));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("audio/*");
            // Lets the chosen app read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            ToastUtil.show(this.activity, R.string.share_failed);
        }
    }

    /** Asks before the checked files are deleted. */
    public void deleteSelected() {
        // The dialog needs a BaseActivity's support fragment manager; otherwise nothing happens.
        if (this.selected.isEmpty() || !(this.activity instanceof BaseActivity)) {
            return;
        }
        DeleteDialog dialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        // The dialog gets a copy of the selection, so later checks and unchecks do not change what
        // it deletes.
        bundle.putParcelableArrayList("audioList", new ArrayList<>(this.selected));
        dialog.setArguments(bundle);
        dialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
    }

    @Override
    public void onItemChecked(Audio audio, boolean checked, boolean fromUser) {
        // Adding twice has no effect, and removing an audio that was never checked is a no-op;
        // either way the count is reported again.
        if (checked) {
            if (!this.selected.contains(audio)) {
                this.selected.add(audio);
            }
        } else {
            this.selected.remove(audio);
        }
        updateSelection();
    }

    @Override
    public void onItemLongClick(Audio audio) {
        // Ignored when the host is not the output screen or select mode is already on.
        if (!(this.activity instanceof AudioOutputActivity) || this.selectMode) {
            return;
        }
        // A long press starts select mode with the pressed row checked.
        ((AudioOutputActivity) this.activity).enterSelectMode();
        // Sets the flag for the row view, adds the audio to selected through the same path a user
        // check takes, then rebinds so every row switches to its select look.
        audio.setChecked(1);
        onItemChecked(audio, true, true);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayingAudioChanged(Audio previous) {
        // The row of the audio that played before goes back to its idle look.
        int index = previous == null ? -1 : this.items.indexOf(previous);
        if (index >= 0) {
            this.adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onAudioChanged2(Audio audio) {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        // When the playing audio belongs to another tab, indexOf gives -1 and nothing is
        // refreshed.
        int index = this.items.indexOf(PlayerManager.getInstance().getCurrentAudio());
        if (index >= 0) {
            // The order is duration, then position; the adapter passes progress[0] and progress[1]
            // to updatePlayProgress in that order.
            this.adapter.notifyItemChanged(index, new int[]{duration, position});
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        int index = this.items.indexOf(PlayerManager.getInstance().getCurrentAudio());
        if (index >= 0) {
            this.adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onPrepare(Audio audio) {
        // a job that failed
        startLoad(null);
    }

    @Override
    public void onProgress(Audio audio, int progress) {
        int index = this.items.indexOf(audio);
        if (index >= 0) {
            // An Integer payload means render progress; the adapter sends it to
            // setDownloadProgress instead of doing a full bind.
            this.adapter.notifyItemChanged(index, progress);
        }
    }

    @Override
    public void onComplete(Audio audio) {
    }

    @Override
    public void onCancelled(Audio audio) {
        // a job that starts
        startLoad(null);
    }

    @Override
    public void onCancel() {
        // A cancel changes which jobs are pending, so the whole list is rebuilt.
        startLoad(null);
    }

    /**
     * Reads the fragment's items and selectMode directly, so a change to either needs a notify
     * call to show up.
     */
    private final class OutputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AudioOutputItemView view = new AudioOutputItemView(parent.getContext(), null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setListener(OutputFolderFragment.this);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the item view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AudioOutputItemView) holder.itemView).bind(items.get(position), selectMode);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Only the last payload counts, because several notifications for one row can arrive
            // together. An int[] updates the play progress, an Integer updates the render
            // progress, and anything else or no payload does a full bind.
            if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof int[]) {
                int[] progress = (int[]) payloads.get(payloads.size() - 1);
                ((AudioOutputItemView) holder.itemView).updatePlayProgress(progress[0], progress[1]);
                return;
            }
            if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Integer) {
                ((AudioOutputItemView) holder.itemView).setDownloadProgress((Integer) payloads.get(payloads.size() - 1));
                return;
            }
            onBindViewHolder(holder, position);
        }
    }
}
