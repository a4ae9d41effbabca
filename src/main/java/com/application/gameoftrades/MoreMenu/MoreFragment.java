/*
 * Shows the More menu as a set of cards plus a join-contest button, and turns each tap into a
 * fragment transaction. Card taps replace the content of Menu_More_Main's child container through
 * its static childfragmentManager and record the change on the back stack, so the host's back
 * button returns here. The join-contest button instead replaces the activity-level container
 * through MainActivity.fragmentManager and leaves the More section altogether. Menu_More_Main must
 * have created its view first, since that is where the static manager is set.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Each card opens one destination fragment, and the mapping from card to destination lives
     * only in onClick.
     */
    private CardView cvInviteFriends, cvMyReferrals, cvHowToPlay, cvPointsSystem, cvKnowledgeHub, cvFAQ, cvAboutUs, cvHelpdesk,
            cvLegal, cvViewLedger, cvTermsConditions, cvContestPricing;
    private Button btnJoinContest;

    public MoreFragment() { }

    /**
     * Views and listeners are bound on every view creation, because a popped back stack entry
     * recreates this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initViews(view);
        initListeners();

        return view;
    }

    private void initListeners(){
        cvInviteFriends.setOnClickListener(this);
        cvMyReferrals.setOnClickListener(this);
        cvHowToPlay.setOnClickListener(this);
        cvPointsSystem.setOnClickListener(this);
        cvKnowledgeHub.setOnClickListener(this);
        cvFAQ.setOnClickListener(this);
        cvAboutUs.setOnClickListener(this);
        cvHelpdesk.setOnClickListener(this);
        cvLegal.setOnClickListener(this);
        cvViewLedger.setOnClickListener(this);
        cvContestPricing.setOnClickListener(this);
        cvTermsConditions.setOnClickListener(this);
        btnJoinContest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The short vibration runs before dispatch, so it happens for every bound view, including
        // any id the switch does not list.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        // Dispatch is by view id, and an id with no case does nothing beyond the vibration.
        switch (v.getId()){
            case R.id.fragment_more_cv_invite_friends:
                // Each card case builds a new fragment instance, so going back to a destination
                // recreates it. The tag is whatever string is given here, which is "PointsSystem"
                // rather than the class name for the points system card.
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new InviteFriendFragment(), "InviteFriendFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_my_referrals:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new MyReferralFragment(), "MyReferralFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_how_to_play:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new HowToPlayFragment(), "HowToPlayFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_points_system:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new PointsSystemFragment(), "PointsSystem").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_knowledge_hub:
                // KnowledgeHubFragment and LegalFragment fetch their content in onCreateView, so
                // each visit sends a fresh request.
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new KnowledgeHubFragment(), "KnowledgeHubFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_faq:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new FAQFragment(), "FAQFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_about_us:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new AboutUsFragment(), "AboutUsFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_helpdesk:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new HelpDeskFragment(), "HelpDeskFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_legal:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new LegalFragment(), "LegalFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_view_ledger:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new ViewLedgerFragment(), "ViewLedgerFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_contest_pricing:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new ContestPricingFragment(), "ContestPricingFragment").addToBackStack(null).commit();
                break;
            case R.id.fragment_more_cv_terms_and_conditions:
                Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container, new TermsConditionsFragment(), "TermsConditionsFragment").addToBackStack(null).commit();
                break;
            // The button is looked up in this layout under the banner component's id.
            case R.id.component_join_contest_banner_btn_join_contest:
                // This replacement is not added to any back stack, unlike the card transactions
                // above.
                FragmentTransaction ft = MainActivity.fragmentManager.beginTransaction();
                ft.replace(R.id.activity_main_fl_container, new Join_Contest_Main(), "Join_Contest_Main");
                ft.commit();
                break;
        }
    }

    private void initViews(View view){
        cvInviteFriends = view.findViewById(R.id.fragment_more_cv_invite_friends);
        cvMyReferrals = view.findViewById(R.id.fragment_more_cv_my_referrals);
        cvHowToPlay = view.findViewById(R.id.fragment_more_cv_how_to_play);
        cvPointsSystem = view.findViewById(R.id.fragment_more_cv_points_system);
        cvKnowledgeHub = view.findViewById(R.id.fragment_more_cv_knowledge_hub);
        cvFAQ = view.findViewById(R.id.fragment_more_cv_faq);
        cvAboutUs = view.findViewById(R.id.fragment_more_cv_about_us);
        cvHelpdesk = view.findViewById(R.id.fragment_more_cv_helpdesk);
        cvLegal = view.findViewById(R.id.fragment_more_cv_legal);
        cvViewLedger = view.findViewById(R.id.fragment_more_cv_view_ledger);
        cvTermsConditions = view.findViewById(R.id.fragment_more_cv_terms_and_conditions);
        cvContestPricing = view.findViewById(R.id.fragment_more_cv_contest_pricing);
        btnJoinContest = view.findViewById(R.id.component_join_contest_banner_btn_join_contest);
    }
}
