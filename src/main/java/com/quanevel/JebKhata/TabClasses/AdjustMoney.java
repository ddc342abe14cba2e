/*
 * Lets the user move an amount from one khata customer to another by picking a "from" and a "to"
 * customer in two spinners and entering an amount and a note. onResume resets both spinners to a
 * single placeholder entry and fetches the khata's customers, which fill the "from" spinner.
 * Choosing a "from" customer rebuilds the "to" spinner without that customer. Submitting sends the
 * debit, and only after it succeeds, the credit; each response's credit and debit sums update or
 * drop the matching locally stored reminder. The chosen ids and phones sit in fields shared by the
 * spinner listeners and the two request methods.
 */
package com.quanevel.JebKhata.TabClasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.Models.CreditDebitAmountModel;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that moves an amount between two customers of the current khata. It posts a debit
 * against the "to" customer and, once that is recorded, a credit against the "from" customer.
 */
public class AdjustMoney extends Fragment {

    View view;
    private Button btn_submit;
    private EditText et_amount, et_note;
    private Spinner spinner_from, spinner_to;

    /**
     * Customers of the khata as last returned by the server; replaced as a whole on each fetch.
     */
    private ArrayList<AllChildsInKhataModel.Respones> allChildsList = new ArrayList<>();
    private ArrayList<AllChildsInKhataModel.Respones> payChildsList = new ArrayList<>();
    /**
     * Copy of allChildsList in server order. A "from" spinner position p maps to index p - 1 here.
     */
    private ArrayList<AllChildsInKhataModel.Respones> receiveChildsList = new ArrayList<>();

    private ArrayList<String> customerNamesFrom = new ArrayList<>();
    private ArrayList<String> customerNamesTo = new ArrayList<>();
    /**
     * Customers offered in the "to" spinner, which excludes the chosen "from" customer. A "to"
     * position p maps to index p - 1 here.
     */
    private ArrayList<AllChildsInKhataModel.Respones> toChildsList = new ArrayList<>();
    ArrayAdapter<String> customers;
    private Context context;
    /**
     * Empty means no customer is chosen, and submit refuses to send while either one is empty.
     */
    private String from_child_id = "", to_child_id = "";
    /**
     * Phone numbers sent with the credit ("from") and debit ("to") requests. They are built when a
     * customer is picked, not at submit time.
     */
    private String toPhone = "", fromPhone = "";
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by selectTodayDate when the view is created, not at submit, and sent as the date of both
     * entries.
     */
    String todayDateString = "";

    public AdjustMoney() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.adjustmoney, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context is already set here, because onAttach runs before onViewCreated.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // init must run first, because the listeners set in onClicks and selectCustomers use the
        // views it finds.
        init();
        onClicks();
        selectCustomers();
        selectTodayDate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears what an earlier resume built, so returning to this tab does not append the
        // customers a second time.
        receiveChildsList.clear();
        payChildsList.clear();
        customerNamesFrom.clear();
        customerNamesTo.clear();
        // Position 0 of both spinners is this placeholder, which the listeners treat as no
        // selection.
        customerNamesFrom.add(0, getResources().getString(R.string.select_customer));
        customerNamesTo.add(0, getResources().getString(R.string.select_customer));
        ArrayAdapter customersfrom = new ArrayAdapter(context, R.layout.spinner_row, customerNamesFrom);
        ArrayAdapter customersto = new ArrayAdapter(context, R.layout.spinner_row, customerNamesTo);
        spinner_from.setAdapter(customersfrom);
        spinner_to.setAdapter(customersto);
        // The shared flag is refreshed on each resume. With no network, both spinners keep only
        // the placeholder.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
        if (CommonVariables.connected) {
            firebaseAnalytics.setCurrentScreen((Activity) context, "Adjust Money Screen", "Adjust Money Screen");
            allChildsApi();
        } else {
            Toast.makeText(context,
                    getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores today's date as zero-padded year-month-day text, using the device's default time
     * zone.
     */
    private void selectTodayDate() {

        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        todayDateString = df.format(today);
    }


    private void onClicks() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked; the amount text is sent exactly as typed.
                if (et_amount.getText().toString().equalsIgnoreCase("")) {

                    Toast.makeText(context,
                            getResources().getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();

                } else if (from_child_id.equalsIgnoreCase("") || to_child_id.equalsIgnoreCase("")) {

                    Toast.makeText(context,
                            getResources().getString(R.string.please_select_customer), Toast.LENGTH_SHORT).show();

                } else {
                    // Connectivity is checked again at submit, since it may have changed since
                    // onResume.
                    CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
                    if (CommonVariables.connected) {

                        // The credit is sent only once the debit is recorded, and MainActivity
                        // opens once the credit is recorded too.
                        debitApi();
                    } else {
                        Toast.makeText(context,
                                getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Appends every fetched customer to receiveChildsList and lists their names after the
     * placeholder in the "from" spinner. For three customers A, B and C the spinner reads
     * placeholder, A, B, C, so position 2 means B at index 1.
     */
    private void addCustomersInAdapter() {

        for (int i = 0; i < allChildsList.size(); i++) {

            Double credit = 0.0;
            Double debit = 0.0;

            if (allChildsList.get(i).getCredit() != null
                    && allChildsList.get(i).getDebit() != null) {

                credit = Double.parseDouble(allChildsList.get(i).getCredit());
                debit = Double.parseDouble(allChildsList.get(i).getDebit());
            }

            receiveChildsList.add(allChildsList.get(i));
        }

        // Index 0 holds the "select customer" placeholder
        for (int i = 0; i < receiveChildsList.size(); i++) {
            customerNamesFrom.add(i + 1, receiveChildsList.get(i).getName());
        }
        // A new adapter replaces the placeholder-only one set in onResume.
        ArrayAdapter customers = new ArrayAdapter(context, R.layout.spinner_row, customerNamesFrom);
        spinner_from.setAdapter(customers);
    }

    private void selectCustomers() {

        // Shifts each drop-down 79 pixels down from the spinner's top edge.
        spinner_from.setDropDownVerticalOffset(79);
        spinner_to.setDropDownVerticalOffset(79);
        spinner_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // Choosing the placeholder only clears from_child_id; the "to" spinner keeps its
                // current list.
                if (position != 0) {
                    customerNamesTo.clear();
                    toChildsList.clear();
                    customerNamesTo.add(0, getResources().getString(R.string.select_customer));
                    from_child_id = receiveChildsList.get(position - 1).getId();

                    // Keeps the last ten characters and prefixes the saved country code. For
                    // example, "001234567890" becomes the code followed by "1234567890". A phone
                    // shorter than ten is sent as it is.
                    if (receiveChildsList.get(position - 1).getPhone().length() >= 10) {

                        fromPhone = PreferenceConnector.getInstance(context).loadSavedPreferences("country_code", "")
                                + receiveChildsList.get(position - 1).getPhone().substring(receiveChildsList.get(position - 1).getPhone().length() - 10);

                    } else {
                        fromPhone = receiveChildsList.get(position - 1).getPhone();
                    }
                    // For example, with A, B and C and B chosen, the "to" list becomes A, C, so
                    // "to" position 2 maps to C. Ids are matched ignoring case.
                    for (int i = 0; i < receiveChildsList.size(); i++) {

                        if (!receiveChildsList.get(i).getId().equalsIgnoreCase(from_child_id)) {

                            toChildsList.add(receiveChildsList.get(i));
                            customerNamesTo.add(receiveChildsList.get(i).getName());
                        }

                    }
                    // The new adapter resets the "to" spinner to the rebuilt placeholder-first
                    // names.
                    ArrayAdapter customers = new ArrayAdapter(context, R.layout.spinner_row, customerNamesTo);
                    spinner_to.setAdapter(customers);
                } else {
                    from_child_id = "";
                }
                return;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    // The index is taken from toChildsList, not receiveChildsList, because
                    // the "from" customer was removed from the "to" list.
                    to_child_id = toChildsList.get(position - 1).getId();

                    // Uses the same last-ten-characters rule as fromPhone; a shorter number is sent
                    // as it is.
                    if (toChildsList.get(position - 1).getPhone().length() >= 10) {

                        toPhone = PreferenceConnector.getInstance(context).loadSavedPreferences("country_code", "")
                                + toChildsList.get(position - 1).getPhone().substring(toChildsList.get(position - 1).getPhone().length() - 10);

                    } else {
                        toPhone = toChildsList.get(position - 1).getPhone();
                    }
                } else {
                    // The placeholder clears the choice, so submit asks for a customer again.
                    to_child_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Relies on view having been inflated in onCreateView.
     */
    private void init() {

        et_note = view.findViewById(R.id.et_note);
        et_amount = view.findViewById(R.id.et_amount);
        btn_submit = view.findViewById(R.id.btn_submit);

        spinner_from = view.findViewById(R.id.spinner_from);
        spinner_to = view.findViewById(R.id.spinner_to);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for use by every method here, including the network callbacks.
        this.context = context;
    }

    /**
     * Records the credit half of the transfer against the "from" customer. It reads the amount and
     * note from the fields at send time and uses the same khata id and date as the debit. It is
     * called only from the debit's success branch.
     */
    private void creditApi() {

        RequestBody reqParterId = RequestBody.create(MediaType.parse("multipart/form-data"), from_child_id);
        RequestBody reqKhataId = RequestBody.create(MediaType.parse("multipart/form-data"),
                PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", ""));
        RequestBody reqAmount = RequestBody.create(MediaType.parse("multipart/form-data"), et_amount.getText().toString());
        RequestBody notes = RequestBody.create(MediaType.parse("multipart/form-data"), et_note.getText().toString());
        RequestBody reqDate = RequestBody.create(MediaType.parse("multipart/form-data"), todayDateString);
        RequestBody action = RequestBody.create(MediaType.parse("multipart/form-data"), "add_ammount_credit");
        RequestBody reqPhone = RequestBody.create(MediaType.parse("multipart/form-data"), fromPhone);
        Loader.show(context);
        Call<CreditDebitAmountModel> call = ApiClient.getApi().entercreditAmount(action, reqParterId,
                reqKhataId, reqAmount, null, notes, reqDate, reqPhone);
        call.enqueue(new Callback<CreditDebitAmountModel>() {
            @Override
            public void onResponse(@NonNull Call<CreditDebitAmountModel> call,
                                   @NonNull Response<CreditDebitAmountModel> response) {
                Loader.hide();
                // Success needs a successful response with code exactly 200 and a body status of
                // "true", compared ignoring case; anything else falls to the error toast.
                if (response.isSuccessful() && response.code() == 200 && response.body().getStatus().equalsIgnoreCase("true")) {

                    // The sums arrive as text, and Double.valueOf throws NumberFormatException for
                    // text that is not a number; for example, "1500" gives 1500.0.
                    Double credit = Double.valueOf(response.body().getRespones().getCredit_sum());
                    Double debit = Double.valueOf(response.body().getRespones().getDebit_sum());

                    updateReminderData(credit, debit, from_child_id);
                    // Back on this tab; through context, as the fragment may be detached by now.
                    Intent i = new Intent(context, MainActivity.class).
                            putExtra("from_adjust_money", "true");
                    context.startActivity(i);

                } else {
                    // When the response is not successful, body() is null, so getMessage throws
                    // and the catch shows the generic message instead.
                    try {
                        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CreditDebitAmountModel> call, @NonNull Throwable t) {
                Loader.hide();
                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the debit half against the "to" customer. It is the first request of a submit, and
     * because creditApi runs only from its success branch, a failed debit sends nothing more.
     */
    private void debitApi() {

        RequestBody reqParterId = RequestBody.create(MediaType.parse("multipart/form-data"), to_child_id);
        RequestBody reqKhataId = RequestBody.create(MediaType.parse("multipart/form-data"),
                PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", ""));
        RequestBody reqAmount = RequestBody.create(MediaType.parse("multipart/form-data"), et_amount.getText().toString());
        RequestBody notes = RequestBody.create(MediaType.parse("multipart/form-data"), et_note.getText().toString());
        RequestBody reqDate = RequestBody.create(MediaType.parse("multipart/form-data"), todayDateString);
        RequestBody action = RequestBody.create(MediaType.parse("multipart/form-data"), "add_ammount_debit");
        RequestBody reqPhone = RequestBody.create(MediaType.parse("multipart/form-data"), toPhone);
        // Each request shows the loader; both of its callbacks hide it.
        Loader.show(context);
        Call<CreditDebitAmountModel> call = ApiClient.getApi().enterdebitAmount(action, reqParterId,
                reqKhataId, reqAmount, null, notes, reqDate, reqPhone);
        call.enqueue(new Callback<CreditDebitAmountModel>() {
            @Override
            public void onResponse(@NonNull Call<CreditDebitAmountModel> call,
                                   @NonNull Response<CreditDebitAmountModel> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200 && response.body().getStatus().equalsIgnoreCase("true")) {

                    Double credit = Double.valueOf(response.body().getRespones().getCredit_sum());
                    Double debit = Double.valueOf(response.body().getRespones().getDebit_sum());
                    // The "to" customer's reminder follows the balance the server reports after
                    // this debit.
                    updateReminderData(credit, debit, to_child_id);

                    // The other side of the transfer.
                    creditApi();
                } else {
                    // Same fallback as in creditApi: a null body throws and is replaced by the
                    // generic message.
                    try {
                        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CreditDebitAmountModel> call, @NonNull Throwable t) {
                Loader.hide();
                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches all customers of the saved khata, with no loader shown. A 200 response whose status
     * is not "true" shows nothing, and the spinners stay at the placeholder.
     */
    private void allChildsApi() {

        String khataId = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");
        // Trimmed so stray spaces in the saved id do not reach the request.
        Call<AllChildsInKhataModel> call = ApiClient.getApi().allChildsList("all_child_khata", khataId.trim());

        call.enqueue(new Callback<AllChildsInKhataModel>() {

            @Override
            public void onResponse(Call<AllChildsInKhataModel> call, Response<AllChildsInKhataModel> response) {

                if (response.isSuccessful() && response.code() == 200) {

                    if (response.body().getStatus().equalsIgnoreCase("true")) {

                        // Replaces the list with the server's copy; addCustomersInAdapter then
                        // appends it to receiveChildsList and the "from" spinner.
                        allChildsList = response.body().getRespones();
                        addCustomersInAdapter();

                    }

                } else {

                    try {
                        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AllChildsInKhataModel> call, Throwable t) {

                // On a network or parsing failure the spinners keep only the placeholder.
                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Brings the stored reminder for customer id in line with that customer's new balance.
     * Reminders are a JSON list saved under "reminders_data", and an id matches ignoring case.
     * With nothing stored, nothing changes.
     */
    private void updateReminderData(double credit, double debit, String id) {

        Gson gson = new Gson();
        String remindersData = PreferenceConnector.getInstance(context).loadSavedPreferences("reminders_data", "");
        if (!remindersData.isEmpty()) {

            ArrayList<RemindersModel> remindersModelArrayList = gson.fromJson(remindersData, new TypeToken<ArrayList<RemindersModel>>() {
            }.getType());

            for (int i = 0; i < remindersModelArrayList.size(); i++) {
                if (remindersModelArrayList.get(i).getId().equalsIgnoreCase(id)) {
                    // A balance that is settled or in credit drops the reminder. Otherwise the
                    // amount becomes debit minus credit: credit 200.0 and debit 500.0 gives
                    // "300.0", while credit 500.0 and debit 200.0 removes the entry.
                    if (credit == debit || credit > debit) {
                        remindersModelArrayList.remove(i);
                    } else if (debit > credit) {
                        remindersModelArrayList.get(i).setAmount(String.valueOf(debit - credit));
                    }

                    // The list is written back after each match.
                    String jsonData = gson.toJson(remindersModelArrayList);
                    PreferenceConnector.getInstance(context).savePreferences("reminders_data", jsonData);
                }
            }
        }

    }
}
