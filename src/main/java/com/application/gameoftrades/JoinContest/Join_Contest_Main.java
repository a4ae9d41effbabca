/*
 * Runs the three-step join-contest flow: a header with a back button, an action-bar text and three
 * step bars, above a container whose screens live in this fragment's child fragment manager. The
 * views, resources and child manager are kept in static fields, so child screens can change the
 * header and push or pop screens by calling the static methods here. onCreateView must run before
 * any of those calls, because the statics are null until then. Back walks the child back stack
 * and, at its last entry, swaps the whole screen for the home screen.
 */
package com.application.gameoftrades.JoinContest;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;

import java.util.HashMap;

public class Join_Contest_Main extends Fragment implements View.OnClickListener
{
    private static final String TAG = "Join_Contest_Main";

    private ImageButton ibBack;
    /**
     * Static so that setStepBarActive and changeSecondStepText can be called from child screens
     * without a reference to this fragment; each new view overwrites them.
     */
    private static LinearLayout llStepBar1, llStepBar2, llStepBar3;

    private static TextView tvActionBar;
    private String username, categoryid,contestName,contestStartDate;
    private Pojo_Contest pojoContest;
    public static Resources mResources;
    public static FragmentManager childfragmentManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_join__contest__main, container, false);

        // Stored first because setStepBarActive, called below, reads drawables and colours through
        // it.
        mResources = getResources();

        /*Step 1 : Init Views*/
        initViews(view);

        /*Step 2 : Init Listeners*/
        initListeners();

        /*Step 3 : Get Profile Data*/
        getProfileData();

        /*Step 4 : Set Profile Data*/
        setProfileData();

        setStepBarActive(0);


        // Assigned before getBundle, which commits through it, and before any child screen's
        // onItemClick can run.
        childfragmentManager = getChildFragmentManager();
        // The contest list is always the first back-stack entry, so a count of 1 in onClick means
        // only the list is showing.
        childfragmentManager.beginTransaction().add(R.id.fragment_join_contest_main_container, new Join_Contest_Select_Contest(), "Join_Contest_Select_Contest")
                .addToBackStack(null)
                .commit();

        /*Check if Bundle receives any contestInfo Data*/
        getBundle();

        return view;
    }

    private void getBundle()
    {
        Bundle bundle = getArguments();

        // Without arguments, the list just added stays on screen.
        if(bundle == null)
        {
            return;
        }

        // A second list entry replaces the first and carries the arguments, whose "contestInfo" it
        // opens at once; this is why the back stack is one entry deeper when the flow starts with
        // a contest.
        Fragment fragmentJoinContestSelectSubContest = new Join_Contest_Select_Contest();
        fragmentJoinContestSelectSubContest.setArguments(bundle);
        childfragmentManager.beginTransaction().replace(R.id.fragment_join_contest_main_container, fragmentJoinContestSelectSubContest, "Join_Contest_Select_Contest")
                .addToBackStack(null).commit();
    }

    /*Get Profile Data*/
    private void getProfileData()
    {
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        HashMap<String, String> userMap = sharedPreferenceHandler.getUser();

        // The stored user map must contain "username"; a missing key throws here.
        username = userMap.get("username").toString();
    }

    /*Set Profile Data On ActionBar*/
    private void setProfileData()
    {
        String actionBarText = "Welcome, "+username;
        setActionBarText(actionBarText);
    }

    private void initViews(View view)
    {
        ibBack = view.findViewById(R.id.fragment_join_contest_main_ib_back);
        llStepBar1 = view.findViewById(R.id.fragment_join_contest_main_ll_step_bar_1);
        llStepBar2 = view.findViewById(R.id.fragment_join_contest_main_ll_step_bar_2);
        llStepBar3 = view.findViewById(R.id.fragment_join_contest_main_ll_step_bar_3);
        tvActionBar = view.findViewById(R.id.fragment_join_contest_main_tv_ab);
    }

    private void initListeners()
    {
        ibBack.setOnClickListener(this);
    }

    public static void setActionBarText(String text)
    {
        tvActionBar.setText(text);
    }

    /**
     * Clears all three bars, then marks only the given one: 0 and 2 get drawables and 1 gets a
     * green fill. Any other value leaves all three transparent.
     */
    public static void setStepBarActive(int step)
    {
        llStepBar1.setBackgroundColor(Color.TRANSPARENT);
        llStepBar2.setBackgroundColor(Color.TRANSPARENT);
        llStepBar3.setBackgroundColor(Color.TRANSPARENT);

        switch (step)
        {
            case 0:
                llStepBar1.setBackground(mResources.getDrawable(R.drawable.custom_shape_my_contest_upcoming));
                break;
            case 1:
                llStepBar2.setBackgroundColor(mResources.getColor(R.color.colorGreen));
                break;

            case 2:
                llStepBar3.setBackground(mResources.getDrawable(R.drawable.custom_shape_my_contest_completed));
                break;

        }
    }

    /**
     * Assumes the first child of the second bar is a TextView. Category "3" labels that step for
     * entering a value, any other id labels it for picking stocks, and a null id throws.
     */
    public static void changeSecondStepText(String categoryId){

        if(categoryId.equals("3")){
            TextView textView = (TextView) llStepBar2.getChildAt(0);
            textView.setText("ADD VALUE");
        }
        else{
            TextView textView = (TextView) llStepBar2.getChildAt(0);
            textView.setText("SELECT STOCKS");
        }
    }

    @Override
    public void onClick(View v)
    {

        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId())
        {
            case R.id.fragment_join_contest_main_ib_back:

                int count = childfragmentManager.getBackStackEntryCount();

                // Only the contest list is left, so back leaves the flow by replacing
                // MainActivity's container with a new HomeFragment.
                if(count==1)
                {
                    FragmentManager fragmentManager = MainActivity.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new HomeFragment(), "HomeFragment").commit();
                }
                else {
                    // Popping from 2 returns to the list (from 3 when the flow opened with a
                    // contest, whose list entry getBundle added), so the welcome text and step 1
                    // are restored before the pop.
                    if(count==2 || (count==3 && getArguments()!=null))
                    {
                        setProfileData();
                        setStepBarActive(0);
                    }
                    childfragmentManager.popBackStack();
                }
                break;
        }

    }
}
