/*
 * Collects a name for a new khata book and registers it with the server. A business name is also
 * collected when the launching intent's "type" extra is anything other than "0". onCreate binds
 * the views, reads the type, sets the header, the business-name row and the next flag, then wires
 * the button. The button checks the fields and connectivity and calls createKhataBookApi, which
 * capitalises each name's first letter and posts it with the saved user id. On a 200 response the
 * khata details go into preferences and MainActivity opens; otherwise a toast shows.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.CreateKhataBookModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KhataNameActivity extends AppCompatActivity {

    EditText et_khatabook_name, et_business_name;
    Button btn_next;
    LinearLayout ll_businessName;
    TextView tv_header;

    String type;
    /**
     * True when only the khata book name is required (type "0"), false when the business name is
     * required too; setVisibility sets it before any click can read it.
     */
    boolean next = true;
    /**
     * Kept as a field so the asynchronous callback can save the capitalised name after the request
     * returns.
     */
    String khatabook_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khata_name);

        // Views must be bound before setVisibility touches them, and the type must be read before
        // setVisibility compares it.
        init();

        getIntentValues();

        setVisibility();

        onClicks();
    }

    private void onClicks() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_khatabook_name.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.please_enter_khatabook_name), Toast.LENGTH_SHORT).show();
                }
                else{
                    if (next){
                        // The result is written to the shared CommonVariables.connected on every
                        // click, so it reflects the network state at that moment.
                        CommonVariables.connected = CommonMethods.isNetworkAvailable(KhataNameActivity.this);
                        if (CommonVariables.connected) {
                            createKhataBookApi();
                        } else {
                            Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // Reached only for non-"0" types, where the business name is required as
                        // well.
                        if (et_business_name.getText().toString().equalsIgnoreCase("")){
                            Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.please_enter_business_name), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            CommonVariables.connected = CommonMethods.isNetworkAvailable(KhataNameActivity.this);
                            if (CommonVariables.connected) {
                                createKhataBookApi();
                            } else {
                                Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    private void setVisibility() {
        // "0" means a khata with no business, which hides the business row; any other value shows
        // it.
        if (type.equalsIgnoreCase("0")){
            tv_header.setText(getResources().getString(R.string.name_your_khatabook));
            ll_businessName.setVisibility(View.GONE);
            next = true;
        }
        else{
            tv_header.setText(getResources().getString(R.string.few_details_first));
            ll_businessName.setVisibility(View.VISIBLE);
            next = false;
        }
    }

    private void getIntentValues() {
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
        }
    }

    private void init() {
        et_khatabook_name = findViewById(R.id.et_khatabook_name);
        et_business_name = findViewById(R.id.et_business_name);
        btn_next = findViewById(R.id.btn_next);
        tv_header = findViewById(R.id.tv_header);
        ll_businessName = findViewById(R.id.ll_business_name);
    }

    private void createKhataBookApi() {
        String business_name = "";
        if (type.equalsIgnoreCase("0")){
            // For type "0" an empty business name is sent and no business_name preference is
            // saved.
            business_name = "";
        }
        else{
            // Upper-cases only the first character, e.g. "shop" becomes "Shop". substring(0, 1)
            // throws on an empty string, so this relies on the click handler's non-empty check.
            business_name = et_business_name.getText().toString().substring(0, 1).toUpperCase() + et_business_name.getText().toString().substring(1);
            PreferenceConnector.getInstance(KhataNameActivity.this).savePreferences("business_name", business_name);
        }
        // Both callbacks hide this loader, whether the request succeeds or fails.
        Loader.show(KhataNameActivity.this);
        khatabook_name = et_khatabook_name.getText().toString().substring(0, 1).toUpperCase() + et_khatabook_name.getText().toString().substring(1);
        // Falls back to an empty user id if none has been saved.
        String user_id = PreferenceConnector.getInstance(KhataNameActivity.this).loadSavedPreferences("userid", "");
        ApiClient.getApi().createKhataBook("khata_type", user_id.trim(), khatabook_name.trim(), business_name.trim(), type).enqueue(new Callback<CreateKhataBookModal>() {
            @Override
            public void onResponse(Call<CreateKhataBookModal> call, Response<CreateKhataBookModal> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200){
                    // These preferences record the created khata's type, name and server id for
                    // later screens.
                    PreferenceConnector.getInstance(KhataNameActivity.this).savePreferences("khata_created", "1");
                    PreferenceConnector.getInstance(KhataNameActivity.this).savePreferences("type", type);
                    PreferenceConnector.getInstance(KhataNameActivity.this).savePreferences("khata_name", khatabook_name);
                    PreferenceConnector.getInstance(KhataNameActivity.this).savePreferences("khata_id", response.body().getRespones().getId());
                    Intent intent = new Intent(KhataNameActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
                else{
                    // Retrofit gives a null body for unsuccessful responses, so getMessage can
                    // throw; the catch then shows the generic message instead.
                    try{
                        Toast.makeText(KhataNameActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateKhataBookModal> call, Throwable t) {
                Loader.hide();
                // Covers network errors and failures to convert the response.
                Toast.makeText(KhataNameActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
