/*
 * Browses folders as a list, with a path bar of folder segments and the row of the audio that
 * PlayerManager is playing highlighted. A load payload is a Pair of a folder and a flag. loadData
 * lists that folder, or the root for a null payload, and onDataLoaded passes the result, the
 * folder and the flag to FileManager.loadFiles. Public methods such as onFilesLoaded,
 * updatePathView and onSourceChecked then refresh the list, the empty view and the path bar. The
 * fragment registers with PlayerManager in initView and unregisters in onDestroy.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.FileListener;
import media.FileManager;
import app.editor.PlayerManager;
import popup.PopupListener;
import app.ui.AudioPlaybackListener;
import app.ui.ThemeAwareFragment;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import widget.EmptyViewHelper;

import com.prisario.ringtone.activity.MainActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.FolderPathPathView;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class FolderFragment extends ThemeAwareFragment implements PopupListener, FileListener, AudioPlaybackListener {

    private int currentType;
    FileManager fileManager;
    private FolderPathPathView folderPathView;
    private MusicRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private FolderListAdapter adapter;
    private EmptyViewHelper emptyView;
    private View treeLineView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_folder;
    }

    @Override
    protected void initView(View mainView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentType = getArguments().getInt("currentType", currentType);
        }
        WindowUtils2.adjustHeightToStatusBar(mainView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        // Inside MainActivity the icon is the main menu one and the search menu is added; any
        // other host gets a back icon and no menu.
        toolbar.setNavigationIcon(activity instanceof MainActivity ? R.drawable.vector_main_menu : R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.left_menu_directory);
        toolbar.setNavigationOnClickListener(new FolderBackClickListener(this));
        if (activity instanceof MainActivity) {
            toolbar.inflateMenu(R.menu.menu_fragment_folder);
            toolbar.setOnMenuItemClickListener(new SearchMenuItemListener(this));
        }
        // loadData and onDataLoaded use fileManager, so it is created before refreshView() below.
        this.fileManager = new FileManager(this.activity);
        fileManager.setListener(this);
        folderPathView = mainView.findViewById(R.id.folder_path);
        folderPathView.setListener(this);
        treeLineView = mainView.findViewById(R.id.tree_line);
        recyclerView = mainView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderListAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, mainView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.folder_empty));
        emptyView.refresh();
        refreshView();
        // Highlights the current audio at once, then listens for changes until onDestroy.
        onAudioChanged2(PlayerManager.getInstance().getPlayingAudio());
        PlayerManager.getInstance().addListener(this);
    }

    /**
     * Unless isLoadParent is set, a path that differs from the last segment is appended. The first
     * segment is labelled by fileManager.getDisplayName, and later ones by the last name part,
     * e.g. Music for /sdcard/Music. The root entry stays visible only while at most one segment
     * exists.
     */
    public void updatePathView(File obj, boolean type1, boolean isLoadParent) {
        // at the root the path bar is hidden
        if (type1 && folderPathView.isEmpty()) {
            folderPathView.removeAllViews();
            folderPathView.setVisibility(View.GONE);
            treeLineView.setVisibility(View.GONE);
            return;
        }
        folderPathView.setVisibility(View.VISIBLE);
        if (!isLoadParent) {
            if (folderPathView.getCurrentPath() == null || !folderPathView.getCurrentPath().equals(obj.getPath())) {
                int childCount = folderPathView.getChildCount();
                String displayName = obj.getPath();
                folderPathView.addPath(displayName, childCount == 0 ? fileManager.getDisplayName(displayName) : new File(displayName).getName());
                folderPathView.setRootVisible(folderPathView.getChildCount() <= 1);
            }
        }
        treeLineView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the root entry's visibility and starts a load with the flag set, of the root (null
     * folder) when visible or else of FileManager's current path. It then removes the last path
     * segment if there is one.
     */
    public void setRootVisible(boolean visible) {
        folderPathView.setRootVisible(visible);
        startLoad(new Pair<>(visible ? null : new File(fileManager.getCurrentPath()), true));
        int index = folderPathView.getChildCount();
        if (index > 0) {
            folderPathView.removeViewAt(index - 1);
        }
    }

    public boolean canGoUp() {
        return fileManager.hasParent();
    }

    /**
     * A missing source only raises a toast; obj is loaded either way, with the flag cleared.
     */
    public void onSourceChecked(File obj, boolean sourceExists) {
        if (!sourceExists) {
            ToastUtil.show(this.activity, R.string.source_not);
        }
        startLoad(new Pair<>(obj, false));
    }

    /**
     * Replaces the rows, re-applies the playing-audio highlight to them, and shows the empty view
     * when no row is left.
     */
    public void onFilesLoaded(final int snapPosition, ArrayList files) {
        adapter.setItems(files);
        Audio obj = PlayerManager.getInstance().getPlayingAudio();
        adapter.updateSelection(obj.getPath());
        if(adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        // Negative means no scroll; posting defers the scroll until after this callback has
        // returned.
        if (snapPosition >= 0) {
            recyclerView.post(()->layoutManager.scrollToPosition(snapPosition));
        }
    }

    /**
     * With b true and no path segments the folder is null; otherwise it is FileManager's root
     * file. The load always has the flag set.
     */
    public void refreshRoot(boolean b) {
        File file = b && folderPathView.isEmpty() ? null : this.fileManager.getRootFile();
        startLoad(new Pair<>(file, true));
        folderPathView.setRootVisible(b);
    }

    public void filterByName(String query) {
        fileManager.setFilter(query);
    }

    /**
     * A non-null payload must be a Pair whose first element is a File or null, or the cast throws.
     */
    @Override
    protected Object loadData(Object payload) {
        return payload == null ?
                fileManager.listFiles(fileManager.getRootFile())
                : fileManager.listFiles((File) ((Pair<?, ?>) payload).first);
    }

    /**
     * Uses the same folder that loadData listed, with the Pair's flag, or false for a null
     * payload.
     */
    @Override
    protected void onDataLoaded(Object payload, Object result) {
        if (payload == null) {
            fileManager.loadFiles((ArrayList<File>) result, fileManager.getRootFile(), false);
        } else {
            Pair pair = (Pair) payload;
            fileManager.loadFiles((ArrayList<File>) result, (File) pair.first, (Boolean) pair.second);
        }
    }

    @Override
    public void onReady() {
        refreshView();
    }

    @Override
    public void onAudioChanged2(Audio audio) {
        String selectedPath = audio.getPath();
        adapter.updateSelection(selectedPath);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        PlayerManager manager = PlayerManager.getInstance();
        adapter.updatePlaying(manager.getPlayingAudio(), manager.isStopped(), playing);
    }

    @Override
    public void onPositionChanged(int current, int max) {}

    /**
     * fileManager is still null if initView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(fileManager != null) fileManager.release();
        PlayerManager.getInstance().removeListener(this);
    }
}
