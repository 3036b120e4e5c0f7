package com.zenlavex.library.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, from the purchase data JSON that the store signs.
 */
public class Purchase {

    final String mItemType;
    final String mToken;
    private final String mSku;

    Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}
