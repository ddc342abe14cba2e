/*
 * Shows interest on a ledger's transactions, which arrive in the intent as a serialized list along
 * with a principal total and a status flag. onCreate sorts the list by date once. Each submit
 * reads the rate, groups the transactions by calendar month number (1 to 12, whatever the year)
 * and fills the RecyclerView in one of two modes. Month-wise mode nets each month's credits and
 * debits and charges interest on that net balance up to today. Transaction-wise mode charges each
 * transaction from its own date, sums the results per month and keeps per-transaction rows for a
 * detail dialog. The rate, the spinner choice, the sorted list and the result lists are fields
 * shared by these steps, and each calculation clears its result list before refilling it.
 */
package com.quanevel.JebKhata.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.CalculateInterestAdapter;
import com.quanevel.JebKhata.Adapters.CalculateTransactionWiseInterestAdapter;
import com.quanevel.JebKhata.Adapters.TransactionWiseCustomAdapter;
import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.Models.CalculateMonthWiseInterestModel;
import com.quanevel.JebKhata.Models.CalculateTransactionWiseNetInterestModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the transaction-wise adapter's callback, so that tapping a month row in that list
 * opens a dialog with the transactions behind it.
 */
public class CalculateInterestActivity extends AppCompatActivity implements CalculateTransactionWiseInterestAdapter.CallBackTransactionwise {
    Spinner spinner;
    Button btn_submit;
    /**
     * Replaced in getIntentValues by the list passed in the intent, then sorted by date; both
     * calculations read it, and neither changes it.
     */
    ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList = new ArrayList<>();
    /**
     * Per-transaction interest rows from the last transaction-wise run. It spans all months; the
     * dialog filters it by month label. A new spinner choice clears it.
     */
    ArrayList<CalculateTransactionWiseNetInterestModel.DetailList> transactionwiseDetailList = new ArrayList<>();
    ArrayList<CalculateMonthWiseInterestModel> interestArrayList = new ArrayList<>();
    ArrayList<CalculateTransactionWiseNetInterestModel> transactionsWiseNetInterestArrayList = new ArrayList<>();
    HashMap<String, CalculateTransactionWiseNetInterestModel.DetailList> hashmapTransactionWiseDetailList = new HashMap<>();
    CalculateTransactionWiseInterestAdapter calculateTransactionWiseInterestAdapter;
    TransactionWiseCustomAdapter transactionWiseCustomAdapter;
    CalculateInterestAdapter calculateInterestAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ImageView iv_back;
    NestedScrollView nestedScrollView;
    LinearLayout ll_spinner, ll_header;
    RadioGroup radioGroup;
    RadioButton rb_monthwise, rb_transactionwise;
    EditText et_interest_rate;
    TextView tv_transactions;
    /**
     * rate holds the text entered at the last valid submit and is parsed as a number wherever
     * interest is computed. netAmount is the principal total from the intent.
     */
    String rate = "", spinner_item_string = "", netAmount;
    TextView totalPrinciple, totalWithInterest, total;
    LinearLayout totalLyt;
    /**
     * Pattern "M" formats today's month as 1 to 12 without a leading zero, so Integer.parseInt can
     * compare it with a stored month number.
     */
    DateFormat dateFormat = new SimpleDateFormat("M");
    /**
     * Stored transaction dates are parsed with this pattern, for example "2023-04-09".
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setChecked runs before radioGroupFunctionality adds its listener, so the initial
        // month-wise check does not run the listener's label and visibility changes. The intent
        // list must be loaded before sortArrayList sorts it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_interest);
        init();
        rb_monthwise.setChecked(true);
        onClicks();
        getIntentValues();
        radioGroupFunctionality();
        sortArrayList();
        setSpinnerValues();
        spinnerOperation();
    }

    private void spinnerOperation() {

        // Moves the drop-down down by 65 pixels so that it opens below the spinner field.
        spinner.setDropDownVerticalOffset(65);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen text, which later decides whether the 30-day grace applies and
                // whether submit is allowed. Hiding the results makes the user submit again after
                // a change, so the shown numbers never mix with the old choice.
                spinner_item_string = spinner.getSelectedItem().toString();
                transactionwiseDetailList.clear();
                nestedScrollView.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

    }

    private void setSpinnerValues() {
        // Item 0 is a placeholder; in transaction-wise mode, submit refuses to calculate while it
        // is selected.
        ArrayList arrayList = new ArrayList();
        arrayList.add(getResources().getString(R.string.select_type));
        arrayList.add(getResources().getString(R.string.after_30_days));
        arrayList.add(getResources().getString(R.string.from_day_of_transaction));
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_row, arrayList);
        spinner.setAdapter(dataAdapter);
    }

    private void radioGroupFunctionality() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode hides the old results, because they belong to the other
                // calculation. The spinner only appears for transaction-wise mode, the only mode
                // that reads it.
                switch (checkedId) {
                    case R.id.rb_monthwise:
                        tv_transactions.setText(getResources().getString(R.string.no_of_interest));
                        ll_spinner.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.GONE);
                        break;
                    case R.id.rb_transactionwise:
                        tv_transactions.setText(getResources().getString(R.string.transections));
                        ll_spinner.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void sortArrayList() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Sorts ascending by parsed date. Both calculations scan the whole list per month, so the
        // sort mainly puts each month's detail rows in date order.
        Collections.sort(allTransactionsArrayList, new Comparator<AllTransactionsModel.Respones>() {
            @Override
            public int compare(AllTransactionsModel.Respones lhs, AllTransactionsModel.Respones rhs) {
                String date1 = lhs.getDate();
                String date2 = rhs.getDate();
                Date d1 = null, d2 = null;
                try {
                    d1 = sdf.parse(date1);
                    d2 = sdf.parse(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return d1.compareTo(d2);
            }
        });

    }

    private void setAdapter() {
        nestedScrollView.setVisibility(View.VISIBLE);
        // crAmount and drAmount total the interest of credit-side and debit-side rows. Only the
        // size of their difference is shown, not which side won.
        double crAmount = 0, drAmount = 0, diff;

        if (rb_transactionwise.isChecked()) {
            calculateTransactionWiseInterestOfTransaction();
            calculateTransactionWiseInterestAdapter = new CalculateTransactionWiseInterestAdapter(this, transactionsWiseNetInterestArrayList, this);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(calculateTransactionWiseInterestAdapter);

            for (int i = 0; i < transactionsWiseNetInterestArrayList.size(); i++) {
                // Rows whose type is not "credit", including a transaction-wise month whose net
                // came to exactly zero and is typed "0", are added to the debit side; a zero-net
                // month adds nothing.
                if (transactionsWiseNetInterestArrayList.get(i).getType().equalsIgnoreCase("credit"))
                    crAmount += transactionsWiseNetInterestArrayList.get(i).getNetInterest();
                else
                    drAmount += transactionsWiseNetInterestArrayList.get(i).getNetInterest();
            }

        } else if (rb_monthwise.isChecked()) {

            calculateMonthWiseInterest();

            calculateInterestAdapter = new CalculateInterestAdapter(this, interestArrayList, rate);
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(calculateInterestAdapter);
            for (int i = 0; i < interestArrayList.size(); i++) {
                if (interestArrayList.get(i).getType().equalsIgnoreCase("credit"))
                    crAmount += Double.parseDouble(interestArrayList.get(i).getInterest());
                else
                    drAmount += Double.parseDouble(interestArrayList.get(i).getInterest());
            }
        }

        // Absolute difference, for example credit 50 and debit 20 give 30, and so do credit 20 and
        // debit 50.
        if (crAmount > drAmount) {
            diff = crAmount - drAmount;
        } else {
            diff = drAmount - crAmount;
        }

        totalLyt.setVisibility(View.VISIBLE);
        // With diff 30 and a total of "1000", this shows 30, then 1000, then 1030 in the final
        // line. The interest difference is always added to the principal.
        totalWithInterest.setText(PreferenceConnector.getInstance(this).loadSavedPreferences("currency", "") + " " + (diff));
        totalPrinciple.setText(PreferenceConnector.getInstance(this).loadSavedPreferences("currency", "") + " " + (netAmount));
        total.setText(PreferenceConnector.getInstance(this).loadSavedPreferences("currency", "") + " " + (diff + Double.parseDouble(netAmount)));


    }

    private void calculateTransactionWiseInterestOfTransaction() {
        // Both lists are cleared, so a repeat submit rebuilds them and does not append.
        transactionsWiseNetInterestArrayList.clear();
        transactionwiseDetailList.clear();
        int transactionCount = 0;
        Double netInterest = 0.00, pAmount = 0.00, interest = 0.00, netBalanceAccToMonth = 0.00;
        String month = "";
        // Outer loop over month numbers 1 to 12. Each pass rescans the whole list and resets the
        // month's net and count, so results come out in calendar order.
        for (int j = 1; j <= 12; j++) {
            netBalanceAccToMonth = 0.00;
            transactionCount = 0;
            for (int i = 0; i < allTransactionsArrayList.size(); i++) {
                String d = allTransactionsArrayList.get(i).getDate();
                Date date = null;
                try {
                    date = format.parse(d);
                    // android.text.format.DateFormat returns a CharSequence of the month number;
                    // it is matched against j, so a given month of any year joins the same group.
                    String date1 = (String) android.text.format.DateFormat.format("M", date);
                    Date currentTime = new Date();
                    String date2 = dateFormat.format(currentTime);
                    int date2_month = Integer.parseInt(date2);
                    if (j == Integer.parseInt(date1)) {
                        month = (String) android.text.format.DateFormat.format("MMM", date);
                        transactionCount++;
                        // Elapsed milliseconds divided by a day's length, truncated to whole days.
                        // A transaction made today gives 0 days and earns no interest.
                        long difference = currentTime.getTime() - date.getTime();
                        long days = difference / DateUtils.DAY_IN_MILLIS;
                        if (spinner_item_string.equalsIgnoreCase(getResources().getString(R.string.after_30_days))) {
                            // The 30-day grace: 45 days become 15, and 20 days become -10, which
                            // the days > 0 check turns into zero interest.
                            days = days - 30;
                        }
                        // Only a debit of exactly "0" marks a credit. A row with both sides
                        // nonzero still counts toward the month but adds no detail row and no
                        // interest.
                        if (allTransactionsArrayList.get(i).getDebit().equalsIgnoreCase("0")) {
                            pAmount = Double.valueOf(allTransactionsArrayList.get(i).getCredit());
                            if (days > 0) {
                                // Integer division runs before the cast, so 45 days give 1 full
                                // month and 15 days over.
                                Double monthlyNumberOfDays = (double) (days / 30);
                                Double remainDays = (double) (days % 30);
                                if (monthlyNumberOfDays > 0) {
                                    // Each full 30-day month earns the entered rate as a monthly
                                    // percentage: 1000 at rate 2 for 1 month gives 20.
                                    interest = (pAmount * Double.valueOf(rate) * monthlyNumberOfDays) / 100;
                                } else {
                                    interest = Double.valueOf(0);
                                }
                                // Leftover days earn rate times 12 as a yearly percentage over 365
                                // days: 1000 at rate 2 for 15 days gives 360000/36500, about 9.86,
                                // so 45 days total about 29.86.
                                netInterest = ((pAmount * Double.valueOf(rate) * 12 * remainDays) / 36500);
                                netInterest += interest;
                                // Credit interest raises the month's net and debit interest lowers
                                // it, so the month row shows the side that earned more.
                                netBalanceAccToMonth += netInterest;
                            } else {
                                netInterest = 0.00;
                            }

                            // The detail row keeps the original date string, which the dialog
                            // later formats to "MMM" to match the month tapped.
                            transactionwiseDetailList.add(new CalculateTransactionWiseNetInterestModel().new DetailList(allTransactionsArrayList.get(i).getDate(), allTransactionsArrayList.get(i).getCredit(), netInterest, "credit"));

                        } else if (allTransactionsArrayList.get(i).getCredit().equalsIgnoreCase("0")) {
                            pAmount = Double.valueOf(allTransactionsArrayList.get(i).getDebit());
                            if (days > 0) {
                                Double monthlyNumberOfDays = (double) (days / 30);
                                Double remainDays = (double) (days % 30);
                                if (monthlyNumberOfDays > 0) {
                                    interest = (pAmount * Double.valueOf(rate) * monthlyNumberOfDays) / 100;
                                } else {
                                    interest = Double.valueOf(0);
                                }
                                netInterest = ((pAmount * Double.valueOf(rate) * 12 * remainDays) / 36500);

                                netInterest += interest;
                                netBalanceAccToMonth -= netInterest;
                            } else {
                                netInterest = 0.00;
                            }
                            transactionwiseDetailList.add(new CalculateTransactionWiseNetInterestModel().new DetailList(allTransactionsArrayList.get(i).getDate(), allTransactionsArrayList.get(i).getDebit(), netInterest, "debit"));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A month is listed whenever it has any transactions, even if its net interest is
            // zero. That zero case gets type "0".
            if (transactionCount > 0) {
                String crDr = "";
                if (netBalanceAccToMonth < 0) {
                    netBalanceAccToMonth = Math.abs(netBalanceAccToMonth);
                    crDr = "debit";
                } else if (netBalanceAccToMonth > 0) {
                    crDr = "credit";
                } else {
                    crDr = "0";
                }
                // BigDecimal of the double keeps its exact binary value before rounding to 2
                // places with ties going to the even digit.
                BigDecimal b = new BigDecimal(netBalanceAccToMonth);
                b = b.setScale(2, RoundingMode.HALF_EVEN);
                transactionsWiseNetInterestArrayList.add(new CalculateTransactionWiseNetInterestModel(month, transactionCount, b.doubleValue(), crDr));
            }
        }
    }

    private void calculateMonthWiseInterest() {
        // Month-wise mode nets principal, not interest. Credits add to the month's balance and
        // debits subtract, and the interest is charged later on that net.
        interestArrayList.clear();
        Double netBalanceAccToMonth = 0.00;
        int transactionCount = 0;
        String month = "";
        for (int j = 1; j <= 12; j++) {
            netBalanceAccToMonth = 0.00;
            transactionCount = 0;
            for (int i = 0; i < allTransactionsArrayList.size(); i++) {
                String d = allTransactionsArrayList.get(i).getDate();
                Date date = null;
                try {
                    date = format.parse(d);
                    String date1 = (String) android.text.format.DateFormat.format("M", date);
                    Date currentTime = new Date();
                    String date2 = dateFormat.format(currentTime);
                    int date2_month = Integer.parseInt(date2);
                    if (j == Integer.parseInt(date1)) {
                        month = (String) android.text.format.DateFormat.format("MMM", date);
                        transactionCount++;
                        // As in transaction-wise mode, a row where neither side is "0" is counted
                        // but does not change the balance.
                        if (allTransactionsArrayList.get(i).getDebit().equalsIgnoreCase("0"))
                            netBalanceAccToMonth += Double.valueOf(allTransactionsArrayList.get(i).getCredit());
                        else if (allTransactionsArrayList.get(i).getCredit().equalsIgnoreCase("0"))
                            netBalanceAccToMonth -= Double.valueOf(allTransactionsArrayList.get(i).getDebit());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Unlike transaction-wise mode, a month whose credits and debits cancel out is left
            // out entirely, even if it had transactions.
            if (netBalanceAccToMonth != 0) {
                String crDr = "";
                if (netBalanceAccToMonth < 0) {
                    netBalanceAccToMonth = Math.abs(netBalanceAccToMonth);
                    crDr = "debit";
                } else crDr = "credit";

                // The month is stored as its number j so the interest loop can measure the gap to
                // the current month, with the balance stored as a positive amount and its side in
                // crDr.
                interestArrayList.add(new CalculateMonthWiseInterestModel(String.valueOf(j), month, String.valueOf(transactionCount), String.valueOf(netBalanceAccToMonth), crDr));
            }
        }

        //Calculate the interest

        for (int j = 0; j < interestArrayList.size(); j++) {
            Double pAmount = Double.valueOf(interestArrayList.get(j).getNetBalance());
            Date currentTime = new Date();
            String date2 = dateFormat.format(currentTime);
            int date2_month = Integer.parseInt(date2);
            Double rate1 = Double.valueOf(rate);
            // Today's day of month, as two digits, gives the partial month charged in both
            // branches below.
            String dateStr = (String) android.text.format.DateFormat.format("dd", currentTime);
            Double interest = 0.00;
            // Every month strictly between the stored month and the current one is charged the
            // full rate, plus today's day-of-month over 30. With now at month 5 day 15, stored
            // month 2, balance 1000 and rate 2, that is 2 months = 40 plus 15/30 = 10, giving 50.
            // A stored month later than the current one is last year's.
            if ((date2_month + 12 - Integer.parseInt(interestArrayList.get(j).getMonth())) % 12 > 1) {
                // Neither branch looks at the year, so a stored month is taken as at most 11
                // months back.
                int months = 0;
                months = (date2_month + 12 - Integer.parseInt(interestArrayList.get(j).getMonth())) % 12 - 1;
                interest = (pAmount * rate1 * months) / 100;
                interest += (pAmount * rate1 * (Double.valueOf(dateStr) / (double) 30)) / 100;

            } else interest = (pAmount * rate1 * (Double.valueOf(dateStr) / (double) 30)) / 100;

            // Rounded to 2 places and stored back as text on the same model, which the adapter and
            // setAdapter read.
            BigDecimal b = new BigDecimal(interest);
            b = b.setScale(2, RoundingMode.HALF_EVEN);
            interestArrayList.get(j).setInterest(String.valueOf(b));


        }
    }

    private void getIntentValues() {
        if (getIntent() != null) {
            // The extra replaces the field's initial empty list, so sortArrayList and both
            // calculations use the passed transactions.
            allTransactionsArrayList = (ArrayList<AllTransactionsModel.Respones>) getIntent().getSerializableExtra("arraylist");
        }
    }

    private void onClicks() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the results below the rate field are not covered.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                rate = et_interest_rate.getText().toString();

                // Only an empty field and a lone "." are rejected here; any other text is parsed
                // as a number later.
                if (rate.equalsIgnoreCase("")) {
                    Toast.makeText(CalculateInterestActivity.this, getResources().getString(R.string.please_enter_interest_rate), Toast.LENGTH_SHORT).show();
                } else if (rate.equalsIgnoreCase(".")) {
                    Toast.makeText(CalculateInterestActivity.this, getResources().getString(R.string.please_enter_valid_value), Toast.LENGTH_SHORT).show();
                } else {
                    // The header row is shown as soon as transaction-wise mode is submitted,
                    // before the placeholder check.
                    if (rb_transactionwise.isChecked()) {
                        ll_header.setVisibility(View.VISIBLE);
                        // Month-wise mode ignores the spinner, so only transaction-wise mode needs
                        // a real choice.
                        if (spinner_item_string.equalsIgnoreCase(getResources().getString(R.string.select_type))) {
                            Toast.makeText(CalculateInterestActivity.this, getResources().getString(R.string.please_select_type), Toast.LENGTH_SHORT).show();
                        } else setAdapter();
                    } else setAdapter();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    private void init() {
        totalLyt = findViewById(R.id.totalLyt);
        totalPrinciple = findViewById(R.id.totalPrinciple);
        total = findViewById(R.id.total);
        totalWithInterest = findViewById(R.id.totalWithInterest);
        nestedScrollView = findViewById(R.id.nsv);
        ll_header = findViewById(R.id.ll_header);
        ll_spinner = findViewById(R.id.ll_spinner);
        spinner = findViewById(R.id.spinner);
        tv_transactions = findViewById(R.id.tv_transactions);
        iv_back = findViewById(R.id.iv_back);
        btn_submit = findViewById(R.id.btn_submit);
        recyclerView = findViewById(R.id.rv_transactions_for_calculations);
        et_interest_rate = findViewById(R.id.et_interest_rate);
        radioGroup = findViewById(R.id.radio_group);
        rb_monthwise = findViewById(R.id.rb_monthwise);
        rb_transactionwise = findViewById(R.id.rb_transactionwise);
        // The principal total and status come straight from the intent. Status "1" colours the
        // final total green and any other value colours it red.
        netAmount = getIntent().getStringExtra("total");
        status = getIntent().getStringExtra("status");
        if (status.equalsIgnoreCase("1")) {
            total.setTextColor(getResources().getColor(R.color.green_dark));
        } else {
            total.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onClickTransactionWise(String month) {
        showCustomDialog(month);
    }

    /**
     * Builds the detail popup for one month of the last transaction-wise run.
     */
    private void showCustomDialog(String month) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating against the content view without attaching it gives the dialog layout the
        // right layout parameters.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_layout, viewGroup, false);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_transactions_for_calculations);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        ArrayList<CalculateTransactionWiseNetInterestModel.DetailList> al_transactionWise = new ArrayList<>();
        al_transactionWise.clear();
        // Keeps only detail rows whose date formats to the tapped month label, compared ignoring
        // case. Rows of the same month in different years all match.
        for (int i = 0; i < transactionwiseDetailList.size(); i++) {
            String month1 = "";
            try {
                month1 = (String) android.text.format.DateFormat.format("MMM", format.parse(transactionwiseDetailList.get(i).getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (month1.equalsIgnoreCase(month))
                al_transactionWise.add(transactionwiseDetailList.get(i));
        }
        transactionWiseCustomAdapter = new TransactionWiseCustomAdapter(this, al_transactionWise);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(transactionWiseCustomAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // The dialog closes on an outside touch or on the cancel text, and nothing else needs
        // cleaning up.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
