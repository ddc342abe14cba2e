/*
 * Shows a payment dialog and, once the payment succeeds, logs the user in and moves on to the next
 * screen. Opening the dialog builds an order id from the current time and the phone number.
 * Tapping pay checks the network, asks the app's server for a checksum, then starts a Paytm
 * transaction with the same order values. A successful transaction triggers the login call, which
 * stores the user's details in preferences and opens one of two activities. A shared Loader is
 * shown before each network call and hidden in its callbacks.
 */
package com.quanevel.JebKhata.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.SelectKhataBookTypeActivity;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.CheckSumHashModel;
import com.quanevel.JebKhata.Models.LoginModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomDialog extends Dialog{

    public Activity activity;
    EditText et_referral_code;
    Button btn_pay;
    LinearLayout ll_referral_code;
    CheckBox checkBox;
    /**
     * Set from the server response and sent with the order so the payment service can check the
     * parameters.
     */
    String CHECKSUMHASH = "";
    /**
     * Fixed once per dialog in onCreate, so repeated pay taps in the same dialog reuse one order
     * id.
     */
    String order_id = "";
    String phoneNumber = "";

    public CustomDialog(Activity activity, String phoneNumber) {
        super(activity);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // Hides any loader still showing when the dialog opens.
        Loader.hide();

        init();
        // Current millis followed by the phone number: 1700000000000 and "5550001111" give
        // "17000000000005550001111".
        order_id = String.valueOf(Calendar.getInstance().getTimeInMillis()) + phoneNumber;

        checkBoxFunction();
        onCLicks();
    }

    private void onCLicks() {

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the network check in the shared CommonVariables.connected before deciding
                // whether to contact the server.
                CommonVariables.connected = CommonMethods.isNetworkAvailable(activity);
                if (CommonVariables.connected) {
                    generateChecksum();
                }   else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void checkBoxFunction(){

        // Checking the box shows the referral code row, and unchecking it hides the row so it
        // takes no space.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ll_referral_code.setVisibility(View.VISIBLE);
                } else {
                    ll_referral_code.setVisibility(View.GONE);
                }
            }
        });
    }

    private void init() {

        ll_referral_code = (LinearLayout)findViewById(R.id.ll_referral_code);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        btn_pay = (Button)findViewById(R.id.btn_pay);
        et_referral_code = (EditText)findViewById(R.id.et_referral_code);
    }

    /**
     * Fetches a checksum for this order from the app's server, then starts the payment with it;
     * the loader shown here is hidden in whichever callback runs.
     */
    private void generateChecksum() {

        Loader.show(activity);

        // The arguments are, in order, merchant id, order id, customer id, industry type, channel,
        // amount, website and callback address.
        Call<CheckSumHashModel> call = ApiClient.getApi().paytm(ApiClient.checksumUrl, "YOUR_PAYTM_MID", order_id,
                "cust_" + order_id, "Retail", "WAP", "120", "DEFAULT", "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp");

        call.enqueue(new Callback<CheckSumHashModel>() {
            @Override
            public void onResponse(Call<CheckSumHashModel> call, Response<CheckSumHashModel> response) {

                Loader.hide();
                CHECKSUMHASH = response.body().getCHECKSUMHASH();

                HashMap<String, String> paramMap = new HashMap<String, String>();

                // These values repeat those sent for the checksum just above; the checksum covers
                // them, so a value changed on only one side makes them disagree.
                paramMap.put("MID", "YOUR_PAYTM_MID");
                paramMap.put("ORDER_ID", order_id);
                paramMap.put("CUST_ID", "cust_" + order_id);
                paramMap.put("CHANNEL_ID", "WAP");
                paramMap.put("TXN_AMOUNT", "120");
                paramMap.put("WEBSITE", "DEFAULT");
                paramMap.put("INDUSTRY_TYPE_ID", "Retail");
                paramMap.put("CALLBACK_URL", "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp");
                paramMap.put("CHECKSUMHASH", CHECKSUMHASH);

                PaytmOrder paytmOrder = new PaytmOrder(paramMap);


                PaytmPGService Service = PaytmPGService.getStagingService();

                // The transaction runs against Paytm's staging service, initialized with no client
                // certificate.
                Service.initialize(paytmOrder, null);

                Service.startPaymentTransaction(activity, true, true,
                        new PaytmPaymentTransactionCallback() {
                            @Override
                            public void onTransactionResponse(Bundle inResponse) {

                                Loader.hide();
                                // Anything other than a bundle whose STATUS is "TXN_SUCCESS"
                                // counts as failure: it shows a generic error and skips login.
                                if (inResponse == null || !"TXN_SUCCESS".equals(inResponse.getString("STATUS"))) {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The network is checked again because the payment screen may have
                                // taken a while.
                                CommonVariables.connected = CommonMethods.isNetworkAvailable(activity);
                                if (CommonVariables.connected) {
                                    loginUserApi();
                                } else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void networkNotAvailable() {
                                Loader.hide();
                                Toast.makeText(getContext(), activity.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void clientAuthenticationFailed(String inErrorMessage) {

                                Loader.hide();
                                Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void someUIErrorOccurred(String inErrorMessage) {
                                Loader.hide();
                                Toast.makeText(activity, "UI Error " + inErrorMessage, Toast.LENGTH_LONG).show();

                            }

                            // A web page error, a back press and a cancel all just hide the loader
                            // and show no message.
                            @Override
                            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                                Loader.hide();

                            }

                            @Override
                            public void onBackPressedCancelTransaction() {
                                Loader.hide();

                            }

                            @Override
                            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                                Loader.hide();

                            }
                        });

            }

            @Override
            public void onFailure(Call<CheckSumHashModel> call, Throwable t) {
                Loader.hide();
            }
        });
    }

    /**
     * Logs in with the phone number; on success it saves session values and replaces the host
     * activity with the next screen.
     */
    private void loginUserApi() {
        Loader.show(activity);
        String phone = phoneNumber;
        // The server receives the number with "+91" in front, while the number without the prefix
        // is what gets saved under "mobile".
        String fullPhone = ("+91" + phone);

        Call<LoginModal> call = ApiClient.getApi().loginUser("login_user", fullPhone.trim(), "", "", "");

        call.enqueue(new Callback<LoginModal>() {
            @Override
            public void onResponse(Call<LoginModal> call, Response<LoginModal> response) {

                Loader.hide();

                if (response.isSuccessful() && response.code() == 200) {

                    PreferenceConnector.getInstance(activity).savePreferences("mobile", phoneNumber);
                    PreferenceConnector.getInstance(activity).savePreferences("userid", response.body().getRespones().getId());
                    // Six random characters followed by the user id, so user id "17" could give
                    // "Q4ZM8A17".
                    PreferenceConnector.getInstance(activity).savePreferences("referral_code", random() + response.body().getRespones().getId());
                    PreferenceConnector.getInstance(activity).savePreferences("is_login", "yes");

                    // An account flag of "1" opens the list of existing books; any other value
                    // opens book type selection.
                    if (response.body().getAccount().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(activity, AllKhataBooksActivity.class);
                        activity.startActivity(intent);
                        // Finishing the host activity keeps the back button from returning to it
                        // after login.
                        activity.finish();
                    } else {
                        Intent intent = new Intent(activity, SelectKhataBookTypeActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                } else {
                    // Retrofit gives no parsed body for an unsuccessful response, so reading the
                    // message can throw; the catch falls back to a generic error message.
                    try {
                        Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginModal> call, Throwable t) {

                Loader.hide();
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

            }
        });
    }

    //referral code
    protected String random() {
        // Builds the six-character prefix of the referral code from capital letters and digits.
        StringBuilder sb = new StringBuilder();
        int length = 6;
        String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random rand = new Random();
        while (sb.length() < length) {
            // nextFloat is in [0, 1), so the index runs from 0 to 35 over the 36 characters; 0.5 ×
            // 36 = 18 picks 'S'.
            sb.append(charset.charAt((int) (rand.nextFloat() * charset.length())));
        }
        return sb.toString();
    }
}
