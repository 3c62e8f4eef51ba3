/*
 * Tests the SDK's in-app browser dialog: the URL it builds for a page, the local pages it loads
 * when a load fails, where links open, how Back walks the history, and what the page's script
 * bridge does. Each test starts the game fresh, runs initAPI and closes the ad dialog that
 * follows. It then opens a page through Tools.showWebViewByDialog and keeps the dialog's WebView
 * for the checks. A shadow registered through Config makes WebView answer canGoBackOrForward from
 * its recorded history.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.showing;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTest.HistoryWebView.class)
public class BrowserTest {

    /** Robolectric's WebView, which also answers whether it can go back or forward n steps. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        /**
         * With three entries and the current one at index 2, steps -2 gives target 0 and true,
         * while steps 1 gives 3, equal to the size, and false.
         */
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList list = copyBackForwardList();
            int target = list.getCurrentIndex() + steps;
            return target >= 0 && target < list.getSize();
        }
    }

    /**
     * The WebView inside the browser dialog that open found, used by every helper below.
     */
    private WebView page;

    /** The game after start-up, with an in-app page opened as the SDK's screens open it. */
    private void open(String url) {
        // freshStart clears the SDK's singletons, so initAPI runs as in a new process and the ad
        // dialog comes up again.
        SDKMainActivity activity = freshStart();
        GPSDK.initAPI(activity, false, null, "GameReceiver");
        assertTrue(runUntil(() -> showing(GameAdNewDialog.class) != null));
        // The ad dialog is closed and the Unity messages are cleared, so later lookups and message
        // checks see only what the page causes.
        showing(GameAdNewDialog.class).dismiss();
        UnityPlayer.sentMessages.clear();
        // The id parameter shows up in the built URL as &id=7.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "7");
        Tools.showWebViewByDialog(url, params);
        // Lets the dialog come up and make its first load before the WebView is looked up.
        run(200);
        page = find(showing(NewBrowserDialog.class), WebView.class);
    }

    /**
     * The URL of the most recent load, which includes the local pages loaded after a failure.
     */
    private String loaded() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Reports a host-lookup failure for the URL through the client the dialog installed, as the
     * WebView itself would.
     */
    private void fail(String url) {
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", url);
    }

    /**
     * Sends a Back key press to the dialog and returns whether the dialog handled it.
     */
    private boolean back() {
        return showing(NewBrowserDialog.class).onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browserLoadsTheBuiltUrlAndLocalPagesWhenLoadsFail() {
        String home = TestServer.get().baseUrl() + "/h5?screen=2";
        open(home);
        // The built URL keeps the given query, then adds the id and the appid and further params,
        // and ends with the current token.
        assertTrue(loaded(), loaded().startsWith(home + "&id=7&appid="));
        assertTrue(loaded(), loaded().endsWith("&token=" + GPSDK.getToken()));

        // A failed page is replaced by the error page from external storage; replaceFirst turns
        // its file URL into a path so the file's existence can be checked.
        fail(loaded());
        assertTrue(loaded(), loaded().endsWith("/.joym/webpage/error/error.html"));
        assertTrue(new File(loaded().replaceFirst("file:/+", "/")).isFile());
        // A failing URL with flag=1 loads the award page with the data value as its query, so
        // data=abc gives shiwu.html?abc.
        fail("http://award.example/p?flag=1&data=abc");
        assertTrue(loaded(), loaded().endsWith("/.joym/webpage/award/shiwu.html?abc"));
        assertTrue(new File(loaded().replaceFirst("file:/+", "/").replace("?abc", "")).isFile());
        // a failing link without a query
        fail("http://other.example/plain");
        // A failing link with no query has no flag, so the plain error page loads.
        assertTrue(loaded(), loaded().endsWith("/error/error.html"));
    }

    @Test
    public void linksToOtherSitesOpenOutsideThePage() {
        String site = TestServer.get().baseUrl();
        open(site + "/h5?screen=2");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A link on the same server loads in the page itself; true means the WebView does not load
        // it on its own.
        assertTrue(client.shouldOverrideUrlLoading(page, site + "/h5?screen=3"));
        assertEquals(site + "/h5?screen=3", loaded());

        // A link to another host leaves the page unchanged and is started as an activity with the
        // link as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://outside.example/page"));
        assertEquals(site + "/h5?screen=3", loaded());
        assertEquals("http://outside.example/page", nextStarted().getDataString());
    }

    @Test
    public void backWalksTheHistoryPastTheErrorPage() {
        open(TestServer.get().baseUrl() + "/h5");
        // With earlier entries in the history, Back moves to the previous entry and reports the
        // key as handled.
        shadowOf(page).pushEntryToHistory("http://a.example/1?x=1");
        shadowOf(page).pushEntryToHistory("http://a.example/2?x=2");
        assertTrue(back());
        assertEquals("http://a.example/1?x=1", page.getOriginalUrl());

        // a failed page and the error page shown for it
        page.clearHistory();
        shadowOf(page).pushEntryToHistory("http://a.example/1?x=1");
        shadowOf(page).pushEntryToHistory("http://a.example/3?x=3");
        shadowOf(page).pushEntryToHistory("file:///data/error/error.html");
        assertTrue(back());
        assertEquals("http://a.example/1?x=1", page.getOriginalUrl());
    }

    @Test
    public void pageScriptsReachTheGameAndTheScreens() throws Exception {
        open(TestServer.get().baseUrl() + "/h5");
        // The dialog registers its script bridge under the name jsi.
        JavaScriptInterface jsi = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("jsi");

        jsi.showMsg("Saved");
        jsi.showDialog("Gift sent");
        jsi.giveUserReward("{\"coin\":5}");
        jsi.reduceUserItems("{\"key\":1}");
        jsi.callback("share", "ok");
        jsi.callback("level", "3");
        jsi.myGoods();
        jsi.updateSex(2);
        jsi.updateNickname("Ace7");
        // Gives the toast, the dialog and the Unity messages time to be posted and run on the main
        // looper.
        run(300);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The dialog shows a title, the text and one button, in view order.
        assertEquals(Arrays.asList("Notice", "Gift sent", "OK"), texts(showing(ShowInfoDialog.class)));
        List<String> messages = new ArrayList<String>();
        for (String[] m : UnityPlayer.sentMessages) {
            messages.add(m[1] + " " + m[2]);
        }
        // Reward, item and callback calls reach Unity in call order, and myGoods arrives as a
        // commonMethod named synchronizeDataToServer with an empty param.
        assertEquals(Arrays.asList("giveUserReward {\"coin\":5}", "reduceUserItems {\"key\":1}",
                "commonMethod {\"method\":\"share\",\"param\":\"ok\"}",
                "commonMethod {\"method\":\"level\",\"param\":\"3\"}",
                "commonMethod {\"method\":\"synchronizeDataToServer\",\"param\":\"\"}"), messages);
        // updateSex stores the value locally in the user_sex_file preferences.
        assertEquals(2, page.getContext().getSharedPreferences("user_sex_file", 0).getInt("user_sex", 0));
        // The nickname reaches the server later, so the test server's accounts are polled for the
        // new name.
        assertTrue(runUntil(() -> {
            for (server.GameServer.Account a : TestServer.get().accounts()) {
                if ("Ace7".equals(a.nickname)) {
                    return true;
                }
            }
            return false;
        }));
        // isInstall answers "1" for the app's own package and "0" for a package that is not
        // installed.
        assertEquals("1", jsi.isInstall(page.getContext().getPackageName()));
        assertEquals("0", jsi.isInstall("com.example.none"));

        // the failed page again, with the token of now
        fail("http://a.example/p?x=1&token=old");
        // reload loads the failed URL again, with the current token in place of the old one.
        jsi.reload();
        run(100);
        assertEquals("http://a.example/p?x=1&token=" + GPSDK.getToken(), loaded());
        // one that asks for no token
        fail("http://a.example/q?x=2");
        // A URL without a token parameter is reloaded exactly as it was.
        jsi.reload();
        run(100);
        assertEquals("http://a.example/q?x=2", loaded());
        // showErrorPage loads the local error page on request.
        jsi.showErrorPage();
        run(100);
        assertTrue(loaded().endsWith("/error/error.html"));

        // closePage dismisses the dialog, so no browser dialog is showing afterwards.
        jsi.closePage();
        run(100);
        assertFalse(showing(NewBrowserDialog.class) != null);
    }
}
