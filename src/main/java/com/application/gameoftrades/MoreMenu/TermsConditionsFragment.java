/*
 * Sets the shared static-page fragment to show the terms and conditions page by putting its page
 * id under "pageid" at construction.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;

import com.application.gameoftrades.Utility.HandleApiUrl;

/**
 * The terms and conditions static page.
 */
public class TermsConditionsFragment extends StaticPagesFragment {

    public TermsConditionsFragment() {
        Bundle args = new Bundle();
        args.putString("pageid", HandleApiUrl.TERMS_CONDITIONS_PAGE_ID);
        setArguments(args);
    }
}
