/*
 * Gson model for the data object of a leaderboard response: the contest status, the page number
 * returned, the total page count and that page's teams. @SerializedName binds each field to its
 * JSON key.
 */
package com.application.gameoftrades.Leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class POJO_Leaderboard {
    @SerializedName("contestStatus")
    @Expose
    private String contestStatus;
    @SerializedName("currentPageId")
    @Expose
    private Integer currentPageId;
    /**
     * Boxed, so a response without totalPages leaves null; Leaderboard_Main copies it into
     * TOTAL_PAGES to bound paging.
     */
    @SerializedName("totalPages")
    @Expose
    private Integer totalPages;
    /**
     * Holds one page of rows; Leaderboard_Main uses page one as its list and appends later pages.
     */
    @SerializedName("teams")
    @Expose
    private List<Pojo_Team> teams = null;

    /**
     * teams is stored directly, not copied.
     */
    public POJO_Leaderboard(String contestStatus, Integer currentPageId, Integer totalPages, List<Pojo_Team> teams) {
        this.contestStatus = contestStatus;
        this.currentPageId = currentPageId;
        this.totalPages = totalPages;
        this.teams = teams;
    }

    public String getContestStatus() {
        return contestStatus;
    }

    public void setContestStatus(String contestStatus) {
        this.contestStatus = contestStatus;
    }

    public Integer getCurrentPageId() {
        return currentPageId;
    }

    public void setCurrentPageId(Integer currentPageId) {
        this.currentPageId = currentPageId;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public List<Pojo_Team> getTeams() {
        return teams;
    }

    public void setTeams(List<Pojo_Team> teams) {
        this.teams = teams;
    }
}
