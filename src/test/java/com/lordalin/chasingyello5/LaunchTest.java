/*
 * Launches chasingyello5 with the network down, against a VallaLix test server fed extra response
 * values. It checks the views and values the game is given at start, and that nothing reaches the
 * server. Then it brings the network up, asks for initialization, and checks the star count, the
 * server message dialog and the first recorded request.
 */
package com.lordalin.chasingyello5;

import static com.lordalin.GameTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.facebook.android.R;
import com.lordalin.Config;
import com.lordalin.GameTestSupport;
import com.lordalin.VallaLixController;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.server.VallaLixServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchHandsItsValuesToTheGameAndConnectsWhenTheNetworkIsUp() throws Exception {
        File extras = File.createTempFile("extras", ".json");
        // Extras for the server: the 7 gold is expected to reach the game as 7 stars, and the
        // message to appear in a dialog.
        FileUtils.writeStringToFile(extras, "{\"offerReceivedGold\":7,\"serverMessageForUser\":\"Welcome back\"}", "UTF-8");
        VallaLixServer server = VallaLixServer.start(Config.VallaLix_Server_Port, extras);
        try {
            GameTestSupport.setNetwork(false);

            chasingyello5 game = Robolectric.buildActivity(chasingyello5.class).setup().get();
            Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) game.findViewById(R.id.game_gl_surfaceview);
            assertSame(glView, chasingyello5.statixInstance);
            assertTrue(game.findViewById(R.id.textField) instanceof EditText);
            assertTrue(logged("Cocos2dxActivity", "NtfVersionNumber: 1.5"));
            assertTrue(logged("Cocos2dxActivity", "NtfDeviceOrientation: rot0"));
            assertTrue(logged("CHASING YELLO", "INTERNET NO"));
            // With no network the launch skips the VallaLix setup, so the server records no
            // request.
            assertFalse(VallaLixController.isInitialized());
            assertEquals(0, server.requests().size());

            GameTestSupport.setNetwork(true);
            // Initialization is requested by hand once the network is up.
            chasingyello5.MakeSureVallaLixIsInitialized();
            GameTestSupport.waitForLog("VALLALIX", "onReadyForPlay");
            assertTrue(VallaLixController.isInitialized());
            assertTrue(logged("CHASING YELLO", "VALLALIX stars 7"));
            assertEquals("Welcome back", ((MessageDialog) ShadowDialog.getLatestDialog()).getMessageText());
            // The first request the server records is the game-state POST.
            assertTrue(server.requests().get(0).startsWith("POST /gameState"));
        } finally {
            // Stopped in finally, so the port is freed for other test classes even when an assert
            // fails.
            server.stop();
        }
    }
}
