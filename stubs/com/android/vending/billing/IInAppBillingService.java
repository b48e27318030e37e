// Stand-in for Google Play's in-app billing service, version 3: an in-memory store in this process, signing with a
// digest. Its caller stocks the products; it answers unpaid, and owns nothing until a test's own call pays.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    class Stub implements IInAppBillingService {
        private static final Map<String, String> products = new LinkedHashMap<>();
        private static final Map<String, String[]> owned = new LinkedHashMap<>();
        private static final Map<String, String> payloads = new HashMap<>();

        /**
         * This ignores the binder and returns a new object over the same static store, whereas the
         * real asInterface wraps the binder as a proxy to the Play service.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub();
        }

        public static void stock(String sku, String price, long priceMicros, String currency) throws Exception {
            products.put(sku, new JSONObject().put("productId", sku).put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
        }

        public static Intent pay(String sku) throws Exception {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("productId", sku).put("purchaseState", 0).put("purchaseToken", token)
                    .put("developerPayload", payloads.remove(sku)).toString();
            // The signature here is a plain SHA-256 digest of the data, whereas Google Play signs
            // purchase data with an RSA private key.
            String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
            owned.put(sku, new String[] {data, signature, token});
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
                if (products.containsKey(sku))
                    details.add(products.get(sku));
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (owned.containsKey(sku))
                return response(7);
            if (!products.containsKey(sku))
                return response(4);
            payloads.put(sku, developerPayload);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /**
         * Ignores the type and continuation token and returns every owned purchase in one reply,
         * never sending a continuation token as Google Play may.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.values().removeIf(purchase -> purchase[2].equals(purchaseToken)) ? 0 : 8;
        }
    }
}
