/*
 * Holds one team entry of a contest response as Gson deserializes it. Six scalar values arrive as
 * JSON strings, and four nested objects are mapped to their own classes under JSON keys that
 * differ from the Java field names. Callers read the entry through the getters, while the setters
 * and the all-fields constructor let code build or change one by hand. Nothing here checks or
 * converts the values.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO CLASS FOR GETTING DATA FROM API
 */
public class POJO_User_Ohlc_Team {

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
     * The JSON key previousValue lands in pojoPreviousValue, and the same key-to-field mismatch
     * holds for userValue, actualValue and points below, so trace server data by the JSON key.
     */
    @SerializedName("previousValue")
    @Expose
    private Pojo_Previous_Value pojoPreviousValue;
    @SerializedName("userValue")
    @Expose
    private Pojo_User_Value pojoUserValue;
    @SerializedName("actualValue")
    @Expose
    private Pojo_Actual_Value pojoActualValue;
    @SerializedName("points")
    @Expose
    private Pojo_Points pojoPoints;

    /**
     * Gson does not run this constructor while parsing: with no no-argument constructor it
     * allocates the object without one and fills the fields by reflection, so this serves only
     * code that builds an entry directly.
     */
    public POJO_User_Ohlc_Team(String teamId, String teamName, String teamPoints, String teamRank, String teamStatus, String prizeMoney, Pojo_Previous_Value pojoPreviousValue, Pojo_User_Value pojoUserValue, Pojo_Actual_Value pojoActualValue, Pojo_Points pojoPoints) {
        super();
        this.teamId = teamId;
        this.teamName = teamName;
        this.teamPoints = teamPoints;
        this.teamRank = teamRank;
        this.teamStatus = teamStatus;
        this.prizeMoney = prizeMoney;
        this.pojoPreviousValue = pojoPreviousValue;
        this.pojoUserValue = pojoUserValue;
        this.pojoActualValue = pojoActualValue;
        this.pojoPoints = pojoPoints;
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

    /**
     * Points and rank stay the strings received; a caller that compares or sums them must parse
     * them first and handle text that is not a number.
     */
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

    public Pojo_Previous_Value getPojoPreviousValue() {
        return pojoPreviousValue;
    }

    public void setPojoPreviousValue(Pojo_Previous_Value pojoPreviousValue) {
        this.pojoPreviousValue = pojoPreviousValue;
    }

    public Pojo_User_Value getPojoUserValue() {
        return pojoUserValue;
    }

    public void setPojoUserValue(Pojo_User_Value pojoUserValue) {
        this.pojoUserValue = pojoUserValue;
    }

    public Pojo_Actual_Value getPojoActualValue() {
        return pojoActualValue;
    }

    public void setPojoActualValue(Pojo_Actual_Value pojoActualValue) {
        this.pojoActualValue = pojoActualValue;
    }

    public Pojo_Points getPojoPoints() {
        return pojoPoints;
    }

    public void setPojoPoints(Pojo_Points pojoPoints) {
        this.pojoPoints = pojoPoints;
    }
}
