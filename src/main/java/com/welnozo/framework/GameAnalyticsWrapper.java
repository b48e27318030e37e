/*
 * Thin static gate in front of the GameAnalytics SDK. init configures and starts the SDK once for
 * a non-empty key other than "0". The two logging methods forward events only after that has
 * happened, so calls made before init are dropped.
 */
package com.welnozo.framework;

import android.app.Activity;
import android.content.Context;

import com.gameanalytics.sdk.GameAnalytics;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameAnalyticsWrapper {

    private static Context mContext;
    private static Cocos2dxGLSurfaceView mGLView;

    private static final String gameAnalyticsKey = "YOUR_GAME_KEY";
    private static final String gameAnalyticsSecret = "YOUR_SECRET_KEY";
    /**
     * Set by the first init call that passes the key check, so later init calls neither
     * reconfigure nor reinitialize the SDK.
     */
    private static boolean initalized = false;

    public static void init(Context context, Cocos2dxGLSurfaceView glview){
        mContext = context;
        mGLView = glview;

        if (gameAnalyticsKey != null && !gameAnalyticsKey.equals("0") && !gameAnalyticsKey.equals("") && !initalized){
            initalized = true;
            GameAnalytics.configureBuild("2.7");
            GameAnalytics.initializeWithGameKey((Activity)mContext, gameAnalyticsKey, gameAnalyticsSecret);
       }
    }

    public static void LogDesignEvent(String eventName){
        // Uses the same key check as init plus the initialized flag, so events are silently
        // ignored before init.
        if (gameAnalyticsKey != null && !gameAnalyticsKey.equals("0") && !gameAnalyticsKey.equals("") && initalized)
            GameAnalytics.addDesignEventWithEventId(eventName);
    }

    public static void LogBusinessEventWithCurrency(String currency, int price, String itemType, String itemId, String cartType, String receiptData, String store, String receiptDataSignature) {
        if (gameAnalyticsKey != null && !gameAnalyticsKey.equals("0") && !gameAnalyticsKey.equals("") && initalized)
            GameAnalytics.addBusinessEventWithCurrency(currency, price, itemType, itemId, cartType, receiptData, store, receiptDataSignature);
    }
}
