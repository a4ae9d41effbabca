/*
 * Holds one best-performer entry as a pair: a user's contest record and that user's team details,
 * each mapped by Gson from the JSON keys "userContest" and "teamDetails".
 */
package com.application.gameoftrades.HomeScreen;

import com.application.gameoftrades.MenuMyContest.POJO_User_Contest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Best_Performer {

    @SerializedName("userContest")
    @Expose
    private POJO_User_Contest userContest;

    @SerializedName("teamDetails")
    @Expose
    private Pojo_Best_Performer_Team teamDetails;


    /**
     * Stores both references as given, with no copying or null checks, so later changes to either
     * object show through the getters.
     */
    public Pojo_Best_Performer(POJO_User_Contest userContest, Pojo_Best_Performer_Team teamDetails) {
        this.userContest = userContest;
        this.teamDetails = teamDetails;
    }

    public POJO_User_Contest getUserContest() {
        return userContest;
    }

    public void setUserContest(POJO_User_Contest userContest) {
        this.userContest = userContest;
    }

    public Pojo_Best_Performer_Team getTeamDetails() {
        return teamDetails;
    }

    public void setTeamDetails(Pojo_Best_Performer_Team teamDetails) {
        this.teamDetails = teamDetails;
    }
}
