package com.quanevel.JebKhata.RoomDatabase;

/**
 * One to-do task as kept in pref "alarm_data" (a Gson list, read back elsewhere as AlarmModel).
 * Month is zero-based as in Calendar, day 0 means no due date, and isChecked is "true" once the
 * task is ticked done.
 */
public class TaskData {

    String task_name;
    String description;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int priorty;
    String isChecked;

    public String getTask_name() {
        return task_name;
    }

    public String getDescription() {
        return description;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getPriorty() {
        return priorty;
    }

    public String isChecked() {
        return isChecked == null ? "false" : isChecked;
    }

    public void setChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
