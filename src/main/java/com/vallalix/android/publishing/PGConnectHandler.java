package com.vallalix.android.publishing;

import java.util.Date;

/**
 * Interface for handling the callback from the {@link PGConnector#connect}
 * call. {@link PGConnector#connect} runs asynchronously, so this
 * interface is how the status and data of the {@link PGConnector#connect}
 * call is returned to the game, on the main thread. If no game state is
 * received, only {@link #onResponse(boolean)} is called with <code>false</code>.
 * Otherwise {@link #onResponse(boolean)} is called first, followed by
 * {@link #setServerTime(Date)}, the experience, currency, message and ad
 * calls, and finally {@link #onSetupComplete()}.
 * <p/>
 * Note exceptions thrown by this handler are not caught by the PG Engine
 * and are directly propagated to the game. This means the game developer
 * should be diligent in catching exceptions in this callback implementation.
 *
 * @see PGConnector#connect
 */
public interface PGConnectHandler {

    /**
     * Invoked when the server call has finished.
     * This is called before the setServerTime call.
     *
     * @param status true if the server answered with HTTP status 200,
     * false otherwise or if no game state was received.
     */
    void onResponse(boolean status);

    /**
     * Invoked with the server time when a game state was received.
     *
     * @param date The current time at the server.
     */
    void setServerTime(Date date);

    void setTotalOfferCurrency(long cash, long gold);

    void setServerExperience(long experience);

    void showServerMessage(String msg, String title, String url);
    
    void showFullScreenAd(String url);

    /**
     * Called last, after the game state received from the server has been
     * passed to this handler.
     */
    void onSetupComplete();
}
