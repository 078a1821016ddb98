package com.vallalix.android.publishing;

/**
 * Top-level configuration object for {@link PGConnector}.
 * Use the <code>withXYXX()</code> methods to configure this object,
 * then pass to {@link PGConnector#initialize}.
 * <p>The following is sample code that instantiates a configuration.
 * <pre>{@code
 * PGInitialize.initialize(Application app) {
 *    PGConfiguration config = new PGConfiguration()
 *      .withServerHostName("controller.example")
 *      .withServerPort(80)
 *      .withSourceStore(PGConfiguration.SOURCE_STORE_GOOGLE)
 *      .withPrimaryCurrencyName("Coins")
 *      .withLogPrefix("MyGame")
 *      .withExperienceHandler(new MyExperienceHandler());
 *    PGConnector.initialize(this, config);
 * }
 * }</pre>
 * @see PGConnector
 */
public final class PGConfiguration {

    public static final String SOURCE_STORE_AMAZON = "amazon";
    public static final String SOURCE_STORE_GOOGLE = "google";
    public static final String SOURCE_STORE_SAMSUNG = "samsung";
    public static final String SOURCE_STORE_UNKNOWN = "unknown";
    public static final int CLIENT_VERSION_FROM_MANIFEST = -1;

    private String serverHostName = null;
    private int serverPort = 80;
    private String sourceStore = SOURCE_STORE_UNKNOWN;
    private int clientVersion = 0;
    private boolean debugMode = false;
    private String primaryCurrencyName = "coins";  // lowercase!
    private String logPrefix = "PGConnector";
    private boolean exitOnUnhandledException = true;
    private PGExperienceHandler experienceHandler = new PGExperienceHandler() {
        private long experience = 1;
        @Override
        public long getExperience() {
            return experience;
        }

        @Override
        public void setExperience(long exp) {
            experience = exp;
        }
    };

    /**
     * Set the name of the server, without the "http://" scheme.
     *
     * @param serverHostName the name of the server that the game will connect to
     * @return this configuration, to chain multiple configuration settings. 
     */
    public PGConfiguration withServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
        return this;
    }

    /**
     * Retrieves the host name of the server that the game is setup to use.
     *
     * @return the host name of the server configured.
     */
    public String getServerHostName() {
        return serverHostName;
    }
    
    /**
     * Set the port of the server. 
     * Defaults to 80 if not set.
     * @param serverPort the port that traffic of the PG engine passes over.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withServerPort(int serverPort) {
        this.serverPort = serverPort;
        return this;
    }

    /**
     * Retrieve the port of the server.
     * @return the port that traffic of the PG engine passes over.
     */
    public int getServerPort() {
        return serverPort;
    }

    /**
     * Set the name of the source store. Defaults to "unknown" if not set.
     *
     * @param sourceStore the store the game was downloaded from.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withSourceStore(String sourceStore) {
        this.sourceStore = sourceStore;
        return this;
    }

    /**
     * Retrieve name of source store, that is, from what service the game was downloaded.
     *
     * @return the source store.
     */
    public String getSourceStore() {
        return sourceStore;
    }

    /**
     * Set the version of the client. Use {@link #CLIENT_VERSION_FROM_MANIFEST}
     * to take the version code of the package.
     *
     * @param clientVersion the client version.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    /**
     * Retrieve the client version.
     * @return the client version.
     */
    public int getClientVersion() {
        return clientVersion;
    }

    /**
     * Set whether or not the SDK is running in debug mode. Defaults to <code>false</code>.
     * Debug mode turns on extra logging for developmental debugging purposes.
     *
     * @param debugMode whether debug mode is on.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    /**
     * Returns true if PGConnectSDK is running in debug mode. Debug mode
     * enables extra logging for developmental debugging purposes. Defaults
     * to <code>false</code>.
     *
     * @return whether debug mode is on.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Set the name of the primary currency. Defaults to "coins" if not set. 
     * The SDK passes this string in the offer wall URL.
     *
     * @param currency the primary currency name.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withPrimaryCurrencyName(String currency) {
        this.primaryCurrencyName = currency;
        return this;
    }

    /**
     * Returns the name of the primary currency.
     *
     * @return the primary currency name.
     */
    public String getPrimaryCurrencyName() {
        return primaryCurrencyName;
    }

    /**
     * *All* SDK logging is prefixed with this prefix to identify
     * the app. Defaults to "PGConnector" if not set.
     *
     * @param prefix the log prefix.
     * @return this configuration, to chain multiple setting calls.
     */
    public PGConfiguration withLogPrefix(String prefix) {
        this.logPrefix = prefix;
        return this;
    }

    /**
     * Returns the log prefix for identifying the app.
     *
     * @return the log prefix.
     */
    public String getLogPrefix() {
        return logPrefix;
    }

    private PGConfiguration withExitOnUnhandledException(boolean exit) {
        exitOnUnhandledException = exit;
        return this;
    }

    /**
     * Whether the game should exit when an unhandled exception is encountered.
     *
     * @return true to exit on unhandled exceptions.
     */
    public boolean isExitOnUnhandledException() {
        return exitOnUnhandledException;
    }

    public PGConfiguration withExperienceHandler(
        PGExperienceHandler experienceHandler) {
        this.experienceHandler = experienceHandler;
        return this;
    }

    public PGExperienceHandler getExperienceHandler() {
        return experienceHandler;
    }

    /**
     * Retrieves a copy of this configuration object.
     *
     * @return a copy of the configuration.
     */
    @Override
    protected PGConfiguration clone() {
        PGConfiguration clone;
        try {
            clone = (PGConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            clone = new PGConfiguration()
                .withServerHostName(this.serverHostName)
                .withServerPort(this.serverPort)
                .withSourceStore(this.sourceStore)
                .withClientVersion(this.clientVersion)
                .withDebugMode(this.debugMode)
                .withPrimaryCurrencyName(this.primaryCurrencyName)
                .withLogPrefix(this.logPrefix)
                .withExitOnUnhandledException(this.exitOnUnhandledException)
                .withExperienceHandler(this.experienceHandler);
        }
        return clone;
    }


}
