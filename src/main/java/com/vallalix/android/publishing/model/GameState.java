package com.vallalix.android.publishing.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Wrapper for saved game state.
 */
public class GameState {

  /**
   * The saved game data, holding the game service response.
   */
  SavedGameData savedGameData;

  /**
   * If json content is present, extracts game state from json content. If no
   * such data can be retrieved from the JSON, returns {@code null}.
   */
  public static GameState fromJson(String json) {
    // Stays null when content is absent or parsing throws. The IOException is swallowed, so
    // callers must handle null.
    GameState gameState = null;
    if (isContentPresent(json)) {
      try {
        SavedGameData data = SavedGameData.fromJsonString(json);
        gameState = new GameState(data);
      } catch (IOException exception) {
        // Failed to create game state object out of the JSON.
      }
    }
    return gameState;
  }

  // Private constructor, use GameState.fromJson to get an instance
  private GameState(SavedGameData data) {
    savedGameData = data;
  }

  // Tells if json content is present.
  private static boolean isContentPresent(String jsonContent) {
    boolean contentPresent = false;
    // Null, empty and the literal "{}" count as no content. Whitespace or "{ }" still go to the
    // parser.
    if ((jsonContent != null) && (jsonContent.length() != 0)
        && !jsonContent.equals("{}")) {
      contentPresent = true;
    }
    return contentPresent;
  }

  public long getServerTimeInSecs() {
    return gameServiceResponse().getServerTime();
  }

  public int getOfferCoins() {
    return gameServiceResponse().getOfferReceivedMoney();
  }

  public int getOfferStars() {
    return gameServiceResponse().getOfferReceivedGold();
  }

  public String getServerMessageForUser() {
    return gameServiceResponse().serverMessageForUser;
  }

  public String getAlertTwoButtonURLURL() {
    return gameServiceResponse().alertTwoButtonURLURL;
  }

  public String getFullScreenAd() {
    return gameServiceResponse().fullScreenAd;
  }

  public List<HashMap<String, String>> getGemGames() {
    return gameServiceResponse().getGemGames();
  }

  public String getMessageTitle() {
    return gameServiceResponse().getMessageTitle();
  }

  public String getMessageText() {
    return gameServiceResponse().getMessageText();
  }

  public String getAlertTwoButtonURLTitle() {
    return gameServiceResponse().alertTwoButtonURLTitle;
  }

  public String getAlertTwoButtonURLMessage() {
    return gameServiceResponse().alertTwoButtonURLMessage;
  }

  /**
   * Every getter here reads through this without a null check on the response, unlike
   * getExperience, which checks the game state.
   */
  private GameServiceResponseData gameServiceResponse() {
    return savedGameData.gameServiceResponse;
  }

  public long getExperience() {
    // Returns -1 when the response has no game state, so a missing state differs from zero
    // experience.
    return (gameServiceResponse().getGameState() == null) ? -1
        : gameServiceResponse().getGameState().experience;
  }

  public int iapSale() {
    return gameServiceResponse().iapSale();
  }

  public HashMap<String, Integer> getLevelsInOtherGames() {
    return gameServiceResponse().getLevelsInOtherGames();
  }

  public long iapSaleEndTS() {
    return gameServiceResponse().iapSaleEndTS();
  }

  public void setIapSale(int salePercent) {
    // Writes into the held response object, so later iapSale() calls return this value.
    gameServiceResponse().iapSale = salePercent;
  }
}
