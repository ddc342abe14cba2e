/*
 * Shows the user's transactions in a vertical RecyclerView. getMyTransections builds the user's
 * phone number from preferences, posts "transactions" with it and hands the response list to
 * MyNotificationsAdapter. Back goes to MainActivity when the screen was opened with the
 * "isFromNotification" extra; otherwise it just finishes.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.MyNotificationsAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.MyTransectionsModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNotificationsActivity extends AppCompatActivity {

    RecyclerView notificationsRecycler;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notifications);

        notificationsRecycler = findViewById(R.id.notificationsRecycler);
        notificationsRecycler.setLayoutManager(new LinearLayoutManager(MyNotificationsActivity.this));

        getMyTransections();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * The number is the saved country code plus the last ten characters of the saved mobile. For
     * example, "123456789012" becomes the country code followed by "3456789012". A saved mobile
     * shorter than ten characters leaves the number empty, but the request is still sent.
     */
    private void getMyTransections() {

        String mobile = "";

        if (PreferenceConnector.getInstance(this).loadSavedPreferences("mobile", "").length() >= 10) {
            mobile = (PreferenceConnector.getInstance(this).loadSavedPreferences("country_code", "") + PreferenceConnector.getInstance(this).loadSavedPreferences("mobile", "").substring(PreferenceConnector.getInstance(this).loadSavedPreferences("mobile", "").length() - 10));
        }

        // The loader appears before the connectivity check, and each path hides it: the offline
        // branch, onResponse and onFailure.
        Loader.show(this);

        if (CommonMethods.isNetworkAvailable(this)) {
            ApiClient.getApi().getMyTransections("transactions", mobile).enqueue(new Callback<MyTransectionsModal>() {
                @Override
                public void onResponse(Call<MyTransectionsModal> call, Response<MyTransectionsModal> response) {
                    if (response.isSuccessful() && response.code() == 200) {

                        MyTransectionsModal modal = response.body();
                        // A null body or a status other than "true" leaves the list with no
                        // adapter and shows no message.
                        if (modal != null && modal.getStatus().equalsIgnoreCase("true")) {
                            notificationsRecycler.setAdapter(new MyNotificationsAdapter(MyNotificationsActivity.this, response.body().getRespones()));
                        }
                    } else {
                        try {
                            // A failed HTTP response usually has no body, so this throws and the
                            // catch shows the generic error text.
                            Toast.makeText(MyNotificationsActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MyNotificationsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    Loader.hide();
                }

                @Override
                public void onFailure(Call<MyTransectionsModal> call, Throwable t) {
                    Loader.hide();
                    Toast.makeText(MyNotificationsActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Loader.hide();
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // When the extra is present, MainActivity is started before this screen finishes, so Back
        // lands on the main screen. Otherwise the screen just finishes and returns to whatever was
        // underneath.
        if(getIntent().getStringExtra("isFromNotification") != null){
            startActivity(new Intent(MyNotificationsActivity.this, MainActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }else {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
