/*
 * Groups one date's entries, with Gson reading the "transactions" array into Pojo_Transaction
 * objects.
 */
package com.application.gameoftrades.MoreMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One date of the ledger with that date's transactions. Gson fills the list as an ArrayList, which
 * Adapter_Ledger casts to.
 */
public class POJO_Ledger {

    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Starts as an empty list, so when the JSON lacks the key the getter returns an empty list
     * rather than null.
     */
    @SerializedName("transactions")
    @Expose
    private List<Pojo_Transaction> pojoTransaction = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public List<Pojo_Transaction> getPojoTransaction() {
        return pojoTransaction;
    }
}
