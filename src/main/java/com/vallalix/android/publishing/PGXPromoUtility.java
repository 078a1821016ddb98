/*
 * Cross-promotes other games. A list of game entries set through setXPromoGameData is searched by
 * schema name. The matching entry's app id decides whether the game is launched directly or its
 * web page is opened with placeholders filled in. Every lookup returns null or false until the
 * list has been set.
 */
package com.vallalix.android.publishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vallalix.android.common.BlockingMode;
import com.vallalix.android.common.ThreadHelper;
import com.vallalix.android.publishing.model.XPromoGameData;
import com.vallalix.android.publishing.ui.FullScreenWebDialog;

import java.util.List;

public class PGXPromoUtility {
    /**
     * Shared by all static methods; setXPromoGameData replaces it as a whole and never merges.
     */
    private static List<XPromoGameData> gameDataList;
    
    private static Context getContext() {
        return PGConnector.getApplication();
    }
    
    /**
     * Turns a missing package into null instead of an exception, which isApplicationInstalled
     * relies on.
     */
    private static PackageInfo getPackageInfo(String packageName, int flags) {
        PackageInfo out = null;
        try {
            out = getContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            // NOOP
        }
        return out;
    }
    
    public static void showOfferwallDialog(final Activity activity) {
        // SOMETIMES runs the dialog at once when already on the main thread and otherwise posts it
        // without waiting.
        ThreadHelper.runThisOnMainThread(new Runnable() {
                public void run() {
                    FullScreenWebDialog.showOfferWall(activity);
                }
            }, BlockingMode.SOMETIMES);
    }
    
    //--------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------
    private static void launchApplication(String packageName) {
        Intent launcher = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        getContext().startActivity(launcher);
    }
    
    private static boolean isApplicationInstalled(String packageName) {
        return null != getPackageInfo(packageName, 0);
    }
    
    private static XPromoGameData getGameDataForSchema(String schemaName) {
        // A null schema or an unset list gives null; if schemas repeat, the first equal entry
        // wins.
        if (schemaName != null && gameDataList != null) {
            for (XPromoGameData gameData: gameDataList) {
                if (schemaName.equals(gameData.schema)) {
                    return gameData;
                }
            }
        }
        
        return null;
    }
    
    private static String formattedURLForXPromoURLForXPromoType(String url, String xpromoType) {
        // For example, type banner and UDID abc replace <adv_referring_game> with banner_abc and
        // <UDID> with abc; every occurrence is replaced.
        String referred = xpromoType+"_"+PGConnector.getInfo().getUDID();
        return url.replace("<adv_referring_game>", referred)
                  .replace("<UDID>", PGConnector.getInfo().getUDID())
                  .replace("<SOURCESTORE>", PGConnector.getConfig().getSourceStore());
    }
    
    private static void openUrl(String urlToOpen) {
        Context context = PGConnector.getApplication();
        // The application context has no activity task of its own, so the new-task flag is needed
        // to start the viewer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    //--------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------
    public static boolean isGameInstalledForSchema(String schemaName) {
        boolean isInstalled = false;
        
        XPromoGameData gameData = getGameDataForSchema(schemaName);
        if (gameData != null) {
            isInstalled = isApplicationInstalled(gameData.getAppId());
        }
        
        return isInstalled;
    }
    
    /**
     * Does nothing when the schema is unknown; otherwise an installed app is launched and a
     * missing one sends the user to its web page.
     */
    public static void installOrLaunchAppWithSchemaNameForXPromoType(String schemaName, String xpromoType) {
        XPromoGameData gameData = getGameDataForSchema(schemaName);
        if (gameData != null) {
            String appId = gameData.getAppId();
            if (isApplicationInstalled(appId)) {
                launchApplication(appId);
            } else {
                String webUrl = formattedURLForXPromoURLForXPromoType(gameData.getWebUrl(), xpromoType);
                openUrl(webUrl);
            }
        }
    }
    
    public static void setXPromoGameData(List<XPromoGameData> gameDataList) {
        PGXPromoUtility.gameDataList = gameDataList;
    }
    
}
