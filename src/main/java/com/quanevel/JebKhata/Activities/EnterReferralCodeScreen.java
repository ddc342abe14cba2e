/*
 * Collects a referral code and opens PaymentActivity with it. onCreate finds the views in init and
 * then attaches the pay button's listener in onClicks, so init must run first or the listener
 * would be set on a null view. This screen does not finish, so it stays on the back stack under
 * the payment screen.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;

/**
 * Shown to a user who has not paid: takes a referral code and goes on to the payment screen with it.
 */
public class EnterReferralCodeScreen extends AppCompatActivity {

    EditText et_referral_code;
    Button btn_pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_referral_code);

        init();
        onClicks();
    }

    private void init() {
        et_referral_code = findViewById(R.id.et_referral_code);
        btn_pay = findViewById(R.id.btn_pay);
    }

    private void onClicks() {
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and blocks the move to payment.
                String referralCode = et_referral_code.getText().toString().trim();
                if (referralCode.isEmpty()) {
                    Toast.makeText(EnterReferralCodeScreen.this, getResources().getString(R.string.signin_please_enter_referral_code), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(EnterReferralCodeScreen.this, PaymentActivity.class);
                // The extra key "refrelCode", spelled as here, is the name the payment screen has
                // to read the code under.
                intent.putExtra("refrelCode", referralCode);
                startActivity(intent);
            }
        });
    }
}
