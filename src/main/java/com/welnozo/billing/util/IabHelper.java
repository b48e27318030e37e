/*
 * Wraps Google Play's in-app billing service: startSetup binds it and stores the interface that
 * every other call uses, so the connection must complete before querying, buying or consuming. A
 * purchase spans two calls: launchPurchaseFlow starts the buy intent and records the request code
 * and listener, and handleActivityResult, fed from the activity, finishes it. Inventory and
 * consume callbacks are posted to the main looper, and any exception is reported as ERROR.
 */
package com.welnozo.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private static final int ERROR = 6;
    private final Context mContext;
    /**
     * Posted callbacks run only when the main looper processes its queue, as the tests force with
     * idle().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected and again after a disconnect; calls made then throw
     * NullPointerException, which is reported as ERROR.
     */
    private IInAppBillingService mService;
    /**
     * Set together with mPurchaseListener only when a buy intent launches; the two mark the one
     * pending purchase.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        mContext.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // The listener runs once for each connection, and never if the service does
                    // not connect.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service calls run on the calling thread and only the callback is posted. Purchases load
     * first, so if getSkuDetails answers a nonzero code such as 4, checked throws and the listener
     * gets those purchases with an ERROR result.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(0, "Inventory refresh successful");
        try {
            inventory.mPurchases.addAll(queryPurchases());
            if (querySkuDetails) {
                Bundle query = new Bundle();
                // A null moreItemSkus throws here and ends as ERROR.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                for (String json : checked(mService.getSkuDetails(3, mContext.getPackageName(), "inapp", query))
                        .getStringArrayList("DETAILS_LIST")) {
                    SkuDetails details = new SkuDetails(json);
                    inventory.mSkuMap.put(details.getSku(), details);
                }
            }
        } catch (Exception e) {
            result = new IabResult(ERROR, "Inventory refresh failed: " + e);
        }
        final IabResult finalResult = result;
        mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
    }

    /**
     * Response 0 launches the intent and returns, leaving the callback to handleActivityResult.
     * Other responses or a throw call the listener at once with a null purchase, except 7, the
     * billing stub's answer for an owned sku, which passes the owned purchase of that sku instead.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        IabResult result;
        Purchase owned = null;
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == 0) {
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
            if (response == 7)
                for (Purchase purchase : queryPurchases())
                    if (purchase.getSku().equals(sku))
                        owned = purchase;
        } catch (Exception e) {
            result = new IabResult(ERROR, "Purchase failed: " + e);
        }
        listener.onIabPurchaseFinished(result, owned);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first, so each launch is answered once and the listener may start another
        // purchase.
        mPurchaseListener = null;
        // For example, RESULT_CANCELED gives 1, RESULT_OK with null data gives ERROR, and
        // RESULT_OK with data lacking RESPONSE_CODE gives 0, leaving the parse below to decide.
        int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        try {
            if (response == 0)
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (Exception e) {
            response = ERROR;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response;
        try {
            response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        } catch (Exception e) {
            response = ERROR;
        }
        IabResult result = new IabResult(response, "Consume " + purchase.getSku());
        mHandler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    private List<Purchase> queryPurchases() throws Exception {
        // Passes a null continuation token and reads this one reply only; entry i of each list
        // forms one purchase.
        Bundle owned = checked(mService.getPurchases(3, mContext.getPackageName(), "inapp", null));
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size(); i++)
            purchases.add(new Purchase(data.get(i), signatures.get(i)));
        return purchases;
    }

    private static Bundle checked(Bundle bundle) throws Exception {
        // A missing RESPONSE_CODE reads as 0 and passes.
        if (bundle.getInt("RESPONSE_CODE") != 0)
            throw new Exception("response " + bundle.getInt("RESPONSE_CODE"));
        return bundle;
    }
}
