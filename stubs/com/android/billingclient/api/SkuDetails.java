// Stand-in for Google Play Billing's SkuDetails (not served): a product of the store by its SKU and type.
// There is no store listing here, so it carries no price.
package com.android.billingclient.api;

public class SkuDetails {
    public final String sku;
    public final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
