/*
 * Hosts the More section: a back button, an action bar title, and a child container whose
 * fragments MoreFragment swaps through the static childfragmentManager. The first MoreFragment is
 * put on the back stack, so a stack depth of one means the menu itself is showing. At that depth
 * the back button leaves for the home screen instead of popping.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

public class Menu_More_Main extends Fragment implements View.OnClickListener {

    /**
     * Set in every onCreateView. MoreFragment reads it to navigate, so it points at the child
     * manager of the most recently created instance.
     */
    public static FragmentManager childfragmentManager;
    private static TextView tvActionBar;
    private ImageButton ibBack;

    public Menu_More_Main() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu__more__main, container, false);
        initViews(view);
        initListeners();

        childfragmentManager = getChildFragmentManager();
        // After recreation the child manager restores its own fragments, so adding only when it is
        // empty avoids stacking a second MoreFragment.
        if (childfragmentManager.getFragments().isEmpty()) {
            FragmentTransaction ft = childfragmentManager.beginTransaction();
            ft.add(R.id.fragment_menu_more_main_fl_main_container, new MoreFragment(), "MoreFragment");
            ft.addToBackStack(null);
            ft.commit();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference so it does not keep hold of the destroyed view.
        tvActionBar = null;
    }

    private void initViews(View view){
        ibBack = view.findViewById(R.id.fragment_menu_more_main_ib_back);
        tvActionBar = view.findViewById(R.id.fragment_menu_more_main_tv_ab);
    }

    private void initListeners(){
        ibBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        if(v.getId() == R.id.fragment_menu_more_main_ib_back){
            // Depth one is the initial menu entry: the whole section is swapped for HomeFragment
            // in the activity container. Any deeper entry is popped back toward the menu.
            if(childfragmentManager.getBackStackEntryCount() == 1) {
                FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                ft.replace(R.id.activity_main_fl_container, new HomeFragment(), "HomeFragment");
                ft.commit();
            }else
                childfragmentManager.popBackStack();
        }
    }
}
