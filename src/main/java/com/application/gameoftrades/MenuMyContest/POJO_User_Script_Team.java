/*
 * Holds one team entry whose JSON carries a scripts array, which Gson turns into a list of
 * Pojo_Script elements. The list sits alongside the same six string fields for team id, name,
 * points, rank, status and prize money. It is a plain data holder with no logic beyond its getters
 * and setters.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO CLASS FOR GETTING DATA FOR API
 */
public class POJO_User_Script_Team {

    @SerializedName("teamId")
    @Expose
    private String teamId;
    @SerializedName("teamName")
    @Expose
    private String teamName;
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
    /**
     * When the scripts key is missing from the JSON the list stays null, so callers must check
     * before iterating; Gson takes the element type Pojo_Script from this generic field
     * declaration.
     */
    @SerializedName("scripts")
    @Expose
    private List<Pojo_Script> pojoScripts = null;

    public POJO_User_Script_Team(String teamId, String teamName, String teamPoints, String teamRank, String teamStatus, String prizeMoney, List<Pojo_Script> pojoScripts) {
        super();
        this.teamId = teamId;
        this.teamName = teamName;
        this.teamPoints = teamPoints;
        this.teamRank = teamRank;
        this.teamStatus = teamStatus;
        this.prizeMoney = prizeMoney;
        this.pojoScripts = pojoScripts;
    }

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

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
     * every other holder of this object.
     */
    public List<Pojo_Script> getPojoScripts() {
        return pojoScripts;
    }

    public void setPojoScripts(List<Pojo_Script> pojoScripts) {
        this.pojoScripts = pojoScripts;
    }
}
