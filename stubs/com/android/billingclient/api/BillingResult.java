// Stand-in for Google Play Billing's BillingResult (not served): the response code of a billing call.
package com.android.billingclient.api;

public final class BillingResult {
    public final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
