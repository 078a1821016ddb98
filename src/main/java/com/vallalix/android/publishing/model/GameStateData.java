package com.vallalix.android.publishing.model;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * The game state part of the game service response.
 */
public class GameStateData {
    public long experience;

    /** Drops JSON properties without a matching field. */
    @JsonAnySetter
    public void ignoreUnknownProperty(String name, Object value) {}
}
