/*
 * Passes the points system page id as the "pageid" argument, which StaticPagesFragment sends with
 * its request.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;

import com.application.gameoftrades.Utility.HandleApiUrl;

/**
 * The points system static page.
 */
public class PointsSystemFragment extends StaticPagesFragment {

    public PointsSystemFragment() {
        Bundle args = new Bundle();
        args.putString("pageid", HandleApiUrl.POINTS_SYSTEM_PAGE_ID);
        setArguments(args);
    }
}
