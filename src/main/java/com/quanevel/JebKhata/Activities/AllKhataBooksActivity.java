/*
 * Lists the user's khata books from a remote API and lets the user pick one, delete one, or start
 * creating a new one. onCreate binds the views and click handlers, then calls allKhataBooksListApi
 * only if the network check passes; its callback replaces the list and builds the adapter. Adapter
 * rows call back into onClick, which saves the chosen khata and opens MainActivity, and into
 * deleteKhatabook, which runs deleteKhata. The preference keys "khata_id", "khata_name", "type"
 * and "business_name" hold the current selection, which both paths read and write. The "userid"
 * preference identifies the user to the server.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.AllKhataBooksAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AllKhataBooksModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing the adapter's Callback lets each row hand a selection or a delete request back to
 * this activity.
 */
public class AllKhataBooksActivity extends AppCompatActivity implements AllKhataBooksAdapter.Callback {

    ImageView iv_back;
    Button btn_create_new;
    TextView tv_create_new;
    RecyclerView rv_allKhatabooks;
    LinearLayoutManager linearLayoutManager;
    /**
     * Starts empty and is replaced by the server's list on a successful fetch. deleteKhata removes
     * items by position, so it must be the same instance that setAdapter passed to the adapter.
     */
    ArrayList<AllKhataBooksModel.AllKhatasArrayList> allKhataBooksArrayList = new ArrayList<>();
    AllKhataBooksAdapter allKhataBooksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_khata_books);
        init();
        onClicks();

        // The result is stored in the shared CommonVariables.connected, which deleteKhata's
        // onFailure reads later to decide whether to show an error.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(AllKhataBooksActivity.this);
        if (CommonVariables.connected) {
            // Without a connection no request is made, so the list stays empty and no adapter is
            // attached.
            allKhataBooksListApi();
        } else {
            Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    private void onClicks() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_create_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so Back returns here, but the list is fetched
                // only in onCreate and is not reloaded on return.
                Intent intent = new Intent(AllKhataBooksActivity.this, SelectKhataBookTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        iv_back = findViewById(R.id.iv_back);
        tv_create_new = findViewById(R.id.tv_create_new);
        btn_create_new = findViewById(R.id.btn_create_new);
        rv_allKhatabooks = findViewById(R.id.rv_khataBooks);
    }

    /**
     * A new adapter is built on each call instead of notifying the old one, because the list field
     * itself is reassigned before this runs.
     */
    private void setAdapter() {
        allKhataBooksAdapter = new AllKhataBooksAdapter(AllKhataBooksActivity.this, allKhataBooksArrayList,AllKhataBooksActivity.this);
        linearLayoutManager = new LinearLayoutManager(AllKhataBooksActivity.this);
        rv_allKhatabooks.setAdapter(allKhataBooksAdapter);
        rv_allKhatabooks.setLayoutManager(linearLayoutManager);

    }

    private void allKhataBooksListApi() {
        // The loader is hidden first in both onResponse and onFailure, so every outcome of the
        // call dismisses it.
        Loader.show(AllKhataBooksActivity.this);
        String userId = PreferenceConnector.getInstance(AllKhataBooksActivity.this).loadSavedPreferences("userid", "");
        // Sends the "all_khata_books" action with the trimmed user id; the id is "" when no
        // "userid" preference has been saved.
        Call<AllKhataBooksModel> kAllKhataBooksModelCall = ApiClient.getApi().allKhatabooksList("all_khata_books", userId.trim());
        kAllKhataBooksModelCall.enqueue(new Callback<AllKhataBooksModel>() {
            @Override
            public void onResponse(Call<AllKhataBooksModel> call, Response<AllKhataBooksModel> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200) {
                    // The status is a string compared case-insensitively, so "true" and "TRUE"
                    // both count as success; any other value shows the server's message.
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        allKhataBooksArrayList = response.body().getRespones();
                        setAdapter();
                    } else {
                        // If reading the body or its message throws, a fixed "no khatabook found"
                        // text is shown instead.
                        try {
                            Toast.makeText(AllKhataBooksActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.no_khatabook_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // For an unsuccessful response, reading the body happens inside the try, so
                    // any exception there falls back to the generic error text.
                    try {
                        Toast.makeText(AllKhataBooksActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AllKhataBooksModel> call, Throwable t) {
                Loader.hide();
                Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(String khataId, String type, String khataName, String businessname) {
        // These four values make up the current khata selection that later screens load. finish
        // after startActivity removes this list from the back stack.
        PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("khata_id", khataId);
        PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("type", type);
        PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("khata_name", khataName);
        PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("business_name", businessname);

        startActivity(new Intent(AllKhataBooksActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void deleteKhatabook(String khataId,  int position,String khataName) {
        deleteKhata(khataId,position,khataName);
    }

    /**
     * On a "true" status it clears the selection if the deleted khata's name matches the saved
     * one, then removes the row. If rows remain, it selects the first remaining khata when no name
     * is saved; if none remain, it opens the create screen.
     */
    private void deleteKhata(String khataId, int position, String khataName) {
        String userId = PreferenceConnector.getInstance(AllKhataBooksActivity.this).loadSavedPreferences("userid", "");
        Loader.show(AllKhataBooksActivity.this);
        Call<JsonObject> jsonObjectCall = ApiClient.getApi().deleteKhatabook("delete_khata", khataId, userId.trim());
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {
                        // The deleted khata was the selected one: clear the selection
                        if (khataName.equalsIgnoreCase(PreferenceConnector.getInstance(AllKhataBooksActivity.this).loadSavedPreferences("khata_name", ""))) {
                            PreferenceConnector.getInstance(AllKhataBooksActivity.this).deleteKhatafromPreference("khata_name");
                            PreferenceConnector.getInstance(AllKhataBooksActivity.this).deleteKhatafromPreference("khata_id");
                        }
                        // The position is the one the adapter passed when the row was tapped.
                        // notifyItemRemoved animates the row out, and notifyItemRangeChanged
                        // rebinds the rows from that position on so their positions shift down.
                        // Example: with 3 rows, deleting position 1 leaves 2, and the range (1, 2)
                        // rebinds the old third row, which is now at 1.
                        allKhataBooksArrayList.remove(position);
                        allKhataBooksAdapter.notifyItemRemoved(position);
                        allKhataBooksAdapter.notifyItemRangeChanged(position, allKhataBooksArrayList.size());
                        if (allKhataBooksArrayList.size() > 0) {
                            // Fall back to the first remaining khata when none is selected
                            String khataname = PreferenceConnector.getInstance(AllKhataBooksActivity.this).loadSavedPreferences("khata_name", "");
                            // This block runs only when the selection was cleared above or was
                            // never set. Example: deleting an unselected khata leaves the saved
                            // name non-empty, so the current selection is kept.
                            if (khataname == null || khataname.equalsIgnoreCase("")) {
                                PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("khata_name", allKhataBooksArrayList.get(0).getKhata_name());
                                PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("khata_id", allKhataBooksArrayList.get(0).getId());
                                PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("type", allKhataBooksArrayList.get(0).getCategory());
                                PreferenceConnector.getInstance(AllKhataBooksActivity.this).savePreferences("business_name", allKhataBooksArrayList.get(0).getBusiness_name());
                            }
                        }else {
                            // With no khata left, the user is sent to create one, and this
                            // activity stays on the back stack.
                            Intent intent = new Intent(AllKhataBooksActivity.this, SelectKhataBookTypeActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        try {
                            // The message key is read as "Message" with a capital M, while the
                            // status key above is lowercase "status".
                            Toast.makeText(AllKhataBooksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Toast.makeText(AllKhataBooksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Loader.hide();
                // Uses the connectivity flag recorded in onCreate rather than checking the network
                // again, so a failure is shown only if the device was online when this screen
                // opened.
                if (CommonVariables.connected) {
                    Toast.makeText(AllKhataBooksActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
