/*
 * Runs in the background and checks saved alarms once a minute, passing each one due now to
 * MyAlarm. onCreate starts a Timer that runs setAlarm at once and then every 60 seconds on the
 * timer's own thread, until onDestroy cancels it. setAlarm reads a JSON list of AlarmModel entries
 * from the preference key "alarm_data" and compares each entry's date and time with the clock. On
 * a match it copies the entry's fields into separate preference keys, then calls MyAlarm.setAlarm.
 * The fields task_name through minute are overwritten for each entry.
 */
package com.quanevel.JebKhata.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.quanevel.JebKhata.BroadcastRecevier.MyAlarm;
import com.quanevel.JebKhata.Models.AlarmModel;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends Service {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
    Timer timer;
    MyAlarm myAlarm;

    String task_name, description;
    int year, month, day, hour, minute;

    @Override
    public void onCreate() {
        super.onCreate();
        myAlarm = new MyAlarm();
        timer = new Timer();
        // Fixed-rate ticks 60 seconds apart normally land once in each clock minute, so a matching
        // entry is usually handled only once.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setAlarm();
            }
        }, 0, DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    public void onDestroy() {
        // onCreate starts a new timer when the service is made again.
        timer.cancel();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private void setAlarm() {
        Gson gson = new Gson();
        String json = PreferenceConnector.getInstance(getApplicationContext()).loadSavedPreferences("alarm_data", "");
        // An empty string leaves nothing to parse, so the tick ends here.
        if (!json.isEmpty()) {
            ArrayList<AlarmModel> alarmModelArrayList = gson.fromJson(json, new TypeToken<ArrayList<AlarmModel>>() {
            }.getType());

            for (int i = 0; i < alarmModelArrayList.size(); i++) {
                task_name = alarmModelArrayList.get(i).getTask_name();
                description = alarmModelArrayList.get(i).getDescription();
                year = alarmModelArrayList.get(i).getYear();
                month = alarmModelArrayList.get(i).getMonth();
                day = alarmModelArrayList.get(i).getDay();
                hour = alarmModelArrayList.get(i).getHour();
                minute = alarmModelArrayList.get(i).getMinute();

                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDay = c.get(Calendar.DATE);
                int currentHour = c.get(Calendar.HOUR_OF_DAY);
                int currentMinute = c.get(Calendar.MINUTE);

                // Calendar.MONTH counts from 0, so a stored month matches only on the same scale,
                // e.g. March stored as 2. The match is exact to the minute, so a skipped tick
                // misses the alarm.
                if (currentYear == year && currentMonth == month && currentDay == day) {
                    // Entries whose isChecked is true are skipped even when their minute has come.
                    if (currentHour == hour && currentMinute == minute && !alarmModelArrayList.get(i).isChecked()) {
                        Calendar alarmc = Calendar.getInstance();
                        // set leaves the seconds and milliseconds from getInstance unchanged, so a
                        // tick at 37 seconds past the minute passes the alarm minute plus 37
                        // seconds to MyAlarm.
                        alarmc.set(year, month, day, hour, minute);
                        // These keys hold only the last entry that matched; a later match in the
                        // same pass overwrites them.
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("title", task_name);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("description", description);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("year", year);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("month", month);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("day", day);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("hour", hour);
                        PreferenceConnector.getInstance(getApplicationContext()).savePreferences("minute", minute);
                        myAlarm.setAlarm(getApplicationContext(), alarmc.getTimeInMillis());
                    }
                }
            }
        }
    }
}
