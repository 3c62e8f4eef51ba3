/*
 * Drives the SDK's mail box: its list, the detail dialogs, reward claims, the button actions of
 * each mail type, and the merge of server mail with the list stored in SharedPreferences file
 * mail_file under the key mail. startWithMail seeds that key, starts the game and dismisses the
 * start-up ad, so that the start-up config's mails are merged with the seeded list. Results are
 * read in three ways: list order through ids, Unity messages through messages, and the stored
 * JSON. The listener adds to closes on each onClose, which lets the tests count the closes the
 * mail dialogs report.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.get;
import static com.games.gp.sdks.UiSupport.install;
import static com.games.gp.sdks.UiSupport.nextStarted;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.runUntil;
import static com.games.gp.sdks.UiSupport.showing;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.games.gp.sdks.SDKMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * Gains one entry for each onClose, so its size is the number of closes the mail UI has
     * reported.
     */
    private final List<String> closes = new ArrayList<String>();
    private final MailCloseListener listener = new MailCloseListener() {
        public void onClose() {
            closes.add("close");
        }
    };

    /** Starts the game and waits for the mails of the start-up config. */
    private SDKMainActivity startWithMail(String stored) {
        SDKMainActivity activity = freshStart();
        // The stored list is written before initAPI, so the start-up sync merges with it. commit
        // writes it at once.
        activity.getSharedPreferences("mail_file", 0).edit().putString("mail", stored).commit();
        GPSDK.initAPI(activity, false, InitAdTest.GAME, "GameReceiver");
        // The test waits for the start-up ad and dismisses it, so the mail dialogs opened later
        // are not found behind it.
        assertTrue(runUntil(() -> showing(GameAdNewDialog.class) != null));
        showing(GameAdNewDialog.class).dismiss();
        return activity;
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        // Element 1 of each sent message is the method and element 2 its argument.
        // onGotPackListData messages are left out of the list.
        for (String[] m : UnityPlayer.sentMessages) {
            if (!m[1].equals("onGotPackListData")) {
                messages.add(m[1] + " " + m[2]);
            }
        }
        return messages;
    }

    private static String ids(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        // A ListView with no adapter gives "[]". Otherwise each item is cast to Mail and its id is
        // taken.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((Mail) list.getAdapter().getItem(i)).id);
        }
        return ids.toString();
    }

    @Test
    public void mailBoxListsUnreadFirstAndClearDeletesAll() throws Exception {
        // Stored mail 1 is already read, so of the three config mails only 2 and 3 count as
        // unread.
        SDKMainActivity activity = startWithMail("[{\"id\":1,\"isRead\":1}]");
        assertEquals(2, GPSDK.getNeverReadMailNum());

        GPSDK.showMailDialog(listener);
        run(200);
        MailDialog box = showing(MailDialog.class);
        ListView list = find(box, ListView.class);
        // Unread mails come first, 2 and then 3, followed by the read mail 1.
        assertEquals("[2, 3, 1]", ids(list));
        assertEquals("A gift", texts(box).get(0));

        ((View) get(box, "clearBtn")).performClick();
        run(200);
        assertEquals(Arrays.asList("No mail yet", "Mail"), texts(box));
        assertEquals(Arrays.asList("onMailCountChanged 0"), messages());
        SharedPreferences mail = activity.getSharedPreferences("mail_file", 0);
        assertNull(mail.getString("mail", null));
        // the deleted mails don't come back with the next sync
        MailBiz.getInstance().getMailList(new JSONArray("[{\"id\":1},{\"id\":2},{\"id\":3},{\"id\":4}]"));
        // Of ids 1 to 4, only 4 survives, since the clear recorded 1, 2 and 3 as deleted.
        assertEquals(1, MailBiz.getInstance().mailList.size());
        assertEquals(4, MailBiz.getInstance().mailList.get(0).id);
    }

    @Test
    public void mailDetailClaimsItsRewardOnce() throws Exception {
        // With nothing stored, all three config mails start unread.
        SDKMainActivity activity = startWithMail("");
        GPSDK.showMailDialog(listener);
        run(200);
        ListView list = find(showing(MailDialog.class), ListView.class);
        // Position 1 is mail 2 here, as the saved record at index 1 and the later order [1, 3, 2]
        // both show. Opening the detail closes the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MailDetailDialog detail = showing(MailDetailDialog.class);
        assertEquals(Arrays.asList("Mail", "A gift", "Claim 100 coins."), texts(detail));
        assertFalse(showing(MailDialog.class) != null);

        ((View) get(detail, "button")).performClick();
        run(200);
        assertFalse(detail.isShowing());
        assertEquals(Arrays.asList("giveUserReward {\"coin\":100}", "onMailCountChanged 2"), messages());
        assertEquals(1, closes.size());
        org.json.JSONObject saved = new JSONArray(activity.getSharedPreferences("mail_file", 0).getString("mail", ""))
                .getJSONObject(1);
        // String concatenation turns id 2, isRead 1 and isReward 1 into "2 11", so the claim
        // marked the mail both read and rewarded.
        assertEquals("2 11", saved.getInt("id") + " " + saved.getInt("isRead") + saved.getInt("isReward"));

        // read now, so listed last; a second claim only tells it is done
        GPSDK.showMailDialog(listener);
        run(200);
        list = find(showing(MailDialog.class), ListView.class);
        assertEquals("[1, 3, 2]", ids(list));
        // Position 2 is mail 2 again, now last in [1, 3, 2].
        list.performItemClick(null, 2, 2);
        detail = showing(MailDetailDialog.class);
        ((View) get(detail, "button")).performClick();
        assertEquals("The reward has already been claimed", ShadowToast.getTextOfLatestToast());
        // A frequency of 1 shows that the second claim sent no further reward.
        assertEquals(1, Collections.frequency(messages(), "giveUserReward {\"coin\":100}"));

        // its close icon goes back to the list
        ((View) get(detail, "ivClose")).performClick();
        run(200);
        assertFalse(detail.isShowing());
        assertTrue(showing(MailDialog.class) != null);
        // The detail's close icon reports a second close and brings the list back.
        assertEquals(2, closes.size());
    }

    @Test
    public void detailButtonActsByType() {
        SDKMainActivity activity = startWithMail("");
        // press builds a detail for a made-up mail and taps its button. Type 3 starts a browser
        // intent with &uid= appended right after "?".
        press(activity, mail(3, "http://news.example/n"));
        Intent browser = nextStarted();
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://news.example/n?&uid="));

        press(activity, mail(4, "http://event.example/e"));
        run(200);
        // Type 4 opens an in-app page whose URL holds isScore=2 and, under Scroe, the game's JSON
        // encrypted.
        String url = shadowOf(find(showing(NewBrowserDialog.class), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("isScore=2"));
        assertTrue(url, url.contains("&Scroe=" + EncryptUtil.encrypt("{\"level\":12}") + "&"));

        // Type 9 opens another app. When the app is not installed, only a toast appears. Once it
        // is installed and a launcher activity is registered with the package manager, that
        // activity is started.
        press(activity, mail(9, "com.example.farm"));
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
        install("com.example.puzzle");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.puzzle";
        launcher.activityInfo.name = "com.example.puzzle.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.puzzle"), launcher);
        press(activity, mail(9, "com.example.puzzle"));
        assertEquals("com.example.puzzle.Main", nextStarted().getComponent().getClassName());

        install("com.android.vending");
        // A type 5 value is the store package, a semicolon, then the app package. It gives a
        // market intent for the app, pinned to the store.
        press(activity, mail(5, "com.android.vending;com.example.farm"));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.farm", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        press(activity, mail(11, "ignored"));
        // Type 11 sends jumpPage GoLuckyPanel to Unity. One more message follows it, so it is
        // checked as the second last.
        assertEquals("jumpPage GoLuckyPanel", messages().get(messages().size() - 2));
    }

    private static Mail mail(int type, String value) {
        Mail mail = new Mail();
        // Ids start at 50, so each differs from config mails 1 to 3. For example, type 9 gives 59.
        mail.id = 50 + type;
        mail.type = type;
        mail.value = value;
        return mail;
    }

    private static void press(SDKMainActivity activity, Mail mail) {
        MailDetailDialog detail = new MailDetailDialog(activity, mail);
        detail.show();
        ((View) get(detail, "button")).performClick();
    }

    @Test
    public void syncKeepsLocalStateAndTrimsOldReadMail() throws Exception {
        SDKMainActivity activity = freshStart();
        // Stored mail: 1 is read and rewarded, 100 is read, and 101 is unread. The delete list
        // holds 2.
        activity.getSharedPreferences("mail_file", 0).edit()
                .putString("mail", "[{\"id\":1,\"isRead\":1,\"isReward\":1},{\"id\":100,\"isRead\":1},{\"id\":101}]")
                .putString("delete_mail_id", "[{\"id\":2}]").commit();
        MailBiz mails = MailBiz.getInstance();

        mails.getMailList(new JSONArray("[{\"id\":1},{\"id\":2},{\"id\":3}]"));
        // The sync of ids 1 to 3 keeps 1's flags, drops 2 as deleted, adds 3 as unread and keeps
        // the stored 100 and 101. That leaves 3 and 101 unread.
        assertEquals("[1 11, 3 00, 100 10, 101 00]", state(mails.mailList));
        assertEquals(2, mails.getNeverReadMailNum());

        // with 10 or more, the read mails the server no longer sends go
        JSONArray ten = new JSONArray();
        for (int id = 1; id <= 10; id++) {
            ten.put(new org.json.JSONObject().put("id", id));
        }
        // With ten ids sent, the trim applies. Mail 100 is read and not sent, so it goes. Mail 101
        // is unread, so it stays. Mail 2 is still deleted, and mail 1 keeps its reward.
        mails.getMailList(ten);
        assertEquals("[1 11, 3 00, 4 00, 5 00, 6 00, 7 00, 8 00, 9 00, 10 00, 101 00]", state(mails.mailList));
        JSONArray saved = new JSONArray(activity.getSharedPreferences("mail_file", 0).getString("mail", ""));
        // Mails 1, 3 to 10 and 101 make ten saved records.
        assertEquals(10, saved.length());
        assertEquals(1, saved.getJSONObject(0).getInt("isReward"));
    }

    /** Each mail as "id readReward". */
    private static String state(List<Mail> list) {
        List<String> state = new ArrayList<String>();
        for (Mail mail : list) {
            // For example, "1 11" is mail 1, read and rewarded.
            state.add(mail.id + " " + mail.isRead + mail.isReward);
        }
        return state.toString();
    }
}
