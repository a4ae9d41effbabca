/*
 * Maps a Volley failure to a user-facing sentence chosen by its exception type. It writes that
 * sentence and the exception to the error log, then toasts it when a context is still present.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Tells the user what kind of network failure stopped a request, and logs it.
 */
public class VolleyErrorHandler {

    public static final String TAG = "VolleyErrorHandler";
    private Context context;

    public VolleyErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * Shows a short toast naming the failure. A null context (a fragment already detached when
     * the error arrives) only logs it.
     */
    public void HandleError(VolleyError error) {
        String message = getMessage(error);
        // Logging comes before the context check, so the failure is recorded even when no toast
        // can be shown.
        Log.e(TAG, message, error);

        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first matching branch wins, so any subclass must be tested before a class it extends.
     * Anything unmatched, including a plain VolleyError or a null error, falls through to the
     * generic message.
     */
    private String getMessage(VolleyError error) {
        // NoConnectionError and TimeoutError extend NetworkError, so they are checked first.
        if (error instanceof NoConnectionError) {
            return "No internet connection, please check your network";
        } else if (error instanceof TimeoutError) {
            return "The server took too long to respond, please try again";
        } else if (error instanceof AuthFailureError) {
            return "Authentication failed";
        } else if (error instanceof ServerError) {
            // The status code is added only when a response exists and its code is not 0. For
            // example, a 503 reads "Server error (503), please try again later", and a ServerError
            // without a response reads "Server error, please try again later".
            int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            return "Server error" + (code != 0 ? " (" + code + ")" : "") + ", please try again later";
        } else if (error instanceof NetworkError) {
            return "Network error, please try again";
        } else if (error instanceof ParseError) {
            return "Could not read the server response";
        }
        return "Something went wrong, please try again";
    }
}
