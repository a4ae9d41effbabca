/*
 * Holds the same four price fields as the user and actual values, plus a date. Gson fills all of
 * them from same-named keys, and they are exposed read-only through getters.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "previousValue" object of an OHLC team: the index's open, high, low and close on the
 * trading day before the contest, as the raw strings the API sent.
 */
public class Pojo_Previous_Value {

    /**
     * The date is kept as the API formats it; no parsing or time zone is applied here.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("open")
    @Expose
    private String open;
    @SerializedName("high")
    @Expose
    private String high;
    @SerializedName("low")
    @Expose
    private String low;
    @SerializedName("close")
    @Expose
    private String close;

    public String getDate() {
        return date;
    }

    public String getOpen() {
        return open;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getClose() {
        return close;
    }
}
