/*
 * Robolectric tests of the game-update flow, from the server's offer to the install request.
 * GameServer.offerUpdate makes the server offer an update before Game.start; in these tests a
 * second argument of 0 gives a declinable offer and 1 a forced one. Each test clicks through the
 * offer and any network warning, then waits for the install intent. It then checks the downloaded
 * file and the notification text. setUp clears the helper's process-wide instance so that the
 * helper is built with this test's activity. tearDown withdraws the offer so that later tests
 * start without one.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.games.gp.sdks.UiSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateUtilTest {

    @Before
    public void setUp() {
        // The update helper is kept for the life of the process, with the screen of its first use.
        UiSupport.set(GameUpdateUtil.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Withdraws the offer, so that tests that follow see no update dialog at start-up.
        GameServer.offerUpdate(false, 0);
    }

    /** Waits for the showing dialog with the text (the start-up's init-ad page may show beside it). */
    private static Dialog dialogWith(String text) {
        // Checks up to 500 steps, about 10 s. Only dialogs still showing count, because the shown
        // list keeps dismissed ones.
        for (int i = 0; i < 500; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && Game.texts(dialog).contains(text)) {
                    return dialog;
                }
            }
            Game.step();
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** Waits for the install request the finished download makes. */
    private static Intent install() {
        Intent install = null;
        // Up to 500 steps, about 10 s, for the finished download to start an ACTION_VIEW activity.
        for (int i = 0; i < 500 && install == null; i++) {
            Game.step();
            install = Game.started(Intent.ACTION_VIEW);
        }
        assertNotNull(install);
        return install;
    }

    private static void checkDownloaded(Intent install) {
        File apk = new File(Environment.getExternalStorageDirectory(), Constants.PATH_DOWNLOAD + "game_update.apk");
        // The file must reach its full length, and no file with the temp name may be left beside
        // it.
        assertEquals(131072, apk.length());
        assertFalse(new File(apk.getParentFile(), "tempgame_update.apk").exists());
        // The install intent must point at the downloaded file, typed as an Android package
        // archive.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        List<Notification> notes = shadowOf(Game.activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Download finished", notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anOfferedUpdateDownloadsOverMobileDataOnlyAfterAWarning() {
        GameServer.offerUpdate(true, 0);
        Game.start();
        Dialog offer = dialogWith("Free update");
        assertTrue(Game.texts(offer).contains("Cancel"));
        Game.click(offer, "Free update");

        // The active network has not been set to Wi-Fi in this test, so a mobile-data warning must
        // come before any download.
        Dialog warning = dialogWith("You are not on Wi-Fi. Download over mobile data?");
        Game.click(warning, "Download");
        // Waits up to 500 steps for the first toast; a null text means none has been shown yet.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Game.step();
        }
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        checkDownloaded(install());
    }

    @Test
    public void aForcedUpdateCannotBeDeclinedAndDownloadsAtOnceOnWifi() {
        GameServer.offerUpdate(true, 1);
        Game.start();
        // Wi-Fi is made the active network after start-up but before the click, so the download
        // starts with no warning.
        shadowOf(Game.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Dialog offer = dialogWith("Free update");
        assertFalse(Game.texts(offer).contains("Cancel"));
        // A forced offer has no Cancel button and cannot be dismissed with back or an outside tap.
        assertFalse(shadowOf(offer).isCancelable());
        Game.click(offer, "Free update");

        Intent install = install();
        // The forced dialog stays up after the download and shows its finished state.
        assertTrue(offer.isShowing());
        assertTrue(Game.texts(offer).contains("Download finished"));
        checkDownloaded(install);
    }

    @Test
    public void aDownloadAnsweredWithARedirectFailsAndInstallsNothing() throws Exception {
        GameServer.offerUpdate(true, 1);
        GameServer server = Game.start();
        shadowOf(Game.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Dialog offer = dialogWith("Free update");
        // the download host sends the file's address on to https, which the connection doesn't follow
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", ex -> {
            ex.getResponseHeaders().set("Location", "https://download.sdk.example/files/game_update.apk");
            // A 302 with a five-byte body; the length given matches the "moved" bytes written.
            ex.sendResponseHeaders(302, 5);
            ex.getResponseBody().write("moved".getBytes());
            ex.close();
        });
        moved.start();
        // gp.server now points at the redirecting server, so the download is fetched from it.
        System.setProperty("gp.server", "http://127.0.0.1:" + moved.getAddress().getPort());
        NotificationManager notes = Game.activity.getSystemService(NotificationManager.class);
        String note = null;
        try {
            Game.click(offer, "Free update");
            for (int i = 0; i < 500 && !"The download failed".equals(note); i++) {
                Game.step();
                // String.valueOf turns a missing notification text into "null", which simply fails
                // the comparison.
                note = String.valueOf(shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } finally {
            // The real server address is restored and the redirecting server stopped, even if the
            // wait throws.
            System.setProperty("gp.server", server.baseUrl());
            moved.stop(0);
        }
        assertEquals("The download failed", note);
        // After the failure, no install intent and no apk may exist.
        assertNull(Game.started(Intent.ACTION_VIEW));
        assertFalse(new File(Environment.getExternalStorageDirectory(), Constants.PATH_DOWNLOAD + "game_update.apk").exists());
    }
}
