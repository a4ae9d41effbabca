/*
 * Hands out one lazily created Gson for the whole app. The method is synchronized, so concurrent
 * first calls still build only one instance.
 */
package com.application.gameoftrades.Utility;

import com.google.gson.Gson;

/**
 * The one Gson used to pass POJOs between screens as JSON text and to read server objects.
 * It is a plain Gson: every field is written and read, with or without @Expose, and null fields
 * are left out of the output.
 */
public class GsonHandler {

    private static Gson gson;

    public static synchronized Gson getGsonParser() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
