/*
 * A Gson target with a name and a boxed status, both returned unchanged by the getters. getStatus
 * can therefore return null when the key is absent, and unboxing that null throws.
 */
package com.application.gameoftrades.MoreMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A friend who registered with the user's referral code. Status is true once the friend has joined
 * a contest and false while the referral is pending; it must not be null.
 */
public class Pojo_My_referral {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("status")
    @Expose
    private Boolean status;

    public String getName() {
        return name;
    }

    public Boolean getStatus() {
        return status;
    }
}
