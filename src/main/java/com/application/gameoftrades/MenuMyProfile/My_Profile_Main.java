/*
 * Hosts the profile section in a child container that starts with MyProfileFragment. It publishes
 * its child fragment manager statically, so the inner screens can swap themselves in. The back
 * button pops that child stack, and when only the first entry remains it replaces the whole
 * section with HomeFragment through MainActivity's manager.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

public class My_Profile_Main extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyProfile_Main";
    public static FragmentManager childfragmentManager;
    private ImageButton ibBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile__main, container, false);
        initViews(view);
        initListeners();

        // Reassigned on every view creation, so the static field points at the manager of the most
        // recent instance.
        childfragmentManager = getChildFragmentManager();
        // The child manager keeps its fragments when only the view is recreated; this check stops
        // a second profile fragment from being stacked on top.
        if (childfragmentManager.getFragments().isEmpty()) {
            childfragmentManager.beginTransaction().add(R.id.fragment_my_profile_main_fl_container, new MyProfileFragment(), "MyProfileFragment").addToBackStack(null).commit();
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()) {
            case R.id.fragment_my_profile_main_ib_back:
                // The initial add was put on the back stack, so a count of 1 means only the
                // profile screen is showing. Popping that entry would leave the container empty.
                if (childfragmentManager.getBackStackEntryCount() == 1) {
                    MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container,new HomeFragment(),"HomeFragment").commit();
                    return;
                }
                childfragmentManager.popBackStack();
                break;

        }

    }

    private void initViews(View view) {
        ibBack = view.findViewById(R.id.fragment_my_profile_main_ib_back);
    }

    private void initListeners() {
        ibBack.setOnClickListener(this);
    }

}
