/*
 * Builds a long-duration Material snackbar inside a given container and shows it with white text
 * on black. The context kept from construction is used only to resolve those two colours.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.gameoftrades.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a message at the bottom of a screen's container.
 */
public class SnackBarHandler {

    /**
     * Held for the handler's whole life and read only for colour lookups in createSnackBar.
     */
    private Context context;

    public SnackBarHandler(Context context) {
        this.context = context;
    }

    /**
     * Shows message in a long snackbar inside container. The text may span several lines, e.g.
     * "Username already exist\nhere are some suggestions". A null container shows nothing.
     */
    public void createSnackBar(ViewGroup container, String message) {
        if (container == null)
            return;

        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_LONG);
        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.colorBlack));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        // The message view is found by the Material library's own id so that its line limit can be
        // raised to five. If the id is not found, the default limit stays and the snackbar still
        // shows.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null)
            textView.setMaxLines(5);

        snackbar.show();
    }
}
