/*
 * Serializable value holder built once through the constructor; it has getters only, so a task
 * cannot be changed after it is created.
 */
package com.quanevel.JebKhata.Models;

import java.io.Serializable;

/**
 * The stored to-do task of pref "alarm_data", read for its alarm. Same fields as
 * RoomDatabase.TaskData; isChecked is kept as the text "true"/"false".
 */
public class AlarmModel implements Serializable {

    String task_name;
    String description;
    /**
     * Date and time parts are stored exactly as given; no range checks are made here.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int priorty;
    /**
     * Kept as text; isChecked() returns true only for "true" in any case, so null or any other
     * text reads as false.
     */
    String isChecked;

    public AlarmModel(String task_name, String description, int year, int month, int day, int hour, int minute, int priorty, String isChecked) {
        this.task_name = task_name;
        this.description = description;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.priorty = priorty;
        this.isChecked = isChecked;
    }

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

    public boolean isChecked() {
        return Boolean.parseBoolean(isChecked);
    }
}
