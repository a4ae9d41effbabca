/*
 * Data model for one contest the user has joined, filled by Gson from JSON and serialized back to
 * JSON when passed between screens. Each @SerializedName maps a snake_case JSON key onto a
 * camelCase field, and every field is also marked @Expose, so it is kept even by a Gson set to
 * skip fields without that annotation. All values are stored as strings, including counts, amounts
 * and dates, so callers compare or parse them themselves. The My Teams screen reads categoryid,
 * subcontestid, contestName and topCount from it.
 */
package com.application.gameoftrades.MenuMyContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class POJO_User_Contest {

    /**
     * Sent as the "subcontestid" form field when the user's teams are fetched.
     */
    @SerializedName("subcontestid")
    @Expose
    private String subcontestid;
    @SerializedName("contest_name")
    @Expose
    private String contestName;
    /**
     * Dates are kept as the raw strings from the JSON; nothing here parses them.
     */
    @SerializedName("contest_start_date")
    @Expose
    private String contestStartDate;
    @SerializedName("contest_end_date")
    @Expose
    private String contestEndDate;
    @SerializedName("registration_end_date")
    @Expose
    private String registrationEndDate;
    /**
     * Amounts are also strings and need parsing before any arithmetic.
     */
    @SerializedName("min_stake_amt")
    @Expose
    private String minStakeAmt;
    @SerializedName("parent_contest")
    @Expose
    private String parentContest;
    /**
     * The My Teams screen treats "1" and "2" as script contests and "3" as OHLC, comparing these
     * as strings.
     */
    @SerializedName("categoryid")
    @Expose
    private String categoryid;
    /**
     * Shown after "TOP" in the My Teams header.
     */
    @SerializedName("top_count")
    @Expose
    private String topCount;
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
     * Counts stay strings too; comparing them as text would order "10" before "9", so parse them
     * first.
     */
    @SerializedName("user_team_count")
    @Expose
    private String userTeamCount;
    @SerializedName("total_prize_money")
    @Expose
    private String totalPrizeMoney;
    @SerializedName("total_team_count")
    @Expose
    private String totalTeamCount;


    /**
     * Parameters follow field order. Gson parsing does not call this constructor: with no
     * no-argument constructor, Gson allocates the object without one and sets the fields directly.
     */
    public POJO_User_Contest(String subcontestid, String contestName, String contestStartDate, String contestEndDate, String registrationEndDate, String minStakeAmt, String parentContest, String categoryid, String topCount, String indexName, String contestSource, String maxParticipants, String maxTeams, String userTeamCount, String totalPrizeMoney, String totalTeamCount) {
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
        this.userTeamCount = userTeamCount;
        this.totalPrizeMoney = totalPrizeMoney;
        this.totalTeamCount = totalTeamCount;
    }

    /**
     * Plain accessors; any field whose key is absent from the parsed JSON stays null.
     */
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

    public String getContestEndDate() {
        return contestEndDate;
    }

    public void setContestEndDate(String contestEndDate) {
        this.contestEndDate = contestEndDate;
    }

    public String getRegistrationEndDate() {
        return registrationEndDate;
    }

    public void setRegistrationEndDate(String registrationEndDate) {
        this.registrationEndDate = registrationEndDate;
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

    public String getUserTeamCount() {
        return userTeamCount;
    }

    public void setUserTeamCount(String userTeamCount) {
        this.userTeamCount = userTeamCount;
    }

    public String getTotalPrizeMoney() {
        return totalPrizeMoney;
    }

    public void setTotalPrizeMoney(String totalPrizeMoney) {
        this.totalPrizeMoney = totalPrizeMoney;
    }

    public String getTotalTeamCount() {
        return totalTeamCount;
    }

    public void setTotalTeamCount(String totalTeamCount) {
        this.totalTeamCount = totalTeamCount;
    }
}
