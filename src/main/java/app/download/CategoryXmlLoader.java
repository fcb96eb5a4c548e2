/*
 * Handles the end of a version-info download for the online categories. On success it reads the
 * first item element of the downloaded XML for a version and a refresh interval. It compares that
 * version with the one saved in preferences, then either reloads from cached category data or
 * downloads the categories again. It then stores the interval, the version and the request time.
 * Nothing happens when the activity or the listener is null.
 */
package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.media.session.AppHelpers;
import android.util.Xml;

import com.prisario.base.activity.BActivity;

import java.io.FileInputStream;
import java.io.IOException;

import app.downloader.DownloadListener;
import app.fragment.OnlineCategoriesFragment;
import app.ringtone.util.AppPreferences;
import app.theme.ThemePreferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class CategoryXmlLoader implements DownloadListener {
    final CategoryLoader listener;
    final Activity activity;

    @Override
    public final void onDownloadFinished(int result, String path) {
        Activity activity = this.activity;
        if (activity != null) {
            CategoryLoader l = listener;
            if (l != null) {
                if (result == 0) {
                    // The XML is read from the local data file derived from the download path.
                    String info = AppHelpers.dataFilePath(path);
                    CategoryVersionInfo versionInfo = null;
                    try (FileInputStream stream = new FileInputStream(info)) {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(stream, "utf-8");
                        // the first <item> carries the data version and the refresh interval
                        for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                            if (eventType == 2 && "item".equals(parser.getName())) {
                                // In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG. A
                                // missing or non-numeric interval makes Long.parseLong throw
                                // NumberFormatException, which the catch below does not cover.
                                versionInfo = new CategoryVersionInfo(parser.getAttributeValue((String) null, "version"), Long.parseLong(parser.getAttributeValue((String) null, "interval")));
                                break;
                            }
                        }
                    } catch (XmlPullParserException | IOException e) {
                        e.printStackTrace();
                    }

                    // A file without a readable item reloads with 1 and skips every preference
                    // write below.
                    if (versionInfo == null) {
                        ((OnlineCategoriesFragment) l).reload(1);
                        return;
                    } else {
                        String key = versionInfo.getVersion();
                        SharedPreferences preferences = AppPreferences.getInstance2().getPreferences();
                        // Without a preference store the saved version counts as -1, so the
                        // download branch is taken unless the file's version is also -1.
                        String preKey = preferences != null ? preferences.getString("key_version_code", "-1") : "-1";
                        // An unchanged version reloads with 2 only when AppHelpers.dataFileState of the data url
                        // reports 3. Otherwise the categories are fetched again.
                        if (key.equals(preKey) && AppHelpers.dataFileState("https://resources.example/data/category_data.xml") == 3) {
                            ((OnlineCategoriesFragment) l).reload(2);
                        } else {
                            AudioInfoUtils.downloadCategories(activity, l);
                        }
                    }

                    // These writes run after either branch above. They record the interval and
                    // version from the file and the time of this response.
                    ThemePreferences themePreferences = AppPreferences.getInstance2();
                    long interval = versionInfo.getInterval();
                    SharedPreferences sharedPreferences = themePreferences.getPreferences();
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putLong("interval_time", interval).apply();
                    }

                    themePreferences = AppPreferences.getInstance2();
                    themePreferences.putString2("key_version_code", versionInfo.getVersion());

                    themePreferences = AppPreferences.getInstance2();
                    long currentTime = System.currentTimeMillis();
                    sharedPreferences = themePreferences.getPreferences();
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putLong("last_request_time", currentTime).apply();
                    }
                } else if (result == 1) {
                    // On result 1 the cached data is reused with 2 when its state is 3; otherwise
                    // it reloads with 1.
                    if (AppHelpers.dataFileState("https://resources.example/data/category_data.xml") == 3) {
                        ((OnlineCategoriesFragment) l).reload(2);
                    } else {
                        ((OnlineCategoriesFragment) l).reload(1);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadProgress(String str, long p1, long p2) {
    }

    @Override
    public final void onDownloadStart(String str) {
    }

    CategoryXmlLoader(BActivity a, CategoryLoader c) {
        activity = a;
        listener = c;
    }
}
