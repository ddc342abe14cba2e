/*
 * Runs phone-number sign-in for the app and prepares the country, dialling code and currency sent
 * with the login request. On resume it checks GPS and location permissions, reverse-geocodes the
 * last known location to a country name, then reads the remote "AppData" node and loads the
 * server's country list to pick a matching dialling code (or falls back to India, +91, INR). The
 * user enters a number, requests an OTP through Firebase phone auth and submits it; success, or
 * instant verification, leads to a second "AppData" read and an app-version check before the login
 * API is called. The login response is stored in preferences, an access token is fetched and
 * saved, the push token is sent to the server, and the screen hands over to HelpScreenActivity.
 * Shared fields (country, countryCode, currencyCode, mVerificationId, the two country lists) carry
 * state between these asynchronous callbacks, so their order matters.
 */
package com.quanevel.JebKhata.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.LocalDatabase.DatabaseClient;
import com.quanevel.JebKhata.LocalDatabase.Users;
import com.quanevel.JebKhata.Models.CountriesModal;
import com.quanevel.JebKhata.Models.FirebaseDataModal;
import com.quanevel.JebKhata.Models.LoginModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.GPSTracker;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginScreenActivity extends AppCompatActivity {

    /**
     * Last known coordinates, set in getLocation only when the fused provider returns a location;
     * they feed getAddress and are not read anywhere else here.
     */
    public double lat;
    public double lng;


    LinearLayout enterNoLyt;
    Button btn_request_otp;
    EditText et_otp, et_phoneNumber;
    private FirebaseAuth mAuth;
    /**
     * Id returned by onCodeSent for the current request; cleared before each new request so
     * onVerificationCompleted can tell whether a code has already been sent.
     */
    String mVerificationId;
    LinearLayout ll_request_again;
    TextView tv_request_again;
    /**
     * Resend token kept from onCodeSent; the resend link calls requestOtp without passing it.
     */
    PhoneAuthProvider.ForceResendingToken savedtoken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    /**
     * country holds the geocoded or chosen country name and is sent to the login API; otpStatus
     * becomes "1" once a code has been sent.
     */
    String phoneNumber = "", code = "", otpStatus = "0", CHECKSUMHASH = "", order_id = "", version = "", country = "";

    TextView countryCodeTxt;
    /**
     * countryCode always carries a leading "+" once set by getCountries or the popup, because both
     * add it when the server value lacks one.
     */
    String countryCode = "", currencyCode;
    /**
     * countries is the list the popup adapter displays and is filtered in place by the search box;
     * countriesDummy keeps the full server list used to rebuild it.
     */
    ArrayList<CountriesModal.CountryData> countries = new ArrayList<>();
    ArrayList<CountriesModal.CountryData> countriesDummy = new ArrayList<>();

    String mToken;

    GPSTracker gpsTracker;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set only when every location permission is granted, so onResume stops re-running the GPS and
     * permission check after that.
     */
    boolean isPermissionGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        init();
        onClicks();
        // Concatenates the current time in milliseconds with the phone field's text; at this point
        // in onCreate the field holds only its initial layout text.
        order_id = "" + Calendar.getInstance().getTimeInMillis() + et_phoneNumber.getText();


        // Callbacks passed to verifyPhoneNumber in requestOtp; each hides the loader shown by
        // requestOtp before acting.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Loader.hide();
                code = phoneAuthCredential.getSmsCode();
                if (code != null) {
                    et_otp.setText(code);
                }
                // A null id means onCodeSent has not fired since the last request, so
                // auto-verification goes straight to the version check and login; if a code was
                // already sent, the filled-in OTP still has to be submitted.
                if (mVerificationId == null)
                    getDataFromFirebase();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Loader.hide();
                // Only these two failure types show a toast; any other failure just hides the
                // loader with no message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(LoginScreenActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {

                    Toast.makeText(LoginScreenActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();


                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Loader.hide();
                et_otp.setVisibility(View.VISIBLE);
                // The button label doubles as the screen's state: the click handler reads it to
                // decide between requesting and submitting.
                btn_request_otp.setText(getResources().getString(R.string.submit));
                ll_request_again.setVisibility(View.VISIBLE);
                et_otp.requestFocus();
                // Locks the number once a code is sent so the OTP stays tied to the number it was
                // sent to.
                et_phoneNumber.setEnabled(false);

                otpStatus = "1";
                savedtoken = token;
                mVerificationId = verificationId;

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isPermissionGranted) {
            checkLocationVerification();
        }
    }

    private void checkLocationVerification() {
        gpsTracker = new GPSTracker(this);
        // When GPS tracking is off only the settings alert is shown; location, geocoding and the
        // country list load do not start on this pass.
        if (gpsTracker.getIsGPSTrackingEnabled()) {
            requestPermission();
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    private void requestPermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // Both location permissions must be granted before the location lookup starts.
                if (report.areAllPermissionsGranted()) {

                    isPermissionGranted = true;
                    getLocation();

                }
                // Checked independently of the grant branch; a plain denial that is not permanent
                // does nothing here and is retried on the next onResume.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt without showing a custom rationale
                // first.
                token.continuePermissionRequest();
            }
        })
                .onSameThread()
                .check();
    }


    // navigating user to app settings
    private void openSettings() {
        // Opens this app's details page in system settings, where permanently denied permissions
        // can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Coming back from settings triggers onResume, which runs the permission check again.
        startActivityForResult(intent, 101);
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setCancelable(false);
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openSettings();
            }
        });
        builder.show();
    }

    @SuppressLint("MissingPermission")
    public void getLocation() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Returns only when both fine and coarse are denied; either one granted is enough to
            // ask for the last location.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Uses the cached last location rather than requesting a fresh fix, so it can come
            // back null on a device with no recent fix.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                                getAddress(lat, lng);
                            } else {
                                // Without a location the country name stays empty, so getCountries
                                // finds no match and applies its default.
                                getFirebaseData();
                            }
                        }
                    });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a credential from the id saved in onCodeSent and the typed code; any exception while
     * building it is shown on the OTP field as an invalid code.
     */
    private void verifyVerificationCode(String code) {
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            e.printStackTrace();
            Loader.hide();
            et_otp.setError(getResources().getString(R.string.invalid_code_entered));
        }
    }

    /**
     * Signs in with the credential; the listener is bound to this activity so it runs on the UI
     * thread while the activity is active.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Keeps the loader visible; the login chain hides it later in
                            // updateUserToken or on a failure path.
                            getDataFromFirebase();
                        } else {
                            Loader.hide();
                            String message = getResources().getString(R.string.something_went_wrong_);
                            // Invalid-credential errors get the specific invalid-code text; every
                            // other failure shows the generic message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = getResources().getString(R.string.invalid_code_entered);
                            }
                            et_otp.setError(message);
                        }
                    }
                });
    }

    private void onClicks() {

        countryCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountriesPopup();
            }
        });


        // One button serves both steps; which step runs is decided by comparing its current label
        // with the localized resource strings, ignoring case.
        btn_request_otp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (CommonMethods.isNetworkAvailable(LoginScreenActivity.this)) {
                    if (btn_request_otp.getText().toString().equalsIgnoreCase(getResources().getString(R.string.request_otp))) {
                        // Clearing the id marks a fresh request so onVerificationCompleted treats
                        // an instant verification as a full sign-in.
                        mVerificationId = null;
                        requestOtp();

                    } else if (btn_request_otp.getText().toString().equalsIgnoreCase(getResources().getString(R.string.submit))) {
                        // The loader shown here is hidden by the sign-in failure path or at the
                        // end of the login chain.
                        Loader.show(LoginScreenActivity.this);
                        verifyVerificationCode(et_otp.getText().toString());
                    }
                } else {
                    Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Resending resets the id and repeats the same request path as the first request.
        tv_request_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerificationId = null;
                if (CommonMethods.isNetworkAvailable(LoginScreenActivity.this)) {
                    requestOtp();
                } else {
                    Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the OTP request for the selected dialling code plus the typed number.
     */
    private void requestOtp() {

        phoneNumber = et_phoneNumber.getText().toString();
        // Only an empty field is rejected; no other format check is applied before the request.
        if (phoneNumber.equalsIgnoreCase("")) {
            Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.please_enter_phone_no), Toast.LENGTH_SHORT).show();

            return;

        }
        Loader.show(LoginScreenActivity.this);
        // The number sent is countryCode followed by the typed digits, e.g. "+91" and "9876543210"
        // give "+919876543210"; the provider waits up to 60 seconds for auto-retrieval.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + phoneNumber, 60, TimeUnit.SECONDS, LoginScreenActivity.this, mCallbacks);

    }

    private void init() {
        enterNoLyt = findViewById(R.id.enterNoLyt);
        countryCodeTxt = findViewById(R.id.countryCodeTxt);
        ll_request_again = findViewById(R.id.ll_request_again);
        tv_request_again = findViewById(R.id.tv_request_again);


        // Firebase auth instance used by signInWithPhoneAuthCredential.
        mAuth = FirebaseAuth.getInstance();

        btn_request_otp = findViewById(R.id.btn_request_otp);
        et_otp = findViewById(R.id.et_otp);
        et_phoneNumber = findViewById(R.id.et_phone_no);

    }

    /**
     * Calls the login endpoint with the full number and the country, dialling code and currency
     * chosen earlier, then stores the returned profile in preferences.
     */
    private void loginUserApi() {
        Loader.show(this);
        final String number = countryCode + phoneNumber;
        // The number is trimmed before sending; country, countryCode and currencyCode come from
        // getCountries or the country popup.
        Call<LoginModal> call = ApiClient.getApi().loginUser("login_user", number.trim(), country, countryCode, currencyCode);
        call.enqueue(new Callback<LoginModal>() {
            @Override
            public void onResponse(Call<LoginModal> call, Response<LoginModal> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // The "mobile" entry stores the typed number without the dialling code, while
                    // the other entries come from the response body.
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("mobile", et_phoneNumber.getText().toString());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("userid", response.body().getRespones().getId());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("is_login", "yes");
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("referral_code", response.body().getRespones().getReff_code());
                    // The payment value is written under both "payment_status" and "payment", and
                    // the khata value under both "khata_created" and "get_khata", so readers of
                    // either key see the same value.
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("payment_status", response.body().getRespones().getPayment());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("khata_created", response.body().getRespones().getKhata());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("payment", response.body().getRespones().getPayment());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("get_khata", response.body().getRespones().getKhata());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("username", response.body().getRespones().getName());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("currency", response.body().getRespones().getCurrency_code());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("country_name", response.body().getRespones().getCountry());
                    PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("country_code", response.body().getRespones().getCountry_code());

                    // The loader is left visible here; updateUserToken hides it when its call
                    // returns.
                    updateUserToken();

                } else {
                    Loader.hide();
                    try {
                        // A failed response usually has no parsed body, so reading its message can
                        // throw; the catch falls back to the generic message.
                        Toast.makeText(LoginScreenActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModal> call, Throwable t) {
                Loader.hide();
                Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the device's instance token and posts it with the saved user id; the result only
     * produces a log line and failures are ignored.
     */
    private void updateFirebaseToken() {

        // The user id was saved by loginUserApi before this runs.
        String user_id = PreferenceConnector.getInstance(LoginScreenActivity.this).loadSavedPreferences("userid", "");

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(LoginScreenActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        mToken = instanceIdResult.getToken();

                        // The token is sent under the "user_token_update" action with the trimmed
                        // user id.
                        Call<JsonObject> call = ApiClient.getApi().updateToken("user_token_update", mToken, user_id.trim());
                        call.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                if (response.isSuccessful() && response.code() == 200) {
                                    String status = response.body().get("status").getAsString();
                                    if (status.equalsIgnoreCase("true")) {
                                        Log.e(">>>", "token updated successfully.");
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
     * Requests an access token for the signed-in number from the second API client and, on
     * success, saves it and moves to the help screen.
     */
    private void updateUserToken() {
        HashMap<String, Object> params = new HashMap<>();
        // Uses the country code stored from the login response rather than the local countryCode,
        // joined to the typed number, e.g. "+91" and "9876543210".
        String c_code = PreferenceConnector.getInstance(LoginScreenActivity.this).loadSavedPreferences("country_code", "");
        params.put("phone_no",  c_code + phoneNumber);

        Call<JsonObject> call = ApiClient.getApiSplitwise().updateUserToken(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200) {
                    // Navigation only happens when the body carries an "access_token"; otherwise
                    // the server's "Message" text is shown.
                    if (response.body()!=null && response.body().get("access_token")!=null) {
                        String token = response.body().get("access_token").getAsString();
                        PreferenceConnector.getInstance(LoginScreenActivity.this).savePreferences("user_token", token);

                        // The push-token update is started but not awaited before this activity
                        // finishes.
                        updateFirebaseToken();

                        Intent i = new Intent(LoginScreenActivity.this, HelpScreenActivity.class);
                        startActivity(i);
                        // Finishing removes the login screen from the back stack, so Back from the
                        // help screen does not return here.
                        finish();
                    } else {
                        try{
                            // Falls back to the generic message when the body has no "Message"
                            // entry or cannot be read.
                            Toast.makeText(LoginScreenActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try{
                        Toast.makeText(LoginScreenActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Loader.hide();
                Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inserts a Users row with the typed phone number and empty name and image through the local
     * database on a background thread.
     */
    private void saveUserLocally() {
        class SaveUser extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                Users users = new Users();
                users.setName("");
                users.setPhone_number(et_phoneNumber.getText().toString());
                users.setImage("");


                DatabaseClient.getInstance(LoginScreenActivity.this)
                        .getAppDatabase()
                        .operations()
                        .insert(users);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        new SaveUser().execute();
    }

    /**
     * Reads the "AppData" node once, refreshes the API base URLs from it, then decides by app
     * version whether to log in, offer an update or require one.
     */
    private void getDataFromFirebase() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();

        myRef.child("AppData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Copies the remote endpoints into the static ApiClient and CommonVariables fields
                // before any login call below is made.
                FirebaseDataModal firebaseDataModal = dataSnapshot.getValue(FirebaseDataModal.class);
                ApiClient.baseUrl = firebaseDataModal.getBaseUrl();
                CommonVariables.baseImageUrl = firebaseDataModal.getImagesUrl();

                ApiClient.baseUrlSplitwise = firebaseDataModal.getBaseUrlSplitwise();

                PackageInfo pInfo = null;
                try {
                    pInfo = LoginScreenActivity.this.getPackageManager().getPackageInfo(LoginScreenActivity.this.getPackageName(), 0);
                    version = pInfo.versionName;
                    // Matching versions log in directly; otherwise the "updates" flag picks the
                    // path: "0" logs in anyway, "1" offers an optional update and "2" shows an
                    // update-only dialog.
                    if (firebaseDataModal.getAppVersion().equalsIgnoreCase(version)) {
                        loginUserApi();
                    } else {
                        if (firebaseDataModal.getUpdates().equalsIgnoreCase("0")) {
                            loginUserApi();
                        } else if (firebaseDataModal.getUpdates().equalsIgnoreCase("1")) {
                            showAlert(firebaseDataModal.getUpdateTitle(), firebaseDataModal.getUpdateMessage(), "1");
                        } else if (firebaseDataModal.getUpdates().equalsIgnoreCase("2")) {
                            showAlert(firebaseDataModal.getUpdateTitle(), firebaseDataModal.getUpdateMessage(), "2");
                        }
                    }


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

                Log.e(">>>", databaseError.getMessage());
                // A cancelled read only logs and hides the loader; no message is shown to the
                // user.
                Loader.hide();
            }
        });
    }

    /**
     * Shows a non-cancelable update dialog; type "1" adds "Update Later", which continues to
     * loginUserApi, while any other type offers only "Update Now", so the login cannot continue
     * from the dialog.
     */
    private void showAlert(String update_title, String update_msg, String update_type) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(update_title);
        alert.setMessage(update_msg);
        alert.setCancelable(false);

        if (update_type.equalsIgnoreCase("1")) {
            alert.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The button does not dismiss the dialog, so it is still showing if the user
                    // returns without updating.
                    CommonMethods.updateAppFromPlayStore(LoginScreenActivity.this);

                }

            });

            alert.setNegativeButton("Update Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loginUserApi();
                    dialog.dismiss();
                }

            });
        } else {
            alert.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CommonMethods.updateAppFromPlayStore(LoginScreenActivity.this);

                }

            });
        }

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Reverse-geocodes to a country name in the device's default locale; getCountries later
     * compares it with the server's names ignoring case.
     */
    private void getAddress(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one address; an empty or null result leaves country unchanged.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                country = addresses.get(0).getCountryName();
            }
            // Both the normal path and the IOException path continue to getFirebaseData, so a
            // geocoding failure only affects the country match.
            getFirebaseData();
        } catch (IOException ex) {
            ex.printStackTrace();
            getFirebaseData();
        }

    }

    /**
     * Loads the server's countries into both lists, picks the dialling and currency codes for the
     * geocoded country and hides the loader shown by getFirebaseData.
     */
    private void getCountries() {
        Call<CountriesModal> call = ApiClient.getApi().getCountries("country");
        call.enqueue(new Callback<CountriesModal>() {
            @Override
            public void onResponse(Call<CountriesModal> call, Response<CountriesModal> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null && response.body().getStatus().equalsIgnoreCase("true")) {
                        countries.addAll(response.body().getRespones());
                        countriesDummy.addAll(response.body().getRespones());
                        // Stops at the first name that matches ignoring case; e.g. "india" matches
                        // "India" and sets the dialling code and currency from that row.
                        for (int i = 0; i < countries.size(); i++) {
                            if (country.equalsIgnoreCase(countries.get(i).getCountryName())) {
                                countryCode = countries.get(i).getDiallingCode();
                                currencyCode = countries.get(i).getCurrencyCode();
                                // Normalizes the dialling code to a leading "+", e.g. "91" becomes
                                // "+91", matching what the popup stores.
                                if (!countryCode.startsWith("+")) {
                                    countryCode = "+" + countryCode;
                                }
                                countryCodeTxt.setText(countryCode);
                                break;

                            }
                        }
                        // No match (empty or unmatched country) applies the India defaults; the
                        // on-screen code label is not updated in this branch.
                        if (countryCode.equalsIgnoreCase("")) {
                            country = "India";
                            countryCode = "+91";
                            currencyCode = "INR";
                        }

                    } else {
                        Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        // A response without status "true" closes every activity in this task,
                        // ending the app's visible screens.
                        finishAffinity();
                    }

                } else {
                    Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
                Loader.hide();
            }

            @Override
            public void onFailure(Call<CountriesModal> call, Throwable t) {
                // A network failure shows a toast but leaves the screen open with the country data
                // unset.
                Toast.makeText(LoginScreenActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                Loader.hide();
            }
        });
    }

    /**
     * Shows the loader, reads the "AppData" node once to set the API base URLs, and then loads the
     * country list, which needs those URLs.
     */
    private void getFirebaseData() {
        Loader.show(this);

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();

        myRef.child("AppData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                FirebaseDataModal firebaseDataModal = dataSnapshot.getValue(FirebaseDataModal.class);
                ApiClient.baseUrl = firebaseDataModal.getBaseUrl();
                CommonVariables.baseImageUrl = firebaseDataModal.getImagesUrl();

                ApiClient.baseUrlSplitwise = firebaseDataModal.getBaseUrlSplitwise();
                // The country list call is made only after the base URLs are assigned above;
                // getCountries hides the loader.
                getCountries();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

                Log.e(">>>", databaseError.getMessage());
                // A cancelled read leaves the country list unloaded and only hides the loader.
                Loader.hide();
            }
        });
    }

    /**
     * Resets the shown list to the full set and opens a dialog with a searchable country list.
     */
    private void showCountriesPopup() {
        countries.clear();
        countries.addAll(countriesDummy);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.countries_popup);


        EditText searchWithCountryNameEdt = dialog.findViewById(R.id.searchWithCountryNameEdt);
        RecyclerView countriesListRecycler = dialog.findViewById(R.id.countriesListRecycler);
        countriesListRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same countries list object, so the search box's in-place edits
        // show up after notifyDataSetChanged.
        CountriesListAdapter countriesListAdapter = new CountriesListAdapter(countries, dialog);
        countriesListRecycler.setAdapter(countriesListAdapter);

        searchCountry(searchWithCountryNameEdt, countriesListAdapter);


        dialog.show();
    }

    /**
     * Filters the shared countries list as the user types, by case-insensitive substring on the
     * country name.
     */
    private void searchCountry(EditText searchWithCountryNameEdt, CountriesListAdapter countriesListAdapter) {
        searchWithCountryNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // e.g. typing "ind" keeps "India" and "Indonesia"; clearing the box restores the
                // full list from countriesDummy.
                if (s.toString().length() > 0) {
                    countries.clear();
                    for (CountriesModal.CountryData countryName : countriesDummy) {
                        if (countryName.getCountryName().toLowerCase().contains(s.toString().toLowerCase())) {
                            countries.add(countryName);
                        }
                    }
                    countriesListAdapter.notifyDataSetChanged();
                } else {
                    countries.clear();
                    countries.addAll(countriesDummy);
                    countriesListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Shows dialling codes and names; tapping a row writes the choice into the activity's country,
     * countryCode and currencyCode and closes the dialog.
     */
    class CountriesListAdapter extends RecyclerView.Adapter<CountriesListAdapter.Viewholder> {
        ArrayList<CountriesModal.CountryData> countriesList;
        Dialog dialog;

        public CountriesListAdapter(ArrayList<CountriesModal.CountryData> countries, Dialog dialog) {
            // Keeps a reference to the list passed in rather than a copy, which is what lets
            // searchCountry filter it in place.
            countriesList = countries;
            this.dialog = dialog;
        }

        @NonNull
        @Override
        public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LoginScreenActivity.this).inflate(R.layout.countries_list_row, parent, false);

            return new Viewholder(view);
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(@NonNull final Viewholder holder, int position) {
            // Adds the "+" for display when the server value lacks it, e.g. "44" is shown as
            // "+44".
            if (countriesList.get(position).getDiallingCode().startsWith("+")) {

                holder.countryCodeText.setText(countriesList.get(position).getDiallingCode());
            } else {
                holder.countryCodeText.setText("+" + countriesList.get(position).getDiallingCode());
            }

            holder.countryNameText.setText(countriesList.get(position).getCountryName());
            // The selection overrides the geocoded country, so the login request uses whatever the
            // user picked last.
            holder.parentLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countriesList.get(position).getDiallingCode().startsWith("+")) {

                        countryCode = countriesList.get(position).getDiallingCode();
                    } else {
                        countryCode = "+" + countriesList.get(position).getDiallingCode();
                    }
                    country = countriesList.get(position).getCountryName();
                    countryCodeTxt.setText(countryCode);
                    // The currency follows the chosen country and is sent to the login API.
                    currencyCode = countriesList.get(position).getCurrencyCode();

                    dialog.dismiss();

                }
            });

        }

        @Override
        public int getItemCount() {
            return countriesList.size();
        }

        /**
         * Holds the code text, name text and the row layout that receives the tap.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            TextView countryCodeText, countryNameText;
            LinearLayout parentLyt;

            Viewholder(View itemView) {
                super(itemView);

                countryCodeText = itemView.findViewById(R.id.countryCodeText);
                countryNameText = itemView.findViewById(R.id.countryNameText);
                parentLyt = itemView.findViewById(R.id.parentLyt);
            }
        }
    }


}
