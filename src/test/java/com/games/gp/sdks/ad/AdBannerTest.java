/*
 * Shows banners through AdSDKApi and checks their Unity callbacks, their visibility and the place
 * of BannerManager's views. setUp resets the ad state and returns the stub server, whose ad config
 * can be changed before AdTests.start. AdTests.run lets posted work proceed, and AdTests.messages
 * lists the calls made to the named Unity object.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.games.gp.sdks.ad.channel.BannerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.GameServer;

/** The normal banner (top or bottom) and the pop banner (a box at a given place). */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * The ad unit ids that BannerManager keys the normal banner and the pop banner by.
     */
    private static final String BANNER = "ca-app-pub-0000000000000000/1000000003";
    private static final String POP_BANNER = "ca-app-pub-0000000000000000/1000000004";

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTests.reset();
    }

    @Test
    public void bannersShowHideAndComeBack() throws Exception {
        AdTests.start();
        assertFalse(AdSDKApi.HasBannerShow(false));

        AdSDKApi.ShowBanner(1, "Banner");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(2)"), AdTests.messages("Banner"));
        assertTrue(AdSDKApi.HasBannerShow(false));
        // With no bottom flag and no server setting, the banner is aligned to the top.
        assertTrue(aligned(BannerManager.getBannerView(BANNER, false), RelativeLayout.ALIGN_PARENT_TOP));

        // The pop banner asks for a 300 by 250 box at 10, 20.
        AdSDKApi.ShowBannerWithConfig(2, 300, 250, 10, 20, "Pop");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(5)"), AdTests.messages("Pop"));
        assertTrue(AdSDKApi.HasBannerShow(true));
        assertEquals(View.VISIBLE, BannerManager.getBannerView(POP_BANNER, true).getVisibility());

        // Both banners are hidden, then only the normal one is resumed, so only it shows again.
        AdSDKApi.HideBanner(false);
        AdSDKApi.HideBanner(true);
        AdTests.run(1);
        assertFalse(AdSDKApi.HasBannerShow(false));
        assertFalse(AdSDKApi.HasBannerShow(true));
        AdSDKApi.ResumeBanner(false);
        AdTests.run(1);
        assertTrue(AdSDKApi.HasBannerShow(false));
        assertFalse(AdSDKApi.HasBannerShow(true));
    }

    @Test
    public void theServersBannerPosAndTheCallersFlagPutTheBannerAtTheBottom() throws Exception {
        // Reads ad_control from the stub data.json, sets bannerPos to "1" and serves only that as
        // the ad config. With it, ShowBanner puts the banner at the bottom.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
        JSONObject control = config.getJSONObject("adConfig").getJSONObject("ad_control").put("bannerPos", "1");
        server.adConfig(new JSONObject().put("ad_control", control));
        AdTests.start();

        AdSDKApi.ShowBanner(1, "Banner");
        AdTests.run(1);
        assertTrue(aligned(BannerManager.getBannerView(BANNER, false), RelativeLayout.ALIGN_PARENT_BOTTOM));

        // A true bottom flag also reports OnSuccess(2).
        AdSDKApi.ShowBanner(3, true, "Bottom");
        AdTests.run(1);
        assertEquals(Arrays.asList("OnSuccess(2)"), AdTests.messages("Bottom"));
    }

    @Test
    public void aBannerShownAtTheTopAndThenAtTheBottomSitsOnlyAtTheBottom() throws Exception {
        AdTests.start();

        AdSDKApi.ShowBanner(1, false, "Top");
        AdTests.run(1);
        AdSDKApi.ShowBanner(1, true, "Bottom");
        AdTests.run(1);
        View banner = BannerManager.getBannerView(BANNER, false);
        // The second show at the bottom must also clear the top rule.
        assertTrue(aligned(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertFalse(aligned(banner, RelativeLayout.ALIGN_PARENT_TOP));
    }

    private static boolean aligned(View view, int rule) {
        // RelativeLayout keeps a nonzero value for each rule that is set and 0 for one that is
        // not.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[rule] != 0;
    }
}
