/*
 * Attaches a touch listener to every view in a tree that is not an EditText, so a touch outside a
 * text field hides the soft keyboard. setupUI recurses through ViewGroups, so one call on the
 * layout root covers the whole tree as it stands then. Views added later are not covered unless
 * setupUI is called on them.
 */
package com.application.gameoftrades.Utility;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HidingKeyboard {
    public static void setupUI(final View view, final Activity activity) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own click, scroll
                    // and focus handling still run after the keyboard is hidden.
                    return false;
                }

                public void hideSoftKeyboard(Activity activity) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    try {
                        // getCurrentFocus returns null when no view has focus; the empty catch
                        // absorbs the resulting exception, so the touch carries on normally.
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
                    }
                    catch(Exception e){

                    }
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // ViewGroups that are not EditTexts get their own listener above and are also
            // descended into, so every level of nesting gets one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, activity);
            }
        }
    }
}
