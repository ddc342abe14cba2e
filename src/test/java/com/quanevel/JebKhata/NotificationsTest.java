/*
 * Checks the notifications screen and the push message service. The first test has a shopkeeper
 * record an entry against the logged-in phone, then reads the list shown to that phone. The second
 * checks the offline toast, and the third checks the notification that a push builds. rows waits
 * for the adapter and lays out the list so that every row's views can be read. The push test calls
 * onMessageReceived directly on the created service and reads what was posted from the shadow
 * NotificationManager.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.MyNotificationsActivity;
import com.quanevel.JebKhata.Notification.MyFirebaseMessanging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsTest extends AppTestBase {

    /**
     * The logged-in user's phone. The shopkeeper's entry stores it with a +91 prefix and is still
     * expected to reach this user.
     */
    private static final String ME = "9000008202";

    /** The list shows the entries another khata recorded against my phone, with their time. */
    @Test
    public void listsEntriesRecordedAgainstMyPhone() throws Exception {
        // loginAs returns the user id, which is then passed as user_id when creating the khata and
        // the entry.
        String shopkeeper = loginAs("9000008203");
        String khataId = createKhata(shopkeeper, "Gupta Store", "", "0");
        // Records a debit of 50 in the shopkeeper's khata for a contact carrying ME's phone. This
        // is the entry ME should see.
        post("khata_contacts", "user_id", shopkeeper, "khata_id", khataId, "name", "Ravi", "phone", "+91" + ME,
                "address", "", "debit", "50", "credit", "0", "date", "2024-05-01", "comment", "");
        loginAs(ME);

        MyNotificationsActivity screen = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();
        List<String> rows = rows(screen);
        assertEquals(1, rows.size());
        // The amount may read 50 or 50.00. It is followed by a dd/MMM/yyyy hh:mm:ss AM/PM time
        // whose value depends on when the entry was stored.
        assertTrue(rows.get(0), rows.get(0).matches("Gupta Store recorded a debit of INR 50(\\.00)? in your account on 2024-05-01\\. "
                + "\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d:\\d\\d (AM|PM)"));
    }

    /** Offline, the screen says so and its loader goes away. */
    @Test
    public void offlineListSaysSoAndHidesTheLoader() throws Exception {
        loginAs(ME);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MyNotificationsActivity.class).setup();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The loading dialog opened for the fetch must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A push with title and text shows a notification that opens the list; Back from there goes home. One without text shows none. */
    @Test
    public void pushShowsNotificationOpeningTheList() throws Exception {
        loginAs(ME);
        MyFirebaseMessanging service = Robolectric.buildService(MyFirebaseMessanging.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("title", "<b>Gupta Store</b>");
        service.onMessageReceived(new RemoteMessage(data));
        // A title alone posts nothing; a notification appears only once text is also present.
        assertEquals(0, shadowOf(manager).size());

        // The bold tags in the title and the trailing space in the text are expected to be gone
        // from the shown notification.
        data.put("text", "recorded a debit of INR 50 ");
        service.onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Gupta Store", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("recorded a debit of INR 50", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Launches the intent saved in the content PendingIntent, just as a tap on the
        // notification would.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        MyNotificationsActivity screen = Robolectric.buildActivity(MyNotificationsActivity.class, open).setup().get();
        // Lets the list finish loading before Back is pressed.
        rows(screen);
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the list's answer and gives each row as its message and time. */
    private static List<String> rows(MyNotificationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.notificationsRecycler);
        // The adapter is set only when the server answers, so its presence marks the load as done.
        waitFor(() -> list.getAdapter() != null);
        // A fixed 1000 by 3000 measure and layout binds the rows, so
        // findViewHolderForAdapterPosition returns a holder. A row that did not fit in that height
        // would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.msg)).getText() + " " + ((TextView) row.findViewById(R.id.date)).getText());
        }
        return rows;
    }
}
