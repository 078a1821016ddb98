package com.vallalix.android.publishing;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vallalix.android.common.AsyncRunnableQueue;
import com.vallalix.android.publishing.model.GameState;

import java.util.Date;

/**
 * The simplest possible example initializes the Pocket Gems system:
 * <pre>{@code
 *
 * PGInitialize.initialize(Application app) {
 *    PGConnector.initialize(this, new PGConfiguration());
 * }
 *
 * }</pre>
 * <p>If desired, the static initialization can be customized by constructing
 * a PGConfiguration first:
 * <pre>{@code
 * PGConnector.initialize(this, new PGConfiguration()
 *      .withServerHostName("controller.example")
 *      .withServerPort(80)
 *      .withSourceStore(PGConfiguration.SOURCE_STORE_GOOGLE)
 *      .withPrimaryCurrencyName("Coins")
 *      .withLogPrefix("MyGame"));
 * }</pre>
 *
 */
public class PGConnector {

    private static Application application = null;
    private static boolean initialized = false;
    private static int noInitWarnings = 0;
    // A default configuration until initialize replaces it, so that logging works before.
    private static PGConfiguration config = new PGConfiguration();
    static GameState gameState = null;

    // Internal background thread queue
    private static volatile AsyncRunnableQueue bgThreadQueue = null;

    /**
     * The one and only "setup" call of the SDK. This call is idempotent in that
     * it only logs a warning if the SDK was already initialized.
     * A copy of the configuration is kept, and an uncaught exception handler
     * is installed.
     *
     * @param application The <code>Application</code> object where the SDK is used.
     * @param config      The configuration object to target this run of the app.
     */
    public static void initialize(Application application, PGConfiguration config) {
        if (!initialized) {
            initialized = true;
            PGConnector.application = application;
            PGConnector.config = config.clone();

            prepareConfig();
            setupExceptionHandler();
        } else {
            Log.w("PGConnector", "Already Initialized");
        }
    }

    private static void prepareConfig() {
        if (config.getClientVersion() == PGConfiguration.CLIENT_VERSION_FROM_MANIFEST) {
            config.withClientVersion(getInfo().getVersionCode());
        }
    }

    /**
     * Requests the game state from the server.
     * This call is asynchronous; the server's response is passed
     * into the handler on the main thread.
     *
     * @param connectHandler a class to handle the callback of the {@link #connect} server call
     */
    public static void connect(PGConnectHandler connectHandler) {
        if (connectHandler == null)
            throw new NullPointerException("PGConnectHandler may not be null");
        postGameState(true, null, connectHandler);
    }

    private static void assertInitialized() {
        if (!initialized && noInitWarnings == 0) {
            noInitWarnings++;
            PGLog.e("PGConnector", "Not Initialized", new RuntimeException("Not Initialized"));
        }
    }

    /**
     * Returns the package and device information helper for the application.
     * @return the info instance
     */
    static PGInfo getInfo() {
        assertInitialized();
        return PGInfo.getInstance(application);
    }

    static PGConfiguration getConfig() {
        assertInitialized();
        return config;
    }

    static Application getApplication() {
        assertInitialized();
        return application;
    }

    public static void reportIapCompleted(final String sku, final PGIAPCallback callback) {
        assertInitialized();
        runThisOnBGThread(new Runnable() {
            @Override
            public void run() {
                PGServer server = new PGServer();
                server.iapCompleted(sku, null);
                final int status = server.getLastResponseCode();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onComplete(status == 200);
                    }});
            }
        });
    }

    private static void postGameState(final boolean cleanShutdown,
                                      final String localNotificationTapped,
                                      final PGConnectHandler handler) {
        runThisOnBGThread(new Runnable() {
            @Override
            public void run() {
                PGServer server = new PGServer();
                final GameState gameState = server.getGameState(getInfo().getUDID(),
                        cleanShutdown, localNotificationTapped,
                        getConfig().getExperienceHandler().getExperience());
                final int responseCode = server.getLastResponseCode();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameState == null) handler.onResponse(false);
                        else {
                            PGConnector.gameState = gameState;
                            handler.onResponse(responseCode == 200);
                            Date serverDate = new Date(gameState.getServerTimeInSecs()*1000L);
                            handler.setServerTime(serverDate);
                            long serverExperience = gameState.getExperience();
                            if (serverExperience >= 0) {
                                handler.setServerExperience(serverExperience);
                            }
                            handler.setTotalOfferCurrency(gameState.getOfferCoins(), gameState.getOfferStars());
                            conditionallyShowServerMessage(gameState, handler);
                            conditionallyShowXPromo(gameState, handler);
                            handler.onSetupComplete();
                        }
                    }
                });
            }
        });
    }

    static void conditionallyShowServerMessage(GameState gameState,
                                               PGConnectHandler handler) {
        String url = gameState.getAlertTwoButtonURLMessage();
        String msg = gameState.getServerMessageForUser();
        String title = gameState.getAlertTwoButtonURLTitle();
        String buttonUrl = gameState.getAlertTwoButtonURLURL();
        if (hasValue(url) || hasValue(msg)) {
            if (hasValue(url)) msg = url;
            handler.showServerMessage(msg, title, buttonUrl);
        }
    }

    static void conditionallyShowXPromo(GameState gameState,
                                        PGConnectHandler handler) {
        String fullScreenAdUrl = gameState.getFullScreenAd();
        if (hasValue(fullScreenAdUrl)) {
            handler.showFullScreenAd(fullScreenAdUrl);
        }
    }

    private static boolean hasValue(String s) {
        return s != null && s.length() > 0;
    }

    private static void setupExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new PGExceptionHandler());
    }

    // Init and return handler
    private static Handler getBGThreadHandler() {
        if (bgThreadQueue == null) {
            synchronized (PGConnector.class) {
                if (bgThreadQueue == null) {
                    bgThreadQueue = new AsyncRunnableQueue("PGConnector BG tasks");
                }
            }
        }
        return bgThreadQueue.getHandler();
    }

    static void runThisOnBGThread(Runnable r) {
        getBGThreadHandler().post(r);
    }

    public static String getServerUrl() {
        PGConfiguration c = getConfig();
        return String.format("http://%s:%d", c.getServerHostName(), c.getServerPort());
    }

    public static String getOfferWallURL() {
        return String.format("%s%s?hw_udid=%s&udid=%s&experience=%s&PrimaryCurrencyName=%s",
                getServerUrl(),
                PGServer.URL_SUFFIX_OFFERS,
                getInfo().getHardwareUDID(),
                getInfo().getUDID(),
                getConfig().getExperienceHandler().getExperience(),
                getConfig().getPrimaryCurrencyName());
    }

}
