/*
 * Setup screen where the user picks a personal or business book before naming it. Tapping either
 * card stores its code in type and restyles both cards so that exactly one looks selected. Next
 * passes that code to KhataNameActivity, or shows a prompt if nothing has been picked yet. A saved
 * payment status is also loaded when the screen is created.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

public class SelectKhataBookTypeActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_personal, ll_business;
    ImageView iv_personal, iv_business;

    TextView tv_personal_title, tv_business_title,tv_personal_detail,tv_business_detail;

    Button btn_next;

    /**
     * Holds the selected book type. It is empty until a card is tapped, then "0" for personal or
     * "1" for business, and is sent unchanged as the "type" extra.
     */
    String type = "";

    /**
     * Loaded from preferences in onCreate, with an empty-string default.
     */
    String payment_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_khata_book_type);
        init();
        onClicks();

        payment_status = PreferenceConnector.getInstance(SelectKhataBookTypeActivity.this).loadSavedPreferences("payment_status","");
    }

    private void onClicks() {

        ll_personal.setOnClickListener(this);
        ll_business.setOnClickListener(this);
        btn_next.setOnClickListener(this);


    }

    private void init() {

        ll_personal = findViewById(R.id.ll_personal);
        ll_business = findViewById(R.id.ll_business);

        iv_personal = findViewById(R.id.iv_personal);
        iv_business = findViewById(R.id.iv_business);

        tv_personal_title = findViewById(R.id.tv_personal_title);
        tv_business_title = findViewById(R.id.tv_business_title);

        tv_personal_detail = findViewById(R.id.tv_personal_detail);
        tv_business_detail = findViewById(R.id.tv_business_detail);

        btn_next = findViewById(R.id.btn_next);



    }


    @Override
    public void onClick(View view) {
        // One listener serves both cards and the button, dispatching on the clicked view's id.
        switch (view.getId()){


            // Personal card: gives the personal card the highlight background and primary color on
            // its icon and texts, and resets the business card to the plain background, black
            // title and gray icon and detail.
            case R.id.ll_personal:
                type = "0";
                ll_personal.setBackgroundResource(R.drawable.linearlayout_background_blue);
                ll_business.setBackgroundResource(R.drawable.linearlayout_background);
                iv_personal.setColorFilter(getResources().getColor(R.color.colorPrimary));
                iv_business.setColorFilter(getResources().getColor(R.color.gray));
                tv_personal_title.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_personal_detail.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_business_title.setTextColor(getResources().getColor(R.color.black));
                tv_business_detail.setTextColor(getResources().getColor(R.color.gray));
                break;

            // Mirror image of the personal case, so the two branches must be changed together to
            // keep the styles consistent.
            case R.id.ll_business:
                type = "1";
                ll_business.setBackgroundResource(R.drawable.linearlayout_background_blue);
                ll_personal.setBackgroundResource(R.drawable.linearlayout_background);
                iv_business.setColorFilter(getResources().getColor(R.color.colorPrimary));
                iv_personal.setColorFilter(getResources().getColor(R.color.gray));
                tv_business_title.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_business_detail.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_personal_title.setTextColor(getResources().getColor(R.color.black));
                tv_personal_detail.setTextColor(getResources().getColor(R.color.gray));
                break;

            case R.id.btn_next:

                // Next is blocked until a card is tapped, because type starts empty. The user can
                // tap or switch cards any number of times before this.
                if(type.equalsIgnoreCase("")){

                    Toast.makeText(SelectKhataBookTypeActivity.this,getResources().getString(R.string.please_select_khatabook_type),Toast.LENGTH_SHORT).show();
                }else{

                    Intent intent = new Intent(SelectKhataBookTypeActivity.this,KhataNameActivity.class);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }


                break;


        }
    }

    @Override
    public void onBackPressed() {


        // finishAffinity() closes this activity and every activity beneath it in the task with the
        // same affinity, so Back leaves this flow instead of returning to an earlier screen.
        finishAffinity();
    }
}
