/*
 * Lists the reminders whose due day is before today. They are read from the JSON list stored under
 * "reminders_data", which AdjustMoney rewrites after each transfer. The fragment reuses the
 * upcoming-reminders layout with a "payment missed" header, and the adapter calls back so this
 * fragment can open the dialer or a messaging app for a reminder's phone number.
 */
package com.quanevel.JebKhata.TabClasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.LateRemindersAdapter;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Late extends Fragment implements LateRemindersAdapter.CallBack {
    View view;
    RecyclerView rv_lateReminders;
    TextView tv_header_text;
    ArrayList<RemindersModel> remindersArrayList = new ArrayList<>();
    ArrayList<RemindersModel> lateRemindersArrayList = new ArrayList<>();
    /**
     * Captured when the fragment instance is created, so "today" means that moment, not the time
     * the list is rebuilt.
     */
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    LinearLayoutManager linearLayoutManager;
    LateRemindersAdapter lateRemindersAdapter;
    Context context;
    String phone_number = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the upcoming list; only the header text set in onViewCreated differs.
        view = inflater.inflate(R.layout.upcomingreminders, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
        tv_header_text.setText(getResources().getString(R.string.payment_missed));
        getRemindersData();
    }

    private void init() {
        tv_header_text = view.findViewById(R.id.header_text);
        rv_lateReminders = view.findViewById(R.id.rv_upcomingreminders);

    }

    /**
     * With nothing stored, no adapter is set and the list stays empty.
     */
    private void getRemindersData() {
        Gson gson = new Gson();
        String remindersData = PreferenceConnector.getInstance(context).loadSavedPreferences("reminders_data", "");
        if (!remindersData.isEmpty()) {
            remindersArrayList = gson.fromJson(remindersData, new TypeToken<ArrayList<RemindersModel>>() {
            }.getType());

            // A view built again on this fragment lists the late reminders afresh.
            lateRemindersArrayList.clear();
            // Compare by day only, so reminders due today are not late
            for (int i = 0; i < remindersArrayList.size(); i++) {
                // Formatting and then parsing drops the time of day. A reminder due this morning,
                // checked this evening, gives the same day, so before is false; one due yesterday
                // is listed.
                String date1 = sdf.format(remindersArrayList.get(i).getDate());
                String currentDate = sdf.format(date);
                try {
                    if (sdf.parse(date1).before(sdf.parse(currentDate))) {
                        lateRemindersArrayList.add(remindersArrayList.get(i));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            linearLayoutManager = new LinearLayoutManager(context);
            // The adapter is given this fragment as its CallBack for the phone and message
            // actions.
            lateRemindersAdapter = new LateRemindersAdapter(context, lateRemindersArrayList, this);
            rv_lateReminders.setLayoutManager(linearLayoutManager);
            rv_lateReminders.setAdapter(lateRemindersAdapter);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPhoneClick(String phoneNumber) {
        this.phone_number = phoneNumber;
        call(phone_number);
    }

    @Override
    public void onMessageClick(String phoneNumber) {
        this.phone_number = phoneNumber;
        sendMessage(phone_number);
    }

    private void call(String phoneNumber) {

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        if (phoneNumber != null) {
            intent.setData(Uri.parse("tel:" + phoneNumber));
        } else {
            Toast.makeText(context, getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
        }
        context.startActivity(intent);
    }

    private void sendMessage(String phoneNumber) {

        // The smsto scheme opens a messaging app addressed to the number, with no text filled in.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(sendIntent);

    }
}
