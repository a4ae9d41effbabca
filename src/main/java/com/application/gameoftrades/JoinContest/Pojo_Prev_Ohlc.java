/*
 * Holds the previous session's open, high, low and close plus two date strings, parsed by Gson
 * from the "data" object of the server reply. The four prices are strings that
 * Join_Contest_select_value parses with Double.parseDouble for display. Those keys therefore need
 * numeric text; a missing key leaves its field null.
 */
package com.application.gameoftrades.JoinContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Prev_Ohlc {

    @SerializedName("prev_open")
    @Expose
    private String prevOpen;
    @SerializedName("prev_high")
    @Expose
    private String prevHigh;
    @SerializedName("prev_low")
    @Expose
    private String prevLow;
    @SerializedName("prev_close")
    @Expose
    private String prevClose;
    @SerializedName("prev_date")
    @Expose
    private String prevDate;
    @SerializedName("current_date")
    @Expose
    private String currentDate;

    /**
     * With Gson's default object construction this constructor is skipped during parsing, and
     * fields are set straight from the keys.
     */
    public Pojo_Prev_Ohlc(String prevOpen, String prevHigh, String prevLow, String prevClose, String prevDate, String currentDate) {
        this.prevOpen = prevOpen;
        this.prevHigh = prevHigh;
        this.prevLow = prevLow;
        this.prevClose = prevClose;
        this.prevDate = prevDate;
        this.currentDate = currentDate;
    }

    public String getPrevOpen() {
        return prevOpen;
    }

    public void setPrevOpen(String prevOpen) {
        this.prevOpen = prevOpen;
    }

    public String getPrevHigh() {
        return prevHigh;
    }

    public void setPrevHigh(String prevHigh) {
        this.prevHigh = prevHigh;
    }

    public String getPrevLow() {
        return prevLow;
    }

    public void setPrevLow(String prevLow) {
        this.prevLow = prevLow;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getPrevDate() {
        return prevDate;
    }

    public void setPrevDate(String prevDate) {
        this.prevDate = prevDate;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

}
