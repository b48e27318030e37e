/*
 * Declares the game's native callbacks for billing and ads, bound through JNI, plus a static
 * ad-consent flag that starts false.
 */
package com.welnozo.framework;

public class AppServices {
    public static boolean consentGivenAds = false;

    public native static void androidBillingNotifySKUDetails(String sku, String price);
    public native static void androidBillingNotifyPurchase(String sku, int purchased, int reserved);
    public native static void androidBillingNotifyRestore();
    public native static void willShowInterstitial();
}
