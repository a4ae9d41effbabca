/*
 * Hosts the account verification screens in one container. onCreate binds the back icon, stores
 * the content resolver and fragment manager in static fields, and adds
 * AccountVerificationHomeFragment on a fresh start. The home fragment adds further fragments on
 * top, and the system back press removes them one at a time until one is left, when the activity
 * finishes.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.application.gameoftrades.R;

public class AccountVerificationActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "WithdrawMoneyActivity";

    /**
     * Both fields are static, so every instance shares them and they hold the values from the most
     * recently created activity.
     */
    public static ContentResolver contentResolver;
    public static FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        /// INITIALIZING VIEWS WITH COMPONENTS
        initViews();

        /// ON CLICK LISTENER IS ATTACHED TO COMPONENTS
        initListeners();

        /// INITIALIZING UTILITIES
        initUtility();

        /// HOME FRAGMENT LOADS FIRST TIME
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragments it held, so adding the home
        // fragment again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.activity_withdraw_fl_container, new AccountVerificationHomeFragment(), "WithdrawMoneyHomeFragment").commit();
        }

    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
    }

    private void initViews() {
        ivBack = findViewById(R.id.component_transactions_actionbar_iv_back);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.activity_withdraw_fl_container);

        if (fragment != null) {
            // The fragment added last to the container is removed only while the manager holds
            // more than one fragment; otherwise the activity closes.
            if (fragmentManager.getFragments().size() > 1) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            } else {
                finish();
            }
        }
    }

    private void initUtility() {
        contentResolver = this.getContentResolver();
    }

    @Override
    public void onClick(View v) {
        // Unlike the system back press, this closes the activity even when verification fragments
        // are stacked on top.
        if (v.getId() == R.id.component_transactions_actionbar_iv_back) {
            finish();
        }
    }

}
