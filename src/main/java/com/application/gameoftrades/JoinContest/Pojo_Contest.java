/*
 * A contest record mapped to and from JSON by Gson, with @SerializedName tying each field to a
 * snake_case key such as contest_start_date. @Expose matters only to a Gson instance configured to
 * require it. Every value is kept as a String, including dates, amounts and counts, so callers
 * parse them themselves. Join_Contest_select_value rebuilds one from its fragment arguments and
 * posts the index name to the server.
 */
package com.application.gameoftrades.JoinContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Contest {
    @SerializedName("subcontestid")
    @Expose
    private String subcontestid;
    @SerializedName("contest_name")
    @Expose
    private String contestName;
    @SerializedName("contest_start_date")
    @Expose
    private String contestStartDate;
    @SerializedName("contest_end_date")
    @Expose
    private String contestEndDate;
    @SerializedName("registration_end_date")
    @Expose
    private String registrationEndDate;
    @SerializedName("min_stake_amt")
    @Expose
    private String minStakeAmt;
    @SerializedName("parent_contest")
    @Expose
    private String parentContest;
    @SerializedName("categoryid")
    @Expose
    private String categoryid;
    @SerializedName("top_count")
    @Expose
    private String topCount;
    /**
     * Posted as index_name when the previous OHLC values are requested.
     */
    @SerializedName("index_name")
    @Expose
    private String indexName;
    @SerializedName("contest_source")
    @Expose
    private String contestSource;
    @SerializedName("max_participants")
    @Expose
    private String maxParticipants;
    @SerializedName("max_teams")
    @Expose
    private String maxTeams;
    /**
     * Not among the constructor parameters, so it stays null after construction until set through
     * setNumberOfTeams or filled from the number_of_teams key.
     */
    @SerializedName("number_of_teams")
    @Expose
    private String numberOfTeams;


    /**
     * Takes thirteen values, every field except numberOfTeams. With Gson's default object
     * construction this constructor does not run during deserialization, because the class has no
     * no-argument constructor and fields come straight from the JSON keys.
     */
    public Pojo_Contest(String subcontestid, String contestName, String contestStartDate, String contestEndDate,
                        String registrationEndDate, String minStakeAmt, String parentContest, String categoryid,
                        String topCount, String indexName, String contestSource, String maxParticipants, String maxTeams) {


        this.subcontestid = subcontestid;
        this.contestName = contestName;
        this.contestStartDate = contestStartDate;
        this.contestEndDate = contestEndDate;
        this.registrationEndDate = registrationEndDate;
        this.minStakeAmt = minStakeAmt;
        this.parentContest = parentContest;
        this.categoryid = categoryid;
        this.topCount = topCount;
        this.indexName = indexName;
        this.contestSource = contestSource;
        this.maxParticipants = maxParticipants;
        this.maxTeams = maxTeams;

    }

    public String getSubcontestid() {
        return subcontestid;
    }

    public void setSubcontestid(String subcontestid) {
        this.subcontestid = subcontestid;
    }

    public String getContestName() {
        return contestName;
    }

    public void setContestName(String contestName) {
        this.contestName = contestName;
    }

    public String getContestStartDate() {
        return contestStartDate;
    }

    public void setContestStartDate(String contestStartDate) {
        this.contestStartDate = contestStartDate;
    }

    public String getRegistrationEndDate() {
        return registrationEndDate;
    }

    public void setRegistrationEndDate(String registrationEndDate) {
        this.registrationEndDate = registrationEndDate;
    }

    public String getContestEndDate() {
        return contestEndDate;
    }

    public void setContestEndDate(String contestEndDate) {
        this.contestEndDate = contestEndDate;
    }

    public String getMinStakeAmt() {
        return minStakeAmt;
    }

    public void setMinStakeAmt(String minStakeAmt) {
        this.minStakeAmt = minStakeAmt;
    }

    public String getParentContest() {
        return parentContest;
    }

    public void setParentContest(String parentContest) {
        this.parentContest = parentContest;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getTopCount() {
        return topCount;
    }

    public void setTopCount(String topCount) {
        this.topCount = topCount;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getContestSource() {
        return contestSource;
    }

    public void setContestSource(String contestSource) {
        this.contestSource = contestSource;
    }

    public String getMaxParticipants() {
        return maxParticipants;
    }

    public void setMaxParticipants(String maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public String getMaxTeams() {
        return maxTeams;
    }

    public void setMaxTeams(String maxTeams) {
        this.maxTeams = maxTeams;
    }
    public String getNumberOfTeams() {
        return numberOfTeams;
    }

    public void setNumberOfTeams(String numberOfTeams) {
        this.numberOfTeams = numberOfTeams;
    }


}
