/*
 * Hosts the screen for editing a team already entered in a contest. It reads the contest and the
 * current team as JSON strings from its arguments, shows the contest name with a gainers or losers
 * icon, and places the stock-selection child fragment in its container, forwarding the same two
 * JSON strings under the same keys. The child manager is published through a static field so the
 * child screens can swap themselves inside this container. That field is set while the view is
 * built and cleared when the view is destroyed, so it is only usable between those two points.
 */
package com.application.gameoftrades.MenuMyContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Adapter_Stocks_List;
import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.JoinContest.Pojo_Script;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.VibrationHandler;

import java.util.ArrayList;

public class My_Contest_Update_Script_Team extends Fragment implements View.OnClickListener {

    private static String TAG = "My_Contest_Update_Script_Team";

    private TextView tvActionBar;
    private ImageView ivContestIcon;
    private TextView tvContestName;
    private ImageButton ibBack;

    private String contestName;
    private String categoryid;

    private Animation animShake;

    private Pojo_Contest pojoContest;
    private POJO_User_Contest pojo_userContest;
    private POJO_User_Script_Team pojo_user_script_team;

    /**
     * Shared with the child screens, which use it to replace the content of this fragment's
     * container. It is null whenever this fragment has no view, so children may only use it while
     * this fragment's view exists.
     */
    public static FragmentManager childfragmentManager;

    private RecyclerView rvStocks;
    private Adapter_Stocks_List adapterStocksList;
    private Pojo_Script pojoScripts;
    private CheckBox cbStock;
    private TableRow trStock;
    private TextView tvSave;
    private TextView tvMaxStockSelected;
    private TextView tvStockSelected;
    private TextView tvTotalPoints;
    private TextView tvBack;
    private TextView tvPreview;

    private TextView tvStockNameHeader;
    private TextView tvStockPointsHeader;

    private ArrayList<Pojo_Script> pojoArrayList = new ArrayList<>();
    private ArrayList<Pojo_Script> checkPojoArrayList = new ArrayList<>();

    private TextView tvContestSource;

    public My_Contest_Update_Script_Team() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my__contest__update__script__team, container, false);
        // initViews must run first because setContestInfo writes into the views it finds.
        // getContestInfo must run before loadSelectStockFragment, which serializes the objects it
        // parses.
        initViews(view);

        initListeners();

        getContestInfo(); //get the contest info from the bundle

        setContestInfo(); //set the contest details

        loadSelectStockFragment();

        return view;
    }

    private void loadSelectStockFragment() {
        Fragment myFragment = new My_Contest_Update_Script_Team_Select_Stock();

        // send the contest info pojo
        Bundle bundle = new Bundle();
        // Both objects are turned back into JSON so the child gets the user contest and team as
        // parsed here. The child reads them under the keys contestInfo and scriptsInfo.
        String contestInfo = GsonHandler.getGsonParser().toJson(pojo_userContest);
        String scriptInfo = GsonHandler.getGsonParser().toJson(pojo_user_script_team);

        bundle.putString("contestInfo", contestInfo);
        bundle.putString("scriptsInfo", scriptInfo);

        myFragment.setArguments(bundle);

        // Published before the child is added, because the child's save action reaches this
        // manager through the static field to move on to the next screen.
        childfragmentManager = getChildFragmentManager();
        // The first child is also put on the child back stack, so popping that stack can leave the
        // container empty. A rebuilt view keeps the children the child manager already holds.
        if (childfragmentManager.getFragments().isEmpty()) {
            childfragmentManager.beginTransaction()
                    .add(R.id.fragment_my_contest_update_script_team_fl_container, myFragment, "My_Contest_Update_Script_Team_Select_Stock")
                    .addToBackStack(null)
                    .commit();
        }

    }

    @Override
    public void onClick(View view) {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (view.getId()) {
            case R.id.fragment_my_contest_update_script_team_ib_back:
                // Pops the activity-level back stack, so the whole edit screen, including any
                // child screens, is left in one step instead of going back through the child
                // stack.
                MainActivity.fragmentManager.popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static field does not keep pointing at a manager whose container view is
        // gone. A child that uses it after this gets a NullPointerException.
        childfragmentManager = null;
    }


    private void setContestInfo() {
        tvContestName.setText(contestName);
        // Category "1" selects the gainers arrow, and any other value gets the losers arrow. A
        // null categoryid would throw here.
        if (categoryid.equals("1")) {
            ivContestIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else {
            ivContestIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        }
    }


    private void getContestInfo() {
        Bundle bundle = getArguments();
        String json_contest_string = (String) bundle.get("contestInfo"); // get the contest info
        String json_stocks_string = (String) bundle.get("scriptsInfo"); // get the scripts info
        // The same contest JSON is parsed twice: into Pojo_Contest for the name and category shown
        // here, and into POJO_User_Contest, which is what gets forwarded to the child.
        // getArguments() must not be null, or the lookups above throw.
        pojoContest = GsonHandler.getGsonParser().fromJson(json_contest_string, Pojo_Contest.class);
        pojo_userContest = GsonHandler.getGsonParser().fromJson(json_contest_string, POJO_User_Contest.class);
        pojo_user_script_team = GsonHandler.getGsonParser().fromJson(json_stocks_string, POJO_User_Script_Team.class);
        categoryid = pojoContest.getCategoryid();
        contestName = pojoContest.getContestName();
    }


    private void initListeners() {
        ibBack.setOnClickListener(this);
    }

    private void initViews(View view) {
        ivContestIcon = view.findViewById(R.id.fragment_my_contest_update_script_team_iv_contest_icon);
        ibBack = view.findViewById(R.id.fragment_my_contest_update_script_team_ib_back);
        tvActionBar = view.findViewById(R.id.fragment_my_contest_update_script_team_tv_ab);
        tvContestName = view.findViewById(R.id.fragment_my_contest_update_script_team_tv_contest_name);
    }
}
