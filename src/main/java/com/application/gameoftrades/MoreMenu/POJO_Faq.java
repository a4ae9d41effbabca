/*
 * Gson fills both strings from the same-named keys and the getters return them unchanged; a
 * missing key leaves its field null.
 */
package com.application.gameoftrades.MoreMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One question and its answer from the FAQ "data" array, shown as plain text.
 */
public class POJO_Faq {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
