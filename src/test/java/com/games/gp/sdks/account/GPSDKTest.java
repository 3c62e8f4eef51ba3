/*
 * Robolectric tests that drive the SDK's public GPSDK calls through the Game helper and check the
 * results. Game opens the SDK activity, runs the Unity-side calls on a thread of their own while
 * stepping the main looper, and waits for Unity messages, dialogs and analytics log lines. Most
 * tests begin with Game.start(), which opens and then initialises, and compare what the login left
 * with the account records of the GameServer that start returns. Tests that must change stored
 * preferences before initAPI runs call Game.open, set the preference, then Game.init. Static SDK
 * state such as Global.curAccount and Constants.logInitJson is shared between tests, and Game.open
 * and Game.init reset it.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Process;

import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ui.ComplaintDialog;
import com.games.gp.sdks.ui.ConfirmDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GPSDKTest {

    /**
     * Finds the server account whose uid, as a string, equals GPSDK.getUid(). When none matches
     * the test fails, so the lookup also proves the SDK's uid was registered on the server.
     */
    private static GameServer.Account account(GameServer server) {
        for (GameServer.Account a : server.accounts()) {
            if (String.valueOf(a.uid).equals(GPSDK.getUid())) {
                return a;
            }
        }
        throw new AssertionError("no account " + GPSDK.getUid());
    }

    /** The shortcut question among the dialogs shown. */
    private static Dialog question() {
        // The shown-dialogs list holds every dialog shown during the test, dismissed ones
        // included, and only the first ConfirmDialog in it is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog) {
                return dialog;
            }
        }
        throw new AssertionError("no shortcut question");
    }

    @Test
    public void startUpRegistersLogsInAndSendsThePackList() throws Exception {
        GameServer server = Game.start();

        GameServer.Account account = account(server);
        assertEquals(account.token, GPSDK.getToken());
        assertEquals(account.nickname, GPSDK.getNickName());
        // Game.message waits up to 15 s for the first message sent to the GameReceiver object's
        // onGotPackListData, the receiver name Game.init passes to initAPI.
        JSONObject packs = new JSONObject(Game.message("GameReceiver", "onGotPackListData"));
        assertEquals("Starter pack", packs.getJSONArray("data").getJSONObject(0).getString("name"));
        // Game.open set arrLogInit to null, so an array here was filled during this run, with all
        // eight start-up flags set to 1.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, Constants.arrLogInit);
        assertTrue(Game.hits("Reg2").contains("Reg2/Success/"));
    }

    @Test
    public void startUpWithACallbackObjectHandsItTheData() throws Exception {
        Game.open();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // A dynamic proxy records each SDKCallbackInf call as "method firstArgument", so the test
        // sees which callbacks came without writing an implementation.
        final SDKCallbackInf inf = (SDKCallbackInf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SDKCallbackInf.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // args is null for a callback with no parameters, which is recorded with
                        // an empty argument.
                        calls.add(method.getName() + " " + (args == null ? "" : args[0]));
                        return null;
                    }
                });
        Game.unity(new Runnable() {
            public void run() {
                GPSDK.initAPI(Game.activity, false, inf);
            }
        });
        Game.unity(new Runnable() {
            public void run() {
                GPSDK.getCDKey("WELCOME");
            }
        });
        // Stops when both callbacks have arrived and the start-up config is set, or after 500
        // steps of about 20 ms each, roughly 10 s. If fewer than two calls came, the get calls
        // below fail.
        for (int i = 0; i < 500 && (calls.size() < 2 || "".equals(Constants.logInitJson)); i++) {
            Game.step();
        }

        // Sorting removes the arrival order: "onGotCDKey" sorts before "onGotPackListData", so
        // index 0 is the gift-code reply.
        Collections.sort(calls);
        assertTrue(calls.get(0), calls.get(0).startsWith("onGotCDKey {\"status\":1"));
        assertTrue(calls.get(1), calls.get(1).startsWith("onGotPackListData {\"status\":1"));
        // When a callback object is given, no reply may also go out as a Unity message.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void aYesToTheShortcutQuestionPinsTheLaunchScreen() {
        Game.open();
        // The stored shortcut flag is reset to 0 between open and init so that this init asks the
        // shortcut question.
        DataCenter.SetIntToSp("short_cut_create____", 0);
        Game.init();

        Dialog question = question();
        assertTrue(Game.texts(question).contains("Add the game to the home screen?"));
        // Game.click idles the main looper after the click, so the pin request has completed
        // before the pinned shortcuts are read.
        Game.click(question, "OK");

        List<ShortcutInfo> pinned = Game.activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("bralaza", pinned.get(0).getShortLabel().toString());
        assertEquals("com.games.gp.sdks.shell.ShellMainActivity", pinned.get(0).getIntent().getComponent().getClassName());
        // Game.hits waits up to 10 s for analytics log lines of the "Icon" category, each given as
        // category/action/label.
        assertTrue(Game.hits("Icon").contains("Icon/Result/1"));
    }

    @Test
    public void theShortcutQuestionComesOnceWhateverTheAnswer() {
        Game.open();
        DataCenter.SetIntToSp("short_cut_create____", 0);
        Game.init();
        Game.click(question(), "Cancel");
        // A second init after a Cancel must not ask again.
        Game.init();

        int questions = 0;
        // Counts ConfirmDialogs over every dialog shown in the test. A count of 1 means the second
        // init showed none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            questions += dialog instanceof ConfirmDialog ? 1 : 0;
        }
        assertEquals(1, questions);
        assertTrue(Game.activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void aLaterRunLogsInWithTheStoredRecord() {
        GameServer server = Game.start();
        int accounts = server.accounts().size();
        String uid = GPSDK.getUid();
        String firstToken = GPSDK.getToken();

        // A new process: no one is logged in, the stored record is left.
        Global.curAccount = null;
        // With nobody logged in, getUid still answers from the stored record while the token is
        // empty.
        assertEquals(uid, GPSDK.getUid());
        assertEquals("", GPSDK.getToken());

        // An unchanged account count shows that the later login reused the stored uid instead of
        // registering another account. The token checks that follow expect that login to have
        // given the same server account a new token.
        assertEquals(accounts, server.accounts().size());
        assertNotEquals(firstToken, GPSDK.getToken());
        assertEquals(account(server).token, GPSDK.getToken());
        assertTrue(Game.hits("Login2").contains("Login2/Success/"));
    }

    @Test
    public void aLoginAskedBeforeInitLeavesTheStartUpLoginFree() {
        Game.open();
        // With no game context, fastLogin returns null. The test then checks that init still logs
        // in and ends with the token the server holds for the account.
        Global.gameContext = null;
        assertEquals(null, GPSDK.fastLogin());
        Game.init();
        assertEquals(account(TestServer.get()).token, GPSDK.getToken());
    }

    @Test
    public void storedRecordsWithoutANicknameAreStillFound() {
        Game.open();
        Global.gameContext = Game.activity;
        UserBiz biz = new UserBiz(Game.activity);
        // Records for uids 7001 and 7002 are saved with a username but no nickname. getUid
        // answering "7002" shows such records are read, and that the last one saved is used.
        for (int uid = 7001; uid <= 7002; uid++) {
            User user = new User();
            user.uid = uid;
            user.username = "guest" + uid;
            biz.saveLoginRecord(user);
        }
        assertEquals("7002", GPSDK.getUid());
    }

    @Test
    public void devicesOnOneChannelGetUuidsOfTheirOwn() {
        Game.start();
        // a channel whose name hashes to a negative number
        UiSupport.set(Utils.class, "chanid", "googleplay");
        // the uuid of a device without a stored login record: a random device id and the channel
        RecordUtil.writeRecord(Game.activity, "spv_temp", "__type__", 2L);
        List<String> uuids = new ArrayList<String>();
        try {
            for (int device = 0; device < 2; device++) {
                // Each round clears the cached mUUID, the app's default shared preferences and the
                // "abc_124" record, so getUuid builds the uuid afresh, as a new device would. The
                // two results must differ.
                UiSupport.set(Utils.class, "mUUID", "");
                Game.activity.getSharedPreferences(Game.activity.getPackageName(), 0).edit().clear().commit();
                RecordUtil.removeRecord(Game.activity, "spv_temp", "abc_124");
                uuids.add(Utils.getUuid());
            }
        } finally {
            // chanid is reset in finally so that later tests do not see the channel set here, even
            // after a failure.
            UiSupport.set(Utils.class, "chanid", "");
        }
        assertNotEquals(uuids.get(0), uuids.get(1));
    }

    @Test
    public void updateUserInfoAnswersAndRenamesThePlayer() throws Exception {
        GameServer server = Game.start();
        Game.unity(new Runnable() {
            public void run() {
                // The third argument names the callback method, so the reply arrives as
                // SDKLinkUI.onUserUpdated.
                GPSDK.updateUserInfo("5550100", "Nova", "onUserUpdated");
            }
        });

        assertEquals(1, new JSONObject(Game.message("SDKLinkUI", "onUserUpdated")).getInt("status"));
        assertEquals("Nova", GPSDK.getNickName());
        assertEquals("Nova", account(server).nickname);
        // With the current account cleared, getNickName answers from the stored record, so the new
        // nickname must also have been saved locally.
        Global.curAccount = null;
        assertEquals("Nova", GPSDK.getNickName());
    }

    @Test
    public void anUploadedScoreAppearsInTheLeaderboard() throws Exception {
        Game.start();
        String uid = GPSDK.getUid();
        // uploadRankScoreT replies through SDKLinkUI with the callback name it is given, and
        // status 1 marks success.
        GPSDK.uploadRankScoreT(420, "onScoreUploaded");
        assertEquals(1, new JSONObject(Game.message("SDKLinkUI", "onScoreUploaded")).getInt("status"));
        GPSDK.getRanksDataT("onRanks");
        GPSDK.uploadUserRankDataT("onUserRankData");

        JSONArray ranks = new JSONObject(Game.message("SDKLinkUI", "onRanks")).getJSONArray("data");
        // The score stays at -1 if this uid is missing from the leaderboard, so the exact check
        // against 420 fails.
        double score = -1;
        for (int i = 0; i < ranks.length(); i++) {
            if (uid.equals(ranks.getJSONObject(i).getString("uid"))) {
                score = ranks.getJSONObject(i).getDouble("score");
            }
        }
        assertEquals(420, score, 0);
        JSONObject user = new JSONObject(Game.message("SDKLinkUI", "onUserRankData")).getJSONObject("data");
        assertEquals(uid, user.getString("uid"));
    }

    @Test
    public void leaderboardCallsAnswerEmptyWhenTheServerCantBeReached() throws Exception {
        Game.start();
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so every request made through gp.server is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("gp.server", "http://127.0.0.1:" + socket.getLocalPort());
        try {
            GPSDK.getRanksDataT("onRanks");
            GPSDK.uploadRankScoreT(420, "onScoreUploaded");
            GPSDK.uploadUserRankDataT("onUserRankData");
            // Even when a request fails, each call still sends its Unity message, with an empty
            // string as the text.
            assertEquals("", Game.message("SDKLinkUI", "onRanks"));
            assertEquals("", Game.message("SDKLinkUI", "onScoreUploaded"));
            assertEquals("", Game.message("SDKLinkUI", "onUserRankData"));
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void giftCodesAnswerTheReceiver() throws Exception {
        Game.start();
        GPSDK.getCDKey("WELCOME");
        JSONObject good = new JSONObject(Game.message("GameReceiver", "onGotCDKey"));
        // Game.message returns the first matching message. Clearing the list lets the next lookup
        // find the reply to NOSUCHCODE instead of the reply to WELCOME.
        UnityPlayer.sentMessages.clear();
        GPSDK.getCDKey("NOSUCHCODE");
        JSONObject wrong = new JSONObject(Game.message("GameReceiver", "onGotCDKey"));

        assertEquals(1, good.getInt("status"));
        assertEquals(500, good.getJSONObject("data").getInt("coin"));
        assertEquals(0, wrong.getInt("status"));
        assertFalse(wrong.has("data"));
    }

    @Test
    public void identityAndTextGetters() {
        Game.start();
        // No cha.chg is shipped: the getters give their no-config answers (the channel its default).
        assertEquals("unknown", GPSDK.getChannelId());
        assertEquals(-1, GPSDK.getAppId());
        assertEquals("Tap the screen to shoot and swipe to move. ", GPSDK.gethelpstr());
        assertEquals("Version 1.0 of the game. ", GPSDK.getaboutstr());
    }

    @Test
    public void addMemListenerAddsOrRenewsThisAppsLine() throws Exception {
        Game.start();
        // The file lives on external storage, which Game.open marks as mounted.
        File file = new File(Environment.getExternalStorageDirectory(), ".joym/listeners.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "Other|com.other.app|77\n".getBytes(StandardCharsets.UTF_8));
        // Each line reads label|package|pid. This app's line must carry the current process id.
        String mine = "bralaza|com.bralaza.jie.bd|" + Process.myPid();

        GPSDK.addMemListener();
        // The first call appends this app's line and keeps the other app's line as it was.
        assertEquals(Arrays.asList("Other|com.other.app|77", mine), Files.readAllLines(file.toPath()));
        // A line for this app with an old pid, 1 here, must be replaced by the current one rather
        // than added a second time.
        Files.write(file.toPath(), "Other|com.other.app|77\nbralaza|com.bralaza.jie.bd|1\n".getBytes(StandardCharsets.UTF_8));
        GPSDK.addMemListener();
        assertEquals(Arrays.asList("Other|com.other.app|77", mine), Files.readAllLines(file.toPath()));
    }

    @Test
    public void toastAndNoticeShowFromUnitysThread() {
        Game.start();
        // Both calls run on a separate thread, as Unity makes them. Game.unity idles the main
        // looper once the thread ends, so the toast and the dialog are already shown when checked.
        Game.unity(new Runnable() {
            public void run() {
                GPSDK.showToastT("Saved");
                GPSDK.showDialog("Servers restart at noon.");
            }
        });

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof ShowInfoDialog);
        assertTrue(Game.texts(notice).contains("Servers restart at noon."));
    }

    @Test
    public void jumpToGPOpensTheStorePageAndCounts() {
        Game.start();
        // The counter is read before the call so the test holds whatever count is stored. For
        // example, 0 before gives 1 after, and the hit label is "1".
        int before = DataCenter.GetIntFromSp("_goto_gp_times", 0);
        GPSDK.jumpToGP();

        // Game.started takes started intents off the queue until it reaches one with ACTION_VIEW.
        Intent store = Game.started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bralaza.jie.bd", store.getDataString());
        // The package is set so that the market link opens in that store app.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(before + 1, DataCenter.GetIntFromSp("_goto_gp_times", 0));
        assertTrue(Game.hits("GP_COMMONT").contains("GP_COMMONT/GP/" + (before + 1)));
    }

    @Test
    public void showActivityDialogOpensTheComplaintFormAndCounts() {
        Game.start();
        // The same counting pattern as the store jump: the stored complaint count and the hit
        // label must both show the count plus one.
        int before = DataCenter.GetIntFromSp("_complaint_times", 0);
        Game.unity(new Runnable() {
            public void run() {
                GPSDK.showActivityDialog();
            }
        });

        assertTrue(ShadowDialog.getLatestDialog() instanceof ComplaintDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 1, DataCenter.GetIntFromSp("_complaint_times", 0));
        assertTrue(Game.hits("GP_COMMONT").contains("GP_COMMONT/Complaint/" + (before + 1)));
    }
}
