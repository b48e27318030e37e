/*
 * Parses a product's details JSON; bad JSON fails in the constructor, and the getters use opt
 * methods, so a missing field yields an empty string or 0.
 */
package com.welnozo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }
}
