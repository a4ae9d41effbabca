/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which is not served to this build: a plain
 * order holder with the constructor callers of the real SDK use. See TransactionManager.
 */
package com.paytm.pgsdk;

/** One payment order: the order id and transaction token the merchant's server issued. */
public class PaytmOrder {

    private final String orderId;
    private final String mid;
    private final String txnToken;
    private final String amount;
    private final String callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMid() {
        return mid;
    }

    public String getTxnToken() {
        return txnToken;
    }

    public String getAmount() {
        return amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
