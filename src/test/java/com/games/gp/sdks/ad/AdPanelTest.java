/*
 * Robolectric tests check the readiness queries and test-panel calls the game makes: isAdReady,
 * hasAdType and isAdReadyByChannel before and after the config loads, getAdParam's ids, and
 * messages to SDKLinkUI. Those messages are delivered only once a tester file exists on external
 * storage. The test writes that file midway, and tearDown deletes it. prepare starts one channel's
 * load ahead of its turn, and ShowWithChannel plays that channel alone.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.games.gp.sdks.ad.models.PushType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

/** What the game and its test panel ("SDKLinkUI") ask of the channels. */
@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

    /**
     * Until this file is written, sendMsgToTestUser sends nothing to SDKLinkUI.
     */
    private final File testerFile = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/cc.txt");

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    @After
    public void tearDown() {
        // Deleted after each test so the next one starts without it.
        testerFile.delete();
    }

    @Test
    public void readinessFollowsTheConfigAndTheLoadedAds() throws Exception {
        AdTests.game();
        // Before start there is no config, so even position 1 is not ready.
        assertFalse(AdSDKApi.isAdReady(1, PushType.AD.value));
        AdTests.start();

        assertTrue(AdSDKApi.isAdReady(1, PushType.AD.value));
        assertTrue(AdSDKApi.isAdReady(-1, PushType.Video.value));
        assertTrue(AdSDKApi.isAdReady(1, PushType.Banner.value));
        assertTrue(AdSDKApi.hasAdType(PushType.PopBanner.value));
        assertTrue(AdSDKApi.hasAdType("admob", PushType.Banner.value));
        // With a channel name, hasAdType checks that channel's entries: admob serves banners, gmg
        // does not.
        assertFalse(AdSDKApi.hasAdType("gmg", PushType.Banner.value));
        assertTrue(AdSDKApi.isAdReadyByChannel("applovin", PushType.AD.value, 1));
        // Facebook's interstitials need the Facebook app, which is not installed
        assertFalse(AdSDKApi.isAdReadyByChannel("facebook", PushType.AD.value, 1));
    }

    @Test
    public void theTestPanelChecksPreparesAndShowsOneChannel() throws Exception {
        AdTests.start();
        assertEquals("ca-app-pub-0000000000000000/1000000001", AdSDKApi.getAdParam("admob", PushType.AD.value, 1));
        // Type -1 returns a different admob id than type AD, and -2 returns mobvista's app key.
        assertEquals("ca-app-pub-0000000000000000~0000000001", AdSDKApi.getAdParam("admob", -1, 1));
        assertEquals("mobvista-app-key-1", AdSDKApi.getAdParam("mobvista", -2, 1));

        AdSDKApi.sendMsgToTestUser("hidden", false);
        assertTrue(AdTests.messages("SDKLinkUI").isEmpty());
        testerFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(testerFile);
        writer.write("1");
        writer.close();

        AdSDKApi.CheckReadyWithChannel("admob", PushType.AD.value, 1);
        AdSDKApi.sendMsgToTestUser("oops", true);
        AdTests.run(1);
        // With the file present, the readiness check reports through ReceiveMsgNorml, and the true
        // flag routes "oops" through ReceiveMsgError.
        assertEquals(Arrays.asList("ReceiveMsgNorml(admob ad at 1 isReady ? true)", "ReceiveMsgError(oops)"),
                AdTests.messages("SDKLinkUI"));

        // mobvista's turn in the video chain comes after unity's 15 s wait; prepare starts it now
        assertFalse(AdSDKApi.isAdReadyByChannel("mobvista", PushType.Video.value, -1));
        AdSDKApi.prepare("mobvista", PushType.Video.value);
        AdTests.run(1);
        assertTrue(AdSDKApi.isAdReadyByChannel("mobvista", PushType.Video.value, -1));

        AdSDKApi.ShowWithChannel("mobvista", PushType.Video.value, -1);
        AdTests.run(1);
        // The dialog names the mobvista video unit, so the forced channel played and not the
        // chain's first.
        assertEquals(Arrays.asList("Mobvista rewarded video\nunit mobvista-video-1\nClose"), AdTests.dialogs());
    }
}
