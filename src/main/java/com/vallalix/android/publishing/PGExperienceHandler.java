package com.vallalix.android.publishing;

/**
 * Gives the SDK the player's experience and takes the server's value.
 */
public interface PGExperienceHandler {
    long getExperience();

    void setExperience(long exp);
}
