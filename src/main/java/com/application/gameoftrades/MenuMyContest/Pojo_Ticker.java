/*
 * Holds one ticker row parsed by Gson: a company name, its stock point and a gain-and-loss value.
 * Each is kept as the string the JSON supplied, with no parsing or checks, and code that shows a
 * ticker reads the three values through the getters.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO CLASS FOR GETTING DATA FOR API
 */
public class Pojo_Ticker {

    @SerializedName("companyName")
    @Expose
    private String companyName;
    /**
     * These values are not converted to numbers here, so a caller that colours or sorts rows by
     * them must parse the text first.
     */
    @SerializedName("stockPoint")
    @Expose
    private String stockPoint;
    @SerializedName("gainAndLoss")
    @Expose
    private String gainAndLoss;

    /**
     * 
     * @param companyName
     * @param stockPoint
     * @param gainAndLoss
     */
    public Pojo_Ticker(String companyName, String stockPoint, String gainAndLoss) {
        super();
        this.companyName = companyName;
        this.stockPoint = stockPoint;
        this.gainAndLoss = gainAndLoss;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getStockPoint() {
        return stockPoint;
    }

    public void setStockPoint(String stockPoint) {
        this.stockPoint = stockPoint;
    }

    public String getGainAndLoss() {
        return gainAndLoss;
    }

    public void setGainAndLoss(String gainAndLoss) {
        this.gainAndLoss = gainAndLoss;
    }
}
