/*
 * Screen in the add-customer flow where the user chooses between entering a starting balance and
 * starting at zero. The customer's name, mobile and address arrive as intent extras, and the
 * choice is kept in startingBalanceStatus by both the row clicks and the radio listeners. Next
 * either forwards the same extras to the balance-entry screen or, with a zero balance, posts the
 * customer to the khata_contacts action when a network is available and returns to the previous
 * screen on success.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AddCustomerModel;
import com.quanevel.JebKhata.Models.SendSmsModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartingBalanceActivity extends AppCompatActivity {

    TextView tv_customer_name;

    Button btn_next;

    LinearLayout ll_starting_balance, ll_zero_balance;

    RadioButton rb_add_balance, rb_zero_balance;

    RadioGroup rg_main;

    /**
     * date holds today as yyyy-MM-dd, set at the end of onCreate before any click can use it.
     */
    String name, mobile, address, date;

    /**
     * Written by the rows and the radio buttons alike; btn_next reads it only when pressed, so the
     * last selection made wins.
     */
    int startingBalanceStatus = 1; // 1: - add starting balance, 0:- zero balance

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting_balance);
        // init must run first: onClicks, getIntentValues and radioGroupFunctionality all use the
        // views it finds.
        init();
        onClicks();
        getIntentValues();
        radioGroupFunctionality();

        Date myDate = Calendar.getInstance().getTime();
        // Four-digit year, then zero-padded month and day, in the device's default locale; this is
        // the date sent with a zero-balance customer.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = dateFormat.format(myDate);
    }

    private void getIntentValues() {

        // Extras that are missing leave the fields null; the name is shown in tv_customer_name.
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            mobile = getIntent().getStringExtra("mobile");
            address = getIntent().getStringExtra("address");

            tv_customer_name.setText(name);

        }
    }

    private void onClicks() {

        // Tapping a whole row selects its radio button and clears the other by hand, keeping one
        // choice and the status in step.
        ll_starting_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_add_balance.setChecked(true);
                rb_zero_balance.setChecked(false);
                startingBalanceStatus = 1;

            }
        });

        ll_zero_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_zero_balance.setChecked(true);
                rb_add_balance.setChecked(false);
                startingBalanceStatus = 0;

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With status 1 nothing is sent here; the balance-entry screen receives the same
                // name, mobile and address, and this screen stays in the back stack.
                if (startingBalanceStatus == 1) {
                    Intent startingBalance = new Intent(StartingBalanceActivity.this, EnterStartingBalanceActivity.class);
                    startingBalance.putExtra("name", name);
                    startingBalance.putExtra("mobile", mobile);
                    startingBalance.putExtra("address", address);
                    startActivity(startingBalance);
                } else {

                    // The result also goes into the shared CommonVariables.connected flag, so code
                    // reading it afterwards sees this latest check.
                    CommonVariables.connected = CommonMethods.isNetworkAvailable(StartingBalanceActivity.this);

                    if (CommonVariables.connected)
                            addCustomerApi();

                     else
                            Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 4 is handled; an empty grantResults, as from an interrupted request,
        // counts as denied.
        if (requestCode == 4) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                addCustomerApi();

            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
            return;

        }

    }

    private void radioGroupFunctionality() {

        // Checking one button unchecks the other, which fires the other's listener with isChecked
        // false; that does nothing, so the two listeners do not bounce back and forth.
        rb_zero_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_add_balance.setChecked(false);
                    startingBalanceStatus = 0;

                }
            }

        });

        rb_add_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_zero_balance.setChecked(false);
                    startingBalanceStatus = 1;

                }
            }

        });

    }

    private void init() {
        tv_customer_name = findViewById(R.id.tv_customer_name);
        btn_next = findViewById(R.id.btn_next);

        ll_starting_balance = findViewById(R.id.ll_starting_balance);
        ll_zero_balance = findViewById(R.id.ll_zero_balance);

        rb_add_balance = findViewById(R.id.rb_add_balance);
        rb_zero_balance = findViewById(R.id.rb_zero_balance);
        rg_main = findViewById(R.id.rg_main);
    }

    /**
     * Creates the customer with customer_id "0", bal_type "0", today's date and an empty last
     * argument. The loader is shown before the call and hidden first in both callbacks.
     */
    private void addCustomerApi() {
        Loader.show(this);

        String user_id = PreferenceConnector.getInstance(StartingBalanceActivity.this).loadSavedPreferences("userid", "");
        String khata_id = PreferenceConnector.getInstance(StartingBalanceActivity.this).loadSavedPreferences("khata_id", "");
        String customer_id = "0";
        String bal_type = "0";

        ApiClient.getApi()
                .addCustomer(
                        "khata_contacts",
                        user_id.trim(),
                        khata_id.trim(),
                        name.trim(),
                        mobile.trim(),
                        address.trim(),
                        customer_id,
                        bal_type,
                        date,
                        ""
                )

                .enqueue(new Callback<AddCustomerModel>() {
                    @Override
                    public void onResponse(Call<AddCustomerModel> call, Response<AddCustomerModel> response) {
                        Loader.hide();

                        if (response.isSuccessful() && response.code() == 200) {

                            // A body status of "true" closes this screen with onBackPressed and
                            // then shows the server's message; any other status shows the message
                            // and stays.
                            if (response.body().getStatus().equalsIgnoreCase("true")) {

                                String message = "Welcome, A new khata has been created in your name at " + PreferenceConnector.getInstance(StartingBalanceActivity.this).loadSavedPreferences("khata_name", "")
                                        + "("+PreferenceConnector.getInstance(StartingBalanceActivity.this).loadSavedPreferences("mobile", "")+").you will receive sms updates when they add your transactions.";

                                onBackPressed();

                                Toast.makeText(StartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(StartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // For a non-2xx reply Retrofit leaves body() null, so getMessage
                            // throws and the catch shows the generic text instead.
                            try {
                                Toast.makeText(StartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<AddCustomerModel> call, Throwable t) {
                        Loader.hide();

                        Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }

                });

    }

    /**
     * Sends message to mobile through the send_msg action; a 200 reply toasts success, while any
     * other reply or a network failure toasts the failure text.
     */
    private void sendSmsApi(String message, String mobile) {

        ApiClient.getApi()
                .sendSms(
                        "send_msg",
                        mobile,
                        message
                )

                .enqueue(new Callback<SendSmsModel>() {
                    @Override
                    public void onResponse(Call<SendSmsModel> call, Response<SendSmsModel> response) {

                        if (response.isSuccessful()) {
                            if (response.code() == 200) {
                                Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<SendSmsModel> call, Throwable t) {
                        Toast.makeText(StartingBalanceActivity.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();

                    }

                });

    }

}
