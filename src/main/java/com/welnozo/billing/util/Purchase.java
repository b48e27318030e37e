/*
 * Parses one purchase's JSON and keeps the raw text and signature beside it; malformed text makes
 * the constructor throw JSONException. Getters use opt methods, so a missing field gives an empty
 * string or 0 rather than throwing.
 */
package com.welnozo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String json, String signature) throws JSONException {
        mOriginalJson = json;
        mSignature = signature;
        mJson = new JSONObject(json);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }

    public String getToken() {
        return mJson.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
