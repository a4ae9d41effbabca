/*
 * Holds the Paytm merchant id and the callback address prefix, which ends at "ORDER_ID=" so that
 * an order id can be appended.
 */
package com.application.gameoftrades.Utility;

public class PaytmKeys {
    public static final String MID = "YOUR_PAYTM_MID";
    public static final String callBackUrl= "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
}
