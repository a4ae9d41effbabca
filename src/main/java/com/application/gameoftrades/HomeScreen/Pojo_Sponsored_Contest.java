/*
 * Models a sponsored contest as seventeen string fields that Gson maps to the JSON keys named in
 * each annotation. The single constructor takes every field in declaration order, and each getter
 * and setter reads or replaces one field without checks or conversion. Dates, amounts and counts
 * stay as text, so formatting and arithmetic on them are left to whoever uses the object.
 */
package com.application.gameoftrades.HomeScreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Sponsored_Contest {

    /**
     * The JSON key and the Java name are both "subcontestid" here, while most other fields map
     * snake_case keys to camelCase names; a field can be renamed without changing the JSON mapping
     * as long as its SerializedName value is kept.
     */
    @SerializedName("subcontestid")
    @Expose
    private String subcontestid;

    @SerializedName("contest_name")
    @Expose
    private String contestName;

    /**
     * The three date fields are unparsed strings, so their format is whatever the JSON holds, and
     * nothing here checks the order of start, registration end and end.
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
     * The minimum stake, like the sponsored amount, is text; callers must parse it before any
     * arithmetic, and an absent key leaves it null.
     */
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

    @SerializedName("index_name")
    @Expose
    private String indexName;

    @SerializedName("contest_source")
    @Expose
    private String contestSource;

    /**
     * maxParticipants, maxTeams and numberOfTeams are also strings, so a null or non-numeric value
     * fails only when some caller parses it.
     */
    @SerializedName("max_participants")
    @Expose
    private String maxParticipants;

    @SerializedName("max_teams")
    @Expose
    private String maxTeams;

    /**
     * The sponsor name and icon are passed on exactly as given; nothing here checks that the icon
     * value leads to an image.
     */
    @SerializedName("name_of_sponsor")
    @Expose
    private String nameOfSponsor;

    @SerializedName("sponsored_amount")
    @Expose
    private String sponsoredAmount;

    @SerializedName("number_of_teams")
    @Expose
    private String numberOfTeams;

    @SerializedName("sponsor_icon")
    @Expose
    private String sponsorIcon;

    /**
     * All seventeen parameters are Strings, so the compiler cannot catch two swapped arguments;
     * callers must pass them in exactly this order, which matches the field order above.
     */
    public Pojo_Sponsored_Contest(String subcontestid, String contestName,
                                  String contestStartDate, String contestEndDate,
                                  String registrationEndDate, String minStakeAmt,
                                  String parentContest, String categoryid,
                                  String topCount, String indexName,
                                  String contestSource, String maxParticipants,
                                  String maxTeams, String nameOfSponsor,
                                  String sponsoredAmount, String numberOfTeams,
                                  String sponsorIcon) {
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
        this.nameOfSponsor = nameOfSponsor;
        this.sponsoredAmount = sponsoredAmount;
        this.numberOfTeams = numberOfTeams;
        this.sponsorIcon = sponsorIcon;
    }

    /**
     * Each accessor returns or replaces the stored reference directly, and setters accept null or
     * any text without validation.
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

    public String getNameOfSponsor() {
        return nameOfSponsor;
    }

    public void setNameOfSponsor(String nameOfSponsor) {
        this.nameOfSponsor = nameOfSponsor;
    }

    public String getSponsoredAmount() {
        return sponsoredAmount;
    }

    public void setSponsoredAmount(String sponsoredAmount) {
        this.sponsoredAmount = sponsoredAmount;
    }

    public String getNumberOfTeams() {
        return numberOfTeams;
    }

    public void setNumberOfTeams(String numberOfTeams) {
        this.numberOfTeams = numberOfTeams;
    }

    public String getSponsorIcon() {
        return sponsorIcon;
    }

    public void setSponsorIcon(String sponsorIcon) {
        this.sponsorIcon = sponsorIcon;
    }


}
