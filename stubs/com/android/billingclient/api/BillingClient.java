// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not served.
// It talks to no store: the connection always comes up and the user owns nothing. Only a test's own call
// (setPurchasesForTest) puts a purchase in; acknowledging one marks it acknowledged. A product lookup answers
// each SKU asked for (no price: there is no store listing); a purchase flow can't be paid here, so it fails
// with BILLING_UNAVAILABLE unless a test has set a purchase of that SKU, which it then hands to the listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    public final PurchasesUpdatedListener listener;
    public boolean ready;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test-only: the purchases the user owns of one type ("subs" or "inapp"); no purchases clears them.
     */
    public static void setPurchasesForTest(String skuType, Purchase... purchases) {
        synchronized (testPurchases) {
            testPurchases.put(skuType, new ArrayList<>(java.util.Arrays.asList(purchases)));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The listener runs before this returns; Play Billing reports setup later, once its service
     * connects.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            if (testPurchases.containsKey(skuType)) {
                owned.addAll(testPurchases.get(skuType));
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), ready ? owned : new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        listener.onSkuDetailsResponse(new BillingResult(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), ready ? details : new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        synchronized (testPurchases) {
            List<Purchase> owned = testPurchases.get(params.skuDetails.getType());
            if (owned != null) {
                for (Purchase purchase : owned) {
                    if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                        bought.add(purchase);
                    }
                }
            }
        }
        BillingResult result = new BillingResult(bought.isEmpty() ? BillingResponseCode.BILLING_UNAVAILABLE
                : BillingResponseCode.OK);
        listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        return result;
    }

    public void endConnection() {
        ready = false;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (testPurchases) {
            for (List<Purchase> purchases : testPurchases.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    public static final class Builder {
        public PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds without a listener or pending purchases enabled; Play Billing's build throws
         * for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
