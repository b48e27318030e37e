// Stand-in for the GameAnalytics SDK: it logs each event that it would send under the tag GameAnalytics.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {
    private static String build;
    private static String gameKey;

    public static void configureBuild(String build) {
        GameAnalytics.build = build;
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        GameAnalytics.gameKey = gameKey;
        send("initialize");
    }

    public static void addDesignEventWithEventId(String eventId) {
        send("design " + eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        send(String.join(" ", "business", currency, String.valueOf(amount), itemType, itemId, cartType, store, receipt, signature));
    }

    /**
     * This stub writes a log line instead of sending the event to GameAnalytics.
     */
    private static void send(String event) {
        if (gameKey != null)
            Log.d("GameAnalytics", "[" + gameKey + " build " + build + "] " + event);
    }
}
