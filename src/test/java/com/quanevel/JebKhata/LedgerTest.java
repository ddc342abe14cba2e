/*
 * Sets up a signed-in user with one customer and its entries through direct server posts, then
 * opens the ledger the way the Customers tab does. The tab's tap builds the intent the ledger is
 * started with, so its extras reach the ledger unchanged. The tests check the ledger's rows and
 * balance, the toast and closed loader when the load fails, and the dial and SMS intents. Rows are
 * read through rows(), which forces a layout so that getChildCount reflects the laid-out list.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.WebServices.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A customer's ledger, reached from a row of the Customers tab, and calling or texting
 * the customer from it.
 */
public class LedgerTest extends AppTestBase {

    /**
     * Set by customerWith and used for each entry it posts.
     */
    private String childId;

    /** A logged-in user with a khata book and one customer, whose entries are posted as given (side, amount, date). */
    private void customerWith(String... entries) throws Exception {
        openKhata("9000000614", null, "Ledger shop", "Ravi Stores", "1");
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", "Ravi", "phone", "9812345678");
        JsonArray customers = post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones");
        // Takes the first customer the server lists as the one just added.
        childId = customers.get(0).getAsJsonObject().get("id").getAsString();
        // Entries come in triples of side, amount and date; the side names both the endpoint and
        // the form field carrying the amount, and a count that is not a multiple of 3 throws on
        // entries[i + 1] or entries[i + 2].
        for (int i = 0; i < entries.length; i += 3) {
            post("add_ammount_" + entries[i], "child_id", childId, "khata_id", khataId, entries[i], entries[i + 1], "date", entries[i + 2]);
        }
    }

    /** Taps the customer's row on the Customers tab and opens the ledger it starts. */
    private AllTransactionsDetailActivity openLedgerFromCustomers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView customers = main.findViewById(R.id.rv_allChilds);
        // The tab's list loads asynchronously; until it has a row there is nothing to tap.
        waitFor(() -> rows(customers) > 0);
        customers.getChildAt(0).findViewById(R.id.cv_main).performClick();
        // The intent the tap started carries the extras the ledger reads.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AllTransactionsDetailActivity.class, next).setup().get();
    }

    static int rows(RecyclerView list) {
        // A RecyclerView creates no children until it is measured and laid out. A fixed 1080 x
        // 5000 px frame is enough for every row these tests expect, and the count is of laid-out
        // children, not adapter items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ledgerListsEntriesNewestFirstWithTheBalance() throws Exception {
        // Entries are posted out of date order so that the test also checks the sorting; the
        // balance is 700 + 50.5 - 250 = 500.5 owed by the customer.
        customerWith("debit", "700", "2024-03-05", "credit", "250", "2024-04-10", "debit", "50.5", "2024-01-20");
        AllTransactionsDetailActivity ledger = openLedgerFromCustomers();
        RecyclerView list = ledger.findViewById(R.id.rv_allTransactions);
        waitFor(() -> rows(list) == 3); // the customer's opening "0"/"0" entry is left out

        assertEquals("Ravi", ((TextView) ledger.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("500.5\nThey will pay", ((TextView) ledger.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.ll_set_reminder).getVisibility());
        View newest = list.getChildAt(0), middle = list.getChildAt(1), oldest = list.getChildAt(2);
        assertEquals("10 Apr 2024", text(newest, R.id.tv_date));
        // "--" fills the side an entry does not have.
        assertEquals("--", text(newest, R.id.tv_debit));
        assertEquals("250", text(newest, R.id.tv_credit));
        assertEquals("5 Mar 2024", text(middle, R.id.tv_date));
        assertEquals("700", text(middle, R.id.tv_debit));
        assertEquals("--", text(middle, R.id.tv_credit));
        assertEquals("20 Jan 2024", text(oldest, R.id.tv_date));
        assertEquals("50.5", text(oldest, R.id.tv_debit));
    }

    @Test
    public void aFailedLoadLetsGoOfTheScreen() throws Exception {
        customerWith("debit", "300", "2024-02-01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView customers = main.findViewById(R.id.rv_allChilds);
        waitFor(() -> rows(customers) > 0);
        customers.getChildAt(0).findViewById(R.id.cv_main).performClick();
        // The base URL is changed after the tap but before the ledger is built, so that only the
        // ledger's own request goes to the moved path.
        ApiClient.baseUrl = baseUrl + "moved/"; // the server answers 404 Not Found
        Robolectric.buildActivity(AllTransactionsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader must close even though the request failed.
        waitFor(() -> !loader.isShowing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callAndTextTheCustomer() throws Exception {
        customerWith("debit", "300", "2024-02-01");
        AllTransactionsDetailActivity ledger = openLedgerFromCustomers();

        // ACTION_DIAL only fills the dialler with the number; nothing is called.
        ledger.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(ledger).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345678", dial.getDataString());

        ledger.findViewById(R.id.iv_text_message).performClick();
        Intent sms = shadowOf(ledger).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9812345678", sms.getDataString());
        // The pending amount appears in the body as a double ("300.0"), not as the "300" that was
        // posted.
        assertEquals("Dear sir/madam,Your payment of Rs.300.0 is still pending. Make payment as soon as possible.",
                sms.getStringExtra("sms_body"));
    }
}
