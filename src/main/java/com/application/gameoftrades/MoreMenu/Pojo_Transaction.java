/*
 * Gson fills five string fields from snake_case keys, and the getters read them back unchanged.
 * Nothing here checks the type or parses the numbers.
 */
package com.application.gameoftrades.MoreMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ledger entry. The type is "loss", "win", "deposit" or "withdraw"; the amount and closing
 * balance stay numeric strings, parsed by Adapter_Transactions.
 */
public class Pojo_Transaction {

    @SerializedName("transaction_type")
    @Expose
    private String transactionType;
    @SerializedName("transaction_comment")
    @Expose
    private String transactionComment;
    @SerializedName("transaction_date")
    @Expose
    private String transactionDate;
    /**
     * Held as text; a missing key leaves null, which Double.parseDouble or Float.parseFloat reject
     * with an exception.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Not derived from the amount here; it is whatever the server sent.
     */
    @SerializedName("closing_balance")
    @Expose
    private String closingBalance;

    public String getTransactionType() {
        return transactionType;
    }

    public String getTransactionComment() {
        return transactionComment;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getClosingBalance() {
        return closingBalance;
    }
}
