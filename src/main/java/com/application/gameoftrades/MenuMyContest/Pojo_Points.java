/*
 * Gson fills the four strings from the same-named keys and the getters hand them out unchanged.
 * With no setters, the values are fixed after parsing.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "points" object of an OHLC team: how far each entered value was from the actual one, as
 * the raw strings the API sent.
 */
public class Pojo_Points {

    /**
     * A value may be null if its key is absent, so callers parse and check it before use.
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
