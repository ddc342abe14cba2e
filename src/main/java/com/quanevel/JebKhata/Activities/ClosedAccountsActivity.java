/*
 * Fetches and shows the closed customer accounts of one khata. onCreate reads the khata id from
 * the launching Intent, checks the network and calls closedAccountsApi only when connected. That
 * call shows the loader and enqueues a Retrofit request. Its callback hides the loader, then
 * either fills the RecyclerView with a ClosedAccountsAdapter or shows a toast. The khata id read
 * in onCreate is shared with the request and passed on to the adapter.
 */
package com.quanevel.JebKhata.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.ClosedAccountsAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.WebServices.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the closed accounts of the khata given by the "khata_id" extra. Each row can be opened
 * again through ClosedAccountsAdapter.
 */
public class ClosedAccountsActivity extends AppCompatActivity {

    ImageView iv_back;
    RecyclerView rv_closedAccounts;
    /**
     * Set from the "khata_id" extra; it must be present whenever the network is up, because
     * closedAccountsApi calls trim() on it.
     */
    String khataId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_accounts);

        iv_back = findViewById(R.id.iv_back);
        rv_closedAccounts = findViewById(R.id.rv_closedAccounts);
        rv_closedAccounts.setLayoutManager(new LinearLayoutManager(this));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        khataId = getIntent().getStringExtra("khata_id");

        // The result is also stored in the shared CommonVariables.connected flag; with no network
        // no request is made and the list stays empty.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(this);
        if (CommonVariables.connected) {
            closedAccountsApi();
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void closedAccountsApi() {
        // Loader.show is paired with Loader.hide at the start of both callbacks, so the loader is
        // cleared on every outcome.
        Loader.show(this);
        // The type "disabled_khata_users" asks for closed accounts; the reply has the same shape
        // as the customer list, hence AllChildsInKhataModel.
        ApiClient.getApi().allDisableKhataUsers("disabled_khata_users", khataId.trim()).enqueue(new Callback<AllChildsInKhataModel>() {
            @Override
            public void onResponse(Call<AllChildsInKhataModel> call, Response<AllChildsInKhataModel> response) {
                Loader.hide();
                // Success needs two checks: the HTTP reply must be exactly 200, and the body's
                // status must equal "true" in any case; anything else ends in a toast.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        ArrayList<AllChildsInKhataModel.Respones> closedAccounts = response.body().getRespones();
                        // A missing list becomes an empty one so the adapter never gets null; an
                        // empty list shows "no record" yet still sets the adapter, which clears
                        // rows shown before.
                        if (closedAccounts == null) {
                            closedAccounts = new ArrayList<>();
                        }
                        if (closedAccounts.isEmpty()) {
                            Toast.makeText(ClosedAccountsActivity.this, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        }
                        rv_closedAccounts.setAdapter(new ClosedAccountsAdapter(ClosedAccountsActivity.this, closedAccounts, khataId));
                    } else {
                        // Any exception while showing the server's message falls back to the "no
                        // record" text.
                        try {
                            Toast.makeText(ClosedAccountsActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ClosedAccountsActivity.this, getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // For an unsuccessful HTTP reply Retrofit's body() is null, so the catch shows
                    // the generic text; a 2xx other than 200 may still show the server's message.
                    try {
                        Toast.makeText(ClosedAccountsActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ClosedAccountsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AllChildsInKhataModel> call, Throwable t) {
                // Network or parse failure: the list is left as it was and only the generic error
                // is shown.
                Loader.hide();
                Toast.makeText(ClosedAccountsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
