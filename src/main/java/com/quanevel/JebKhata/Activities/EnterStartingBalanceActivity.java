/*
 * Collects the opening balance for a new customer and submits it to the add-customer web call. The
 * customer's name, mobile and address arrive as intent extras. The pay and receive layouts and
 * radio buttons all update the shared debit and credit strings: each handler writes the amount box
 * into the chosen side and sets the other side to "0". Save checks that the amount is not empty
 * and that the network is up, then calls addCustomerApi, which reads the amount box again just
 * before sending. A response with status "true" opens MainActivity and clears the task; any other
 * outcome shows a toast.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AddCustomerModel;
import com.quanevel.JebKhata.Models.SendSmsModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterStartingBalanceActivity extends AppCompatActivity {

    TextView tv_amount, tv_note, tv_pay, tv_receive, tv_customer_name;
    ImageView iv_amount, iv_note;
    LinearLayout ll_pay, ll_receive;
    RadioButton rb_pay, rb_receive;
    RadioGroup rg_main;
    EditText et_amount, et_note;
    Button btn_save;
    /**
     * Set after a successful save to the "you will receive" or "you will pay" text; it stays empty
     * when neither debit nor credit equals "0".
     */
    String status="";
    /**
     * name, mobile and address come from the intent extras, date from onCreate; all four go to the
     * add-customer call, and the first three are trimmed there.
     */
    String date,name,mobile,address,amount;
    /**
     * Both sides start at "0"; the server call and the success branch read the direction from
     * whichever side is still the string "0".
     */
    String debit="0",credit="0";
    String note="",type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_starting_balance);

        // init has to run first, because every later step uses the views it looks up.
        init();

        //when screen opens pay backgroud shows
        ll_pay.setBackgroundResource(R.color.red);
        tv_pay.setTextColor(getResources().getColor(R.color.white));
        // This takes whatever the amount box holds when the screen is created; addCustomerApi
        // reads the box again before sending, so this is only a starting value.
        debit=et_amount.getText().toString();

        //keep pay default selected
        tv_note.setTextColor(getResources().getColor(R.color.red));
        tv_amount.setTextColor(getResources().getColor(R.color.red));
        iv_note.setColorFilter(getResources().getColor(R.color.red));
        iv_amount.setColorFilter(getResources().getColor(R.color.red));

        //On Clicks
        onCLicks();

        //Get Intent Values
        getIntentValues();

        //Radio Group Functionality
        radioGroupFunctionality();

        //Get Date form device
        Date currentTime = Calendar.getInstance().getTime();
        // Formatted once, when the activity is created, as year-month-day with a four-digit year;
        // addCustomerApi sends this value as the entry date.
        date = new SimpleDateFormat("yyyy-MM-dd").format(currentTime);

    }

    /**
     * Keeps the two radio buttons mutually exclusive by hand. Each listener checks its own button
     * and unchecks the other. Unchecking fires the other listener with b false, which the if (b)
     * guard ignores, so the two listeners cannot loop. Unlike the layout clicks, these listeners
     * do not recolour the note and amount widgets.
     */
    private void radioGroupFunctionality() {

        //Radio button listener for pay radio button
        rb_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //rb pay selected and rb receive unselected
                    rb_pay.setChecked(true);
                    rb_receive.setChecked(false);

                    // Captures the amount at the moment the side switches; a later edit to the box
                    // is picked up again by addCustomerApi.
                    debit=et_amount.getText().toString();
                    credit="0";

                    //red pay
                    ll_pay.setBackgroundResource(R.color.red);
                    tv_pay.setTextColor(getResources().getColor(R.color.white));

                    //plain receive
                    tv_receive.setTextColor(getResources().getColor(R.color.green_dark));
                    ll_receive.setBackgroundResource(R.color.white);
                    // This call replaces the plain white background set on the line above, so the
                    // outlined drawable is what remains.
                    ll_receive.setBackgroundResource(R.drawable.linearlayout_background);

                }
            }
        });

        //Radio button listener for receive radio button
        rb_receive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    //rb receive selected and rb pay unselected
                    rb_receive.setChecked(true);
                    rb_pay.setChecked(false);

                    // Mirror of the pay listener: the amount moves to credit and debit resets to
                    // "0".
                    credit=et_amount.getText().toString();
                    debit="0";

                    //green recevive
                    ll_receive.setBackgroundResource(R.color.green_dark);
                    tv_pay.setTextColor(getResources().getColor(R.color.red));
                    tv_receive.setTextColor(getResources().getColor(R.color.white));

                    //plain pay
                    ll_pay.setBackgroundResource(R.color.white);
                    // Only this drawable stays; it replaces the white background set on the line
                    // above.
                    ll_pay.setBackgroundResource(R.drawable.linearlayout_background);
                }
            }
        });
    }

    /**
     * Tapping a layout does the same side switch as the radio buttons and also recolours the note
     * and amount widgets. Its setChecked(true) call fires the radio listener when the state
     * changes, so the debit and credit assignments run twice with the same result.
     */
    private void onCLicks() {

        ll_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //rb pay selected and rb receive unselected
                rb_pay.setChecked(true);
                rb_receive.setChecked(false);

                debit=et_amount.getText().toString();
                credit="0";

                //red pay
                ll_pay.setBackgroundResource(R.color.red);
                tv_pay.setTextColor(getResources().getColor(R.color.white));

                //plain receive
                tv_receive.setTextColor(getResources().getColor(R.color.green_dark));
                ll_receive.setBackgroundResource(R.color.white);
                ll_receive.setBackgroundResource(R.drawable.linearlayout_background);

                //red
                tv_note.setTextColor(getResources().getColor(R.color.red));
                tv_amount.setTextColor(getResources().getColor(R.color.red));
                iv_note.setColorFilter(getResources().getColor(R.color.red));
                iv_amount.setColorFilter(getResources().getColor(R.color.red));

            }
        });

        ll_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //rb receive selected and rb pay unselected
                rb_receive.setChecked(true);
                rb_pay.setChecked(false);

                credit=et_amount.getText().toString();
                debit="0";

                //green receive
                ll_receive.setBackgroundResource(R.color.green_dark);
                tv_pay.setTextColor(getResources().getColor(R.color.red));
                tv_receive.setTextColor(getResources().getColor(R.color.white));

                //plain pay
                ll_pay.setBackgroundResource(R.color.white);
                ll_pay.setBackgroundResource(R.drawable.linearlayout_background);

                //green
                tv_note.setTextColor(getResources().getColor(R.color.green_dark));
                tv_amount.setTextColor(getResources().getColor(R.color.green_dark));
                iv_note.setColorFilter(getResources().getColor(R.color.green_dark));
                iv_amount.setColorFilter(getResources().getColor(R.color.green_dark));

            }
        });

        // Save rejects an empty amount, then stores the network check in the shared
        // CommonVariables.connected before calling the API.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty box is the only amount rejected here; any other text, including "0",
                // is sent as typed.
                if (et_amount.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
                }else {
                    //check network connectivity
                    CommonVariables.connected = CommonMethods.isNetworkAvailable(EnterStartingBalanceActivity.this);
                    if (CommonVariables.connected){

                        addCustomerApi();

                    }else {
                        Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * Results for request code 4 retry the add-customer call once the first permission is granted;
     * other codes fall through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // Android passes an empty grantResults array when the request is interrupted, so
                // the length check comes before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Calling Add Customer API
                    addCustomerApi();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void init() {

        /*Text Views*/
        tv_amount=findViewById(R.id.tv_amount);
        tv_note=findViewById(R.id.tv_note);

        /*Image Views*/
        iv_amount=findViewById(R.id.iv_amount);
        iv_note=findViewById(R.id.iv_note);

        /*pay amount*/
        tv_pay=findViewById(R.id.tv_pay);
        ll_pay=findViewById(R.id.ll_pay);

        /*receive amount*/
        tv_receive=findViewById(R.id.tv_receive);
        ll_receive=findViewById(R.id.ll_receive);

        /*Radio Button*/
        rg_main=findViewById(R.id.rg_main);
        rb_pay=findViewById(R.id.rb_pay);
        rb_receive=findViewById(R.id.rb_receive);

        /*Text Views*/
        tv_customer_name=findViewById(R.id.tv_customer_name);

        /*Edit Text Views*/
        et_amount=findViewById(R.id.et_amount);
        et_note=findViewById(R.id.et_note);

        /*Button*/
        btn_save=findViewById(R.id.btn_save);
    }

    /**
     * Prefixes the pay and receive labels with the customer's name. For example, a name "A" gives
     * "A " followed by the will_pay string.
     */
    private void getIntentValues() {

        if (getIntent()!=null){
            name=getIntent().getStringExtra("name");
            mobile=getIntent().getStringExtra("mobile");
            address=getIntent().getStringExtra("address");

            tv_customer_name.setText(name);

            //set text will pay and will rec
            tv_pay.setText(name+" "+getResources().getString(R.string.will_pay));
            tv_receive.setText(name+" "+getResources().getString(R.string.will_receive));
        }

    }

    /**
     * Rewrites the chosen side from the amount box, loads the user and khata ids from preferences,
     * shows the loader and enqueues the request. Both callbacks hide the loader before anything
     * else.
     */
    private void addCustomerApi() {

        //check if pay selected
        if (rb_pay.isChecked()){

            // Only the chosen side is rewritten here; the other side keeps the "0" set by the last
            // pay or receive handler.
            debit=et_amount.getText().toString();

        }else {

            credit=et_amount.getText().toString();
        }

        //get user id from preference
        String user_id= PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("userid","");

        //get khata id from preference
        String khata_id= PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("khata_id","");

        //show loader
        Loader.show(EnterStartingBalanceActivity.this);

        // The first argument is the action name the server dispatches on; the amounts are sent
        // untrimmed, while the ids, contact fields and note are trimmed.
        ApiClient.getApi().addCustomer("khata_contacts",user_id.trim(),khata_id.trim(),name.trim(),mobile.trim(),address.trim(),debit,credit,date,et_note.getText().toString().trim())
                .enqueue(new Callback<AddCustomerModel>() {
                    @Override
                    public void onResponse(Call<AddCustomerModel> call, Response<AddCustomerModel> response) {

                        //hide loader
                        Loader.hide();

                        // isSuccessful already means a 2xx code; the extra check sends any other
                        // 2xx code to the error branch.
                        if (response.isSuccessful() && response.code()==200){

                            if (response.body().getStatus().equalsIgnoreCase("true")){

                                //check who is creditor and who is debitor
                                String txn_type;
                                // The direction is chosen from which side equals "0". For example,
                                // receive with amount 500 gives debit "0", credit "500", so
                                // txn_type is "credited". An amount of "0" makes both sides "0",
                                // and this first branch wins.
                                if (debit.equalsIgnoreCase("0")){
                                    status=getResources().getString(R.string.you_will_receive);
                                    txn_type="credited";
                                }else if (credit.equalsIgnoreCase("0")){
                                    status=getResources().getString(R.string.you_will_pay);
                                    txn_type="debited";
                                }else {
                                    txn_type="";
                                }
                                String customer_new_sms="Welcome,A new khata has been created in your name at " + PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("khata_name",
                                        "")+"("+PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("mobile"
                                        ,"")+").you will receive sms updates when they add your transactions.";

                                String customer_txn_sms="Txn of Rs "+et_amount.getText().toString()+" "+txn_type+" to your khata at " + PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("khata_name",
                                        "")+"("+PreferenceConnector.getInstance(EnterStartingBalanceActivity.this).loadSavedPreferences("mobile"
                                        ,"")+").Bal:Rs+ "+et_amount.getText().toString()+status+".";

                                //New Customer Added successfully
                                Intent intent = new Intent(EnterStartingBalanceActivity.this, MainActivity.class);

                                //call intent to open screen
                                startActivity(intent);

                                // finishAffinity closes this activity and those below it in the
                                // task, so pressing back in MainActivity does not return to the
                                // customer-entry screens.
                                finishAffinity();

                                //show toast
                                Toast.makeText(EnterStartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }else {
                                //show message from api
                                Toast.makeText(EnterStartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            // Retrofit returns a null body for non-2xx responses, so getMessage
                            // throws here and the catch shows the generic error instead.
                            try{
                                //show message from api
                                Toast.makeText(EnterStartingBalanceActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<AddCustomerModel> call, Throwable t) {
                        //hide loader
                        Loader.hide();
                        // Covers transport failures and failures to parse the response.
                        Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Posts the message and number with the "send_msg" action; a 200 response shows "sent", and
     * any other code or a transport failure shows "failed".
     */
    private void sendSmsApi(String message, String mobile_number) {


        ApiClient.getApi().sendSms("send_msg",mobile_number,message).enqueue(new Callback<SendSmsModel>() {
            @Override
            public void onResponse(Call<SendSmsModel> call, Response<SendSmsModel> response) {
                if (response.isSuccessful() && response.code()==200){
                    Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendSmsModel> call, Throwable t) {
                Toast.makeText(EnterStartingBalanceActivity.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
