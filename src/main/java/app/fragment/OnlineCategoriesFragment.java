/*
 * Shows the online ringtone categories and prepares the data behind them. onViewReady sets up the
 * list, the empty view and the progress bar. It disables the activity's tabs while the one-time
 * favorites rebuild is pending, then asks AudioInfoUtils to load the categories. loadInBackground
 * takes a type: it renames downloads, parses the categories from the bundled asset for type 1 or
 * from the downloaded data file otherwise, and may rebuild the favorites. onDataLoaded re-enables
 * the tabs and fills the adapter, falling back to the bundled asset when parsing returned nothing.
 */
package app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.ActivityTracker;
import app.util.FileUtils;

import com.prisario.ringtone.activity.OnlineMusicActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import app.editor.EventBus;

import app.alertfactory.AppWallManager;

import record.GiftRecordDao;

import app.theme.ThemePreferences;

import app.ui.ThemeAwareFragment;

import app.ringtone.util.AppPreferences;

import downloads.DirectoryProvider;
import app.favorite.FavoriteManager;

import widget.EmptyViewHelper;

import app.download.AudioInfoUtils;
import app.download.CategoryLoader;

import app.event.CategoriesLoadedEvent;
import app.event.CategoryChangedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

public class OnlineCategoriesFragment extends ThemeAwareFragment implements CategoryLoader {
    private CategoryAdapter adapter;
    private EmptyViewHelper emptyView;
    private MusicRecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    protected final void onViewReady(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.adapter = new CategoryAdapter(this);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setAdapter(this.adapter);

        this.emptyView = new EmptyViewHelper(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyView.setEmptyImage(R.drawable.ringtone_empty);
        this.emptyView.setEmptyText(((BaseActivity) this.activity).getResources().getString(R.string.music_null));
        // The progress bar stays visible until onDataLoaded receives a non-null list.
        this.progressBar.setVisibility(View.VISIBLE);

        // While the favorites rebuild in loadInBackground is still due, the tabs stay disabled
        // until onDataLoaded enables them again.
        if (AppPreferences.getInstance().getBoolean("key_clear_favorite", true)) {
            ((OnlineMusicActivity) this.activity).setTabsEnabled(false);
        }
        AudioInfoUtils.loadCategories(this.activity, this);
    }

    /**
     * For type 2 the downloaded category file is checked first. If it is missing or smaller than
     * 8192 bytes, it is deleted, the stored version code is set to "-1" and a fresh category load
     * is requested. The load for the given type then runs in every case.
     */
    public final void reload(int type) {
        if (type == 2) {
            File file = new File(android.support.v4.media.session.AppHelpers.dataFilePath("https://music-res.example/ringtonemakerdata/category_data.xml"));
            if (!file.exists() || file.length() < 8192) {
                file.delete();
                AppPreferences.getInstance().putString("key_version_code", "-1");
                AudioInfoUtils.loadCategories(this.activity, this);
            }
        }
        loadWithType(type);
    }

    @Override
    protected final Object loadInBackground(Object obj) {
        GiftRecordDao.getInstance();
        int type = (Integer) obj;
        // Give downloaded files without an .mp3 extension one, carrying over their stored flag
        File file = new File(DirectoryProvider.getDownloadDirectory());
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File downloaded : listFiles) {
                    // A failed rename leaves both the file and its flag as they were. A failed
                    // read of the flag counts as false, and a true flag is written again under the
                    // old path plus ".mp3".
                    if (!".mp3".equals(FileUtils.getFileExtension(downloaded.getAbsolutePath(), true))) {
                        String str = downloaded.getAbsolutePath();
                        if (downloaded.renameTo(new File(androidx.activity.result.d_2.f(str, ".mp3")))) {
                            ThemePreferences preferences = AppPreferences.getInstance();
                            boolean flagged = false;
                            try {
                                flagged = preferences.getBoolean(str, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (flagged) {
                                AppPreferences.getInstance().putBoolean(str + ".mp3", true);
                                AppPreferences.getInstance().updatePreferences(null, str);
                            }
                        }
                    }
                }
            }
        }
        List<Category> categories;
        // Type 1 parses the onlineMusic.xml asset. Any other type parses the downloaded category
        // file, and a missing file leaves categories null.
        if (type == 1) {
            InputStream inputStream = null;
            try {
                inputStream = ActivityTracker.getInstance().getApplication().getAssets().open("onlineMusic.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
            categories = AppWallManager.parseCategories(inputStream);
        } else {
            String categoryDataPath = android.support.v4.media.session.AppHelpers.dataFilePath("https://music-res.example/ringtonemakerdata/category_data.xml");
            List<Category> parsed = null;
            try {
                parsed = AppWallManager.parseCategories(new FileInputStream(categoryDataPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            categories = parsed;
        }
        // One-time rebuild of the favorites: keep only those still found locally or in a category
        if (categories != null && AppPreferences.getInstance().getBoolean("key_clear_favorite", true)) {
            ArrayList keptAudios = new ArrayList();
            ArrayList<Audio> localAudios = AudioInfoUtils.getLocalAudios();
            ArrayList<Audio> favoriteAudios = AudioInfoUtils.getFavoriteAudios(this.activity);
            // The first pass keeps favorites whose path matches a local audio. The second pass
            // adds each local audio whose path appears in any category, stopping at its first
            // match. An audio that meets both rules is added to keptAudios twice.
            if (favoriteAudios != null) {
                for (Audio audio : favoriteAudios) {
                    for (Audio localAudio : localAudios) {
                        if (audio.getPath().equals(localAudio.getPath())) {
                            keptAudios.add(audio);
                            break;
                        }
                    }
                }
            }

            for (Audio localAudio : localAudios) {
                boolean add = false;
                for (Category category : categories) {
                    for (Object item : category.getAudios()) {
                        if (((Audio) item).getPath().equals(localAudio.getPath())) {
                            keptAudios.add(localAudio);
                            add = true;
                            break;
                        }
                    }
                    if (add) {
                        break;
                    }
                }
            }
            // The old favorites are cleared only after the new list has been built; each kept
            // audio is then stored under its key as JSON. Because this block needs non-null
            // categories, a failed parse leaves the flag set and the rebuild is tried on a later
            // load.
            SharedPreferences preferences = FavoriteManager.getInstance().getPreferences();
            if (preferences != null) {
                preferences.edit().clear().apply();
            }
            Iterator it = keptAudios.iterator();
            while (it.hasNext()) {
                Audio audio = (Audio) it.next();
                FavoriteManager.getInstance().put(audio.getKey(), AudioInfoUtils.toJson(audio));
            }
            AppPreferences.getInstance().putBoolean("key_clear_favorite", false);
        }
        return categories;
    }

    @Override
    public final void onPayload(Object obj) {
        if (obj instanceof CategoryChangedEvent && this.adapter != null) {
            // A category change redraws only the first row.
            this.adapter.notifyItemChanged(0);
        }
    }

    /**
     * Re-enables the tabs before anything else, even when the list is null.
     */
    @Override
    protected final void onDataLoaded(Object obj, Object obj2) {
        ((OnlineMusicActivity) this.activity).setTabsEnabled(true);
        List<Category> list = (List) obj2;
        if (list != null) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Category cat = (Category) it.next();
                // The first category named "Most Download" is preselected in the activity, and
                // CategoriesLoadedEvent is posted after the search.
                if (cat.getName().equals("Most Download")) {
                    ((OnlineMusicActivity) this.activity).selectCategory(cat);
                    break;
                }
            }
            EventBus.getDefault().post(new CategoriesLoadedEvent());
            this.progressBar.setVisibility(View.GONE);
            this.adapter.setCategories(list);
            return;
        }
        // A null list starts a load with type 1, the bundled asset.
        loadWithType(1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The adapter is null until onViewReady runs. Otherwise every resume redraws all rows.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_online_categories;
    }
}
