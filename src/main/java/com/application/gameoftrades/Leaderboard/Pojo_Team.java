/*
 * Gson fills the eight string fields of one leaderboard row from the matching JSON keys. With no
 * setters, the values never change after parsing.
 */
package com.application.gameoftrades.Leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One team row of a leaderboard page ("teams" of POJO_Leaderboard). Every value is kept as the
 * raw JSON string, so points, rank and prize money must be parsed by the caller.
 */
public class Pojo_Team {

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("userProfile")
    @Expose
    private String userProfile;

    @SerializedName("teamName")
    @Expose
    private String teamName;

    /**
     * This is kept as text, so a caller that sorts or sums must parse it first; a missing key
     * leaves null here, not zero.
     */
    @SerializedName("teamPoints")
    @Expose
    private String teamPoints;

    @SerializedName("teamRank")
    @Expose
    private String teamRank;

    /**
     * "up", "down" or anything else for no movement since the last ranking.
     */
    @SerializedName("teamStatus")
    @Expose
    private String teamStatus;

    /**
     * Null when the JSON has no "prizeMoney" key, so code that formats it must allow for that.
     */
    @SerializedName("prizeMoney")
    @Expose
    private String prizeMoney;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamPoints() {
        return teamPoints;
    }

    public String getTeamRank() {
        return teamRank;
    }

    public String getTeamStatus() {
        return teamStatus;
    }

    public String getPrizeMoney() {
        return prizeMoney;
    }
}
