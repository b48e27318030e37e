/*
 * Holds what queryInventoryAsync gathered: sku details keyed by product id in the order received,
 * and owned purchases. getAllSKUs returns a copy, while getAllPurchases returns the live list.
 */
package com.welnozo.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    final List<Purchase> mPurchases = new ArrayList<>();

    public List<SkuDetails> getAllSKUs() {
        return new ArrayList<>(mSkuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
