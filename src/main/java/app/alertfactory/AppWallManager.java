/*
 * Static helpers for the app wall and the ringtone catalog. XML feeds are parsed into Audio and
 * Category objects, and each parsed audio is checked against saved preference flags. Per-page
 * display counters live in one lazily created ThemePreferences store. Gift images are served from
 * the memory cache first, then from a local file, then by download. One shared PolicyLoader is
 * reused or replaced by loadAsync. The class also builds SQL sort clauses, checks a runtime
 * permission together with its app op, reads a 4-byte database header value, and implements
 * SavePathProvider by mapping a URL to an .mp3 path in the ringtone directory.
 */
package app.alertfactory;

import app.download.AudioInfoUtils;
import app.editor.EventBus;
import app.gift3.GiftUtils;
import app.privacy.PolicyListener;
import app.privacy.PolicyLoader;
import app.ringtone.util.AppPreferences;
import app.ringtone.util.RingtoneUtils;
import app.theme.ThemePreferences;
import app.util.FileUtils;
import app.util.MediaUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.app.r_2;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import com.prisario.appwall.GiftEntity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.entity.Audio;

import downloads.DirectoryProvider;
import app.favorite.FavoriteManager;

import events.CategoryEvent;

import app.concurrent.BackgroundExecutor;

import giftimage.BitmapCache;
import giftimage.BitmapDownloader;
import giftimage.GiftImageTarget;
import giftimage.LocalBitmapLoader;

import model.GiftPageState;

import app.gift.GiftVersionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import resources.DrawableLoader;

import savepath.SavePathProvider;

import tool.music.ringtonemaker.R;

public final class AppWallManager implements SavePathProvider {
    /**
     * The one shared loader. loadAsync reuses or replaces it, and clearCallback detaches listeners
     * from it.
     */
    private static PolicyLoader loader;
    /**
     * Created on first use by getCache. It is volatile so that the double-checked creation
     * publishes a fully built object to other threads.
     */
    public static volatile ThemePreferences cache;

    /**
     * The position of each attribute in this array is the index it gets when the array is passed
     * to obtainStyledAttributes, so reordering it shifts those indices.
     */
    public static final int[] coordinatorLayoutAttrs = {
            R.attr.keylines,
            R.attr.statusBarBackground
    };

    /**
     * As with coordinatorLayoutAttrs, the array order fixes the index used to read each layout
     * attribute.
     */
    public static final int[] layoutParamsAttrs = {
            android.R.attr.layout_gravity,
            R.attr.layout_anchor,
            R.attr.layout_anchorGravity,
            R.attr.layout_behavior,
            R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge,
            R.attr.layout_keyline
    };

    /**
     * The listener is cleared only while it is still the given callback, so a listener set by a
     * newer loadAsync call is left in place.
     */
    public static void clearCallback(PolicyListener callback) {
        if (loader != null && loader.getListener() == callback) {
            loader.setListener((PolicyListener) null);
        }
    }

    /**
     * Built lazily by getRequestContext and kept for later calls.
     */
    private static request.GiftRequestContext requestContext;

    /**
     * Built once from the pop properties (see RingtoneHelper.createPopConfig).
     */
    public static synchronized request.GiftRequestContext getRequestContext() {
        // The context is rebuilt when it was never made or when its inner context is null. Because
        // the method is synchronized, concurrent callers share one rebuild.
        if (requestContext == null || requestContext.getContext() == null) {
            requestContext = RingtoneHelper.createPopConfig();
        }
        return requestContext;
    }

    public static int getStartIndex(String pageName) {
        ThemePreferences cache = getCache();
        String key = "start_index_".concat(pageName);
        // Banner pages fall back to 2 and every other page falls back to 0 when
        // "start_index_<page>" is unset.
        return cache.getInt("banner".equals(pageName) ? 2 : 0, key);
    }

    public static String getVersion() {
        SharedPreferences prefs = getCache().getPreferences();
        // Returns "0" when the store has no SharedPreferences or no "version" entry.
        return prefs != null ? prefs.getString("version", "0") : "0";
    }

    /**
     * Collects one Audio for each <item> start tag. On a parser or I/O error the stack trace is
     * printed and the items gathered so far are returned.
     */
    public static ArrayList parseAudios(InputStream stream) {
        ArrayList audios = new ArrayList();
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(stream, "utf-8");
            int eventType = pullParser.getEventType();
            while (true) {
                Audio audio = null;
                // The normal exit. It returns the complete list once the parser reaches the end of
                // the document.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    return audios;
                }
                if (eventType == XmlPullParser.START_TAG && "item".equals(pullParser.getName())) {
                    audio = new Audio();
                    // A missing or non-numeric id throws NumberFormatException, which is not
                    // caught here and ends the whole parse.
                    audio.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                    audio.setName(pullParser.getAttributeValue(null, "name"));
                    audio.setArtist(pullParser.getAttributeValue(null, "artist"));
                    audio.setArtPath(pullParser.getAttributeValue(null, "artpath"));
                    audio.setLicense(pullParser.getAttributeValue(null, "license"));
                    audio.setLicensePath(pullParser.getAttributeValue(null, "licensepath"));
                    audio.setOnlinePath(pullParser.getAttributeValue(null, "path"));

                    // prepareAudio must run after the online path is set, because it derives its
                    // preference key from that path.
                    prepareAudio(audio);
                    audios.add(audio);
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        return audios;
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads from both creating the store.
     */
    public static ThemePreferences getCache() {
        if (cache == null) {
            synchronized (GiftVersionStore.class) {
                if (cache == null) {
                    cache = new ThemePreferences("appwall_gift");
                }
            }
        }
        return cache;
    }

    public static int getShowCount(String pageName) {
        ThemePreferences cache = getCache();
        String key = "show_count_".concat(pageName);
        // The fallback comes from GiftPageState for the page, and the stored value is kept under
        // "show_count_<page>".
        return cache.getInt(GiftPageState.getDefaultShowCount(pageName), key);
    }

    public static int getShowLimit(String pageName) {
        ThemePreferences cache = getCache();
        String key = "show_limit_".concat(pageName);
        // Same pattern as getShowCount, with the key "show_limit_<page>" and the page's default
        // limit.
        return cache.getInt(GiftPageState.getDefaultShowLimit(pageName), key);
    }

    /**
     * pair.first is the gift slot index and pair.second is the list, which is modified in place.
     * If the slot already holds a type -5 entry, it is refreshed from entity, or removed when
     * entity is null. Otherwise a new entry goes in at index 3 when the list has at least 4 items,
     * else at the end. For example, 6 items give (3, list) and 2 items give (2, list). Returns
     * null when AppHelpers.sizeOf(list) is 0, or when there is no slot entry and entity is null.
     */
    public static Pair insertGiftAudio(Pair pair, GiftEntity entity) {
        // Unboxing throws NullPointerException if pair.first is null.
        int intValue = (Integer) pair.first;
        List list = (List) pair.second;
        int count = AppHelpers.sizeOf(list);
        if (count == 0) {
            return null;
        }
        // The bounds test runs before list.get, so a negative or too-large index skips straight to
        // the insert path instead of throwing.
        if (intValue >= 0 && intValue < count && ((Audio) list.get(intValue)).getType() == -5) {
            if (entity != null) {
                Audio audio = (Audio) list.get(intValue);
                audio.setName(entity.getName());
                audio.setDescription(entity.getDescription());
                audio.setPath(entity.getPath());
            } else {
                list.remove(intValue);
            }
            // After a removal the same index is returned, so it may now equal the list size. For
            // example, removing slot 2 from 3 items leaves 2 items and index 2.
            return new Pair(intValue, list);
        }
        if (entity != null) {
            Audio audio = new Audio(0);
            audio.setName(entity.getName());
            audio.setDescription(entity.getDescription());
            audio.setPath(entity.getPath());
            // With 4 or more items the gift goes at index 3, so at least three items come before
            // it.
            if (list.size() >= 4) {
                list.add(3, audio);
                intValue = 3;
            } else {
                list.add(audio);
                intValue = list.size() - 1;
            }
            return new Pair(intValue, list);
        }
        return null;
    }

    /**
     * No separator is added between the ringtone directory and the file name. ".mp3" is always
     * appended, whatever extension the URL had.
     */
    @Override
    public String getSavePath(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(DirectoryProvider.getRingtoneDir());
        sb.append(FileUtils.getFileName(url, false));
        sb.append(".mp3");
        return sb.toString();
    }

    public static void loadAsync(String pageName, String url, PolicyListener callback) {
        PolicyLoader current = loader;
        // Reuse happens only when the current loader has finished loading and its URL matches.
        // Otherwise a fresh loader is made even if one is still running.
        if (current != null && current.isLoaded() && MediaUtils.equalsNullable(url, loader.getUrl())) {
            loader.setListener(callback);
        } else {
            loader = new PolicyLoader(pageName, url);
            loader.setListener(callback);
            // Loading runs on the background executor, so the callback is not invoked from within
            // this call.
            BackgroundExecutor.getInstance().execute(loader);
        }
    }

    /**
     * The preference key is AppHelpers.downloadFilePath of the online path. When that key is true, the key itself
     * becomes the audio's path and the audio is stored as a favorite. put(null, path) runs for
     * every audio, flagged or not.
     */
    private static void prepareAudio(Audio audio) {
        String path = AppHelpers.downloadFilePath(audio.getOnlinePath());
        ThemePreferences prefs = AppPreferences.getInstance2();

        boolean flag = false;
        // Any exception while reading the flag is printed and the flag is treated as false.
        try {
            flag = prefs.getBoolean(path, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (flag) {
            String previewUrl = path;
            audio.setPath(previewUrl);
            String info = AudioInfoUtils.encode(audio);
            FavoriteManager.getInstance().put(previewUrl, info);
            // For flagged audio this repeats the final put with the same string, because
            // previewUrl and path are the same value.
            AppPreferences.getInstance2().put(null, previewUrl);
        }

        AppPreferences.getInstance2().put(null, path);
    }

    /**
     * Builds categories from nested XML: a <category> start tag opens a new category and audio
     * list, each <item> is added to the open list, and the </category> end tag attaches the list
     * and stores the category.
     */
    public static ArrayList parseCategories(InputStream stream) {
        ArrayList categories = new ArrayList();
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(stream, "utf-8");
            int eventType = pullParser.getEventType();
            // The category being filled and its audio list. Both are replaced at each <category>
            // start tag.
            Category category = null;
            ArrayList audios = null;
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType != XmlPullParser.START_TAG) {
                    if (eventType == XmlPullParser.END_TAG && "category".equals(pullParser.getName())) {
                        category.setAudios(audios);
                        // Only the category named exactly "Most Download" is also posted on the
                        // EventBus, before it is added to the result.
                        if ("Most Download".equals(category.getName())) {
                            EventBus.getInstance().post(new CategoryEvent(category));
                        }
                        categories.add(category);
                    }
                } else if ("category".equals(pullParser.getName())) {
                    Category category2 = new Category();
                    category = category2;
                    ArrayList arrayList = new ArrayList();
                    audios = arrayList;
                    category2.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                    category2.setName(pullParser.getAttributeValue(null, "name"));
                    // A missing or non-numeric totalsize throws NumberFormatException, which is
                    // not caught.
                    category2.setTotalSize(Long.parseLong(pullParser.getAttributeValue(null, "totalsize")));
                    category2.setCoverPath(pullParser.getAttributeValue(null, "coverpath"));
                    category2.setMultiLanguage(pullParser.getAttributeValue(null, "multiLanguage"));
                    // parseBoolean returns false for a missing attribute, so isnew defaults to
                    // false.
                    category2.setNew(Boolean.parseBoolean(pullParser.getAttributeValue(null, "isnew")));
                } else if ("item".equals(pullParser.getName())) {
                    Audio audio = new Audio();
                    audio.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                    audio.setName(pullParser.getAttributeValue(null, "name"));
                    audio.setArtist(pullParser.getAttributeValue(null, "artist"));
                    audio.setArtPath(pullParser.getAttributeValue(null, "artpath"));
                    audio.setLicense(pullParser.getAttributeValue(null, "license"));
                    audio.setLicensePath(pullParser.getAttributeValue(null, "licensepath"));
                    audio.setOnlinePath(pullParser.getAttributeValue(null, "path"));
                    prepareAudio(audio);
                    audios.add(audio);
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Appends to the caller's list only those items whose .mp3 file already exists in the ringtone
     * directory and whose name is not already in the list. Because added items join the same list,
     * a repeated name later in the XML is skipped too.
     */
    public static void parseItems(InputStream stream, ArrayList audios) {
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(stream, "utf-8");
            for (int eventType = pullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pullParser.next()) {
                if (eventType == XmlPullParser.START_TAG && "item".equals(pullParser.getName())) {
                    Audio audio = new Audio();
                    audio.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                    audio.setName(pullParser.getAttributeValue(null, "name"));
                    StringBuilder sb = new StringBuilder();
                    // The local path is the ringtone directory followed by the item name and
                    // ".mp3", with no separator added.
                    sb.append(DirectoryProvider.getRingtoneDir());
                    sb.append(audio.getName());
                    sb.append(".mp3");
                    String uri = sb.toString();
                    audio.setPath(uri);

                    // Check if audio already existed
                    boolean exists = false;
                    // Names are compared with exact, case-sensitive equality.
                    for (Iterator it = audios.iterator(); it.hasNext(); ) {
                        Audio audio2 = (Audio) it.next();
                        if (!audio2.getName().equals(audio.getName())) {
                            continue;
                        }
                        exists = true;
                        break;
                    }

                    if (!exists) {
                        // Spaces become "%20" before the file check. For example, a name "My Tone"
                        // is looked up as "<dir>My%20Tone.mp3".
                        audio.setPath(audio.getPath().replace(" ", "%20"));
                        File ringtoneFile = new File(audio.getPath());
                        // The remaining attributes, the modification time and the duration are
                        // filled in only for files that exist. Items without a file are dropped.
                        if (ringtoneFile.exists()) {
                            audio.setDateModified(ringtoneFile.lastModified());
                            audio.setDuration((int) RingtoneUtils.getAudioDuration(audio));
                            audio.setArtist(pullParser.getAttributeValue(null, "artist"));
                            audio.setArtPath(pullParser.getAttributeValue(null, "artpath"));
                            audio.setLicense(pullParser.getAttributeValue(null, "license"));
                            audio.setLicensePath(pullParser.getAttributeValue(null, "licensepath"));
                            audio.setOnlinePath(pullParser.getAttributeValue(null, "path"));
                            audios.add(audio);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public static String getSortOrder() {
        boolean reverse;
        int sort;
        String order;
        ThemePreferences appPreferences = AppPreferences.getInstance2();
        // With no saved preference the sort is 5, which selects "date", and reverse defaults to
        // true.
        int sort2 = appPreferences.getInt(5, "key_main_sort");
        ThemePreferences appPreferences2 = AppPreferences.getInstance2();

        // Sort the audio by order
        sort = sort2;
        reverse = appPreferences2.getBoolean("key_main_sort_reverse", true);
        // 0 and any value outside 1 to 6 fall back to "title".
        if (sort != 0) {
            if (sort == 1) {
                order = "album";
            } else if (sort == 2) {
                order = "artist";
            } else if (sort == 3) {
                order = "duration";
            } else if (sort == 4) {
                order = "audio_type";
            } else if (sort == 5) {
                order = "date";
            } else if (sort == 6) {
                order = "spell";
            } else {
                order = "title";
            }
        } else {
            order = "title";
        }
        // With the defaults this yields " order by date COLLATE LOCALIZED desc". The leading space
        // lets it be appended straight after a query.
        StringBuilder sb = new StringBuilder();
        sb.append(" order by ");
        sb.append(order);
        sb.append(" COLLATE LOCALIZED ");
        sb.append(reverse ? "desc" : "asc");
        return sb.toString();
    }

    /**
     * Returns the memory-cached bitmap when there is one. Otherwise it decodes from the URL's gift
     * path and caches only a successful result, returning null when decoding fails.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap cached = BitmapCache.get(url);
        if (cached != null) {
            return cached;
        }
        Bitmap decodeFile = LocalBitmapLoader.decode(url, GiftUtils.getGiftPath(url));
        if (decodeFile != null) {
            BitmapCache.put(url, decodeFile);
        }
        return decodeFile;
    }

    public static void preloadImage(String url) {
        if (AppHelpers.isDebug()) {
            Log.i("AppWallBitmapLoader", "url:" + url);
        }
        // Skips the download when a file already exists at the gift path. Otherwise it downloads
        // with a null target, so nothing is notified when it finishes.
        String path = GiftUtils.getGiftPath(url);
        if (FileUtils.exists2(path)) {
            return;
        }
        BitmapDownloader.download(null, url, path);
    }

    /**
     * Returns 0 when granted, -1 when the permission check denies or no package can be found for
     * the uid, and -2 when the permission is granted but its app op mode is non-zero.
     */
    public static int hasPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();

        if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        // Permissions without a matching app op are granted as soon as the plain permission check
        // passes.
        String permToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permToOp == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // When the context has no package name, the first package registered for this uid is used
        // instead.
        if (packageName == null) {
            String[] packageL = context.getPackageManager().getPackagesForUid(myUid);
            if (packageL == null || packageL.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageL[0];
        }

        int myUid2 = android.os.Process.myUid();
        String packageName2 = context.getPackageName();
        // The uid is read twice in the same process, so sameUid hinges on the package name. It is
        // true when the context supplied the name, and false when the name had to be looked up
        // from the uid, which leads to the proxy-op check.
        boolean sameUid = myUid2 == myUid && ObjectsCompat.equals(packageName2, packageName);
        int mode = sameUid ? r_2.a(context, myUid, permToOp, packageName)
                : AppOpsManagerCompat.noteProxyOpNoThrow(context, permToOp, packageName);
        // Denied by the app op
        return mode != 0 ? -2 : PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the default gift icon as the placeholder and error image.
     */
    public static void showGiftIcon(ImageView imageView, String str) {
        Context context = imageView.getContext();
        Drawable drawable = DrawableLoader.getDrawable(context, R.drawable.gift_default_icon);
        AppWallManager.showImage(imageView, str, drawable);
    }

    /**
     * A null URL fails at once. Otherwise the target gets the cached bitmap directly, or is marked
     * as started and then loaded from the local gift file if one exists, or from a download saved
     * to that path.
     */
    public static void showImage(final ImageView imageView, final String url, final Drawable drawable) {
        GiftImageTarget bitmapimageviewtarget = new GiftImageTarget(imageView, drawable);
        bitmapimageviewtarget.setUrl(url);
        if (url == null) {
            bitmapimageviewtarget.onLoadFailed(url);
            return;
        }
        Bitmap cached = BitmapCache.get(url);
        if (cached != null) {
            bitmapimageviewtarget.onBitmapLoaded(url, cached);
        } else {
            bitmapimageviewtarget.onLoadStarted();
            String galleryImagePath = GiftUtils.getGiftPath(url);
            if (FileUtils.exists2(galleryImagePath)) {
                LocalBitmapLoader.load(bitmapimageviewtarget, url, galleryImagePath);
            } else {
                BitmapDownloader.download(bitmapimageviewtarget, url, galleryImagePath);
            }
        }
    }

    /**
     * Reads the big-endian int stored at byte offset 60 of the file. A short read throws
     * IOException, and the channel is closed on both the success and the failure path.
     */
    public static int readDbHeaderInt(File file) throws IOException {
        FileChannel channel = null;
        int intValue;
        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            channel = new FileInputStream(file).getChannel();
            // Asks for a shared lock over the same four bytes that are read. The lock is released
            // when the channel closes.
            channel.tryLock(60L, 4L, true);
            channel.position(60L);
            if (channel.read(buffer) != 4) {
                throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
            }
            ((Buffer) buffer).rewind();
            intValue = buffer.getInt();
        } catch (Throwable th) {
            if (channel != null) {
                channel.close();
            }
            throw th;
        }
        channel.close();
        return intValue;
    }
}
