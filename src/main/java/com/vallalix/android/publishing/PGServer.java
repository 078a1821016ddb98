/*
 * Builds requests for the game server from device, config and game data, sends them through an
 * Http helper, and turns the responses into GameState objects, a server time or plain response
 * bodies. Each request method wraps its HTTP call in a Callable and sends it through
 * executeRequestWithAnalytics, which times the call, records the status code in lastResponseCode
 * and turns checked failures into an empty body. Crash reports are a pipe-separated device header
 * followed by a JSON-serialized CrashReportData, posted synchronously or on a background thread
 * depending on whether the caller is the UI thread. URLs are PGConnector.getServerUrl() plus a
 * suffix constant, and every Http instance gets a user agent that is built once and then cached in
 * a static field.
 */
package com.vallalix.android.publishing;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.vallalix.android.common.Http;
import com.vallalix.android.publishing.model.CrashReportData;
import com.vallalix.android.publishing.model.GameState;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Manages communication with the game server.
 *
 */
class PGServer {
    private static final String LOG_TAG = "PGServer";
    /**
     * Path suffixes appended to PGConnector.getServerUrl() to form full endpoint URLs, e.g. base +
     * "/time" for the time request.
     */
    public static final String URL_SUFFIX_TIME = "/time";
    public static final String URL_SUFFIX_IAP_COMPLETE = "/iap_completed";
    public static final String URL_SUFFIX_GAME_STATE = "/gameState";
    public static final String URL_SUFFIX_MY_GAME_STATE = "/myGameState";
    public static final String URL_SUFFIX_CRASH_REPORT = "/crash/report";
    public static final String URL_SUFFIX_OFFERS = "/offers";

    /*
     * SDK version sent with crash reports and in the user agent.
     */
    private static final int CRASH_DATA_POST_VERSION = 8;

    /**
     * Status code of the most recent request that returned a response; a request that fails with a
     * checked exception leaves the previous value in place.
     */
    private int lastResponseCode;

    /**
     * Lazily filled by getUserAgentString and shared by all instances, so it is computed at most
     * once per process unless set again concurrently before the first write is visible.
     */
    private static String userAgentStringCache;

    /**
     * Returns true when the caller is not the Android main (UI) thread, the only thread on which
     * this class treats network calls as allowed.
     */
    public static boolean isNetworkAllowedOnCurrentThread() {
        final boolean currentThreadIsNotMainThread;
        try {
            // Compares against the main Looper's thread; this can throw where the Android runtime
            // is not fully available, which the catch below handles.
            currentThreadIsNotMainThread = (Thread.currentThread()
                    != Looper.getMainLooper().getThread());
        } catch (Throwable ex) {
            final String threadName = Thread.currentThread().getName();
            PGLog.e(LOG_TAG, "Unable to determine reliably if the current thread ("
                    + threadName + ") is the UI thread.  Falling back to a"
                    + " name comparison.",
                    ex);
            // Fallback heuristic: the UI thread is conventionally named "main", so any other name
            // is treated as a background thread.
            return !"main".equals(threadName);
        }
        return currentThreadIsNotMainThread;
    }

    /**
     * Posts the game state parameters to the server.
     * @param iosDeviceUdid
     * @param cleanShutdown
     * @param deviceReferrer
     * @param experience
     * @return the game state parsed from the server response.
     */
    public GameState getGameState(String iosDeviceUdid, boolean cleanShutdown,
            String deviceReferrer, long experience) {
        // Multipart-posts the parameter map to server URL + "/gameState" and hands the raw body to
        // GameState.fromJson; on a checked failure the body passed along is the empty string.
        return GameState.fromJson(postGameStateRequest(makeGameStateParams(
                iosDeviceUdid, cleanShutdown, deviceReferrer, experience),
                URL_SUFFIX_GAME_STATE));
    }

    /**
     * Requests my current game state from the server.
     *
     * @param udid
     *            The UDID of the current device.
     * @return Game state and other data as a GameState object.
     */
    public GameState getMyGameState(String udid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", udid);
        // Sent as a query parameter alongside udid, giving a URL like
        // base/myGameState?udid=...&dc_version=0, in HashMap iteration order.
        params.put("dc_version", "0");

        return GameState.fromJson(executeGetRequest(
                PGConnector.getServerUrl() + URL_SUFFIX_MY_GAME_STATE, params));
    }

    /**
     * Retrieves the current server time
     *
     * @return time of the server as millis since epoch or null if an error
     *         occurred.
     */
    public Long getTimeInMillis() {
        final String getTimeUrl = getTimeUrl();
        String timeString = executeGetRequest(getTimeUrl);

        Long timeInMillis = null;
        try {
            // A null body makes trim() throw a NullPointerException, which the RuntimeException
            // catch below turns into a null result.
            String timeAsDouble = timeString.trim();
            PGLog.d("lifecycle", "time from server: " + timeString);
            // the value may carry a decimal part, so parse as double first
            timeInMillis = (long) (1000 * Double
                    .parseDouble(timeAsDouble));
        } catch (RuntimeException ignore) {
            /* in case our server decides to send us something we can't read */
        }
        return timeInMillis;
    }

    /**
     * @param udid
     * @param cleanShutdown
     * @param referrer
     * @param experience
     * @return <code>HashMap<String, ContentBody></code>, never <code>null</code>
     */
    HashMap<String, ContentBody> makeGameStateParams(String udid,
            boolean cleanShutdown, String referrer, long experience) {
        // Returned even when an encoding failure stops filling early, so callers may get a partial
        // map but never null.
        HashMap<String, ContentBody> params = new HashMap<String, ContentBody>();
        try {
            params.put("avatarType",
                    new StringBody(String.valueOf(PGConnector.getConfig()
                            .getClientVersion())));
            params.put("sourceStore", new StringBody(PGConnector.getConfig()
                    .getSourceStore()));
            params.put("build", new StringBody(PGConnector.getConfig()
                    .isDebugMode() ? "DEBUG" : "RELEASE"));

            params.put("bundleId", new StringBody(PGConnector.getInfo()
                    .getPackageName()));

            // Inverted flag: cleanShutdown true sends "0", false sends "1".
            params.put("crashedOnLastGameSession", new StringBody(
                    cleanShutdown ? "0" : "1"));
            params.put("dc_version", new StringBody("0"));

            // NullableStringBody replaces a null value with the literal "<null>" instead of
            // passing null to StringBody.
            params.put("deviceName", new NullableStringBody(Build.MANUFACTURER
                    .toUpperCase()
                    + " "
                    + Build.MODEL.toUpperCase()));
            params.put("deviceVersion", new NullableStringBody(Build.DEVICE));

            params.put("experience", new StringBody("" + experience));
            params.put("farmData", new StringBody("{}"));
            params.put("gold", new StringBody("0"));

            params.put("locale", new StringBody("en_US"));
            params.put("money", new StringBody("0"));
            params.put("offerCoins", new StringBody("0"));
            params.put("offerGold", new StringBody("0"));

            params.put("OSName", new StringBody("Android"));
            params.put("OSVersion", new StringBody(String
                    .valueOf(android.os.Build.VERSION.SDK_INT)));

            params.put("udid", new StringBody(udid));
            params.put("hw_udid", new StringBody(PGConnector.getInfo()
                    .getHardwareUDID()));

            String identifiersJson = PGConnector.getInfo().getIdentifiers()
                    .getIdentifiersJson();
            // Optional fields are added only when present, so the server sees no key at all rather
            // than an empty value.
            if (identifiersJson != null) {
                params.put("identifiers", new StringBody(identifiersJson));
            }
            if (referrer != null) {
                params.put("referrer", new StringBody(referrer));
            }
        } catch (UnsupportedEncodingException e) {
            /*
             * if this happens, then utf-8 isn't even around in the jvm.
             */
            e.printStackTrace();
        } catch (IOException e) {
            // This catch must follow the UnsupportedEncodingException one because that type is a
            // subclass of IOException; any other IOException is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return params;
    }

    /**
     * Reports a completed in-app purchase to the server.
     *
     * @param productIdentifier
     * @param productPrice
     * @return the server response body.
     */
    public String iapCompleted(String productIdentifier, Integer productPrice) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The product id is prefixed with the app's package name, e.g. package "pkg" and product
        // "coins" give "pkg.coins".
        params.put("product_identifier",
                PGConnector.getInfo().getPackageName() + "."
                        + productIdentifier);
        params.put("bundle_identifier", PGConnector.getInfo()
                .getPackageName());
        // Unix time in whole seconds via integer division, e.g. 1999 ms becomes 1.
        params.put("ts", Long.toString(System.currentTimeMillis() / 1000));
        params.put("udid", PGConnector.getInfo().getUDID());

        // amount is omitted entirely when no price is known.
        if (productPrice != null) {
            params.put("amount", String.valueOf(productPrice));
        }

        String url = PGConnector.getServerUrl() + URL_SUFFIX_IAP_COMPLETE;

        return executeGetRequest(url, params);
    }

    /**
     * Sends a raw string body as a POST; the response body is discarded, though lastResponseCode
     * is still updated.
     */
    private void postRequest(final String fullUrl, final String postBody) {
        Callable<Http.Response> request = new Callable<Http.Response>() {
            @Override
            public Http.Response call() throws Exception {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Disposition", "form-data");
                return makeHttp().post(fullUrl, headers, postBody, null, null);
            }
        };

        executeRequestWithAnalytics(request);
    }

    /**
     * Unlike postRequest, the URL is resolved inside call(), so it uses the server URL current at
     * the time the request runs.
     */
    private String postGameStateRequest(
            final HashMap<String, ContentBody> params, final String urlSuffix) {
        Callable<Http.Response> request = new Callable<Http.Response>() {
            @Override
            public Http.Response call() throws Exception {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Disposition", "form-data");
                return makeHttp().multiPartPost(
                        PGConnector.getServerUrl() + urlSuffix, headers,
                        null, null, params);
            }
        };
        return executeRequestWithAnalytics(request);
    }

    /**
     * Convenience overload that sends the URL with no query string, since an empty map adds
     * nothing in createRequestUri.
     */
    private String executeGetRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        return executeGetRequest(url, params);
    }

    private String executeGetRequest(final String baseUrl,
            final Map<String, String> params) {
        Callable<Http.Response> request = new Callable<Http.Response>() {
            @Override
            public Http.Response call() throws Exception {
                // The query string is built inside the Callable, so encoding happens when the
                // request actually executes.
                String url = createRequestUri(baseUrl, params);
                return makeHttp().get(url, new HashMap<String, String>(),
                        "", "");
            }
        };
        return executeRequestWithAnalytics(request);
    }

    /**
     * Builds a Callable that issues a bare GET with a fresh Apache DefaultHttpClient and returns
     * the raw HttpResponse, bypassing makeHttp and its user agent.
     */
    private Callable<HttpResponse> createSimpleGetRequest(
            final String baseUrl) {
        return new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                final URI uri = new URI(baseUrl);
                final HttpGet httpGet = new HttpGet(uri);
                DefaultHttpClient client = new DefaultHttpClient();
                return client.execute(httpGet);
            }
        };
    }

    /**
     * Generates an HTTP content request URI (query string) from the specified
     * parameters map.
     *
     * @param url
     *            Base URL (without a query string).
     * @param params
     *            A map with the parameters names and their values. If the list
     *            is empty (zero size), then no "?" will be attached to the end
     *            of the URL. If you need a "?" on the end of the URL, append it
     *            after calling this method.
     * @return String containing the final URL.
     */
    public String createRequestUri(String url, Map<String, String> params) {
        // The builder is used only to percent-encode the parameters; its path is not used in the
        // result, which is the original url string plus the encoded query.
        Uri.Builder uriBuilder = new Uri.Builder().path(url);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(),
                    entry.getValue());
        }
        // For {udid="a b"} this yields "?udid=a%20b"; with several parameters their order follows
        // HashMap iteration, not insertion order.
        String query = params.size() > 0 ? ("?" + uriBuilder.build().getEncodedQuery())
                : "";
        return url + query;
    }


    private String executeRequestWithAnalytics(
            Callable<Http.Response> request) {
        // Only logs an error on the UI thread and then goes ahead with the blocking call anyway.
        if (!isNetworkAllowedOnCurrentThread()) {
            String detailMsg = "Attempting to make a network call from an invalid thread.";
            PGLog.e("executeRequestWithAnalytics", detailMsg);
        }
        String responseString;
        try {
            long start = System.currentTimeMillis();
            Http.Response response = request.call();
            long totalTime = System.currentTimeMillis() - start;
            PGLog.d("http", "end of request, time: " + totalTime + " ms");

            // Recorded before the body is read, so the code reflects this request even if reading
            // the body later fails.
            lastResponseCode = response.getStatusCode();
            responseString = response.getResponseBody();
        } catch (RuntimeException e) {
            PGLog.e("executeRequestWithAnalytics", "exception", e);
            // Unchecked exceptions reach the caller after logging, while checked ones below are
            // swallowed and yield "".
            throw e;
        } catch (Exception e) {
            PGLog.e("executeRequestWithAnalytics", "exception", e);
            responseString = "";
        }
        return responseString;
    }

    /**
     * @return the full URL of the server time endpoint.
     */
    public String getTimeUrl() {
        return PGConnector.getServerUrl() + URL_SUFFIX_TIME;
    }

    /**
     * Reads the first 16 bytes of the stream.
     *
     * @param mdBin
     * @return the bytes read.
     */
    private byte[] getContentHash(InputStream mdBin) throws IOException {
        // Reads one byte at a time; if the stream ends early, read() returns -1 and each remaining
        // slot becomes (byte) -1.
        byte[] contentHash = new byte[16];
        for (int i = 0; i < contentHash.length; i++) {
            contentHash[i] = (byte) mdBin.read();
        }
        return contentHash;
    }

    /**
     * Sends a crash report for the given exception.
     *
     * @param exception
     * @param waitUntilElsePostInBackground
     *            if {@code true}, block until the report is sent, otherwise,
     *            return immediately. ignored unless the invoking thread is the
     *            main thread.
     */
    public void sendCrashReport(String udid, Throwable exception,
            boolean waitUntilElsePostInBackground) {
        StringWriter sw = new StringWriter();
        // The header goes first and the JSON follows directly after its trailing '|', e.g.
        // "3|0|M|I|Android|19|u|{...}".
        sw.append(getCrashReportHeader());

        ObjectMapper mapper = new ObjectMapper();
        try {
            CrashReportData crashData = new CrashReportData();
            // Order matters only for readability of the report: traceback, then the last console
            // lines, then memory figures.
            appendException(exception, crashData);
            appendConsoleLogs(crashData);
            appendMemoryUsage(crashData);
            crashData.pubSdkVersion = CRASH_DATA_POST_VERSION;
            mapper.writeValue(sw, crashData);
        } catch (IOException e) {
            // Serialization failures become unchecked, so nothing is posted in that case.
            throw new RuntimeException(e);
        }
        postCrashReport(sw.toString(), waitUntilElsePostInBackground);
    }

    /**
     * Builds the pipe-separated header used for crash reports.
     */
    public static String getCrashReportHeader() {

        final int CUSTOMER_APP_VERSION = PGConnector.getConfig()
                .getClientVersion();
        final int DC_VERSION = 0;
        final String DEVICE_NAME = android.os.Build.MODEL;
        final String DEVICE_VERSION = android.os.Build.ID;
        final String OS_NAME = "Android";
        final int OS_VERSION = android.os.Build.VERSION.SDK_INT;
        final String UDID = PGConnector.getInfo().getUDID();
        // Seven fields, each followed by '|', e.g. client version 3 and SDK 19 give
        // "3|0|model|id|Android|19|udid|".
        return String.format("%d|%d|%s|%s|%s|%d|%s|",
                CUSTOMER_APP_VERSION, DC_VERSION, DEVICE_NAME, DEVICE_VERSION,
                OS_NAME, OS_VERSION, UDID);
    }

    private void postCrashReport(final String postBody,
            boolean waitUntilElsePostInBackground) {
        // Off the UI thread the report is posted directly and blocks this caller; the flag is
        // consulted only on the UI thread.
        if (isNetworkAllowedOnCurrentThread()) {
            final String entityType = "Crash Report";
            PGLog.d(LOG_TAG, entityType + " send mode: sychronous");
            postRequest(PGConnector.getServerUrl() + URL_SUFFIX_CRASH_REPORT,
                    postBody);
            PGLog.d(LOG_TAG, entityType + " sent successfully (synchronous)");
        } else if (waitUntilElsePostInBackground) {
            final String entityType = "Crash Report";
            PGLog.d(LOG_TAG, entityType + " send mode: asynchronous (wait)");
            final Object mainLock = new Object();
            // The caller holds mainLock while scheduling the task, so the background thread cannot
            // enter its own synchronized block, and thus cannot call notify(), until wait() below
            // releases the lock; this ordering keeps the notification from arriving before the
            // wait.
            synchronized (mainLock) {
                PGConnector.runThisOnBGThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mainLock) {
                            try {
                                postRequest(
                                        PGConnector.getServerUrl()
                                                + URL_SUFFIX_CRASH_REPORT,
                                        postBody);
                                PGLog.d(LOG_TAG, entityType
                                        + " sent successfully (async-waited)");
                            } finally {
                                // In finally so the waiting UI thread is woken even when the post
                                // throws.
                                mainLock.notify();
                            }
                        }
                    }
                });

                try {
                    // Releases mainLock and blocks the UI thread until the background post
                    // finishes or the wait is interrupted.
                    mainLock.wait();
                } catch (InterruptedException ex) {
                    PGLog.d(LOG_TAG, "mainLock.wait() was interrupted", ex);
                }
            }
        } else {
            // Fire-and-forget: the caller returns at once and the post happens later on a
            // background thread.
            final String entityType = "Crash Report";
            PGLog.d(LOG_TAG, entityType + " send mode: asynchronous (no wait)");
            PGConnector.runThisOnBGThread(new Runnable() {
                @Override
                public void run() {
                    postRequest(PGConnector.getServerUrl()
                            + URL_SUFFIX_CRASH_REPORT, postBody);
                    PGLog.d(LOG_TAG, entityType
                            + " sent successfully (async-nowait)");
                }
            });
        }
    }

    private void appendMemoryUsage(CrashReportData crashData) {
        Runtime r = Runtime.getRuntime();
        // Memory figures stay at the CrashReportData defaults when no Runtime is available.
        if (r != null) {
            crashData.maxMemory = r.maxMemory();
            crashData.allocatedMemory = r.totalMemory();
            crashData.freeMemory = r.freeMemory();
        }
    }

    private void appendConsoleLogs(CrashReportData crashData) {
      // Adds up to the last 50 log entries in the order PGLog returns them, skipping null items.
      List<PGLog.LogItem> logItems = PGLog.getLast50sorted();
      for (PGLog.LogItem logItem : logItems) {
        if (logItem != null) {
          crashData.console.add(logItem.toString());
        }
      }
    }

    private void appendException(Throwable exception, CrashReportData crashData) {
        // Overwritten on each recursive call, so after the cause chain is walked this holds the
        // simple name of the innermost cause.
        crashData.exceptionName = exception.getClass().getSimpleName();
        crashData.traceback.add(exception.getClass().getName() + ": "
                + exception.getMessage());
        appendStackTraceData(exception, crashData);
        if (exception.getCause() != null) {
            crashData.traceback.add("caused by:");
            // Recurses down the cause chain, separating each level's traceback lines with a
            // "caused by:" marker.
            appendException(exception.getCause(), crashData);
        }
    }

    private void appendStackTraceData(Throwable exception,
            CrashReportData tracebackData) {
        for (StackTraceElement stackElement : exception.getStackTrace()) {
            tracebackData.traceback.add(stackElement.toString());
        }
    }

    /**
     * A new Http per request; protected, so a subclass can supply a different instance.
     */
    protected Http makeHttp() {
        final Http http = new Http();
        http.setUserAgent(getUserAgentString());
        return http;
    }

    private static String getUserAgentString() {
        if (userAgentStringCache == null) {
            // Format "sdk8|" + crash header + package name + "|"; because it is cached, later
            // changes to the UDID or client version are not reflected.
            userAgentStringCache = String.format("sdk%s|%s%s|",
                    CRASH_DATA_POST_VERSION, getCrashReportHeader(),
                    PGConnector.getInfo().getPackageName());
        }
        return userAgentStringCache;
    }

    /**
     *
     *
     * @return HTTP status code of the last completed request.
     */
    public int getLastResponseCode() {
        // Reads 0 until the first request on this instance returns, since int fields default to
        // zero.
        return lastResponseCode;
    }

    /**
     * Inner StringBody used for Build fields that may be null, substituting "<null>" as the value.
     */
    private class NullableStringBody extends StringBody {

        public NullableStringBody(String value)
                throws UnsupportedEncodingException {
            super(value == null ? "<null>" : value);
        }
    }
}
