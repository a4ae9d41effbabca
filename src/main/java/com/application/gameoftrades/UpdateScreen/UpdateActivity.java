/*
 * Shows the update screen, whose button opens the app's web address from Constants in whatever app
 * handles web links. Only the update button gets a listener.
 */
package com.application.gameoftrades.UpdateScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.Constants;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnUpdate;
    private TextView tvLastUpdatedOn,tvWhatsNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_update_btn_update:
                jumpToBrowser();
                break;
        }
    }

    private void jumpToBrowser(){
        // ACTION_VIEW with an https URI lets the system choose a browser; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Constants.URL_WEB_GOT));
        startActivity(intent);
    }

    private void initListeners(){
        btnUpdate.setOnClickListener(this);
    }

    private void initViews(){
        btnUpdate=findViewById(R.id.activity_update_btn_update);
        tvLastUpdatedOn=findViewById(R.id.activity_update_tv_last_updated_on);
        tvWhatsNew=findViewById(R.id.activity_update_tv_whats_new);
    }
}
