/*
 * One preset top-up option in the wallet grid, holding the server's cash_amount, free_teams and
 * cash_details values unchanged as strings.
 */
package com.application.gameoftrades.MenuMyProfile;

public class Pojo_Money_Block {

    /**
     * Passed as the "amount" extra when the block is tapped.
     */
    private String cash;
    private String free_teams;
    private String details;

    public Pojo_Money_Block(String cash, String free_teams, String details) {
        this.cash = cash;
        this.free_teams = free_teams;
        this.details = details;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getFree_teams() {
        return free_teams;
    }

    public void setFree_teams(String free_teams) {
        this.free_teams = free_teams;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
