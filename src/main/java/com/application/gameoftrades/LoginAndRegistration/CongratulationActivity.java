/*
 * Shows a closing screen whose one button opens LoginActivity and closes this screen. It also
 * keeps the status and navigation bars hidden. initViews must run in onCreate before any window
 * callback, because onWindowFocusChanged and onSystemUiVisibilityChange both write through the
 * decorView it captures.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

public class CongratulationActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener, View.OnClickListener {

    private Button btnPlay;

    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);

        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()){
            case R.id.activity_congratulation_btn_play:
                Intent loginIntent = new Intent(this,LoginActivity.class);
                // CLEAR_TOP drops any activities that sit above an existing LoginActivity in the
                // task.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                // Finishing here means Back from the login screen does not come back to this
                // screen.
                finish();
                break;
        }
    }

    private void initViews() {
        btnPlay = findViewById(R.id.activity_congratulation_btn_play);
        //To Get Window Control
        decorView = getWindow().getDecorView();
        // Registering here lets onSystemUiVisibilityChange hide the bars again whenever the system
        // shows them.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    private void initListeners() {
        btnPlay.setOnClickListener(this);
    }

    //This snippet hides the system bars.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied on each focus gain rather than once, so the bars are hidden again whenever
            // the window comes back into focus.
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Detect when the navigation bar is revealed
        if (visibility == 0) {
            // Zero means none of the hide flags remain set, so the whole set is put back.
            decorView.setSystemUiVisibility(hideSystemBars());
        }

    }

    /**
     * The LAYOUT flags place content as if the bars were absent, so it does not shift when a swipe
     * briefly reveals them.
     */
    private int hideSystemBars() {

        // Immersive sticky mode hiding both status and navigation bars
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

    }
}
