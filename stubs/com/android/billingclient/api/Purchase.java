// Stand-in for Google Play Billing's Purchase (not served): one owned product, made only by tests.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public final ArrayList<String> skus;
    public final String purchaseToken;
    public final int purchaseState;
    /**
     * This flag can change here when a purchase is acknowledged, while a library Purchase keeps
     * the state it was parsed with.
     */
    public boolean acknowledged;

    public Purchase(List<String> skus, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }
}
