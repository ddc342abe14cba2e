package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.Activities.ToDoScreenActivity;
import com.quanevel.JebKhata.Adapters.TasksListAdapter;
import com.quanevel.JebKhata.BroadcastRecevier.MyAlarm;
import com.quanevel.JebKhata.Models.AlarmModel;
import com.quanevel.JebKhata.RoomDatabase.TaskData;
import com.quanevel.JebKhata.Service.AlarmService;
import com.quanevel.JebKhata.TabClasses.Todo;
import com.quanevel.JebKhata.Utils.ItemMoveCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TodoTest extends AppTestBase {

    /**
     * Application context used for intents, system services and the package manager in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A named task with a picked date is stored in alarm_data and its alarm set; no name is refused. */
    @Test
    public void addTaskStoresItAndSetsItsAlarm() throws Exception {
        loggedIn();
        ToDoScreenActivity screen = Robolectric.buildActivity(ToDoScreenActivity.class).setup().get();
        // Tapping Add with an empty name only shows a toast; alarm_data stays at its empty
        // default.
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter task name", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().loadSavedPreferences("alarm_data", ""));

        ((EditText) screen.findViewById(R.id.et_task_name)).setText("pay rent");
        ((EditText) screen.findViewById(R.id.et_description)).setText("to the landlord");
        screen.findViewById(R.id.tv_due_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 2 is March; the field shows 5-3-2031, while the
        // stored task keeps month 2.
        picker.updateDate(2031, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-3-2031", ((TextView) screen.findViewById(R.id.tv_due_date)).getText().toString());
        screen.findViewById(R.id.btn_add).performClick();

        // The stored fields keep the zero-based month (5/2/2031), and the task starts unticked as
        // the string "false".
        TaskData task = savedTasks().get(0);
        assertEquals(Arrays.asList("pay rent", "to the landlord", "5/2/2031", "false"),
                Arrays.asList(task.getTask_name(), task.getDescription(), task.getDay() + "/" + task.getMonth() + "/" + task.getYear(), task.isChecked()));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm is due at local midnight of the picked day; both sides are cut to whole
        // seconds before they are compared.
        assertEquals(new GregorianCalendar(2031, 2, 5).getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // After saving, the form returns to MainActivity with fromtodo set, the same extra that
        // openTodoPage uses to reach the list.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("fromtodo"));
    }

    /** The To-do page lists the stored tasks; a row opens its read-only detail. */
    @Test
    public void todoPageListsTasksAndShowsDetail() throws Exception {
        loggedIn();
        // The first row shows month 3 (stored 2 plus one) and a zero-padded minute. The second
        // task, all zeros, shows no due text, which leaves only the trailing space that rows adds.
        saveTasks(new AlarmModel("pay rent", "to the landlord", 2031, 2, 5, 9, 30, 2, "false"),
                new AlarmModel("call bank", "", 0, 0, 0, 0, 0, 0, "false"));
        RecyclerView list = taskList(openTodoPage());
        assertEquals(Arrays.asList("Pay Rent 5/3/2031 at 09:30", "Call Bank "), rows(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_main).performClick();
        // The row's click is recorded on the application, so the detail intent is read from there
        // and the screen is built from it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ToDoScreenActivity detail = Robolectric.buildActivity(ToDoScreenActivity.class, open).setup().get();
        assertEquals("Task Detail", text(detail, R.id.tv_header));
        assertEquals("Pay Rent", text(detail, R.id.et_task_name));
        // The detail shows the due date and time as day/month/year/hh:mm, with the month again
        // shifted by one, and it hides Add.
        assertEquals("5/3/2031/09:30", text(detail, R.id.tv_due_date));
        assertEquals("To The Landlord", text(detail, R.id.et_description));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_add).getVisibility());
    }

    /** A dragged task keeps its place and a ticked one stays done after a reload. */
    @Test
    public void movedAndTickedTasksKeepAfterReload() throws Exception {
        loggedIn();
        saveTasks(new AlarmModel("alpha", "", 0, 0, 0, 0, 0, 0, "false"),
                new AlarmModel("beta", "", 0, 0, 0, 0, 0, 0, "false"),
                new AlarmModel("gamma", "", 0, 0, 0, 0, 0, 0, "false"));
        RecyclerView list = taskList(openTodoPage());
        // Moving row 0 onto row 2 reorders the list to beta, gamma, alpha, so alpha is now bound
        // at position 2.
        new ItemMoveCallback((TasksListAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        View moved = list.findViewHolderForAdapterPosition(2).itemView;
        // Ticking strikes through the name and shows Finished.
        moved.findViewById(R.id.checkbox).performClick();
        TextView name = moved.findViewById(R.id.tv_task_name);
        assertEquals("Alpha", name.getText().toString());
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("Finished", ((TextView) moved.findViewById(R.id.tv_task_finish)).getText().toString());
        // Unticking makes it pending again; it is ticked once more below.
        moved.findViewById(R.id.checkbox).performClick();
        // Each tick and untick is written to alarm_data at once, as the stored flag after
        // unticking shows.
        assertEquals("false", savedTasks().get(2).isChecked());
        moved.findViewById(R.id.checkbox).performClick();

        List<TaskData> saved = savedTasks();
        assertEquals(Arrays.asList("beta", "gamma", "alpha"), Arrays.asList(saved.get(0).getTask_name(), saved.get(1).getTask_name(), saved.get(2).getTask_name()));
        assertEquals("true", saved.get(2).isChecked());
        // On a fresh page the ticked alpha's card is hidden, leaving only the two pending rows,
        // both without due text.
        assertEquals(Arrays.asList("Beta ", "Gamma "), rows(taskList(openTodoPage())));
    }

    /** A row that showed a ticked task shows the pending task it is reused for unticked. */
    @Test
    public void reusedRowShowsPendingTaskUnticked() throws Exception {
        loggedIn();
        // Thirty rows cannot all fit in 400 pixels, so scrolling forces the ticked row's holder to
        // be reused for a later task.
        AlarmModel[] tasks = new AlarmModel[30];
        for (int i = 0; i < tasks.length; i++) tasks[i] = new AlarmModel("task " + i, "", 0, 0, 0, 0, 0, 0, "false");
        saveTasks(tasks);
        RecyclerView list = taskList(openTodoPage());
        // Sizing the list again to 400 high overrides taskList's 3000, so only some rows are
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder ticked = list.findViewHolderForAdapterPosition(0);
        ticked.itemView.findViewById(R.id.checkbox).performClick();
        // Scrolls 200 pixels at a time, up to 20 times, until the ticked holder is bound past
        // position 0; while it is still at 0 or unbound (-1), the loop continues.
        for (int i = 0; i < 20 && ticked.getAdapterPosition() <= 0; i++) list.scrollBy(0, 200);
        assertTrue(ticked.getAdapterPosition() > 0);
        TextView name = ticked.itemView.findViewById(R.id.tv_task_name);
        // The reused row shows a pending task, so its box must be clear and its strike-through
        // flag 0.
        assertEquals(Arrays.asList(false, 0), Arrays.asList(((CheckBox) ticked.itemView.findViewById(R.id.checkbox)).isChecked(),
                name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /** MainActivity starts AlarmService; at a task's due minute it sets the alarm, not for a ticked task; MyAlarm then notifies. */
    @Test
    public void dueTaskRingsAndTickedOneDoesNot() throws Exception {
        loggedIn();
        MainActivity main = openTodoPage();
        // Opening the page also starts AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        Calendar now = Calendar.getInstance();
        // A task due in the current minute could roll into the next minute before the service
        // checks it, so in the last five seconds of a minute the test waits 6 seconds and reads
        // the time again.
        if (now.get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
            now = Calendar.getInstance();
        }
        // With only a ticked task due, no alarm is set.
        saveTasks(due(now, "old bill", "true"));
        runAlarmService();
        assertNull(alarms().peekNextScheduledAlarm());
        // Once a pending task is also due, a daily repeating alarm is set and that task's name is
        // saved under title.
        saveTasks(due(now, "pay rent", "false"), due(now, "old bill", "true"));
        runAlarmService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals("pay rent", prefs().loadSavedPreferences("title", ""));

        // MyAlarm holds a wake lock while it notifies.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.WAKE_LOCK));
        // Firing the alarm delivers it to MyAlarm; idling runs the receiver before the
        // notification is read.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("pay rent", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("to the landlord", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent opens the splash and carries status 1, fromNotification true, and the
        // task's day and minute.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "true", now.get(Calendar.DATE), now.get(Calendar.MINUTE)),
                Arrays.asList(open.getStringExtra("status"), open.getStringExtra("fromNotification"), open.getIntExtra("day", 0), open.getIntExtra("minute", -1)));
    }

    /** The notification opens the app through the splash; MainActivity offers Edit and Complete for that task. */
    @Test
    public void alarmNotificationOpensCompleteEditDialog() throws Exception {
        loggedIn();
        saveTasks(new AlarmModel("pay rent", "to the landlord", 2031, 2, 5, 9, 30, 0, "false"),
                new AlarmModel("old bill", "", 2031, 2, 5, 11, 0, 0, "true"),
                new AlarmModel("call bank", "", 2031, 2, 5, 10, 0, 0, "false"));
        // Seeds the alarm preferences directly instead of running AlarmService; strings and ints
        // go through separate savePreferences overloads, hence the instanceof check.
        for (Object[] pref : new Object[][]{{"title", "pay rent"}, {"description", "to the landlord"},
                {"year", 2031}, {"month", 2}, {"day", 5}, {"hour", 9}, {"minute", 30}}) {
            if (pref[1] instanceof String) prefs().savePreferences((String) pref[0], (String) pref[1]);
            else prefs().savePreferences((String) pref[0], (Integer) pref[1]);
        }
        // Calling the receiver directly posts the notification without going through AlarmManager.
        new MyAlarm().onReceive(app, new Intent(app, MyAlarm.class));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The splash is built from the notification's own intent, and the test waits until it
        // hands on to MainActivity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The negative button is Edit; it opens the form for pay rent, at index 0 in alarm_data.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToDoScreenActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList("pay rent", 0), Arrays.asList(edit.getStringExtra("name"), edit.getIntExtra("pos", -1)));
        // Edit fills the form with that task, and saving replaces it.
        ToDoScreenActivity form = Robolectric.buildActivity(ToDoScreenActivity.class, edit).setup().get();
        assertEquals(Arrays.asList("Pay Rent", "To The Landlord"), Arrays.asList(text(form, R.id.et_task_name), text(form, R.id.et_description)));
        ((EditText) form.findViewById(R.id.et_task_name)).setText("pay the rent");
        // Saving replaces the task at that index, so there are still three tasks, the first
        // renamed, with its date and time kept.
        form.findViewById(R.id.btn_add).performClick();
        TaskData edited = savedTasks().get(0);
        assertEquals(Arrays.asList(3, "pay the rent", "5/2/2031 9:30"), Arrays.asList(savedTasks().size(), edited.getTask_name(),
                edited.getDay() + "/" + edited.getMonth() + "/" + edited.getYear() + " " + edited.getHour() + ":" + edited.getMinute()));
        // Restores the original list, because the edit renamed pay rent and the Complete step
        // below works on that task.
        saveTasks(new AlarmModel("pay rent", "to the landlord", 2031, 2, 5, 9, 30, 0, "false"),
                new AlarmModel("old bill", "", 2031, 2, 5, 11, 0, 0, "true"),
                new AlarmModel("call bank", "", 2031, 2, 5, 10, 0, 0, "false"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals("What you want to do with this task?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is Complete: pay rent is removed, leaving two stored tasks, of which
        // only call bank shows because old bill is ticked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Call Bank 5/3/2031 at 10:00"), rows(taskList(main)));
        assertEquals(2, savedTasks().size());
    }

    private void loggedIn() throws Exception {
        // Each test starts from a khata opened for this fixed number.
        openKhata("9000008001", null, "Todo Store", "", "0");
    }

    private MainActivity openTodoPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fromtodo", "true")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static RecyclerView taskList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Todo) {
                RecyclerView list = fragment.getView().findViewById(R.id.rv_tasks);
                // A fixed 1000 by 3000 layout binds every row of the short lists used here;
                // findViewHolderForAdapterPosition returns only bound holders.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 3000);
                return list;
            }
        }
        throw new AssertionError("no To-do page");
    }

    /** The rows shown (a ticked task's card is hidden): name and due text. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView finish = row.findViewById(R.id.tv_task_finish);
            // Each kept row is its name, a space, and the finish text only when that text is
            // shown, so a task without due text ends in a space.
            if (row.findViewById(R.id.cv_main).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.tv_task_name)).getText() + " "
                        + (finish.getVisibility() == View.VISIBLE ? finish.getText() : ""));
            }
        }
        return rows;
    }

    /** Creates AlarmService and waits until its first once-a-minute check has run, then stops the service, which stops its timer. */
    private static void runAlarmService() throws Exception {
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        // Reads the service's private timer field by reflection, so a marker task can be queued on
        // the same Timer.
        Field field = AlarmService.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(service.get());
        CountDownLatch checked = new CountDownLatch(1);
        // A Timer runs its tasks one at a time on a single thread, so the marker cannot count down
        // while the service's check is running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checked.countDown();
            }
        }, 1);
        // The wait is capped at 10 seconds, and its result is not checked.
        checked.await(10, TimeUnit.SECONDS);
        // Destroying the service must cancel its timer. Scheduling on a cancelled Timer throws
        // IllegalStateException, which the next step expects, so no checks keep running into later
        // tests.
        service.destroy();
        assertThrows("the stopped service keeps its timer", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    private static AlarmModel due(Calendar at, String name, String ticked) {
        // Uses the calendar's zero-based month and 24-hour hour, so the task is due in the
        // calendar's current minute.
        return new AlarmModel(name, "to the landlord", at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, ticked);
    }

    /** The latest Complete/Edit dialog (the screen's loaders are dialogs too). */
    private static AlertDialog latestDialog() {
        // Idling first lets any pending dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog and skips loaders that are not AlertDialogs.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no dialog");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void saveTasks(AlarmModel... tasks) {
        // Replaces the whole alarm_data value with the given tasks as a JSON list, in the order
        // given.
        prefs().savePreferences("alarm_data", new Gson().toJson(new ArrayList<>(Arrays.asList(tasks))));
    }

    private List<TaskData> savedTasks() {
        // Parses alarm_data back in stored order; isChecked stays a string, which the asserts
        // compare with "true" and "false".
        return new Gson().fromJson(prefs().loadSavedPreferences("alarm_data", ""), new TypeToken<ArrayList<TaskData>>() {
        }.getType());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
