package media;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;
import app.editor.PlayerManager;
import app.entity.FileNode;
import appinit.SupportedAudioFormats;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import data.AudioRepository2;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import tool.music.ringtonemaker.R;

/**
 * Walks the folders of the shared storage for the folder browser: lists a folder's sub-folders and
 * audio files, keeps the folder shown and the scroll positions to return to, and filters by name.
 */
public class FileManager {
    private final BaseActivity activity;
    private final File rootFile = Environment.getExternalStorageDirectory();
    private final ArrayList<Integer> scrollStack = new ArrayList<>();
    private final ArrayList<FileNode> nodes = new ArrayList<>();
    private FileListener listener;
    private File currentDir;
    private String filter;

    public FileManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(FileListener listener) {
        this.listener = listener;
    }

    public File getRootFile() {
        return rootFile;
    }

    /** The folder one level up from the one shown (where "back" leads). */
    public String getCurrentPath() {
        if (currentDir == null || currentDir.equals(rootFile) || currentDir.getParentFile() == null) {
            return rootFile.getPath();
        }
        return currentDir.getParentFile().getPath();
    }

    /**
     * Back in the folder browser (FolderFragment.canGoUp): below the root it goes up one folder
     * and returns false (back consumed); at the root it returns true, so the host handles back.
     */
    public boolean hasParent() {
        if (currentDir == null || currentDir.equals(rootFile) || currentDir.getParentFile() == null) {
            return true;
        }
        if (listener instanceof popup.PopupListener) {
            ((popup.PopupListener) listener).setRootVisible(currentDir.getParentFile().equals(rootFile));
        }
        return false;
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? null : filter.trim().toLowerCase(Locale.ROOT);
        if (listener != null) {
            listener.onFilesLoaded(-1, filtered());
        }
    }

    /** The sub-folders (not hidden) and audio files of dir, folders first; run off the main thread. */
    public ArrayList<File> listFiles(File dir) {
        File folder = dir == null ? rootFile : dir;
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (isAudio(child.getName())) {
                    files.add(child);
                }
            }
        }
        Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        folders.addAll(files);
        return folders;
    }

    private static boolean isAudio(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && Arrays.asList(SupportedAudioFormats.SUPPORTED_EXTENSIONS)
                .contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** Shows the listing of dir; isParent is set when the user went up (the old scroll comes back). */
    public void loadFiles(ArrayList<File> files, File dir, Boolean isParent) {
        boolean up = isParent != null && isParent;
        currentDir = dir == null ? rootFile : dir;
        nodes.clear();
        if (files != null) {
            for (File file : files) {
                nodes.add(new FileNode(file));
            }
        }
        int snap = -1;
        if (up && !scrollStack.isEmpty()) {
            snap = scrollStack.remove(scrollStack.size() - 1);
        }
        if (listener != null) {
            listener.updatePathView(currentDir, dir == null || currentDir.equals(rootFile), up);
            listener.onFilesLoaded(snap, filtered());
        }
    }

    private ArrayList<FileNode> filtered() {
        if (filter == null || filter.isEmpty()) {
            return new ArrayList<>(nodes);
        }
        ArrayList<FileNode> list = new ArrayList<>();
        for (FileNode node : nodes) {
            if (node.file.getName().toLowerCase(Locale.ROOT).contains(filter)) {
                list.add(node);
            }
        }
        return list;
    }

    /** A row was tapped: a folder opens, a file plays (or pauses when it is playing). */
    public void onItemClick(int position, int lastVisiblePosition, boolean wholeRow) {
        List<FileNode> shown = filtered();
        if (position < 0 || position >= shown.size() || listener == null) {
            return;
        }
        File file = shown.get(position).file;
        if (file.isDirectory() || !file.exists()) {
            scrollStack.add(Math.max(lastVisiblePosition, 0));
            listener.onSourceChecked(file, file.exists());
            return;
        }
        Audio audio = AudioRepository2.getInstance().findByPath(file.getPath());
        if (audio == null) {
            return;
        }
        PlayerManager player = PlayerManager.getInstance();
        if (audio.equals(player.getCurrentAudio()) && !player.isStopped()) {
            player.togglePlay();
        } else {
            player.play(audio);
        }
    }

    /** The name of a storage volume for its root folder, else the folder's name. */
    public String getDisplayName(String path) {
        File file = new File(path);
        StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (storage != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            StorageVolume volume = storage.getStorageVolume(file);
            if (volume != null && volume.getDirectory() != null && volume.getDirectory().equals(file)) {
                return volume.getDescription(activity);
            }
        }
        return file.getName();
    }

    public int getIconRes(String path) {
        return R.drawable.vector_music_icon;
    }

    public String getSizeText(String path) {
        return Formatter.formatFileSize(activity, new File(path).length());
    }

    public void release() {
        listener = null;
        nodes.clear();
        scrollStack.clear();
    }
}
