/*
 * Screen where the user enters a customer's name, mobile number and optional address, either to
 * create a customer or to edit one. A "KhataUserName" intent extra selects edit mode: init fills
 * the fields from extras, and Next sends an update request through ApiClient and closes on
 * success. Without that extra, Next adds the address to a suggestion list stored in preferences
 * and passes name, country code plus number, and address on to StartingBalanceActivity. The
 * contact icon requests READ_CONTACTS and then opens the system picker; each path that fills the
 * number shortens numbers longer than ten characters to their last ten.
 */
package com.quanevel.JebKhata.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rilixtech.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewCustomer extends AppCompatActivity {
    private TextView headerTitle;

    String tabs = "";
    /**
     * Passed to requestPermission and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;

    Toolbar toolbar;

    EditText et_customer_name;
    AutoCompleteTextView et_customer_address;
    AppCompatEditText et_customer_number;
    TextView tv_addcustomer;
    CountryCodePicker countryCodePicker;
    Button btn_next;

    ImageView crossimage, iv_customer_icon, iv_sync_contacts;

    /**
     * init overwrites this default with the saved "country_code" preference, which is an empty
     * string when nothing has been saved.
     */
    String code = "91";

    ArrayList<String> options = new ArrayList<>();
    /**
     * Address suggestions. They are reloaded from preferences in onResume and extended by the Next
     * button.
     */
    ArrayList<String> data = new ArrayList<>();
 /**
  * Collects suggestions across clicks so duplicates are dropped before saving; its iteration order
  * is not the order of entry.
  */
 HashSet<String> hashSet =new HashSet<String>();


    /**
     * phone, khataId and userId are set only in edit mode and identify the record that
     * updateCustomerDetail sends.
     */
    String name = "", phone = "", address = "", khataId = "", userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_customer);
        // init must run before onClicks, because the listeners attach to views that init looks up.
        init();
        onClicks();

        // Both extras must be present for prefilling, so a caller that passes only one of them
        // gets empty fields.
        if (getIntent().getStringExtra("phone") != null && getIntent().getStringExtra("name") != null) {
            getIntentValues();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume rather than once in onCreate, so suggestions saved by an
        // earlier visit show up when the screen returns.
        autoCompleteTextviewFunctionality();
    }

    private void autoCompleteTextviewFunctionality() {

        Gson gson =new Gson();
        // A threshold of 1 shows matching suggestions as soon as the first character is typed.
        et_customer_address.setThreshold(1);
        String preference_key = "suggestions";
        String prefLoad = PreferenceConnector.getInstance(AddNewCustomer.this).loadSavedPreferences(preference_key,"");

        //check load is empty or not
        if (!prefLoad.isEmpty()) {
             // This replaces data with the saved list, so an address added on Next is appended to
             // the earlier suggestions instead of overwriting them.
             data = gson.fromJson(prefLoad,new TypeToken<ArrayList<String>>(){}.getType());

            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, data);
            et_customer_address.setAdapter(adapter);
        }

    }

    private void getIntentValues() {
        et_customer_name.setText(getIntent().getStringExtra("name"));
        String mobile = getIntent().getStringExtra("phone");
        // Example: "+91 98765 43210" has 15 characters; removing spaces gives "+919876543210", and
        // its last 10 characters are "9876543210". Only spaces are removed here, not hyphens.
        if (mobile != null && mobile.length() > 10) {
            mobile = mobile.replace(" ", "");
            mobile = mobile.substring(Math.max(0, mobile.length() - 10));
            et_customer_number.setText(mobile);
        } else {
            et_customer_number.setText(mobile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one syncContacts passes to startActivityForResult.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                // A null projection returns all columns, which include DISPLAY_NAME and NUMBER for
                // the phone row the picker returned.
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        et_customer_name.setText(name);
                        String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Example: "98765-43210" has 11 characters, and removing the hyphen leaves
                        // "9876543210". A number of 10 characters or fewer is shown as it is,
                        // including any spaces or hyphens.
                        if (number.length() > 10) {
                            number = number.replace(" ", "");
                            number = number.replace("-", "");
                            number = number.substring(Math.max(0, number.length() - 10));
                            et_customer_number.setText(number);
                        } else {
                            et_customer_number.setText(number);
                        }
                    }
                    c.close();
                }
            }
        }
    }

    private void onClicks() {
        iv_sync_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EnableRuntimePermission();

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = et_customer_name.getText().toString();
                String number = et_customer_number.getText().toString();
                String address = et_customer_address.getText().toString();
                // Name is checked before number, so only the first missing field is reported;
                // address is optional.
                if (name.equalsIgnoreCase("")) {
                    Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
                } else if (number.equalsIgnoreCase("")) {
                    Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.please_enter_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    // In edit mode the update is attempted only when the shared connectivity flag
                    // is set; otherwise only a toast appears.
                    if (getIntent().getStringExtra("KhataUserName") != null) {
                        if (CommonVariables.connected) {
                            updateCustomerDetail();
                        } else {
                            Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        if (!address.equalsIgnoreCase("")) {
                            Gson gson=new Gson();
                            // Capitalises the first letter, so "main road" is stored as "Main
                            // road". The empty-address guard above keeps substring(0, 1) in range.
                            data.add(address.substring(0, 1).toUpperCase() + address.substring(1));
                            hashSet.addAll(data);
                            // The set is serialised as a JSON array, which
                            // autocompleteTextviewFunctionality later parses back into an
                            // ArrayList.
                            String json = gson.toJson(hashSet);
                            String preference_key = "suggestions";
                            //save  your arraylist
                            PreferenceConnector.getInstance(AddNewCustomer.this).savePreferences(preference_key, json);

                        }
                        Intent next = new Intent(AddNewCustomer.this, StartingBalanceActivity.class);
                        next.putExtra("name", name);
                        // The prefix is joined without a separator, so "91" and "9876543210"
                        // become "919876543210"; if no country code is saved, the bare number is
                        // sent.
                        next.putExtra("mobile", code + number);
                        next.putExtra("address", address);
                        startActivity(next);
                        // finish removes this screen, so pressing back in StartingBalanceActivity
                        // does not return to it.
                        finish();
                    }
                }
            }
        });

        crossimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void EnableRuntimePermission() {

        // Runtime permission checks apply from API 23 (M); on earlier versions the permission is
        // granted at install time, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CommonMethods.checkPermission(AddNewCustomer.this, Manifest.permission.READ_CONTACTS)) {
                syncContacts();
            } else {
                CommonMethods.requestPermission(AddNewCustomer.this, Manifest.permission.READ_CONTACTS, PERMISSION_REQUEST_CODE);
            }
        } else {
            syncContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {

        switch (RC) {
            // Only the first result is checked because only
            // READ_CONTACTS is requested.
            case PERMISSION_REQUEST_CODE:
                // The result array is empty when the permission request is interrupted, which the
                // length check treats as a denial.
                if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContacts();
                } else {
                    Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    private void init() {
        code = PreferenceConnector.getInstance(AddNewCustomer.this).loadSavedPreferences("country_code", "");
        headerTitle = findViewById(R.id.headerTitle);
        iv_customer_icon = findViewById(R.id.iv_customer_icon);
        iv_sync_contacts = findViewById(R.id.iv_sync_contacts);
        countryCodePicker = findViewById(R.id.ccp);

        et_customer_name = findViewById(R.id.et_customer_name);
        et_customer_address = findViewById(R.id.et_customer_address);
        et_customer_number = findViewById(R.id.et_customer_mobile);

        btn_next = findViewById(R.id.btn_next);
        crossimage = findViewById(R.id.iv_cross);

        // Edit mode expects the khata_id, user_id, phone and address extras as well, because trim
        // is called on each of them.
        if (getIntent().getStringExtra("KhataUserName") != null) {
            headerTitle.setText(getResources().getString(R.string.edit_customer));
            khataId = getIntent().getStringExtra("khata_id").trim();
            userId = getIntent().getStringExtra("user_id").trim();
            phone = getIntent().getStringExtra("phone").trim();
            et_customer_name.setText((getIntent().getStringExtra("KhataUserName").trim()));
            et_customer_address.setText(getIntent().getStringExtra("address").trim());
            // Uses the same shortening as the contact picker: remove spaces and hyphens, then keep
            // the last 10 characters.
            if (phone.length() > 10) {
                phone = phone.replace(" ", "");
                phone = phone.replace("-", "");
                phone = phone.substring(Math.max(0, phone.length() - 10));
                et_customer_number.setText(phone);
            } else {
                et_customer_number.setText(phone);
            }
        }
    }

    private void syncContacts() {
        Intent i = new Intent(Intent.ACTION_PICK);
        // This content type makes the picker return a single phone data row rather than a whole
        // contact, which is what onActivityResult reads.
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 1);
    }

    private void updateCustomerDetail() {
        // The loader is hidden in both onResponse and onFailure, so it is dismissed whatever the
        // outcome.
        Loader.show(AddNewCustomer.this);
        // Sends the "update_khata_user" action with the stored ids and the trimmed form values;
        // the mobile number gets the same code prefix used in create mode.
        ApiClient.getApi().updateCustomerDetail("update_khata_user", userId, khataId, et_customer_name.getText().toString().trim(), code +
                et_customer_number.getText().toString().trim(), et_customer_address.getText().toString().trim())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Loader.hide();
                        if (response.isSuccessful() && response.code() == 200) {
                            // The server reports success as a "status" string, compared with
                            // "true" ignoring case.
                            if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {
                                finish();
                                // Passing 0 and 0 turns off the closing animation.
                                overridePendingTransition(0, 0);
                            } else {
                                // A missing "Message" field makes getAsString throw, and the catch
                                // falls back to a generic message.
                                try {
                                    Toast.makeText(AddNewCustomer.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Retrofit leaves body() null for unsuccessful responses, so this path
                            // usually ends in the generic fallback toast.
                            try {
                                Toast.makeText(AddNewCustomer.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Called for network errors and for responses that could not be converted
                        // into JsonObject.
                        Loader.hide();
                        Toast.makeText(AddNewCustomer.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
