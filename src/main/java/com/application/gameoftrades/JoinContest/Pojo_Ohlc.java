/*
 * Holds the four OHLC entries plus two nested objects, the contest and the previous session, which
 * Gson reads and writes under the keys "contest" and "prev_ohlc". The constructor fixes the four
 * strings, and only the nested objects can be set afterwards, so both stay null until a caller
 * sets them or Gson fills them.
 */
package com.application.gameoftrades.JoinContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's open, high, low and close for an OHLC contest, kept as the strings typed, together
 * with the contest and the previous session's values. Join_Contest_select_value passes it as Gson
 * JSON under "contestInfo" to Join_Contest_Join_Contest_Ohlc, and from there to the success screen.
 */
public class Pojo_Ohlc {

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
    /**
     * Gson leaves out a null field when writing, so a missing contest is simply absent from the
     * JSON passed on.
     */
    @SerializedName("contest")
    @Expose
    private Pojo_Contest pojoContest;
    @SerializedName("prev_ohlc")
    @Expose
    private Pojo_Prev_Ohlc pojo_prev_ohlc;

    /**
     * Nothing is parsed or checked here, so an empty or non-numeric entry is kept exactly as
     * typed.
     */
    public Pojo_Ohlc(String open, String high, String low, String close) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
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

    public Pojo_Contest getPojoContest() {
        return pojoContest;
    }

    public void setPojoContest(Pojo_Contest pojoContest) {
        this.pojoContest = pojoContest;
    }

    public Pojo_Prev_Ohlc getPojo_prev_ohlc() {
        return pojo_prev_ohlc;
    }

    public void setPojo_prev_ohlc(Pojo_Prev_Ohlc pojo_prev_ohlc) {
        this.pojo_prev_ohlc = pojo_prev_ohlc;
    }
}
