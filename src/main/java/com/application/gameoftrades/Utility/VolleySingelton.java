/*
 * Keeps one shared VolleySingelton per process, whose RequestQueue every caller adds its requests
 * to. The queue is created together with the instance on the first getInstance call.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole process. The queue is built on the application context,
 * so an activity or fragment passed to getInstance is never held.
 */
public class VolleySingelton {

    private static VolleySingelton instance;
    private RequestQueue requestQueue;
    private final Context context;

    private VolleySingelton(Context context) {
        this.context = context.getApplicationContext();
        // The queue is built here at construction, so the first getInstance call also creates and
        // starts it. The null check in getRequestQueue then matters only if the field is emptied
        // later.
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls share one instance; only the first caller's
     * context is ever used.
     */
    public static synchronized VolleySingelton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingelton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley starts the queue itself.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
