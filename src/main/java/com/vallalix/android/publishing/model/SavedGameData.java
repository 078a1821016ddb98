package com.vallalix.android.publishing.model;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Saved game data: the game service response read from the server's JSON.
 */
public class SavedGameData {
    public GameServiceResponseData gameServiceResponse;

    public static SavedGameData fromJsonString(String json) throws IOException {
        SavedGameData data = new SavedGameData();
        data.gameServiceResponse = new ObjectMapper().readValue(json, GameServiceResponseData.class);
        return data;
    }
}
