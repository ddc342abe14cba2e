/*
 * Settings screen for the message and notification switches, the app language and the installed
 * version label. Switch states start from saved preferences, and each toggle is sent to the server
 * when a network is available. The new values are saved locally only after the server reports
 * success. Picking a language applies the locale, saves it, raises a shared flag and restarts this
 * screen; the flag then makes Back open MainActivity. A touch flag keeps programmatic spinner
 * selections from triggering that restart.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.Constants;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements SwitchButton.OnCheckedChangeListener {

    private ImageView iv_back;
    private SwitchButton messageSwitchBtn, notificationSwitchBtn;

    /**
     * User's notification switch status
     */
    private String notificationStatus = "1";
    /**
     * User's message switch status
     */
    private String messageStatus = "1";

    Spinner languageSpinner;

    /**
     * Stays null if the package lookup in onCreate fails.
     */
    String versionName;

    /**
     * Set by the first touch on the spinner. Until then onItemSelected ignores selections,
     * including the one made by setDefaultLanguageSelection.
     */
    boolean isSpinnerTouched = false;
    TextView versionNameTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        languageSpinner = findViewById(R.id.languageSpinner);

        // Get reference to notification switch layout
        messageSwitchBtn = findViewById(R.id.messageSwitch);
        notificationSwitchBtn = findViewById(R.id.notificationSwitch);
        iv_back = findViewById(R.id.iv_back);
        versionNameTxt = findViewById(R.id.versionNameTxt);


        // Setting event on switch toggling
        messageSwitchBtn.setOnCheckedChangeListener(this);
        notificationSwitchBtn.setOnCheckedChangeListener(this);


        // Load the saved message and notification status
        messageStatus = PreferenceConnector.getInstance(SettingsActivity.this).loadSavedPreferences("message_status", "1");
        notificationStatus = PreferenceConnector.getInstance(SettingsActivity.this).loadSavedPreferences("notification_status", "1");


        // A null, empty or "1" value turns the switch on and "0" turns it off. Any other stored
        // value leaves the switch in its layout state.
        if (messageStatus != null && !messageStatus.equalsIgnoreCase("") && !messageStatus.equalsIgnoreCase("1")) {
            if (messageStatus.equalsIgnoreCase("0")) {
                messageSwitchBtn.setChecked(false);
            }
        } else {
            messageSwitchBtn.setChecked(true);
        }

        if (notificationStatus != null && !notificationStatus.equalsIgnoreCase("") && !notificationStatus.equalsIgnoreCase("1")) {
            if (notificationStatus.equalsIgnoreCase("0")) {
                notificationSwitchBtn.setChecked(false);
            }
        } else {
            notificationSwitchBtn.setChecked(true);
        }


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

            // The label shows the version name of the installed package.
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionNameTxt.setText(getResources().getString(R.string.version) + versionName);

        setLanguageAdapter();
    }


    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Any view other than the message switch is treated as the notification switch, since only
        // these two register this listener.
        if (view == messageSwitchBtn) {

            if (isChecked)
                messageStatus = "1";
            else
                messageStatus = "0";
        } else {
            if (isChecked)
                notificationStatus = "1";
            else
                notificationStatus = "0";
        }

        // When offline, the field changes but nothing is sent or saved. The stored status keeps
        // its old value, so the switch shows that old value the next time the screen is created.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(SettingsActivity.this);

        if (CommonVariables.connected)
            updateNotification();
    }




    /**
     * Method to update notification status to the server
     */
    private void updateNotification() {
        // Get user id from session
        String userId = PreferenceConnector.getInstance(SettingsActivity.this).loadSavedPreferences("userid", "");

        // Perform the API call to update message and notification status
        ApiClient.getApi().updateNotification("update_notification",
                messageStatus,
                notificationStatus,
                userId.trim()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Preferences are written only when the body's status is "true"
                // (case-insensitive). A rejected update leaves local storage unchanged while the
                // fields keep the new values.
                if (response.isSuccessful() && response.code() == 200) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("status").getAsString().equalsIgnoreCase("true")) {

                        Log.e(">>>", "successful");

                        PreferenceConnector.getInstance(SettingsActivity.this).savePreferences("notification_status", notificationStatus);
                        PreferenceConnector.getInstance(SettingsActivity.this).savePreferences("message_status", messageStatus);

                    }
                } else {
                    Log.e(">>>", "failed");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a transport failure only a toast is shown and nothing is saved.
                Log.e(">>>", "failed");
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * The list order fixes the positions used below: 0 is English (en), 1 is Hindi (hi) and 2 is
     * Punjabi (pa).
     */
    private void setLanguageAdapter() {

        List<String> list = new ArrayList<String>();


        list.add("English");
        list.add("हिन्दी");
        list.add("ਪੰਜਾਬੀ");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(dataAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selections made before any touch are skipped. Without this guard, the selection
                // made by setDefaultLanguageSelection would call refreshActivity each time the
                // screen is created.
                if(isSpinnerTouched){
                if (position == 0) {
                    CommonMethods.changeLanguage("en", SettingsActivity.this);
                    PreferenceConnector.getInstance(SettingsActivity.this).savePreferences("languege", "en");
                } else if (position == 1) {
                    CommonMethods.changeLanguage("hi", SettingsActivity.this);
                    PreferenceConnector.getInstance(SettingsActivity.this).savePreferences("languege", "hi");
                } else {
                    CommonMethods.changeLanguage("pa", SettingsActivity.this);
                    PreferenceConnector.getInstance(SettingsActivity.this).savePreferences("languege", "pa");
                }

                // Constants.isLanguageSelected is static, so it survives the restart and later
                // makes onBackPressed open MainActivity.
                Constants.isLanguageSelected = true;

                refreshActivity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        languageSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                isSpinnerTouched = true;

                // Returning false lets the spinner still handle the touch and open its dropdown.
                return false;
            }
        });

        setDefaultLanguageSelection();
    }

    private void setDefaultLanguageSelection() {

        // The default "en" selects index 0. Any unrecognized stored code falls to index 2; for
        // example "fr" selects Punjabi.
        String selected_languge = PreferenceConnector.getInstance(SettingsActivity.this).loadSavedPreferences("languege", "en");

        if(selected_languge.equalsIgnoreCase("en")){
            languageSpinner.setSelection(0);
        }else if(selected_languge.equalsIgnoreCase("hi")){

            languageSpinner.setSelection(1);

        }else{

            languageSpinner.setSelection(2);
        }

    }

    @Override
    public void onBackPressed() {

        // After a language change, Back starts a new MainActivity before finishing; otherwise it
        // only finishes.
        if(Constants.isLanguageSelected){
            startActivity(new Intent(SettingsActivity.this,MainActivity.class));
        }
        finish();

        // Passing 0, 0 suppresses the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes and restarts this screen with the same intent and no transition animations, so the
     * new instance is created after changeLanguage has run. isSpinnerTouched starts as false again
     * in that new instance.
     */
    private void refreshActivity(){

        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

}
