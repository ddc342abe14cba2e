/*
 * Splash screen that picks the first screen on launch. onCreate applies the saved language and
 * reads the stored payment status and paid flag. onResume posts a delayed check that sends
 * signed-out users to login, and for signed-in users reads the AppData node from Firebase Realtime
 * Database once. That node sets the API base URLs and decides, from the app version and its
 * updates flag, whether to carry on or show an update dialog. Carrying on means updateUserToken,
 * which stores a fresh access token, pushes the messaging token and routes by the paid flag and
 * saved khata state.
 */
package com.quanevel.JebKhata.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.Models.FirebaseDataModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Wait in milliseconds before the signed-out check runs: 3000 ms, so three seconds after each
     * resume.
     */
    private final int DELAY_TIME = 3000;
    /**
     * payment_status starts as the stored JSON text and, if it parses, is replaced by its STATUS
     * value; version receives the installed versionName for comparison with the remote one.
     */
    String payment_status = "", json_response, paid = "",mToken, version = "";
    /**
     * Set just before routing, once a user token arrives: true when the stored paid flag equals
     * "true" ignoring case, else false. Being static, it keeps its value for the whole process and
     * can be read without this instance.
     */
    public static boolean isPaid;
    /**
     * Bound to the looper of the thread that builds the activity, so the posted check runs on the
     * main thread; onPause clears everything queued on it.
     */
    private final Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Applied before anything else reads resources, so the toasts and strings below use the
        // saved language.
        setLanguage();

        payment_status = PreferenceConnector.getInstance(SplashScreenActivity.this).loadSavedPreferences("payment_status", "");

        // The stored value is expected to be a JSON object with a STATUS key. On empty text,
        // malformed JSON or a missing key the JSONException is caught and payment_status keeps the
        // raw stored text, e.g. "", which later routes to the help screen.
        try {
            JSONObject jsonObject = new JSONObject(payment_status);
            payment_status = jsonObject.getString("STATUS");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Compared with "true" only after the user token comes back; any other value, including
        // the empty default, takes the not-paid route.
        paid = PreferenceConnector.getInstance(SplashScreenActivity.this).loadSavedPreferences("paid","");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onPause drops the check a former visit left pending.
        handler();
        // A non-empty is_login marks a signed-in user; only then is the remote config fetched,
        // while the delayed check covers the signed-out case.
        if (!PreferenceConnector.getInstance(this).loadSavedPreferences("is_login","").equalsIgnoreCase(""))
        {
            getDataFromFirebase();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null matches every pending callback and message, so leaving the splash within
        // three seconds does not open the login screen from the background.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Schedules the signed-out fallback. is_login is read when the runnable fires, not when it is
     * posted, so a value cleared in between (as onCancelled does) still counts as signed out.
     */
    private void handler() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String is_login = PreferenceConnector.getInstance(SplashScreenActivity.this).loadSavedPreferences("is_login","");

                if (is_login.equalsIgnoreCase(""))
                {
                    openActivity(LoginScreenActivity.class);
                }
            }
        }, DELAY_TIME);
    }

    /**
     * Route for users whose paid flag is not "true": a khata_created value of "1" opens the main
     * screen, anything else opens khata type selection.
     */
    private void openAccordingToNotPaid() {
        if (PreferenceConnector.getInstance(SplashScreenActivity.this).loadSavedPreferences("khata_created", "").equalsIgnoreCase("1")) {
            openActivity(MainActivity.class);
        } else {
            openActivity(SelectKhataBookTypeActivity.class);
        }
    }

    /**
     * Sends the device's Firebase instance token with the stored, trimmed user id to the
     * user_token_update action. The result is only logged when the body's status is "true";
     * failures and other replies are ignored and do not affect routing.
     */
    private void updateFirebaseToken() {
        final String user_id = PreferenceConnector.getInstance(this).loadSavedPreferences("userid", "");
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mToken = instanceIdResult.getToken();

                // The token is only known once the instance id has been fetched.
                ApiClient.getApi()
                        .updateToken(
                                "user_token_update",
                                mToken,
                                user_id.trim()
                        )

                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response.isSuccessful()) {
                                    if (response.code() == 200) {

                                        if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {
                                            Log.e(">>>", "token updated successfully.");

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {

                            }

                        });
            }


        });


    }

    /**
     * Route for paid users, keyed on the STATUS parsed in onCreate: "TXN_SUCCESS" in any case goes
     * on to main or khata type selection as in the not-paid route; "0", any other value or the raw
     * unparsed text opens the help screen.
     */
    private void openAccordingToPaid() {

        if (payment_status.equalsIgnoreCase("0")) {
            openActivity(HelpScreenActivity.class);

        } else if (payment_status.equalsIgnoreCase("TXN_SUCCESS")) {
            if (PreferenceConnector.getInstance(SplashScreenActivity.this).loadSavedPreferences("khata_created", "").equalsIgnoreCase("1")) {
                openActivity(MainActivity.class);
            } else {
                openActivity(SelectKhataBookTypeActivity.class);
            }

        } else {
            openActivity(HelpScreenActivity.class);
        }
    }


    /**
     * Reads the saved language code under the key "languege", defaulting to "en" when none is
     * stored, and hands it to the shared helper for this activity.
     */
    private void setLanguage() {
        String language = PreferenceConnector.getInstance(this).loadSavedPreferences("languege", "en");
        CommonMethods.changeLanguage(language, this);
    }

    /**
     * Exchanges the stored phone number for an access token on the second API client. Only a 200
     * reply whose body has access_token leads on to the paid or not-paid route; every other
     * outcome ends on the login screen.
     */
    private void updateUserToken() {
        String mobile = PreferenceConnector.getInstance(SplashScreenActivity.this)
                .loadSavedPreferences("mobile", "");

        String country_code = PreferenceConnector.getInstance(SplashScreenActivity.this)
                .loadSavedPreferences("country_code", "");

        // Formatting the number in international format.
        if (!mobile.startsWith("+")) {
            // Plain concatenation: a country_code of "+44" and a mobile of "7700900123" give
            // "+447700900123", while a stored number that already starts with "+" is sent
            // unchanged.
            mobile = country_code+mobile;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_no", mobile);

        ApiClient.getApiSplitwise()
                .updateUserToken(params)
                .enqueue(new Callback<JsonObject>() {
                             @Override
                             public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                 if (response.isSuccessful() && response.code() == 200)
                                 {
                                     if (response.body()!=null) {
                                         if (response.body().get("access_token")!=null){
                                             // The token is saved before routing, and so before
                                             // openActivity finishes the splash.
                                             PreferenceConnector.getInstance(SplashScreenActivity.this).savePreferences("user_token",
                                                     response.body().get("access_token").getAsString());
                                             // Started but not awaited: routing below goes ahead
                                             // whether or not the token upload succeeds.
                                             updateFirebaseToken();

                                             if (paid.equalsIgnoreCase("true")) {

                                                 isPaid = true;
                                                 openAccordingToPaid();

                                             } else  {
                                                 isPaid = false;
                                                 openAccordingToNotPaid();
                                             }

                                         }

                                     }

                                 } else {
                                     // For a non-2xx reply Retrofit leaves body() null, so the
                                     // lookup throws and the catch shows the generic text; a 2xx
                                     // reply other than 200 can still show the server's Message.
                                     try {
                                         Toast.makeText(SplashScreenActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                         Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                     }
                                 }
                                 // No token came, so no screen was opened: the user signs in again.
                                 if (!isFinishing()) openActivity(LoginScreenActivity.class);
                             }

                             @Override
                             public void onFailure(Call<JsonObject> call, Throwable t) {
                                 // String.valueOf turns a null message into the text "null", which
                                 // Log accepts.
                                 Log.e(">>>", String.valueOf(t.getMessage()));
                                 Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                 // A network or conversion failure sends the user to login but
                                 // leaves is_login as it was.
                                 openActivity(LoginScreenActivity.class);

                             }
                         }
                );
    }

    /**
     * Reads the AppData node a single time; the listener is not kept for later changes.
     */
    private void getDataFromFirebase() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("AppData");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                FirebaseDataModal dataModal = snapshot.getValue(FirebaseDataModal.class);
                // These globals are set before the calls below, so the token requests that follow
                // use the hosts from the node.
                ApiClient.baseUrl = dataModal.getBaseUrl();
                CommonVariables.baseImageUrl = dataModal.getImagesUrl();
                ApiClient.baseUrlSplitwise = dataModal.getBaseUrlSplitwise();

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;

                    // Text match ignoring case only: a remote "1.2" and an installed "1.2.0" count
                    // as different and fall through to the updates flag.
                    if (dataModal.getAppVersion().equalsIgnoreCase(version))
                    {
                        updateUserToken();
                    }

                    else {

                        // updates "0" ignores the mismatch and carries on, "1" offers an optional
                        // update, "2" a forced one; with any other value none of the branches runs
                        // and no screen is opened from here.
                        if (dataModal.getUpdates().equalsIgnoreCase("0"))
                        {
                            updateUserToken();
                        }
                        else if (dataModal.getUpdates().equalsIgnoreCase("1"))
                        {
                            showAlert(dataModal.getUpdateTitle(),dataModal.getUpdateMessage(),"1");
                        }
                        else if (dataModal.getUpdates().equalsIgnoreCase("2"))
                        {
                            showAlert(dataModal.getUpdateTitle(),dataModal.getUpdateMessage(),"2");
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a read error the login flag is cleared too, so the next launch is treated as
                // signed out.
                Log.e(">>>",error.getMessage());
                PreferenceConnector.getInstance(SplashScreenActivity.this).savePreferences("is_login","");
                openActivity(LoginScreenActivity.class);
            }
        });
    }

    /**
     * Shows the update dialog described by the remote title and message; only updateType "1" adds
     * a way to continue.
     */
    private void showAlert(String update_title, String update_message, String updateType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(update_title);
        builder.setMessage(update_message);

        // Back presses and outside taps cannot close it, so the buttons are the only way out.
        builder.setCancelable(false);

        // "1" adds "Update Later", which resumes the normal flow through updateUserToken; any
        // other type gets only "Update Now" and offers no path past the splash.
        if (updateType.equalsIgnoreCase("1"))
        {
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CommonMethods.updateAppFromPlayStore(SplashScreenActivity.this);
                }
            });
            builder.setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateUserToken();
                    dialogInterface.dismiss();
                }
            });
        }
        else
        {
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CommonMethods.updateAppFromPlayStore(SplashScreenActivity.this);

                }
            });

        }

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Finishes the splash so Back from the next screen does not return here. The splash's own
     * extras (those of a task alarm's notification) are handed on.
     */
    private void openActivity(Class tClass) {
        Intent intent = new Intent(this, tClass);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
