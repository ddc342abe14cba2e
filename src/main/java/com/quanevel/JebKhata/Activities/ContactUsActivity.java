/*
 * Offers ways to reach the app's makers through one click listener, this activity itself: an email
 * draft, or the store page through CommonMethods.updateAppFromPlayStore; the back icon leaves the
 * screen.
 */
package com.quanevel.JebKhata.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;

/**
 * Ways to reach the app's makers: write an email, or open the app's store page.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.ll_play_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views, so it branches on the clicked view's id.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ll_email) {
            // ACTION_SENDTO with a bare "mailto:" URI offers only email apps and leaves the
            // recipient empty; the subject becomes "<app name> - <contact us title>".
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.main_contact_us));
            try {
                startActivity(email);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.main_no_email_app), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.ll_play_store) {
            CommonMethods.updateAppFromPlayStore(this);
        }
    }
}
