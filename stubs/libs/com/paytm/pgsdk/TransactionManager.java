/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which is not served to this build. It is a
 * payment service stand-in, not a payment service: no money moves and no page opens. Every
 * transaction it starts ends UNPAID (a TXN_FAILURE response, as when the user leaves the payment
 * page without paying), unless a test has called setPaysForTests(true); nothing in the app, its
 * start or its settings calls that setter. The answer reaches the callback on the main thread, after
 * startTransaction has returned, as the real SDK's does.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Starts the payment of one order and reports its outcome to the callback. */
public class TransactionManager {

    private static volatile boolean paysForTests = false;

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /** For tests only: true makes the next transactions succeed, false (the default) leaves them unpaid. */
    public static void setPaysForTests(boolean pays) {
        paysForTests = pays;
    }

    /** The request code is only used by the real SDK when it hands over to the Paytm app. */
    public void startTransaction(Activity activity, int requestCode) {
        final boolean pays = paysForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(order.getMid()) || isEmpty(order.getOrderId()) || isEmpty(order.getTxnToken())) {
                    callback.clientAuthenticationFailed("Order id, merchant id and transaction token are required");
                    return;
                }
                callback.onTransactionResponse(response(pays));
            }
        });
    }

    private Bundle response(boolean paid) {
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", order.getOrderId());
        bundle.putString("MID", order.getMid());
        bundle.putString("TXNAMOUNT", order.getAmount());
        bundle.putString("CURRENCY", "INR");
        if (paid) {
            bundle.putString("STATUS", "TXN_SUCCESS");
            bundle.putString("RESPCODE", "01");
            bundle.putString("RESPMSG", "Txn Success");
            // The transaction id is a random string made here, not one Paytm issued, so Paytm's
            // own status lookups would not know it.
            bundle.putString("TXNID", UUID.randomUUID().toString().replace("-", ""));
        } else {
            bundle.putString("STATUS", "TXN_FAILURE");
            bundle.putString("RESPCODE", "141");
            bundle.putString("RESPMSG", "User has not completed transaction.");
        }
        return bundle;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
