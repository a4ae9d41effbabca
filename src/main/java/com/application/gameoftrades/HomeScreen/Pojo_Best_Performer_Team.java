/*
 * Carries the six team fields of a best-performer entry, each read from and written to the JSON
 * key in its annotation by Gson, and all kept as strings.
 */
package com.application.gameoftrades.HomeScreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so the class has Java's implicit no-argument one, which lets Gson
 * create an instance and fill the fields directly.
 */
public class Pojo_Best_Performer_Team {

    @SerializedName("teamId")
    @Expose
    private String teamId;

    @SerializedName("teamName")
    @Expose
    private String teamName;

    /**
     * Points, rank and prize money arrive as text rather than numbers, so a caller that sorts or
     * adds them must parse them first, and a missing key leaves the field null.
     */
    @SerializedName("teamPoints")
    @Expose
    private String teamPoints;

    @SerializedName("teamRank")
    @Expose
    private String teamRank;

    @SerializedName("teamStatus")
    @Expose
    private String teamStatus;

    @SerializedName("prizeMoney")
    @Expose
    private String prizeMoney;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamPoints() {
        return teamPoints;
    }

    public void setTeamPoints(String teamPoints) {
        this.teamPoints = teamPoints;
    }

    public String getTeamRank() {
        return teamRank;
    }

    public void setTeamRank(String teamRank) {
        this.teamRank = teamRank;
    }

    public String getTeamStatus() {
        return teamStatus;
    }

    public void setTeamStatus(String teamStatus) {
        this.teamStatus = teamStatus;
    }

    public String getPrizeMoney() {
        return prizeMoney;
    }

    public void setPrizeMoney(String prizeMoney) {
        this.prizeMoney = prizeMoney;
    }
}
