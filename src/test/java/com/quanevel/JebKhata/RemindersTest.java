/*
 * Tests the Reminders screen and the actions on a reminder row. The screen's three tab pages,
 * Late, PendingToday and Upcoming, split reminders saved in preferences by their day; a row can
 * dial, text or open WhatsApp. openReminders stores the currency and the reminders, as Gson JSON
 * under reminders_data, before building the activity, so the pages can read them when created.
 * page finds a page's fragment and lays out its list, and rows turns the bound rows into text
 * pairs for comparison.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quanevel.JebKhata.Activities.Reminders;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.TabClasses.Late;
import com.quanevel.JebKhata.TabClasses.PendingToday;
import com.quanevel.JebKhata.TabClasses.Upcoming;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindersTest extends AppTestBase {

    /** Each page lists the reminders of its day, compared by day around midnight. */
    @Test
    public void pagesSplitRemindersByDayAroundMidnight() {
        // Today's local midnight is the boundary the pages are checked against.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long day = DateUtils.DAY_IN_MILLIS, start = midnight.getTimeInMillis();
        // The four dates sit on either side of both day edges. One second before today's start is
        // Late. Today's midnight and one second before tomorrow are both today. Tomorrow's
        // midnight is Upcoming.
        Reminders reminders = openReminders(
                new RemindersModel("Lata", "150", "+919000008101", new Date(start - 1000), "1"),
                new RemindersModel("Tara", "200", "+919000008102", new Date(start), "2"),
                new RemindersModel("Nanda", "250", "+919000008103", new Date(start + day - 1000), "3"),
                new RemindersModel("Neel", "300", "+919000008104", new Date(start + day), "4"));

        // Late and today rows show the name and the amount, with the INR currency that
        // openReminders saved.
        assertEquals(Arrays.asList("Lata INR 150"), rows(page(reminders, Late.class), R.id.tv_name, R.id.tv_amount));
        assertEquals(Arrays.asList("Tara INR 200", "Nanda INR 250"), rows(page(reminders, PendingToday.class), R.id.tv_name, R.id.tv_amount));
        ((TabLayout) reminders.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Idling after the third tab is selected lets the Upcoming page build its view before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Upcoming rows show the date as dd/MM/yyyy in place of the amount.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(start + day));
        assertEquals(Arrays.asList("Neel " + tomorrow), rows(page(reminders, Upcoming.class), R.id.tv_name, R.id.tv_date));

        // Coming back to a page lists its reminders once.
        for (int tab : new int[]{0, 1, 2}) {
            ((TabLayout) reminders.findViewById(R.id.tablayout)).getTabAt(tab).select();
            // Each tab switch is followed by an idle, so its fragment work runs before the next
            // switch.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Leaving a page and coming back must not add its reminder a second time.
        assertEquals(Arrays.asList("Neel " + tomorrow), rows(page(reminders, Upcoming.class), R.id.tv_name, R.id.tv_date));
        for (int tab : new int[]{1, 0}) {
            ((TabLayout) reminders.findViewById(R.id.tablayout)).getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After moving back from the far tab, the Late page also lists its reminder only once.
        assertEquals(Arrays.asList("Lata INR 150"), rows(page(reminders, Late.class), R.id.tv_name, R.id.tv_amount));
    }

    /** A reminder row dials, texts or opens WhatsApp for the customer, or offers to install it. */
    @Test
    public void reminderRowCallsTextsAndWhatsapps() {
        // A single reminder dated now, which lands on today's page.
        Reminders reminders = openReminders(new RemindersModel("Tara", "200", "+919000008102", new Date(), "2"));
        View row = page(reminders, PendingToday.class).findViewHolderForAdapterPosition(0).itemView;

        // The phone icon opens the dialer with the number rather than placing the call.
        row.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(reminders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000008102", dial.getDataString());
        row.findViewById(R.id.iv_text_message).performClick();
        Intent sms = shadowOf(reminders).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+919000008102", sms.getDataString());

        // No WhatsApp package is installed yet, so the icon asks whether to install it.
        row.findViewById(R.id.iv_whatsapp).performClick();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reminders.getString(R.string.want_to_install_whatsapp),
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming opens the store page for com.whatsapp.
        assertEquals("market://details?id=com.whatsapp", shadowOf(reminders).getNextStartedActivity().getDataString());

        // Registers a WhatsApp package with a chat activity that handles https VIEW intents. Once
        // this is in place, the same icon is expected to open the chat directly.
        PackageManager pm = reminders.getPackageManager();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(pm).installPackage(whatsapp);
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(pm).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(pm).addIntentFilterForActivity(chat, filter);
        row.findViewById(R.id.iv_whatsapp).performClick();
        Intent open = shadowOf(reminders).getNextStartedActivity();
        // The intent is tied to the WhatsApp package, and its link carries the customer's phone.
        assertEquals("com.whatsapp", open.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+919000008102&text=+", open.getDataString());
    }

    /**
     * Stores the reminders as one Gson list in the order given. The idle after building lets the
     * pages finish loading before the test reads them.
     */
    private Reminders openReminders(RemindersModel... saved) {
        PreferenceConnector preferences = PreferenceConnector.getInstance(RuntimeEnvironment.getApplication());
        preferences.savePreferences("currency", "INR");
        preferences.savePreferences("reminders_data", new Gson().toJson(new ArrayList<>(Arrays.asList(saved))));
        Reminders reminders = Robolectric.buildActivity(Reminders.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reminders;
    }

    /**
     * Returns the list of the first fragment of the given page class, laid out at a fixed size so
     * its rows are bound. Fails the test if no such fragment exists yet.
     */
    private static RecyclerView page(Reminders reminders, Class<? extends Fragment> kind) {
        for (Fragment fragment : reminders.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                // All three pages use the same list id, rv_upcomingreminders.
                RecyclerView list = fragment.getView().findViewById(R.id.rv_upcomingreminders);
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 3000);
                return list;
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** The shown rows, each as the texts of the two views joined by a space. */
    static List<String> rows(RecyclerView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(first)).getText() + " " + ((TextView) row.findViewById(second)).getText());
        }
        return rows;
    }
}
