/*
 * Shows a task form that either displays an existing task read-only or lets the user add or edit a
 * task and schedule a reminder for it. onCreate finds the views, wires the listeners and only then
 * reads the launching intent, so the intent values land in views that already exist. The date
 * picker, the intent and the add button share year1, month1, day1, hour1 and minute1. The add
 * button copies these into calendar; setAlarm then stores the task list as JSON in preferences
 * and, when a day is set, saves the reminder fields and schedules MyAlarm for calendar's time.
 * After saving, the screen opens MainActivity and closes itself.
 */
package com.quanevel.JebKhata.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevel.JebKhata.BroadcastRecevier.MyAlarm;
import com.quanevel.JebKhata.Models.AlarmModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

public class ToDoScreenActivity extends AppCompatActivity {

    TextView tv_zero, tv_one, tv_two, tv_three, tv_header,tv_due_date;
    EditText et_description, et_task_name;
    ImageView iv_back;
    Button btn_add;
    private int mYear, mMonth, mDay;
    /**
     * Task date and time, all 0 until the intent or the date picker sets them. The picker changes
     * only the day, month and year, so a task added from a blank form keeps hour and minute at 0.
     * month1 holds the zero-based month that DatePicker reports.
     */
    int year1,month1,day1,hour1,minute1;
    String data = "";
    /**
     * Filled from the date fields when add is pressed; its time in milliseconds is what the alarm
     * is scheduled for. Seconds are set to 0, but milliseconds keep the value getInstance gave.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Replaced by the stored list in setAlarm whenever one is saved, so a new task is appended
     * after the tasks already stored.
     */
    ArrayList<AlarmModel> alarmDataArrayList = new ArrayList<>();
    /**
     * Index of the edited task in the stored list, taken from the "pos" extra.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do_screen);
        // init must run before getIntentValues, because that method writes into the views init
        // looks up.
        init();
        onClicks();
        getIntentValues();
    }

    /**
     * Two independent branches read the intent. "fromOnListClick" fills the form for read-only
     * display, and "name" loads a task for editing; both run if both extras are present.
     */
    private void getIntentValues() {
        if (getIntent() != null) {
            if (getIntent().getStringExtra("fromOnListClick") != null) {
                et_task_name.setText(getCapsSentences(getIntent().getStringExtra("task_name")));
                // A date whose first two characters are "0/" (day 0) means no date was set. The
                // "date" extra must have at least two characters, or substring throws.
                String checkDate = getIntent().getStringExtra("date").substring(0, 2);
                if (checkDate.equalsIgnoreCase("0/")) {
                    tv_due_date.setText(getResources().getString(R.string.no_date_set));
                } else {
                    // Shows the date and the time joined by a slash.
                    tv_due_date.setText(getIntent().getStringExtra("date") + "/" + getIntent().getStringExtra("time"));
                }
                if (getIntent().getStringExtra("description").equalsIgnoreCase("")) {
                    et_description.setText(getResources().getString(R.string.no_description));
                } else {
                    et_description.setText(getCapsSentences(getIntent().getStringExtra("description")));
                }
                // Priorities 0 to 3 mark one of the four labels light grey and leave the rest
                // white. Any other value leaves all backgrounds as they are.
                int priority = getIntent().getIntExtra("priority", 0);

                if (priority == 0) {
                    setColor(getResources().getColor(R.color.lightgrey),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white));
                } else if (priority == 1) {
                    setColor(getResources().getColor(R.color.white),
                            getResources().getColor(R.color.lightgrey),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white));
                } else if (priority == 2) {
                    setColor(getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.lightgrey),
                            getResources().getColor(R.color.white));
                } else if (priority == 3) {
                    setColor(getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.lightgrey));
                }
                // With the add button gone, nothing can be saved from this screen, and the header
                // changes to the detail title.
                btn_add.setVisibility(View.GONE);
                tv_header.setText(getResources().getString(R.string.task_detail));
            }
        }
        // This block runs when "name" is present (a task opened to edit); it loads the date and time
        // fields that the add button turns into a Calendar time.
        if (getIntent()!=null){
            if (getIntent()!=null&&getIntent().getStringExtra("name")!=null){
                // Defaults to 0, so a missing "pos" makes setAlarm overwrite the first stored
                // task.
                position=getIntent().getIntExtra("pos",0);
                et_task_name.setText(getCapsSentences(getIntent().getStringExtra("name")));
                String currentTime=getIntent().getIntExtra("hour",0)+":"+getIntent().getIntExtra("minute",0);
                String currentDate=getIntent().getIntExtra("day",0)
                        +"-"+getIntent().getIntExtra("month",0)
                        +"-"+getIntent().getIntExtra("year",0);
                if (getIntent().getStringExtra("description")!=null){
                    et_description.setText(getCapsSentences(getIntent().getStringExtra("description")));
                }
                // These values are what the add button later turns into the alarm time; the month
                // is used exactly as the intent gives it.
                year1=getIntent().getIntExtra("year",0);
                month1=getIntent().getIntExtra("month",0);
                day1=getIntent().getIntExtra("day",0);
                hour1=getIntent().getIntExtra("hour",0);
                minute1=getIntent().getIntExtra("minute",0);
            }
        }
    }

    private void init() {
        tv_zero = findViewById(R.id.tv_zero);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        tv_header=findViewById(R.id.tv_header);
        btn_add=findViewById(R.id.btn_add);
        tv_due_date=findViewById(R.id.tv_due_date);
        et_description=findViewById(R.id.et_description);
        et_task_name=findViewById(R.id.et_task_name);
        iv_back=findViewById(R.id.iv_back);

    }
    private void onClicks(){
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alarm time is built before the name is checked, from whatever values the
                // fields hold at that moment.
                calendar.set(year1,month1,day1,hour1,minute1,00);
                // An empty name stops the save with a toast, and the screen stays open.
                if (et_task_name.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(ToDoScreenActivity.this,getResources().getString(R.string.please_enter_task_name), Toast.LENGTH_SHORT).show();
                }else {
                    // setAlarm writes preferences before MainActivity is started with the
                    // "fromtodo" extra.
                    setAlarm();
                    startActivity(new Intent(ToDoScreenActivity.this,MainActivity.class)
                    .putExtra("fromtodo","true"));
                    finish();
                    // Passing 0 for both animations makes the switch to the main screen happen
                    // without a transition.
                    overridePendingTransition(0,0);
                }
            }
        });
        // Going back through onBackPressed leaves preferences untouched, so any edits are dropped.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date each time, not on the task's stored date.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(ToDoScreenActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                // The label adds 1 to the month because DatePicker months start at
                                // 0. For example, March shows as 3, while month1 keeps 2 for
                                // Calendar.
                                tv_due_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                day1=dayOfMonth;
                                month1=monthOfYear;
                                year1=year;

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Colours the four priority labels in order, from priority 0 to priority 3.
     */
    private void setColor(int color1,int color2,int color3,int color4){
        tv_zero.setBackgroundColor(color1);
        tv_one.setBackgroundColor(color2);
        tv_two.setBackgroundColor(color3);
        tv_three.setBackgroundColor(color4);
    }

    /**
     * Reads the stored list, replaces or appends this task, writes the list back, and schedules a
     * reminder when a day is set. The task's priority comes from the intent (0 if absent), and its
     * last field starts as "false".
     */
    private void setAlarm(){
        String json = PreferenceConnector.getInstance(this).loadSavedPreferences("alarm_data", "");
        // An empty string means nothing is stored yet, so the in-memory list is kept; on a freshly
        // opened screen that list is empty.
        if (!json.isEmpty()) {
            alarmDataArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<AlarmModel>>() {
            }.getType());
        }
        AlarmModel task = new AlarmModel(et_task_name.getText().toString(), et_description.getText().toString(),
                year1, month1, day1, hour1, minute1, getIntent().getIntExtra("priority", 0), "false");
        // A task opened to edit takes its old place.
        if (getIntent().getStringExtra("name") != null) alarmDataArrayList.set(position, task);
        else alarmDataArrayList.add(task);
        // The whole list is rewritten as a single JSON string under "alarm_data".
        PreferenceConnector.getInstance(this).savePreferences("alarm_data", new Gson().toJson(alarmDataArrayList));
        // Day 0 means no due date was picked, so there is nothing to ring for.
        if (day1 != 0) {
            // These single keys hold only one reminder, so each save overwrites the fields of the
            // previous one.
            PreferenceConnector.getInstance(this).savePreferences("title", et_task_name.getText().toString());
            PreferenceConnector.getInstance(this).savePreferences("description", et_description.getText().toString());
            PreferenceConnector.getInstance(this).savePreferences("year", year1);
            PreferenceConnector.getInstance(this).savePreferences("month", month1);
            PreferenceConnector.getInstance(this).savePreferences("day", day1);
            PreferenceConnector.getInstance(this).savePreferences("hour", hour1);
            PreferenceConnector.getInstance(this).savePreferences("minute", minute1);
            // Schedules the alarm for the time the add button's click handler put into calendar.
            new MyAlarm().setAlarm(this, calendar.getTimeInMillis());
        }
    }

    /**
     * Lowercases the text and capitalises each word between spaces. Runs of spaces shrink to one,
     * and trailing spaces drop because split discards trailing empty pieces. For example, "buy
     * MILK " becomes "Buy Milk". tagName must not be null.
     */
    private String getCapsSentences(String tagName) {
        String[] splits = tagName.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < splits.length; i++) {
            String eachWord = splits[i];

            if (i > 0 && eachWord.length() > 0) {
                sb.append(" ");
            }
            // empty pieces come from repeated or leading spaces
            if (eachWord.length() > 0) {
                String cap = eachWord.substring(0, 1).toUpperCase() + eachWord.substring(1);
                sb.append(cap);
            }
        }
        return sb.toString();
    }
}
