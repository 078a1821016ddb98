/*
 * Holds one game service response as a bean that Jackson fills from JSON by its public field
 * names, with a no-op any-setter that drops unknown properties. The getters return the fields
 * unchanged and may return null for absent objects.
 */
package com.vallalix.android.publishing.model;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class GameServiceResponseData {

  public long serverTime;
  public int offerReceivedGold;
  public int offerReceivedMoney;

  public int iapSale;
  public long iapSaleEndTS;
  
  public String serverMessageForUser;
    
  public String alertTwoButtonURLURL;
  public String fullScreenAd;
  
  public String messageTitle;
  public String messageText;
  public String alertTwoButtonURLTitle;
  public String alertTwoButtonURLMessage;
  
  public GameStateData gameState;

  /**
   * Jackson binds by field name, so these two fields read the snake_case JSON keys as written.
   */
  public HashMap<String,Integer> levels_in_other_games;
  public List<HashMap<String, String>> gem_games;

  /**
   * Any JSON property with no matching field lands here and is discarded, so extra keys do not
   * stop binding.
   */
  @JsonAnySetter
  public void ignoreUnknownProperty(String name, Object value) {}

  public long getServerTime() { return serverTime; }
  public int getOfferReceivedMoney() { return offerReceivedMoney; }
  public int getOfferReceivedGold() { return offerReceivedGold; }
  public GameStateData getGameState() { return gameState; }
  public int iapSale() { return iapSale; }
  public long iapSaleEndTS() { return iapSaleEndTS; }
  public HashMap<String,Integer> getLevelsInOtherGames() { return levels_in_other_games; }
  public List<HashMap<String, String>> getGemGames() { return gem_games; }
  public String getMessageTitle() { return messageTitle; }
  public String getMessageText() { return messageText; }
}
