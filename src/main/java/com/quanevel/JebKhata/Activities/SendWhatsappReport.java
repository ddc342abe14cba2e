/*
 * Lets the user confirm a customer's name and mobile number, then either generate a PDF report
 * through a bottom sheet or open the business card screen. The name comes from the launching
 * intent and the number from saved preferences. Both go into editable fields whose current text is
 * read only when the sheet opens. On Android 6.0 and later the report path first needs the
 * write-storage permission, requested with code 5 and resumed in onRequestPermissionsResult. The
 * business card option is hidden when the saved type is "0".
 */
package com.quanevel.JebKhata.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quanevel.JebKhata.Fragments.CustomBottomSheetDialogFragment;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

public class SendWhatsappReport extends AppCompatActivity {


    EditText et_customer_name,et_mobile_number;
    LinearLayout ll_pdf_report,ll_share_businesscard;

    ImageView iv_back;

    String customer_name = "";
    String mobile_number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_whatsapp_report);
        init();
        getIntentValues();
        onclicks();
        setVisibility();
        removeFocusFromEditText();
    }

    private void setVisibility() {

        String type = PreferenceConnector.getInstance(SendWhatsappReport.this).loadSavedPreferences("type","");
if(type.equalsIgnoreCase("0")){

    ll_share_businesscard.setVisibility(View.GONE);
}
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus,
     * even though the screen opens with editable fields.
     */
    private void removeFocusFromEditText() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void getIntentValues() {

        if(getIntent()!=null){

            // Uses the "name" extra. A missing extra gives null, which setText shows as empty.
            et_customer_name.setText(getIntent().getStringExtra("name"));

            et_mobile_number.setText(PreferenceConnector.getInstance(SendWhatsappReport.this).loadSavedPreferences("customer_phone",""));
        }


    }

    private void onclicks() {

        ll_pdf_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime permissions exist only from API 23 (M). Older versions grant storage at
                // install time, so the sheet opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CommonMethods.checkPermission(SendWhatsappReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                       openDialogBottomSheet();
                    else
                        requestPermission();

                } else {
                    openDialogBottomSheet();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_share_businesscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SendWhatsappReport.this,BusinessCard.class);

                startActivity(intent);
            }
        });
    }

    private void requestPermission() {

        // Request code 5 must match the case in onRequestPermissionsResult. Otherwise the result
        // is ignored and the sheet never opens.
        ActivityCompat.requestPermissions(SendWhatsappReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5:
                // grantResults is empty when the request is interrupted, so the length check comes
                // first. Any result other than a grant shows the denied toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {

                    openDialogBottomSheet();

                } else {
                    Toast.makeText(SendWhatsappReport.this,getResources().getString(R.string.permission_denied) , Toast.LENGTH_SHORT).show();
                }
                return;
        }

    }

    private void openDialogBottomSheet() {

        // The fields are read at this moment, so the sheet receives any edits the user made after
        // the prefill.
        new CustomBottomSheetDialogFragment(et_customer_name.getText().toString(),et_mobile_number.getText().toString()).show(getSupportFragmentManager(), "Dialog");
    }


    private void init() {

        ll_pdf_report = findViewById(R.id.ll_pdf_report);
        iv_back = findViewById(R.id.iv_back);
        ll_share_businesscard = findViewById(R.id.ll_share_businesscard);

        et_customer_name = findViewById(R.id.et_customer_name);
        et_mobile_number = findViewById(R.id.et_mobile_number);
    }
}
