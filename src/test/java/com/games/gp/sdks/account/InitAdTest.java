/*
 * Runs the SDK's start-up ad flow under Robolectric and checks what each ad dialog shows and does
 * on taps, closes and the Home key. Most tests call freshStart and GPSDK.initAPI, then wait until
 * a given dialog class is showing. The others feed GameAdBiz an ad list through loadNetData and
 * call showInitAd directly, setting Global.regTime first so the list's day rules have a
 * registration time to work from. Dialog fields are read by their private names through get, so
 * renaming such a field in a dialog breaks these tests. pending holds a test until a chosen
 * message sits in a dialog's handler, so that a close can be raced against work that is already
 * queued.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.get;
import static com.games.gp.sdks.UiSupport.install;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.set;
import static com.games.gp.sdks.UiSupport.showing;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class InitAdTest {

    /** The game's data for the activity pages. */
    static final SDKGetterInf GAME = new SDKGetterInf() {
        public ActivityData GetActivityNeedData() {
            return null;
        }

        public String GetActivityNeedDataJson() {
            return "{\"level\":12}";
        }

        public String getUserData() {
            return "";
        }
    };

    @Test
    public void startUpAdsShowOneByOneInPortrait() {
        SDKMainActivity activity = freshStart();
        install("com.android.vending");
        GPSDK.initAPI(activity, false, GAME, "GameReceiver");

        // the ads of this start's config: a notice (no picture in portrait), then a store ad
        assertTrue(runUntil(() -> showing(GameAdNewDialog.class) != null));
        GameAdNewDialog dialog = showing(GameAdNewDialog.class);
        // The 300 ms run lets the first page settle before its text is read. That text is the only
        // one the page shows, since the notice has no picture in portrait.
        run(300);
        assertEquals(Arrays.asList("The picture could not be loaded"), texts(dialog));
        ((View) get(dialog, "ivClose")).performClick();
        assertTrue(runUntil(() -> ((View) get(dialog, "rlContent")).getBackground() instanceof BitmapDrawable));
        assertEquals(Arrays.asList(), texts(dialog));

        ((View) get(dialog, "rlContent")).performClick();
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.racing", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        ((View) get(dialog, "ivClose")).performClick();
        run(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheAdsAsACarousel() {
        SDKMainActivity activity = freshStart();
        GPSDK.initAPI(activity, true, GAME, "GameReceiver");

        assertTrue(runUntil(() -> showing(GameAdDialog.class) != null));
        GameAdDialog dialog = showing(GameAdDialog.class);
        assertEquals(Arrays.asList("Notice", "Notice", "Servers are updated on Sunday."), texts(dialog));
        // a tap on the notice turns to the next page
        @SuppressWarnings("unchecked")
        List<View> pages = (List<View>) get(dialog, "mListViews");
        // The tap goes to the view of page 0 taken from mListViews. The pager's current item must
        // then be 1, and the title must follow the new page.
        pages.get(0).performClick();
        run(200);
        assertEquals(1, ((ViewPager) get(dialog, "viewPager")).getCurrentItem());
        assertEquals("Event", ((TextView) get(dialog, "tvTitle")).getText().toString());

        // Home closes it, and its carousel stops
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        run(200);
        assertFalse(dialog.isShowing());
        // Dismissing the dialog must also shut down the executor that drives the carousel's turns.
        assertTrue(((ExecutorService) get(dialog, "scheduledExecutorService")).isShutdown());
    }

    @Test
    @Config(qualifiers = "land")
    public void aCloseWhileTheCarouselTurnsStopsIt() throws Exception {
        SDKMainActivity activity = freshStart();
        GPSDK.initAPI(activity, true, GAME, "GameReceiver");
        assertTrue(runUntil(() -> showing(GameAdDialog.class) != null));
        GameAdDialog dialog = showing(GameAdDialog.class);

        // the close comes while the carousel's turn (after 5 s) waits for the main thread
        pending(dialog, 3);
        ((View) get(dialog, "ivClose")).performClick();
        run(200);
        assertFalse(dialog.isShowing());
        assertTrue(((ExecutorService) get(dialog, "scheduledExecutorService")).isShutdown());
    }

    @Test
    public void aPictureThatComesLateStaysOnItsOwnPage() throws Exception {
        SDKMainActivity activity = freshStart();
        // Sets the registration time to now, in seconds, which is the unit the day rules of the ad
        // list are checked against.
        Global.regTime = System.currentTimeMillis() / 1000;
        // The first ad's picture is served by the test server. The second ad's image is the plain
        // string Notice, which the dialog cannot load as a picture.
        GameAdBiz.getInstance(activity).loadNetData(new JSONArray("[{\"id\":1,\"image\":\""
                + TestServer.get().baseUrl() + "/files/wide_green.png\"}, {\"id\":2,\"image\":\"Notice\"}]"));
        GameAdBiz.getInstance(activity).showInitAd();
        GameAdNewDialog dialog = showing(GameAdNewDialog.class);

        // the first page's picture has come, but the close turns to the second page before it shows
        pending(dialog, 4);
        ((View) get(dialog, "ivClose")).performClick();
        // After the close, the second page shows the failure text. Running the looper then
        // delivers the queued message 4, and the background check shows that the first page's
        // picture was not drawn onto the second page.
        assertTrue(runUntil(() -> texts(dialog).contains("The picture could not be loaded")));
        run(200);
        assertFalse(((View) get(dialog, "rlContent")).getBackground() instanceof BitmapDrawable);
    }

    /** Waits, the main looper standing still, until the dialog's handler holds a message of this kind. */
    private static void pending(Dialog dialog, int what) throws InterruptedException {
        Handler handler = (Handler) get(dialog, "mHandler");
        // Polls every 20 ms for at most 500 rounds, about 10 seconds. The main looper does not run
        // in the meantime, so only background threads can post the message, and it stays queued
        // for the caller to race.
        for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
            Thread.sleep(20);
        }
        assertTrue(handler.hasMessages(what));
    }

    @Test
    public void fullPageShowsWhenTheStartUpConfigAsks() {
        SDKMainActivity activity = freshStart();
        // With otherParam at 1, the start-up config asks for the full page. The finally block puts
        // 0 back, so later tests see 0 even when the wait fails.
        TestServer.get().setData("otherParam", 1);
        try {
            // The game getter is null in this test.
            GPSDK.initAPI(activity, false, null, "GameReceiver");
            assertTrue(runUntil(() -> showing(FullDialog.class) != null));
        } finally {
            TestServer.get().setData("otherParam", 0);
        }
        WebView page = find(showing(FullDialog.class), WebView.class);
        // The full page's WebView must load the H5 address with screen=2 as its first parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://api.gamesportal.example/h5?screen=2&"));
    }

    @Test
    public void aTapOpensTheBrowserOrTheInAppPage() throws Exception {
        SDKMainActivity activity = freshStart();
        install("com.android.vending");
        GPSDK.initAPI(activity, false, GAME, "GameReceiver");
        assertTrue(runUntil(() -> showing(GameAdNewDialog.class) != null));
        // Dismissing the start-up dialog leaves the dialog that showInitAd opens for the two ads
        // below as the one that is found.
        showing(GameAdNewDialog.class).dismiss();
        Global.regTime = System.currentTimeMillis() / 1000;
        GameAdBiz ads = GameAdBiz.getInstance(activity);
        // A type 3 ad and a type 9 ad, each with its own web address. The images a and b are not
        // pictures.
        ads.loadNetData(new JSONArray("[{\"id\":5,\"type\":3,\"image\":\"a\",\"value\":\"http://news.example/n\"},"
                + "{\"id\":6,\"type\":9,\"image\":\"b\",\"value\":\"http://event.example/e\"}]"));
        ads.showInitAd();
        GameAdNewDialog dialog = showing(GameAdNewDialog.class);

        ((View) get(dialog, "rlContent")).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // a web page goes to any browser, not to the store that is installed
        assertNull(browser.getPackage());
        // The browser address keeps the ad's value, adds a uuid parameter after "?" and carries
        // the SDK's current token.
        assertTrue(browser.getDataString().startsWith("http://news.example/n?uuid="));
        assertTrue(browser.getDataString().contains("&token=" + GPSDK.getToken()));

        ((View) get(dialog, "ivClose")).performClick();
        ((View) get(dialog, "rlContent")).performClick();
        run(200);
        String url = shadowOf(find(showing(NewBrowserDialog.class), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://event.example/e?uuid="));
        // The data parameter holds GAME's JSON, encrypted with EncryptUtil, and the id parameter
        // holds the ad's id 6.
        assertTrue(url.contains("&data=" + EncryptUtil.encrypt("{\"level\":12}") + "&"));
        assertTrue(url.contains("&id=6&"));
    }

    @Test
    public void adsPassOnTheirDaysAndPayableRules() throws Exception {
        SDKMainActivity activity = freshStart();
        // The player registered two days before now, and Global.totalPrice says nothing has been
        // paid.
        Global.regTime = System.currentTimeMillis() / 1000 - 2 * 86400;
        Global.totalPrice = 0;
        // With those settings, ids 1 and 3 pass. Id 2 asks for 3 days after a 2-day-old
        // registration, and id 4 has payable 5 with a total price of 0.
        JSONArray list = new JSONArray("[{\"id\":1,\"days\":1,\"payable\":0}, {\"id\":2,\"days\":3,\"payable\":0},"
                + "{\"id\":3,\"days\":0,\"payable\":-1}, {\"id\":4,\"days\":0,\"payable\":5}]");

        // the list just fetched
        GameAdBiz.getInstance(activity).loadNetData(list);
        GameAdBiz.getInstance(activity).showInitAd();
        GameAdNewDialog dialog = showing(GameAdNewDialog.class);
        assertEquals("[1@0, 3@1]", shown(dialog));
        dialog.dismiss();

        // the list stored by an earlier start
        set(GameAdBiz.class, "instance", null);
        GameAdBiz.getInstance(activity).showInitAd();
        assertNotNull(showing(GameAdNewDialog.class));
        assertEquals("[1@0, 3@1]", shown(showing(GameAdNewDialog.class)));
    }

    /** The ads the dialog pages through, as id@index. */
    private static String shown(GameAdNewDialog dialog) {
        List<String> ids = new ArrayList<String>();
        @SuppressWarnings("unchecked")
        List<AdData> ads = (List<AdData>) get(dialog, "dataList");
        for (AdData ad : ads) {
            // Each entry is the ad's id and its position in the dialog, e.g. "1@0" for the first
            // page.
            ids.add(ad.getId() + "@" + ad.getIndex());
        }
        return ids.toString();
    }
}
