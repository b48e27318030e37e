/*
 * Wraps an IabHelper for Google Play in-app billing and forwards its results to AppServices and,
 * for completed purchases, to GameAnalyticsWrapper. The constructor starts asynchronous setup, and
 * purchases and restores do nothing until that setup succeeds. A restore requested too early is
 * remembered and run when setup finishes, unless the launching intent carries RestoreTransactions
 * set to "0". Callers register ids with RegisterProduct, which is the list queried on restore, and
 * MarkConsumable, which lists the ids consumed after purchase. Work is posted to the UI thread,
 * and results come back through the listener fields. The Activity must pass its results to
 * onActivityResult so purchase outcomes reach mPurchaseFinishedListener.
 */
package com.welnozo.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welnozo.billing.util.IabHelper;
import com.welnozo.billing.util.IabResult;
import com.welnozo.billing.util.Inventory;
import com.welnozo.billing.util.Purchase;
import com.welnozo.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class BillingAndroid {
    /**
     * Must be an Activity, because it is cast to one for the launching intent, for runOnUiThread
     * and for the purchase flow.
     */
    private Context mContext;
    private IabHelper mHelper;
    private final int MESSAGE_PURCHASE_PRODUCT = 100;
    private List<String> consumableProductIds;
    private List<String> availableProducts;
    private Inventory currentInventory;
    /**
     * While false, restorePurchases queues nothing. It then sets this back to true, so the intent
     * extra suppresses only the next restore after setup.
     */
    private boolean shouldRestoreTransactions = true;
    /**
     * Set only by the setup callback. It gates purchaseProduct and restorePurchases and is what
     * isBillingSupported reports.
     */
    private boolean supported = false;
    /**
     * Id of the most recently launched purchase, read by mPurchaseFinishedListener to report
     * failures and already-owned items by id. Each purchaseProduct call overwrites it, so
     * overlapping purchases report the later id.
     */
    private String inPurchaseProduct = null;
    /**
     * Set when restorePurchases is called before setup succeeded, and checked once at the end of a
     * successful setup.
     */
    private boolean initialRestorePurchaseRequest = false;

    public BillingAndroid(Context context){
        this.mContext = context;
        consumableProductIds = new ArrayList<String>();
        availableProducts = new ArrayList<String>();

        mHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("IAB", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("IAB", "Problem setting up in-app billing: " + result);
                    supported = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null){
                    supported = false;
                    return;
                }

                // Set before the intent extras are read, so a failure while reading them still
                // leaves billing usable.
                supported = true;

                // The launching intent may ask to skip restoring transactions
                try{
                    // Any exception here, such as a context that is not an Activity or a
                    // non-string extra, is swallowed by the empty catch, and
                    // shouldRestoreTransactions stays true.
                    Bundle extras = ((Activity)context).getIntent().getExtras();
                    if(extras != null){
                        if(extras.containsKey("RestoreTransactions")){
                            String restore = extras.getString("RestoreTransactions");
                            if(restore.equals("0")){
                                Log.d("IAB", "Will not restore transactions");
                                shouldRestoreTransactions = false;
                            }
                        }
                    }
                }
                catch (Exception e){}

                if(initialRestorePurchaseRequest && shouldRestoreTransactions){
                    // The deferred restore runs without the toast, whatever showMessage the
                    // original caller passed.
                    restorePurchases(false);
                }
            }
        });
    }

    /**
     * Skus not marked consumable are left untouched. Errors from consumeAsync are only logged, and
     * the async result goes to onConsumeFinishedListener.
     */
    public void ConsumeProduct(Purchase purchase){
        if(IsConsumable(purchase.getSku())){
            try{
                mHelper.consumeAsync(purchase, onConsumeFinishedListener);
            }
            catch(Exception e){
                Log.d("IAB", "Failed to consume " + purchase);
            }
        }
    }

    IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };

    public boolean isBillingSupported(){
        return supported;
    }

    /**
     * Linear search over the MarkConsumable list. sku must be non-null because equals is called on
     * it, and a duplicate registration changes nothing.
     */
    public boolean IsConsumable(String sku){
        boolean found = false;
        for(int i = 0; i < consumableProductIds.size(); i++)
            if(sku.equals(consumableProductIds.get(i))){
                found = true;
                break;
            }

        return found;
    }

    public void RegisterProduct(String sku){
        availableProducts.add(sku);
    }

    public void MarkConsumable(String sku){
        consumableProductIds.add(sku);
    }

    public void purchaseProduct(final String productId){
        // Before setup succeeds the call returns silently, and no failure is reported to
        // AppServices.
        if (mHelper == null || !supported)
            return;

        ((Activity)mContext).runOnUiThread(new Runnable(){
            public void run(){
                Log.d("IAB", "Purchase '" + productId + "'");
                inPurchaseProduct = productId;
                try{
                    // The request code 10001 comes back through onActivityResult, where IabHelper
                    // matches it to this flow.
                    mHelper.launchPurchaseFlow((Activity)mContext, productId, 10001,
                            mPurchaseFinishedListener, "DWIAB");
                }
                catch (Exception e){
                    Log.d("IAB", "Failed to purchase " + productId);
                }
            }
        });
    }

    /**
     * Returns false when there is no helper or the helper did not handle the result. It returns
     * true when the helper handled it, and also when the helper threw.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        boolean processed = false;
        if (mHelper != null){
            try{
                if(!mHelper.handleActivityResult(requestCode, resultCode, data))
                    return processed;
            }
            catch(Exception e){}
            processed = true;
        }

        return processed;
    }

    public void restorePurchases(final boolean showMessage){
        // Not ready yet, so the request is recorded and replayed by the setup callback.
        if (mHelper == null || !supported) {
            initialRestorePurchaseRequest = true;
            return;
        }

        try {
            if (shouldRestoreTransactions && mHelper != null && supported) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            if (showMessage)
                                Toast.makeText(mContext, "Restoring transactions...", Toast.LENGTH_LONG).show();

                            // The true argument asks for SKU details as well as owned purchases,
                            // limited to the ids added with RegisterProduct.
                            mHelper.queryInventoryAsync(true, availableProducts, null, mGotInventoryListener);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        catch (Exception e){}
        // Runs even when the restore was skipped, so a skipped restore never blocks a later one.
        shouldRestoreTransactions = true;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("IAB", "Failed to query inventory: " + result);
                return;
            }

            // Kept so mPurchaseFinishedListener can look up price details for analytics.
            currentInventory = inventory;

            // report product details, then owned purchases

            List<SkuDetails> productDetails = inventory.getAllSKUs();
            if(productDetails != null)
                for(int i = 0; i < productDetails.size(); i++){
                    SkuDetails product = productDetails.get(i);

                    AppServices.androidBillingNotifySKUDetails(product.getSku(), product.getPrice());
                }

            List<Purchase> mPurchases = inventory.getAllPurchases();
            if(mPurchases != null)
                for(int i = 0; i < mPurchases.size(); i++){

                    Purchase purchase = mPurchases.get(i);

                    // State 0 is a completed purchase: it is reported with 1, and any other state
                    // is reported with 0.
                    if(purchase.getPurchaseState() == 0)
                        AppServices.androidBillingNotifyPurchase(purchase.getSku(), 1, 0);
                    else
                        AppServices.androidBillingNotifyPurchase(purchase.getSku(), 0, 0);
                }
            // Sent once after every product and purchase has been reported, even when both lists
            // are empty or null.
            AppServices.androidBillingNotifyRestore();


        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d("IAB", "Purchase finished: " + result + ", purchase: " + purchase + " (" + inPurchaseProduct + ")");

            if (mHelper == null)
                return;

            if (result.isFailure()) {

                // 7: item already owned
                if(result.getResponse() == 7){
                    Log.d("IAB", "Purchase failed but already owning: "  + inPurchaseProduct);

                    // problem when purchasing but already owning means we just own it
                    if(inPurchaseProduct != null)
                        if(!IsConsumable(inPurchaseProduct))
                            AppServices.androidBillingNotifyPurchase(inPurchaseProduct, 1, 0);
                        else
                            ConsumeProduct(purchase);
                }
                else{

                    if(inPurchaseProduct != null)
                        AppServices.androidBillingNotifyPurchase(inPurchaseProduct, 0, 0);

                    Log.d("IAB", "Error purchasing: " + result);
                }

                return;
            }

            // Runs before the purchase is reported, and only consumes skus marked consumable.
            ConsumeProduct(purchase);


            // Analytics are logged only after a restore has filled currentInventory, and
            // getSkuDetails must know the sku.
            if(currentInventory != null){
                SkuDetails product = currentInventory.getSkuDetails(purchase.getSku());

                String currency = product.getPriceCurrencyCode();
                // Play prices are in micros, so dividing by 10000 gives hundredths: 1,990,000
                // micros becomes 199.
                int price = (int)(product.getPriceAmountMicros()/10000);
                String itemType = "Inapp";
                String itemId = purchase.getSku();
                String cartType = "Shop";
                String receiptData = purchase.getOriginalJson();
                String receiptDataSignature = purchase.getSignature();
                String store = "google_play";

                GameAnalyticsWrapper.LogBusinessEventWithCurrency(currency, price, itemType, itemId, cartType, receiptData, store, receiptDataSignature);

            }

            if(purchase.getPurchaseState() == 0)
                AppServices.androidBillingNotifyPurchase(purchase.getSku(), 1, 0);
            else
                AppServices.androidBillingNotifyPurchase(purchase.getSku(), 0, 0);
        }
    };

    public Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch(msg.what){

                case MESSAGE_PURCHASE_PRODUCT: {
                    String productId = (String)msg.obj;

                    break;
                }
            }

        }
    };
}
