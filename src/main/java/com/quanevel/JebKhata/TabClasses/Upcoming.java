/*
 * Reads the reminders saved as JSON in reminders_data and keeps those whose calendar day comes
 * after today. It shows them in a RecyclerView under a fixed header. Filtering runs once for each
 * created view, from onViewCreated, after onAttach has stored the context it needs. Today's date
 * is taken when the fragment object is constructed, not when the list is filtered.
 */
package com.quanevel.JebKhata.TabClasses;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.UpcomingRemindersAdapter;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the saved reminders dated after today.
 */
public class Upcoming extends Fragment {

    RecyclerView rv_upcomingReminders;
    LinearLayoutManager linearLayoutManager;
    UpcomingRemindersAdapter upcomingRemindersAdapter;
    ArrayList<RemindersModel> remindersArrayList = new ArrayList<>();
    ArrayList<RemindersModel> upcomingRemindersArrayList = new ArrayList<>();
    Context context;
    View view;
    TextView tv_header_text;
    /**
     * Set when the fragment object is created, so a fragment that outlives midnight still compares
     * against the day it was made.
     */
    Date date = new Date();
    /**
     * Formatting and re-parsing with this day-only pattern drops the time of day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.upcomingreminders, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        tv_header_text.setText(getResources().getString(R.string.payment_expected_upcoming));
        getRemindersData();
    }

    private void getRemindersData() {
        Gson gson = new Gson();
        String json = PreferenceConnector.getInstance(context).loadSavedPreferences("reminders_data", "");
        // With nothing saved, no adapter is attached and the list stays blank.
        if (!json.isEmpty()) {
            // The parsed list replaces the field rather than being merged into it.
            remindersArrayList = gson.fromJson(json, new TypeToken<ArrayList<RemindersModel>>() {
            }.getType());

            // A view built again on this fragment lists the upcoming reminders afresh.
            upcomingRemindersArrayList.clear();
            for (int i = 0; i < remindersArrayList.size(); i++) {
                // Compare by day only, so reminders due later today are not upcoming
                String formattedDate = sdf.format(remindersArrayList.get(i).getDate());
                String todaysDate = sdf.format(date);
                try {
                    // Example: a reminder at 18:00 today and the current time of 09:00 both parse
                    // to midnight of the same day, so after() is false and the reminder is left
                    // out. A reminder at 08:00 tomorrow parses to a later midnight and is kept.
                    if (sdf.parse(formattedDate).after(sdf.parse(todaysDate))) {
                        upcomingRemindersArrayList.add(remindersArrayList.get(i));
                    }
                } catch (ParseException e) {
                    // Only that reminder is skipped; the loop carries on with the rest.
                    e.printStackTrace();
                }
            }

            // A new adapter is attached on each call, over the refilled list.
            linearLayoutManager = new LinearLayoutManager(context);
            upcomingRemindersAdapter = new UpcomingRemindersAdapter(context, upcomingRemindersArrayList);
            rv_upcomingReminders.setLayoutManager(linearLayoutManager);
            rv_upcomingReminders.setAdapter(upcomingRemindersAdapter);
        }
    }

    private void init() {
        tv_header_text = view.findViewById(R.id.header_text);
        rv_upcomingReminders = view.findViewById(R.id.rv_upcomingreminders);
    }

    @Override
    public void onAttach(Context mycontext) {
        super.onAttach(mycontext);
        context = mycontext;
    }
}
