/*
 * Drives the Facebook and Twitter calls that GPSDK exposes to Unity on a started game screen, and
 * checks the messages each Unity object receives. setUp first clears static state that outlives a
 * test: the Facebook token, FacebookShareManager's cached user, publish flag and callback, and the
 * Twitter session. This means each test starts logged out. The helper until() keeps answering the
 * screens the game starts for result until the named object has enough messages. The helper
 * picture() writes a small JPEG that the shares can attach.
 */
package com.games.gp.sdks.share;

import static com.games.gp.sdks.PlatformKit.answerScreens;
import static com.games.gp.sdks.PlatformKit.idle;
import static com.games.gp.sdks.PlatformKit.sentTo;
import static com.games.gp.sdks.PlatformKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.AccessToken;
import com.games.gp.sdks.PlatformKit;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestServer;
import com.games.gp.sdks.UiSupport;
import com.games.gp.sdks.account.GPSDK;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Facebook and Twitter from Unity's calls on the game screen, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private SDKMainActivity game;
    private Application app;

    @Before
    public void setUp() {
        PlatformKit.reset();
        TestServer.get();
        AccessToken.setCurrentAccessToken(null);
        // These FacebookShareManager fields are static. Without resetting them, a test could start
        // with the previous test's user, permission or callback.
        UiSupport.set(FacebookShareManager.class, "selfInfo", null);
        UiSupport.set(FacebookShareManager.class, "isGrantedFacebookPublishActions", false);
        UiSupport.set(FacebookShareManager.class, "mFbCB", null);
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        app = RuntimeEnvironment.getApplication();
        // The game is started only after the resets, so it never sees the previous test's login.
        game = PlatformKit.startGame().get();
    }

    /** Answers the screens the game starts for result until Unity's object has n messages. */
    private void until(final String object, final int n) throws Exception {
        // waitFor polls this. Each poll first answers any screen started for result, so a flow
        // waiting on one can go on and send its message.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                answerScreens(game);
                // The >= check ends the wait even if more messages came than expected; the exact
                // contents are asserted afterwards.
                return sentTo(object).size() >= n;
            }
        }));
    }

    private File picture() throws Exception {
        // Every call writes to the same cache file, so a later call overwrites the earlier
        // picture.
        File file = new File(app.getCacheDir(), "shot.jpg");
        // An 8 by 8 red bitmap at JPEG quality 90 gives a small file that still decodes as an
        // image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void facebookCallsAnswerTheirUnityObjects() throws Exception {
        GPSDK.loginFBWithCallback("FB");
        until("FB", 1);
        String uid = AccessToken.getCurrentAccessToken().getUserId();
        // The login answer is "OnResult " followed by the user's JSON. Cutting off that prefix
        // leaves an object whose id must match the token the login set.
        JSONObject user = new JSONObject(sentTo("FB").get(0).substring("OnResult ".length()));
        assertEquals(uid, user.getString("id"));
        assertEquals("Local User", user.getString("name"));

        // The three calls are awaited at counts 2, 3 and 4, so their answers land in order at
        // indexes 1 to 3 of the object's messages.
        GPSDK.shareFBWithCallback("FB", false, "");
        until("FB", 2);
        GPSDK.shareFBWithCallback("FB", true, picture().getPath());
        until("FB", 3);
        GPSDK.uploadScoreToFBWithCallback("FB", 120);
        until("FB", 4);
        assertEquals(Arrays.asList("OnResult 1", "OnResult 1", "OnResult 1"), sentTo("FB").subList(1, 4));

        GPSDK.getFacebookFriendsScoreWithCallback("Scores");
        until("Scores", 1);
        // The scores answer is a JSON array. Its first entry carries the 120 uploaded above, the
        // user's own id, and an icon URL built from that id.
        JSONObject score = new JSONArray(sentTo("Scores").get(0).substring("OnResult ".length())).getJSONObject(0);
        assertEquals(120, score.getInt("score"));
        assertEquals(uid, score.getString("id"));
        assertEquals("https://graph.facebook.com/" + uid + "/picture?type=large", score.getString("icon"));

        GPSDK.getFBFriends("Friends");
        until("Friends", 1);
        // This user has no friends, so the answer is an empty JSON array.
        assertEquals("OnResult []", sentTo("Friends").get(0));

        GPSDK.sendImageMessageToFB(picture().getPath());
        idle();
        // Sending an image message starts an activity for result; only its request code is
        // checked.
        assertEquals(8911, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void eachShareAnswersItsOwnCaller() throws Exception {
        // The second share starts only after the first has answered. If each object gets exactly
        // one "OnResult 1", no answer went to the wrong caller.
        GPSDK.shareFBWithCallback("First", false, "");
        until("First", 1);
        GPSDK.shareFBWithCallback("Second", false, picture().getPath());
        until("Second", 1);
        assertEquals(Arrays.asList("OnResult 1"), sentTo("First"));
        assertEquals(Arrays.asList("OnResult 1"), sentTo("Second"));
    }

    @Test
    public void aSilentShareWithoutCallbackEndsQuietlyWhenTheLoginIsCancelled() throws Exception {
        // There is no callback object, and no one is logged in, so the share first starts a login.
        GPSDK.ShareFBSlient(null, picture().getPath());
        idle();
        ShadowActivity.IntentForResult login;
        // Intents without a component are skipped (the permission request) until the login
        // screen's intent comes up.
        do {
            login = shadowOf(game).getNextStartedActivityForResult();
        } while (login.intent.getComponent() == null); // the start's permission request
        // Cancelling the login must leave no token. With no object to answer, the test also passes
        // only if nothing throws.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void twitterShareSignsInTweetsTheMessageWithThePictureAndReportsTheOutcome() throws Exception {
        String picture = picture().getPath();
        GPSDK.shareTwitterWithCallback("Tweet", picture, "Beat my score");
        idle();
        // The composer's text is the message plus a store link whose referrer is utm_source=TW,
        // percent-encoded; its image extra is the picture's file URI.
        Intent composer = shadowOf(app).getNextStartedActivity();
        assertEquals("Beat my score https://play.google.com/store/apps/details?id=" + app.getPackageName()
                + "&referrer=utm_source%3DTW", composer.getStringExtra("text"));
        assertEquals("file://" + picture, String.valueOf(composer.getParcelableExtra("image")));
        // Running the composer through setup lets this first share finish; the final assertion
        // expects its answer to be "OnResult 1".
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        idle();

        // The second share reuses the session; the user cancels in the composer.
        GPSDK.shareTwitterWithCallback("Tweet", "", "Again");
        idle();
        // An empty picture path still opens the composer, with the same link appended.
        assertEquals("Again https://play.google.com/store/apps/details?id=" + app.getPackageName()
                + "&referrer=utm_source%3DTW", shadowOf(app).getNextStartedActivity().getStringExtra("text"));
        // The cancel broadcast, addressed to the app's own package, turns this share's answer into
        // "OnResult 0".
        app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL")
                .setPackage(app.getPackageName()));
        idle();
        assertEquals(Arrays.asList("OnResult 1", "OnResult 0"), sentTo("Tweet"));
    }
}
