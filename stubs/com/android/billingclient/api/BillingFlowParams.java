// Stand-in for Google Play Billing's BillingFlowParams (not served): the product a purchase flow is for.
package com.android.billingclient.api;

public final class BillingFlowParams {
    public final SkuDetails skuDetails;

    public BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
