package com.zenlavex.library.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in the JSON of its DETAILS_LIST.
 */
public class SkuDetails {

    final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    /** The formatted price with its currency, e.g. "Rp 15.000". */
    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
