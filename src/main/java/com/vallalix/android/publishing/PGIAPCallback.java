package com.vallalix.android.publishing;

/**
 * Told on the main thread whether {@link PGConnector#reportIapCompleted} reached the server.
 */
public interface PGIAPCallback {
    void onComplete(boolean success);
}
