/*
 * Only the endpoint changes here; no page id argument is set, so the request carries just the
 * access key.
 */
package com.application.gameoftrades.MoreMenu;

import com.application.gameoftrades.Utility.HandleApiUrl;

/**
 * The help desk page, served by its own endpoint in the static page format.
 */
public class HelpDeskFragment extends StaticPagesFragment {

    public HelpDeskFragment() {
        url = HandleApiUrl.URL_GET_HELPDESK;
    }
}
