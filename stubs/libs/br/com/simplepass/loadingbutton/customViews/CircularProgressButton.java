/*
 * Stand-in for br.com.simplepass:loading-button-android's CircularProgressButton, which no registry here serves.
 * A plain button that shows its loading, done and reverted states: while loading it is disabled and reads
 * "Please wait...", when done it shows the given colour and icon, and revertAnimation brings back its text.
 */
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    private CharSequence idleText;
    private boolean loading;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the loading state; the button takes no clicks until it is reverted. */
    public void startAnimation() {
        if (!loading) {
            idleText = getText();
        }
        loading = true;
        // The library's button morphs into a circle with a spinning progress indicator at this
        // point; this stub shows no animation and only disables itself and swaps its text.
        setEnabled(false);
        setText("Please wait...");
    }

    /** Ends the loading state with the given fill colour and the icon in place of the text. */
    public void doneLoadingAnimation(int fillColor, Bitmap icon) {
        loading = false;
        setText("");
        setBackgroundColor(fillColor);
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
    }

    /** Back to the button as it was before startAnimation. */
    public void revertAnimation() {
        if (idleText != null) {
            setText(idleText);
        }
        loading = false;
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setEnabled(true);
    }

    /** Stops the loading state where it stands. */
    public void stopAnimation() {
        loading = false;
        setEnabled(true);
    }
}
