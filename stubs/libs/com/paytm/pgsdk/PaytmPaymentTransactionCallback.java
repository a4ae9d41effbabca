/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which is not served to this build: the
 * callback interface with the methods of the real SDK's contract, so an app written against the
 * real SDK compiles unchanged. The stand-in TransactionManager calls onTransactionResponse and
 * clientAuthenticationFailed.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    /** The gateway's answer: STATUS (TXN_SUCCESS or TXN_FAILURE), RESPCODE, RESPMSG, ORDERID, TXNAMOUNT... */
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void onErrorProceed(String inErrorMessage);

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
