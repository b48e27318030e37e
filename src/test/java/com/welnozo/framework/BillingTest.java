/*
 * Robolectric tests of the billing path from AppActivity through IabHelper to the in-memory
 * service stub, judged by the messages logged under the tag Game. Tests stock products with
 * Stub.stock, pay with Stub.pay and return results through activity.onActivityResult.
 */
package com.welnozo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    /**
     * The static bridge that this test's activity stored in onCreate.
     */
    private final BillingAndroid billing = AppActivity.billing;

    /**
     * Idles the main looper first so callbacks posted by IabHelper have run, then clears the log
     * so the next call sees only newer messages.
     */
    static List<String> log(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
        ShadowLog.clear();
        return lines;
    }

    /**
     * Expects the flow to start with request code 10001; the unpaid answer carries RESPONSE_CODE
     * 1, which any non-OK result code gives anyway.
     */
    private void buy(String sku, int resultCode, boolean paid) throws Exception {
        billing.purchaseProduct(sku);
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(10001, resultCode, paid ? Stub.pay(sku) : new Intent().putExtra("RESPONSE_CODE", 1));
    }

    @Test
    public void restoreReportsPricesThenOwnedPurchasesThenTheRestore() throws Exception {
        Stub.stock("coins", "$0.99", 990000, "USD");
        Stub.stock("noads", "$2.99", 2990000, "USD");
        Stub.pay("noads");
        var controller = Robolectric.buildActivity(AppActivity.class).create();
        AppActivity.billing.RegisterProduct("coins");
        AppActivity.billing.RegisterProduct("noads");
        AppActivity.billing.restorePurchases(false);
        assertFalse(AppActivity.billing.isBillingSupported());
        controller.start().resume();
        // The activity was only created, so billing was not yet supported; the restore asked for
        // then is reported once it resumes and the looper idles: prices in registration order, the
        // owned noads, then restore.
        assertEquals(List.of("sku coins $0.99", "sku noads $2.99", "purchase noads 1 0", "restore"), log("Game"));
    }

    @Test
    public void restoreTransactionsZeroSkipsTheFirstRestore() {
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("RestoreTransactions", "0")).setup();
        AppActivity.billing.restorePurchases(false);
        assertEquals(List.of(), log("Game"));
        AppActivity.billing.restorePurchases(true);
        assertTrue(log("Game").contains("restore"));
        assertEquals("Restoring transactions...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseIsReportedAndSentToAnalyticsAndConsumedWhenConsumable() throws Exception {
        Stub.stock("gems", "1,99 €", 1990000, "EUR");
        Stub.stock("vip", "4,99 €", 4990000, "EUR");
        billing.RegisterProduct("gems");
        billing.RegisterProduct("vip");
        billing.MarkConsumable("gems");
        billing.restorePurchases(false);
        log("Game");
        buy("vip", Activity.RESULT_OK, true);
        // The amount 499 is the 4990000 micros price in hundredths, and the receipt is the raw
        // purchase JSON.
        assertTrue(ShadowLog.getLogsForTag("GameAnalytics").get(0).msg.startsWith("[YOUR_GAME_KEY build 2.7] business EUR 499 Inapp vip Shop google_play {\"productId\":\"vip\""));
        assertEquals(List.of("purchase vip 1 0"), log("Game"));

        buy("gems", Activity.RESULT_OK, true);
        assertEquals(List.of("purchase gems 1 0"), log("Game"));
        // The flow starts again, which shows gems was consumed, since an owned sku gets response 7
        // and starts no activity.
        buy("gems", Activity.RESULT_CANCELED, false);
    }

    @Test
    public void unpaidIsNotPurchasedAndAlreadyOwnedIsOwnedOrConsumed() throws Exception {
        Stub.stock("shield", "$0.49", 490000, "USD");
        buy("shield", Activity.RESULT_CANCELED, false);
        assertEquals(List.of("purchase shield 0 0"), log("Game"));

        Stub.pay("shield");
        billing.purchaseProduct("shield");
        // shield is already owned, so no flow starts; the response 7 path finds the owned purchase
        // and reports it bought.
        assertEquals(List.of("purchase shield 1 0"), log("Game"));

        billing.MarkConsumable("shield");
        billing.purchaseProduct("shield");
        // Now consumable, the owned shield is consumed rather than reported, so nothing starts and
        // the game hears nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), log("Game"));
        buy("shield", Activity.RESULT_CANCELED, false);
    }
}
