/*
 * A read-only Gson target with twelve string fields. Each @SerializedName must match the server's
 * key exactly, including the mixed-case "UserProfileImage" and the snake_case wallet keys, or that
 * field stays null without any error.
 */
package com.application.gameoftrades.MenuMyProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" object of the profile endpoint, as MyProfileFragment parses it. Every value is kept as
 * the string the JSON holds, the same way the stored profile keeps it.
 */
public class Pojo_My_Profile {

    @SerializedName("userid")
    @Expose
    private String userid;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("contactno")
    @Expose
    private String contactno;
    /**
     * This is the only key that starts with a capital letter and differs from its Java name, so
     * renaming either side silently breaks the mapping.
     */
    @SerializedName("UserProfileImage")
    @Expose
    private String userProfileImage;
    /**
     * Credits, winnings and the deposit amount are kept as text; a caller doing arithmetic must
     * parse them and handle null for a missing key.
     */
    @SerializedName("usercredits")
    @Expose
    private String usercredits;
    @SerializedName("user_winnings")
    @Expose
    private String userWinnings;
    @SerializedName("deposit_amount")
    @Expose
    private String depositAmount;
    /**
     * Free teams and friends joined are counts sent as strings, so compare them only after
     * parsing; as text, "10" sorts before "9".
     */
    @SerializedName("freeteams")
    @Expose
    private String freeteams;
    @SerializedName("friends_joined_count")
    @Expose
    private String friendsJoinedCount;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getContactno() {
        return contactno;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public String getUsercredits() {
        return usercredits;
    }

    public String getUserWinnings() {
        return userWinnings;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getFreeteams() {
        return freeteams;
    }

    public String getFriendsJoinedCount() {
        return friendsJoinedCount;
    }
}
