/*
 * Shows one customer's ledger: it fetches their transactions from the server, lists them newest
 * first, shows the net balance coloured by the status extra, and opens screens to dial, text, send
 * a WhatsApp report, add a credit or debit, edit an entry or calculate interest. onCreate binds
 * views, wires listeners, reads the intent extras and restores the reminder switch, and onResume
 * reloads the list whenever the screen is shown while connected. Payment reminders live only in
 * preferences, as a JSON list under "reminders_data" keyed by the "child_id" preference, which the
 * date picker, the switch and setRemindrDate all read and rewrite. Taps on list rows come back
 * through the adapter's CallBack into onClick.
 */
package com.quanevel.JebKhata.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.AllTransactionsAdapter;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's CallBack so a tapped row can hand its values back to this screen, which
 * opens the edit screen.
 */
public class AllTransactionsDetailActivity extends AppCompatActivity implements AllTransactionsAdapter.CallBack {
    RecyclerView rv_allTransactions;
    ImageView iv_back, iv_text_message, iv_phone, iv_whatsapp;
    TextView tv_goods_out, tv_goods_in, tv_amount, tv_customer_name, tv_amount_heading, tv_calculate_interest;
    /**
     * Filled from the intent extras in setName. status "1" shows the amount in green with the
     * they_will_receive label, "2" in red with the they_will_pay label plus the reminder section,
     * and any other value shows the plain amount.
     */
    String netAmount = "0", status = "", phone = "";
    TextView tv_date;
    LinearLayout ll_reminder_date;
    /**
     * Replaced by a fresh parse of the "reminders_data" preference before most uses, so it is only
     * a working copy of what is saved.
     */
    ArrayList<RemindersModel> remindersArrayList = new ArrayList<>();
    Switch simpleswitch;
    /**
     * Rows shown in the list, kept in the server's order until setAdapter sorts them; also sent to
     * the interest screen and saved for the WhatsApp report.
     */
    ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList = new ArrayList<>();
    ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList1 = new ArrayList<>();
    /**
     * Pattern used both to parse the picked reminder date and to format a stored reminder date
     * back into the label.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Today's date, set by selectdate and used as the date picker's starting selection.
     */
    int mYear, mMonth, mDay;
    /**
     * Set to 1 when a stored reminder for the current child_id is found and replaced, so no second
     * entry is added.
     */
    int dataAlreadySet = 0;
    AllTransactionsAdapter allTransactionsAdapter;
    LinearLayoutManager linearLayoutManager;
    String child_id;
    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static Activity AllTransactionsActivity;
    public static final int PERMISSION_REQUEST_CODE = 1;
    public static final int PERMISSION_REQUEST_CODE_MESSAGE = 2;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltransactions_detail);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Runs first because every later setup step touches the views it looks up.
        init();
        AllTransactionsActivity = this;
        onClicks();
        selectdate();
        // Must run before setRemindrDate, which only acts when status is "2" and status is read
        // from the intent here.
        setName();
        switchActions();
        // Runs after switchActions, so setChecked(true) fires the listener, which shows the label
        // with the select_date prompt, and the following setText then replaces it with the saved
        // reminder date.
        setRemindrDate();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonVariables.connected) {
            firebaseAnalytics.setCurrentScreen(this, "All Transactions Screen", "All Transactions Screen");
            // Reloading on every resume lets entries added or edited in the credit/debit screen
            // appear on return.
            allTransactionsApi();
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the reminder switch for a customer who owes money, by finding a saved reminder
     * whose id matches the current child_id.
     */
    private void setRemindrDate() {
        if (status.equalsIgnoreCase("2")) {
            String child_id = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("child_id", "");
            Gson gson = new Gson();
            String Record = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("reminders_data", "");
            if (!Record.isEmpty()) {
                Type type = new TypeToken<ArrayList<RemindersModel>>() {
                }.getType();
                remindersArrayList = gson.fromJson(Record, type);
                for (int i = 0; i < remindersArrayList.size(); i++) {
                    // The id comparison ignores case. On a match the saved date is shown as
                    // dd/MM/yyyy, so day 5 of the third month shows as 05/03 followed by the
                    // four-digit year.
                    if (remindersArrayList.get(i).getId().equalsIgnoreCase(child_id)) {
                        simpleswitch.setChecked(true);
                        tv_date.setText(formatter.format(remindersArrayList.get(i).getDate()));
                    }
                }
            }
        }
    }

    /**
     * Checking the switch only reveals the date label; the reminder is saved when a date is
     * picked. Unchecking hides the label and deletes this customer's saved reminder.
     */
    private void switchActions() {
        simpleswitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            tv_date.setVisibility(View.VISIBLE);
                            tv_date.setText(getResources().getString(R.string.select_date));
                        } else {
                            // The switch is disabled
                            tv_date.setVisibility(View.GONE);
                            String child_id = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("child_id", "");
                            Gson gson = new Gson();
                            String Record = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("reminders_data", "");
                            if (!Record.isEmpty()) {
                                Type type = new TypeToken<ArrayList<RemindersModel>>() {
                                }.getType();
                                remindersArrayList = gson.fromJson(Record, type);
                                // Each matching entry is removed and the whole list is serialised
                                // and written back to the same preference key right away.
                                for (int i = 0; i < remindersArrayList.size(); i++) {
                                    if (remindersArrayList.get(i).getId().equalsIgnoreCase(child_id)) {
                                        remindersArrayList.remove(i);
                                        String jsonRecord = gson.toJson(remindersArrayList);
                                        PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).savePreferences("reminders_data", jsonRecord);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    private void selectdate() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void setName() {
        // The customer's name comes from preferences, not from the intent, while amount, status
        // and phone come from the extras below.
        tv_customer_name.setText(PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("customer_name", ""));
        if (getIntent() != null) {
            status = getIntent().getStringExtra("status");
            netAmount = getIntent().getStringExtra("amount");
            phone = getIntent().getStringExtra("phone");

            if (status.equalsIgnoreCase("1")) {
                // The HTML font tag colours only the amount; Html.fromHtml turns it and the line
                // break into spans, and the localised label follows on a second line.
                String amount1 = "<font color='#049840'>" + netAmount + "</font><br>"
                        + getResources().getString(R.string.they_will_receive);
                tv_amount.setText(Html.fromHtml(amount1), TextView.BufferType.SPANNABLE);
            } else if (status.equalsIgnoreCase("2")) {
                String amount1 = "<font color='#de2a14'>" + netAmount + "</font><br>"
                        + getResources().getString(R.string.they_will_pay);
                tv_amount.setText(Html.fromHtml(amount1), TextView.BufferType.SPANNABLE);
                // The reminder row is shown only for status "2", which is also the only case where
                // setRemindrDate restores a saved reminder.
                ll_reminder_date.setVisibility(View.VISIBLE);
            } else {
                tv_amount.setText(netAmount);
            }
        }
    }

    private void onClicks() {
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(AllTransactionsDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. The label is unpadded, so day 5
                        // of the third month shows as 5-3 followed by the year.
                        tv_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        String name = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("customer_name", "");
                        // The same date with slashes so the dd/MM/yyyy formatter can parse it;
                        // numeric fields accept fewer digits than the pattern, so 5/3 followed by
                        // the year still parses.
                        String remind_date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

                        Date date_reminder = null;
                        String child_id = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("child_id", "");
                        try {
                            // If parsing fails, date_reminder stays null and the reminder is
                            // stored with a null date.
                            date_reminder = formatter.parse(remind_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        String Record = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("reminders_data", "");
                        // With nothing saved yet, the new reminder is appended to the in-memory
                        // list, which is then written out as the first stored list.
                        if (Record.isEmpty()) {
                            remindersArrayList.add(new RemindersModel(name, netAmount, phone, date_reminder, child_id));
                        } else {
                            Type type = new TypeToken<ArrayList<RemindersModel>>() {
                            }.getType();
                            remindersArrayList = gson.fromJson(Record, type);
                            dataAlreadySet = 0;
                            // Upsert by child_id: an existing reminder for this customer is
                            // overwritten with the new date, amount and phone instead of being
                            // duplicated.
                            for (int i = 0; i < remindersArrayList.size(); i++) {
                                if (child_id.equalsIgnoreCase(remindersArrayList.get(i).getId())) {
                                    remindersArrayList.set(i, new RemindersModel(name, netAmount, phone, date_reminder, child_id));
                                    dataAlreadySet = 1;
                                }
                            }
                            if (dataAlreadySet == 0)
                                remindersArrayList.add(new RemindersModel(name, netAmount, phone, date_reminder, child_id));
                        }
                        // The full list is rewritten on every pick, so the preference always holds
                        // every customer's reminders.
                        String jsonRecord = gson.toJson(remindersArrayList);
                        PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).savePreferences("reminders_data", jsonRecord);
                    }
                }, mYear, mMonth, mDay);
                // Setting the minimum date to now blocks picking a day before today.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // The displayed transactions are saved as JSON under "pdfData" before the report
                // screen opens.
                String Record = gson.toJson(allTransactionsArrayList);
                PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).savePreferences("pdfData", Record);
                Intent forwardActivity;
                String name = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("customer_name", "");
                // This local phone comes from the "customer_phone" preference and hides the field
                // filled from the intent extra.
                String phone = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("customer_phone", "");
                forwardActivity = new Intent(AllTransactionsDetailActivity.this, SendWhatsappReport.class);
                forwardActivity.putExtra("name", name);
                forwardActivity.putExtra("phone", phone);
                startActivity(forwardActivity);
            }
        });

        iv_text_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_goods_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods in opens the entry screen in credit mode and goods out in debit mode, both
                // through the "type" and "from" extras.
                Intent goods_in = new Intent(AllTransactionsDetailActivity.this, CreditDebitActivityScreen.class);
                goods_in.putExtra("type", getResources().getString(R.string.credit_small));
                goods_in.putExtra("from", getResources().getString(R.string.button_credit));
                startActivity(goods_in);
            }
        });
        tv_goods_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goods_out = new Intent(AllTransactionsDetailActivity.this, CreditDebitActivityScreen.class);
                goods_out.putExtra("type", getResources().getString(R.string.debit_small));
                goods_out.putExtra("from", getResources().getString(R.string.button_debit));
                startActivity(goods_out);
            }
        });

        tv_calculate_interest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current rows, the net amount and the status so the interest screen
                // can work from the same data shown here.
                startActivity(new Intent(AllTransactionsDetailActivity.this, CalculateInterestActivity.class)
                        .putExtra("arraylist", allTransactionsArrayList)
                        .putExtra("total", netAmount)
                        .putExtra("status", status));
                // Zero animation resources turn off the screen transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    private void call() {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void sendMessage() {
        // The smsto scheme makes ACTION_SENDTO open a messaging app addressed to the intent's
        // phone number.
        Uri smsUri = Uri.parse("smsto:" + phone);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        // Status "2" pre-fills a pending-payment reminder with the net amount, status "1" sets an
        // empty body, and any other status adds no body extra.
        if (status.equalsIgnoreCase("2")) {
            smsIntent.putExtra("sms_body", "Dear sir/madam," + "Your payment of Rs." + netAmount + " is still pending. Make payment as soon as possible.");
        }
        if (status.equalsIgnoreCase("1")) {
            smsIntent.putExtra("sms_body", "");
        }
        startActivity(smsIntent);
    }

    private void init() {
        simpleswitch = findViewById(R.id.simpleSwitch);
        tv_date = findViewById(R.id.tv_date);
        ll_reminder_date = findViewById(R.id.ll_set_reminder);
        tv_calculate_interest = findViewById(R.id.tv_calculate_interest);
        iv_phone = findViewById(R.id.iv_phone);
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_text_message = findViewById(R.id.iv_text_message);
        rv_allTransactions = findViewById(R.id.rv_allTransactions);
        iv_back = findViewById(R.id.iv_back);
        tv_amount = findViewById(R.id.tv_amount);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_goods_out = findViewById(R.id.tv_goods_out);
        tv_goods_in = findViewById(R.id.tv_goods_in);
        tv_amount_heading = findViewById(R.id.tv_amount_heading);
    }

    /**
     * Sorts the rows newest first and builds a new adapter on the list each time it runs.
     */
    private void setAdapter() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        Collections.sort(allTransactionsArrayList,
                new Comparator<AllTransactionsModel.Respones>() {
                    @Override
                    public int compare(AllTransactionsModel.Respones obj1, AllTransactionsModel.Respones obj2) {
                        String date1 = obj1.getDate();
                        String date2 = obj2.getDate();
                        Date d1 = null;
                        Date d2 = null;

                        try {
                            d1 = f.parse(date1);
                            d2 = f.parse(date2);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return d2.compareTo(d1);
                    }
                });

        // The activity is passed twice, once as the context and once as the CallBack that receives
        // row taps.
        allTransactionsAdapter = new AllTransactionsAdapter(allTransactionsArrayList, AllTransactionsDetailActivity.this, AllTransactionsDetailActivity.this);
        linearLayoutManager = new LinearLayoutManager(AllTransactionsDetailActivity.this);
        rv_allTransactions.setLayoutManager(linearLayoutManager);
        rv_allTransactions.setAdapter(allTransactionsAdapter);
    }

    private void allTransactionsApi() {
        Loader.show(AllTransactionsDetailActivity.this);
        // Clearing first keeps repeated onResume calls from piling duplicate rows onto the list.
        allTransactionsArrayList.clear();
        String khata_id = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("khata_id", "");
        String child_id = PreferenceConnector.getInstance(AllTransactionsDetailActivity.this).loadSavedPreferences("child_id", "");
        // Both ids are trimmed so stray whitespace saved in preferences does not reach the
        // request.
        Call<AllTransactionsModel> call = ApiClient.getApi().allTransactions("all_transaction", child_id.trim(), khata_id.trim());
        call.enqueue(new Callback<AllTransactionsModel>() {
            @Override
            public void onResponse(Call<AllTransactionsModel> call, Response<AllTransactionsModel> response) {
                // The loader is hidden here, whatever the answer, and in onFailure.
                Loader.hide();
                // Success needs both an HTTP success code and exactly 200, and then a body status
                // of "true" compared without regard to case.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        for (int i = 0; i < response.body().getRespones().size(); i++) {
                            // Skip entries where both debit and credit are zero
                            if (Double.parseDouble(response.body().getRespones().get(i).getDebit()) == 0 &&
                                    Double.parseDouble(response.body().getRespones().get(i).getCredit()) == 0) {
                            } else {
                                allTransactionsArrayList.add(response.body().getRespones().get(i));
                            }
                        }
                        // Runs only after every row has been filtered in, so sorting sees the
                        // complete list.
                        setAdapter();
                    } else {
                        try {
                            // The server's message is shown; any exception raised while reading it
                            // falls back to the generic error toast.
                            Toast.makeText(AllTransactionsDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AllTransactionsDetailActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        // For an unsuccessful Retrofit response body() is null, so this path
                        // usually ends in the generic error toast from the catch.
                        Toast.makeText(AllTransactionsDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AllTransactionsDetailActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AllTransactionsModel> call, Throwable e) {
                // Network or conversion failures hide the loader too, so it never stays on screen.
                Loader.hide();
                Toast.makeText(AllTransactionsDetailActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(String id, String amount, String date, String notes, String type, String imageURL) {
        Intent intent = new Intent(AllTransactionsDetailActivity.this, CreditDebitActivityScreen.class);
        intent.putExtra("id", id);
        intent.putExtra("amount", amount);
        intent.putExtra("date", date);
        intent.putExtra("note", notes);
        intent.putExtra("type", type);
        intent.putExtra("from", getResources().getString(R.string.cardview));
        intent.putExtra("image", imageURL);
        startActivity(intent);
    }
}
