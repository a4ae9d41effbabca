/*
 * Holds one entry of a team's scripts array: its id, name, points, leader flag and gain-and-loss
 * value, all kept as the strings the JSON supplied. Gson fills it by reflection through the
 * @SerializedName keys, and the getters hand that raw text to whatever displays it.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO CLASS FOR GETTING DATA
 */
public class Pojo_Script {

    @SerializedName("scriptId")
    @Expose
    private String scriptId;
    @SerializedName("scriptName")
    @Expose
    private String scriptName;
    @SerializedName("scriptPoints")
    @Expose
    private String scriptPoints;
    /**
     * isLeader is held as a string rather than a boolean, so callers test it by comparing text
     * against whatever value the server sends.
     */
    @SerializedName("isLeader")
    @Expose
    private String isLeader;
    @SerializedName("gainAndLoss")
    @Expose
    private String gainAndLoss;

    /**
     * 
     * @param isLeader
     * @param scriptPoints
     * @param gainAndLoss
     * @param scriptId
     * @param scriptName
     */
    public Pojo_Script(String scriptId, String scriptName, String scriptPoints, String isLeader, String gainAndLoss) {
        // Gson skips this constructor when parsing, because the class has no no-argument one; it
        // runs only when code builds a script entry directly.
        super();
        this.scriptId = scriptId;
        this.scriptName = scriptName;
        this.scriptPoints = scriptPoints;
        this.isLeader = isLeader;
        this.gainAndLoss = gainAndLoss;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getScriptPoints() {
        return scriptPoints;
    }

    public void setScriptPoints(String scriptPoints) {
        this.scriptPoints = scriptPoints;
    }

    public String getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(String isLeader) {
        this.isLeader = isLeader;
    }

    public String getGainAndLoss() {
        return gainAndLoss;
    }

    public void setGainAndLoss(String gainAndLoss) {
        this.gainAndLoss = gainAndLoss;
    }
}
