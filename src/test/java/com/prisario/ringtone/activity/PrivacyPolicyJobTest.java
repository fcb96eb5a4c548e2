/*
 * Checks the privacy policy screen opened from settings. The screen fetches its HTML from a local
 * FileServer, which a system property read through ServerAddress points the app to, and shows the
 * text of the page's span. It keeps a fetched copy in the external cache for a week. When the
 * server is gone it shows the stale copy, and without any copy it shows the one bundled with the
 * app. Each test serves a fresh temporary directory, and servePolicy writes the page into it.
 * Crashes on other threads go into AppStartTest's shared list and fail the test in stopServer.
 */
package com.prisario.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.common.ServerAddress;
import server.FileServer;
import tool.music.ringtonemaker.R;

/** The privacy policy from the settings screen, its text fetched from the policy server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class PrivacyPolicyJobTest {
    private File root;
    private FileServer server;

    @Before
    public void startServer() throws Exception {
        AppStartTest.crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> AppStartTest.crashes.add(e));
        // A fresh temporary root per test, so a page served by one test is never seen by another.
        root = Files.createTempDirectory("policy").toFile();
        server = new FileServer(root);
        // Must be set before the app reads the address, which happens when the policy screen
        // fetches.
        System.setProperty(ServerAddress.PROPERTY, server.getBase());
    }

    @After
    public void stopServer() {
        // Cleared and stopped before crashes are checked, so a failing test still releases the
        // server and property.
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
        for (Throwable e : AppStartTest.crashes) {
            throw new AssertionError("crash on another thread", e);
        }
    }

    private void servePolicy(String body) throws Exception {
        // The path mirrors the host and path of the policy URL whose hash names the cache file
        // below.
        File file = new File(root, "policy.example/ringtone/AppPrivacy.html");
        file.getParentFile().mkdirs();
        // The page holds a header and a pre-line span; the screen is expected to show only the
        // span's body text.
        Files.write(file.toPath(), ("<html><body><h1>Header</h1><span style=\"white-space:pre-line;\">" + body
                + "</span></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the policy from the settings screen and waits for its text to replace the loading text. */
    private static PrivacyPolicyActivity openPolicy(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.private_policy).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.privacy_text);
        String loading = policy.getString(R.string.common_loading);
        // Polls in real time for up to 20 seconds, sleeping 20 ms and running the main looper each
        // turn, because the fetch finishes on another thread. On timeout it returns anyway and
        // leaves the caller's assert to fail.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (loading.equals(text.getText().toString()) && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return policy;
    }

    private static String text(PrivacyPolicyActivity policy) {
        return ((TextView) policy.findViewById(R.id.privacy_text)).getText().toString();
    }

    @Test
    public void policyScreenShowsTheServedText() throws Exception {
        servePolicy("We keep your recordings on your device.");
        MainActivity main = SettingsJobTest.startMain();
        SettingActivity settings = SettingsJobTest.openSettingsFromMenu(main);

        PrivacyPolicyActivity policy = openPolicy(settings);
        assertEquals("We keep your recordings on your device.", text(policy));
        assertEquals(policy.getString(R.string.privacy_policy_title),
                ((Toolbar) policy.findViewById(R.id.toolbar)).getTitle().toString());
        AppStartTest.saveScreen(policy, "privacy_policy");
    }

    @Test
    public void aFetchedPolicyIsKeptForAWeekAndShownWhenTheServerIsGone() throws Exception {
        servePolicy("First version.");
        SettingActivity settings = SettingsJobTest.openSettingsFromMenu(SettingsJobTest.startMain());
        // The first open fetches the page and saves a copy in the cache.
        assertEquals("First version.", text(openPolicy(settings)));

        // within the week the cached copy is shown, not the server's newer one
        servePolicy("Second version.");
        // Within the week the cached "First version." wins over the server's newer page.
        assertEquals("First version.", text(openPolicy(settings)));

        // no server and a stale cache: the stale copy is still shown
        server.stop();
        // The cache file is named by the Java hashCode of the policy URL string, inside a privacy
        // folder of the app's external cache.
        File cached = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/"
                + settings.getPackageName() + "/cache/privacy/" + "https://policy.example/ringtone/AppPrivacy.html".hashCode());
        // Backdated by eight days, past the week, so the copy counts as stale; with the server
        // stopped it is still shown.
        cached.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        assertEquals("First version.", text(openPolicy(settings)));

        // no server and no saved copy: the copy that ships with the app
        assertTrue(cached.delete());
        // With no server and no cached file, the text comes from the app's bundled copy, which
        // starts with "Privacy policy".
        assertTrue(text(openPolicy(settings)).startsWith("Privacy policy"));
    }
}
