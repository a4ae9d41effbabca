/*
 * Shows the order id of a finished withdrawal and offers a single way back to the home screen. No
 * other screen of the withdrawal flow is left open behind it.
 */
package com.application.gameoftrades.Transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

/**
 * Confirms a withdrawal with the order id WithdrawMoneyActivity passes as "orderID", and leads
 * back to the home screen.
 */
public class WithdrawSuccessfulActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "WithdrawSuccessfulActivity";

    private TextView tvOrderId;
    private Button btnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_successful);

        initViews();
        initListeners();
        // A missing "orderID" extra shows as "ORDER ID: null", from plain string concatenation.
        tvOrderId.setText("ORDER ID: " + getIntent().getStringExtra("orderID"));
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        // Every click vibrates, but only the home button acts.
        if (v.getId() == R.id.activity_withdraw_successful_btn_home) {
            // CLEAR_TOP finishes the withdrawal screens above MainActivity and starts it afresh,
            // so it opens on the home fragment.
            Intent intent = new Intent(WithdrawSuccessfulActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish closes this screen even when no MainActivity was below it in the task, where
            // CLEAR_TOP would have nothing to clear.
            finish();
        }
    }

    private void initListeners() {
        btnHome.setOnClickListener(this);
    }

    private void initViews() {
        tvOrderId = findViewById(R.id.activity_withdraw_successful_tv_order_id);
        btnHome = findViewById(R.id.activity_withdraw_successful_btn_home);
    }
}
