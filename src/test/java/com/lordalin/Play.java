package com.lordalin;

import com.lordalin.chasingyello5.chasingyello5;
import com.vallalix.server.VallaLixServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game: the stand-in VallaLix server on this machine, then chasingyello5 under
 * Robolectric, its Android host here, until the game is ready for play; then it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    public static void main(String[] args) throws Exception {
        String extras = System.getProperty("vallalix.extras", "");
        VallaLixServer server = VallaLixServer.start(Config.VallaLix_Server_Port,
                extras.isEmpty() ? null : new File(extras));
        Result result = new JUnitCore().run(Request.method(Play.class, "play"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameTestSupport.setNetwork(true);
        ActivityController<chasingyello5> game = Robolectric.buildActivity(chasingyello5.class).setup();
        GameTestSupport.waitForLog("VALLALIX", "onReadyForPlay");
        game.pause().stop().destroy();
    }
}
