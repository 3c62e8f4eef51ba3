package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.account.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetCheckerTest {

    @Test
    public void pingServerPingsTheSettingsHostAndReportsItsTimes() {
        // gp.server is http://127.0.0.1:<port>: the ping goes to the loopback, which always answers.
        Game.open();
        Game.unity(new Runnable() {
            public void run() {
                NetChecker.pingServer();
            }
        });

        assertEquals("[Ping-Loss/0/]", Game.hits("Ping-Loss").toString());
        List<String> total = Game.hits("Ping-Total");
        assertEquals(1, total.size());
        // Ten probes a second apart take about 9 s, reported in 50 ms steps.
        int steps = Integer.parseInt(total.get(0).split("/")[1]);
        assertTrue(total.get(0), steps >= 160 && steps <= 240);
        assertEquals("[Ping-Avg/0/]", Game.hits("Ping-Avg").toString());
    }
}
