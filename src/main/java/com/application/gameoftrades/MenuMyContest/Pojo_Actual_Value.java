/*
 * A read-only Gson target with four string fields and their getters. Nothing is converted, so a
 * field is null whenever its key is missing.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "actualValue" object of an OHLC team: the index's real open, high, low and close on the
 * contest day. The API sends it once the contest is completed.
 */
public class Pojo_Actual_Value {

    /**
     * These values stay as the API's text and must be parsed before any arithmetic.
     */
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
