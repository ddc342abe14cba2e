/*
 * Shows the user's referral code, read from saved preferences, and lets them share it as plain
 * text through the system share chooser. onCreate binds the views, then fills the code label, then
 * attaches click handlers. The code is kept in a field, so the share text built later uses the
 * same value that was displayed. A helper also builds random six-character codes from uppercase
 * letters and digits.
 */
package com.quanevel.JebKhata.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.util.Random;

public class ReferralCodeActivity extends AppCompatActivity {

    TextView tv_invite, tv_referral_code;

    ImageView iv_back;
    LinearLayout ll_invite;

    String referral_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_referral_code);
        init();
        getReferralCode();
        onClicks();

    }

    /**
     * Reads the stored code and falls back to an empty string when none is saved, so the label and
     * the share text are never null. init() must have run first so that tv_referral_code is bound.
     */
    private void getReferralCode() {

        referral_code = PreferenceConnector.getInstance(ReferralCodeActivity.this).loadSavedPreferences("referral_code","");
        tv_referral_code.setText(referral_code);

    }

    private void onClicks() {


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareApp();


            }
        });
    }

    private void init() {

        iv_back = findViewById(R.id.iv_back);
        tv_invite = findViewById(R.id.tv_invite);
        tv_referral_code = findViewById(R.id.tv_referral_code);
        ll_invite = findViewById(R.id.ll_invite);


    }

    private void shareApp() {

        // The share text is the two localized strings followed directly by the code, with no
        // separator added here.
        String str = getResources().getString(R.string.share_whatsapp_text) + getResources().getString(R.string.my_referral_code_is)+referral_code ;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, str);
        // If no app accepts ACTION_SEND text, starting the chooser throws
        // ActivityNotFoundException and a short toast is shown instead of crashing.
        try {
            startActivity(Intent.createChooser(i, "Share using"));
        } catch (ActivityNotFoundException ex) {

            Toast.makeText(ReferralCodeActivity.this, getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }


    }


    protected String random() {
        StringBuilder randStr = new StringBuilder();
        Random generator = new Random();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        while (randStr.length() < 6) {

            // nextFloat() lies in [0,1), so the index ranges from 0 to 35 over the 36 characters;
            // for example 0.5 × 36 = 18 picks 'S'. The loop stops once six characters have been
            // appended.
            int index = (int) (generator.nextFloat() * chars.length());
            randStr.append(chars.charAt(index));
        }

        return randStr.toString();

    }
}
