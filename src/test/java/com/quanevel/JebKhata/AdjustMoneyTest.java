/*
 * Drives the Adjust money tab of MainActivity against the in-process server. tabWithTwoCustomers
 * creates a book with two owing customers through post and opens MainActivity on that tab, and
 * select and moveFromAshaToBinu set the spinners and the amount. Each test then checks the
 * server's newest ledger entries, the saved reminders and whether MainActivity was started again.
 * The fields asha, binu, controller and main are only set by tabWithTwoCustomers, so each test
 * calls it first.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.TabClasses.AdjustMoney;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/**
 * The Adjust money tab moves an amount from one customer to another, and the payment reminders
 * follow both new balances.
 */
public class AdjustMoneyTest extends AppTestBase {

    private String customer(String userId, String name, String phone, String debit) throws Exception {
        // Adds one customer with an opening debit, then lists the book and answers the id of the
        // last one listed, taken to be the one just added. This holds only while customers are
        // added one call at a time.
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", name, "phone", phone, "debit", debit);
        JsonArray customers = post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones");
        return customers.get(customers.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private JsonObject newestEntry(String childId) throws Exception {
        // Element 0 of the transactions is read as the newest: after a move it is the move's
        // entry, and with nothing since it is the opening entry.
        return post("all_transaction", "child_id", childId, "khata_id", khataId).getAsJsonArray("respones").get(0).getAsJsonObject();
    }

    private static void select(Spinner spinner, int position) {
        // setSelection alone does not reach the spinner's listener; the change is reported from
        // layout. The spinner is therefore measured and laid out at a fixed 600 by 100, and the
        // looper is idled to run the callback.
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 600, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ids of the two customers, as customer() answers them.
     */
    private String asha, binu;
    /**
     * Kept so a test can drive the activity's lifecycle, as the last test does by destroying it
     * mid-request.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Asha owing 500 and Binu owing 200, listed on the Adjust money tab, whose view it answers. */
    private View tabWithTwoCustomers(String phone) throws Exception {
        // No user name is set, and the book's category is 0.
        openKhata(phone, null, "Adjust shop", "", "0");
        asha = customer(userId, "Asha", "9810000001", "500");
        binu = customer(userId, "Binu", "9810000002", "200");
        // The from_adjust_money extra makes MainActivity open on the Adjust money tab; the tab
        // passes the same extra when it restarts MainActivity.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from_adjust_money", "true")).setup();
        main = controller.get();
        View tab = null;
        // The tab's view is found among the attached fragments by type; if none is an AdjustMoney,
        // tab stays null and the spinner lookup throws.
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdjustMoney) tab = fragment.getView();
        }
        Spinner from = tab.findViewById(R.id.spinner_from);
        // The list arrives from the server. Three entries for two customers means position 0 is
        // not a customer, so Asha is at 1 and Binu at 2.
        waitFor(() -> from.getCount() == 3);
        return tab;
    }

    /** Picks Asha to give and Binu to take, and types the amount. */
    private static void moveFromAshaToBinu(View tab, String amount) {
        // Position 1 in the to spinner is Binu, because the to list leaves out the customer chosen
        // to give, as its count of 2 in the first test shows.
        select(tab.findViewById(R.id.spinner_from), 1);
        select(tab.findViewById(R.id.spinner_to), 1);
        ((EditText) tab.findViewById(R.id.et_amount)).setText(amount);
    }

    /** Idles the main looper a while longer, for any answer still on its way. */
    private static void settle() throws InterruptedException {
        // Real time lets the server threads answer, and one idle then runs their callbacks, so a
        // null from getNextStartedActivity afterwards means nothing more was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moveAnAmountBetweenCustomers() throws Exception {
        View tab = tabWithTwoCustomers("9000000616");
        // The reminders hold each customer's amount, 500 and 200, under their ids, so the test can
        // see how the move rewrites them.
        prefs().savePreferences("reminders_data", new Gson().toJson(Arrays.asList(
                new RemindersModel("Asha", "500", "", new Date(), asha), new RemindersModel("Binu", "200", "", new Date(), binu))));
        Spinner from = tab.findViewById(R.id.spinner_from), to = tab.findViewById(R.id.spinner_to);

        // an empty amount is refused
        tab.findViewById(R.id.btn_submit).performClick();
        // No customer is chosen yet, and the amount check is the one that answers.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());

        select(from, 1); // Asha gives: a credit on her
        // With Asha chosen to give, the to list drops her, leaving the non-customer entry and
        // Binu.
        assertEquals(2, to.getCount());
        select(to, 1); // Binu takes: a debit on him
        ((EditText) tab.findViewById(R.id.et_amount)).setText("500");
        ((EditText) tab.findViewById(R.id.et_note)).setText("Asha's goods to Binu");
        tab.findViewById(R.id.btn_submit).performClick();
        Intent[] next = new Intent[1]; // MainActivity once, on this tab, when both sides are recorded
        // The array lets the lambda keep the intent it polled, because getNextStartedActivity
        // hands each started intent out only once.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("true", next[0].getStringExtra("from_adjust_money"));
        settle();
        // After settling no second start is queued, so MainActivity is started exactly once for
        // the two entries.
        assertNull(shadowOf(main).getNextStartedActivity());

        JsonObject credit = newestEntry(asha), debit = newestEntry(binu);
        assertEquals("500", credit.get("credit").getAsString());
        assertEquals("Asha's goods to Binu", credit.get("comment").getAsString());
        assertEquals("500", debit.get("debit").getAsString());
        // Both sides of the move carry the same date.
        assertEquals(credit.get("date").getAsString(), debit.get("date").getAsString());
        // Asha's reminder is gone (credit reached debit); Binu now owes 700
        RemindersModel[] left = new Gson().fromJson(prefs().loadSavedPreferences("reminders_data", ""), RemindersModel[].class);
        assertEquals(1, left.length);
        assertEquals(binu, left[0].getId());
        // Binu's 200 plus the 500 moved gives 700, stored in the string form of a double, 700.0.
        assertEquals("700.0", left[0].getAmount());
    }

    @Test
    public void aRefusedDebitSendsNoCredit() throws Exception {
        View tab = tabWithTwoCustomers("9000000617");
        moveFromAshaToBinu(tab, "500");
        // Binu is deleted after the spinners were set, so the app still sends his id.
        post("delete_khata_user", "id", binu, "khata_id", khataId); // Binu removed on another phone meanwhile
        tab.findViewById(R.id.btn_submit).performClick();
        // The server refuses the debit on Binu, and the app shows the server's message as a toast.
        waitFor(() -> "Unknown customer".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("500", newestEntry(asha).get("debit").getAsString()); // still her opening entry
        // No credit followed the refused debit and no restart was queued, so the credit is only
        // sent once the debit is accepted.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheAnswersStillRecordsBothSides() throws Exception {
        View tab = tabWithTwoCustomers("9000000618");
        moveFromAshaToBinu(tab, "300");
        tab.findViewById(R.id.btn_submit).performClick();
        controller.pause().stop().destroy(); // back pressed before the server answers
        // Even with the activity destroyed, the restart is still recorded on the old instance once
        // both answers arrive, and both sides reach the server.
        waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
        assertEquals("300", newestEntry(asha).get("credit").getAsString());
        assertEquals("300", newestEntry(binu).get("debit").getAsString());
    }
}
