/*
 * Checks the notice dialog, the toast and the waiting dialog that the game opens through GPSDK.
 * Each call goes through fromUnity, which makes it on another thread and then runs the main
 * looper, so the UI work it posts takes effect. The waiting dialog's check steps the looper clock
 * past the eight-second limit.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.UiSupport.find;
import static com.games.gp.sdks.UiSupport.freshStart;
import static com.games.gp.sdks.UiSupport.run;
import static com.games.gp.sdks.UiSupport.showing;
import static com.games.gp.sdks.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    /** Makes the call on its own thread, as Unity's scripts call the SDK. */
    private static void fromUnity(Runnable call) throws InterruptedException {
        // join waits for the call to end, and run(100) then lets the UI work it posted run, so the
        // dialog is showing when the test looks for it.
        Thread unity = new Thread(call, "UnityMain");
        unity.start();
        unity.join();
        run(100);
    }

    @Test
    public void noticeAndToastFromTheGame() throws Exception {
        freshStart();
        fromUnity(() -> GPSDK.showDialog("Servers restart at 10:00"));
        ShowInfoDialog notice = showing(ShowInfoDialog.class);
        assertEquals(Arrays.asList("Notice", "Servers restart at 10:00", "OK"), texts(notice));
        find(notice, Button.class).performClick();
        assertFalse(notice.isShowing());

        fromUnity(() -> GPSDK.showToastT("Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitingDialogCanBeCancelledOnlyAfterEightSeconds() throws Exception {
        freshStart();
        fromUnity(() -> GPSDK.showDialog("Sending"));
        ShowInfoDialog notice = showing(ShowInfoDialog.class);
        notice.showWaitDialog();
        SDKProgressBarDialog waiting = showing(SDKProgressBarDialog.class);
        assertEquals(Arrays.asList("Please wait…"), texts(waiting));
        assertFalse(shadowOf(waiting).isCancelable());
        // Seven seconds leave the dialog not cancelable. One more second reaches eight and makes
        // it cancelable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(shadowOf(waiting).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(waiting).isCancelable());
        // hideWaitDialog on the notice dismisses the waiting dialog that the notice opened.
        notice.hideWaitDialog();
        assertFalse(waiting.isShowing());
    }
}
