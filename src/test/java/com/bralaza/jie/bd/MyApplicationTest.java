/*
 * Checks that starting the process creates MyApplication, and that it sets up the platform, the ad
 * SDK and analytics, judged by their logged messages. logs() is shared with MainActivityTest.
 */
package com.bralaza.jie.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Returns the messages logged under the tag in logging order, or an empty list when there are
     * none.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void processStartSetsUpPlatformAdsAndUmeng() {
        // Robolectric builds the application class named in the manifest before the test runs.
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertTrue(logs("DKPlatform").contains("invokeBDInitApplication com.bralaza.jie.bd"));
        assertTrue(logs("DuoKuAdSDK").contains("setOnline true"));
        assertTrue(logs("DuoKuAdSDK").contains("setDebug true"));
        assertTrue(logs("UMConfigure").contains("init appKey=YOUR_UMENG_APP_KEY channel=baidu deviceType=1"));
        assertTrue(logs("MobclickAgent").contains("setPageCollectionMode AUTO"));
    }
}
