/*
 * Lists the reminders whose date falls on the current day, read from a JSON array saved in
 * preferences under "reminders_data". onAttach keeps the context, onCreateView keeps the inflated
 * root, and onViewCreated then runs init to look up the header and list before getRemindersData
 * fills them, so that order must hold. The adapter reports taps back through onPhoneClick and
 * onMessageClick, which open the dialer or messaging app for the given number.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.TodayRemindersAdapter;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PendingToday extends Fragment implements TodayRemindersAdapter.CallBack {

    RecyclerView rv_todayReminders;
    LinearLayoutManager linearLayoutManager;
    TodayRemindersAdapter todayRemindersAdapter;
    ArrayList<RemindersModel> remindersArrayList = new ArrayList<>();
    ArrayList<RemindersModel> todayRemindersArrayList = new ArrayList<>();
    Context context;
    View view;
    TextView tv_header_text;
    /**
     * Taken once when the fragment object is built, so "today" is the day of construction, not of
     * each view rebuild.
     */
    Date date = new Date();
    /**
     * The pattern has no time fields, so two moments on the same day format to the same string.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    String phone_number = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upcomingreminders, container, false);
        view = rootView;



        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        tv_header_text.setText(getResources().getString(R.string.payment_expected_today));
        getRemindersData();
    }

    private void getRemindersData() {
        Gson gson = new Gson();
        // A missing key yields the empty default, which skips the whole load and leaves the list
        // without an adapter.
        String json = PreferenceConnector.getInstance(context).loadSavedPreferences("reminders_data", "");
        if (!json.isEmpty()) {
            remindersArrayList = gson.fromJson(json, new TypeToken<ArrayList<RemindersModel>>() {
            }.getType());

            // A view built again on this fragment lists today's reminders afresh.
            todayRemindersArrayList.clear();
            for (int i=0; i<remindersArrayList.size(); i++)
            {
                // Compare day only by formatting both dates without the time part
                String formattedDate = sdf.format(remindersArrayList.get(i).getDate());
                String todaysDate = sdf.format(date);

                try {
                    // Both strings are parsed back to midnight Dates; a reminder at 09:00 and
                    // "now" at 17:45 on the same day give equal results.
                    if (sdf.parse(formattedDate).equals(sdf.parse(todaysDate))) {
                        todayRemindersArrayList.add(remindersArrayList.get(i));
                    }
                } catch (ParseException e) {
                    // A parse failure drops only this reminder; the loop continues with the rest.
                    e.printStackTrace();
                }
            }

            linearLayoutManager = new LinearLayoutManager(context);
            // The fragment passes itself as the callback, so taps on a row land in onPhoneClick or
            // onMessageClick below.
            todayRemindersAdapter = new TodayRemindersAdapter(context, todayRemindersArrayList, this);
            rv_todayReminders.setLayoutManager(linearLayoutManager);
            rv_todayReminders.setAdapter(todayRemindersAdapter);
        }
    }

    private void init() {
        tv_header_text = view.findViewById(R.id.header_text);
        rv_todayReminders = view.findViewById(R.id.rv_upcomingreminders);
    }

    @Override
    public void onAttach(Context mycontext) {
        super.onAttach(mycontext);
        context = mycontext;
    }

    @Override
    public void onPhoneClick(String phoneNumber) {
        // Holds the last number tapped; nothing else in this class reads it.
        phone_number = phoneNumber;
        call(phone_number);
    }

    @Override
    public void onMessageClick(String phoneNumber) {
        phone_number = phoneNumber;
        sendMessage(phone_number);
    }

    private void call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // With a null number a toast is shown, yet the dialer intent is still started, just
        // without data.
        if (phoneNumber != null) {
            intent.setData(Uri.parse("tel:" + phoneNumber));
        } else {
            Toast.makeText(context, getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
        }
        context.startActivity(intent);
    }

    private void sendMessage(String phoneNumber) {
        // The smsto scheme with ACTION_SENDTO opens a messaging app addressed to this number.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(intent);
    }

}
