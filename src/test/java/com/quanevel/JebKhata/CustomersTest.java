/*
 * Drives MainActivity's Customers tab under Robolectric against a live backend. Each test first
 * creates a book and its customers through post calls. It then opens the screen and acts on it
 * with clicks, popup-menu choices or synthetic swipe gestures, and checks both the rows shown and
 * what the server lists afterwards. The helpers share the main field: openCustomers or the
 * delete-failure test sets it, and click and choose act on whatever activity it holds, so one of
 * those must run first. The nets, signs and server order that most assertions rely on come from
 * the fixture that fourCustomers builds.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.AddNewCustomer;
import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.ClosedAccountsActivity;
import com.quanevel.JebKhata.Activities.ContactUsActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.WebServices.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomersTest extends KhataTestBase {

    /**
     * Phone given to each newKhata call in this class.
     */
    private static final String PHONE = "9500050301";

    /**
     * Activity under test. It is replaced on every openCustomers call, so after a second call
     * click and choose act on the new screen.
     */
    private MainActivity main;

    /** A customer with one opening entry, as the add-customer screens make one. */
    private void addCustomer(String name, String credit, String debit) throws Exception {
        // The phone is derived from the name's length: "Asha" has 4 letters, giving 100 + 4 = 104,
        // which is the number the edit form later shows without its +91. The address is the
        // lower-cased name plus " road".
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", name, "phone", "+919800000" + (100 + name.length()),
                "address", name.toLowerCase() + " road", "debit", debit, "credit", credit);
    }

    /** Asha will receive 300, Bala will pay 400.5; Chetan's entry is nil and Dev's even out. */
    private void fourCustomers() throws Exception {
        // The server keeps this insertion order (Dev, Asha, Chetan, Bala), which the server-side
        // assertions rely on. Each net is credit minus debit, positive meaning the customer
        // receives: Asha 500 - 200 = 300, Bala 150 - 550.5 = -400.5.
        newKhata(PHONE, "0");
        addCustomer("Dev", "250", "250");
        addCustomer("Asha", "500", "200");
        addCustomer("Chetan", "0", "0");
        addCustomer("Bala", "150", "550.5");
    }

    /**
     * Names from one of the server's list types for this book, in the server's order; it is used
     * both for open customers and for closed ones.
     */
    private List<String> onServer(String type) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement e : post(type, "khata_id", khataId).getAsJsonArray("respones")) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Opens MainActivity on its Customers tab and answers the customer list once it is loaded. */
    private RecyclerView openCustomers() {
        // setup() runs create, start and resume, but the list is filled only once its data
        // arrives, hence the wait for an adapter before returning.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_allChilds);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The count comes from the adapter, so it reflects the current filter or search rather
        // than the views on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_customer_name));
        }
        return names;
    }

    /** Taps the view, then the item of the popup menu it opens. */
    private void choose(int anchor, int itemId) {
        click(anchor);
        // The popup is taken as the application's latest popup window, so the tap above must be
        // what opened it; its content is a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matching is by item id, not position; if no item matches, nothing is clicked.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        // Runs the work the item click posted to the main looper before the caller checks the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // All events of one gesture share the down time of its ACTION_DOWN; the event time is the
        // current clock and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once dispatched.
        event.recycle();
        // Moves the clock on so the next event carries a later time.
        SystemClock.sleep(10);
    }

    /**
     * Swipes the row to the left, which shows Delete, Close account and Edit (90 dp each, at the
     * row's right end), and taps the given one of them.
     */
    private static void swipeAndTap(RecyclerView list, int position, int button) {
        View row = row(list, position);
        // Vertical middle of the row, used for every event so the gesture stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down 5 px from the right edge, a short move to 60 px in, then a long move to 5 px from
        // the left edge and the lift: a full-width drag to the left.
        touch(list, down, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y);
        touch(list, down, MotionEvent.ACTION_MOVE, list.getWidth() - 60, y);
        touch(list, down, MotionEvent.ACTION_MOVE, 5, y);
        touch(list, down, MotionEvent.ACTION_UP, 5, y);
        // Gives the swipe one second of clock time to settle before the buttons are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The three 90 dp buttons span 270 dp from the row's right end, so their centres lie 225,
        // 135 and 45 dp in. Button 0 (Delete) gives 2.5 × 90 = 225 dp, 1 (Close account) gives 135
        // dp and 2 (Edit) gives 0.5 × 90 = 45 dp, each converted to pixels by the display density.
        float x = row.getRight() - (2.5f - button) * 90 * list.getResources().getDisplayMetrics().density;
        down = SystemClock.uptimeMillis();
        // A fresh down time makes the tap a new gesture, separate from the swipe.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachNetAndItsDirection() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan", "Dev"), shown(list));
        // Rows come in name order. Asha's and Bala's rows carry a direction, while Chetan's and
        // Dev's zero nets show no comment at all.
        String[][] expected = {{"INR 300", "they will receive"}, {"INR 400.5", "they will pay"}, {"INR 0", null}, {"INR 0", null}};
        // Indexed by row; only the first two rows have a comment, so green for receive and red for
        // pay cover every colour check.
        int[] colours = {R.color.green, R.color.red};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.tv_amount));
            TextView comment = row.findViewById(R.id.tv_comment);
            assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, comment.getVisibility());
            if (expected[i][1] != null) {
                assertEquals(expected[i][1], comment.getText().toString());
                assertEquals(main.getResources().getColor(colours[i]), comment.getCurrentTextColor());
            }
        }
        // The address is shown capitalised, though it was posted as "asha road".
        assertEquals("A", text(row(list, 0), R.id.tv_letter));
        assertEquals("Asha road", text(row(list, 0), R.id.tv_customer_address));

        // the book's name leads to the list of books
        assertEquals("Shop", text(main, R.id.tv_shop_name));
        click(R.id.tv_shop_name);
        assertEquals(AllKhataBooksActivity.class.getName(), startedClass(main));
    }

    @Test
    public void filtersByDirection() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        // With this fixture, tv_plus leaves only the positive net and tv_minus only the negative
        // one.
        click(R.id.tv_plus);
        assertEquals(Arrays.asList("Asha"), shown(list));
        click(R.id.tv_minus);
        assertEquals(Arrays.asList("Bala"), shown(list));
        // nothing owed either way: a nil entry, or entries that even out
        click(R.id.tv_zero);
        assertEquals(Arrays.asList("Chetan", "Dev"), shown(list));
        // the filters keep the list's sort
        click(R.id.tv_all);
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan", "Dev"), shown(list));
    }

    @Test
    public void searchesByName() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        // The filter is set first to show that search ignores it. "A" matches Asha, Bala and
        // Chetan although only Bala was shown, and it also matches a lower-case a, so matching is
        // by containment regardless of case.
        click(R.id.tv_minus);
        click(R.id.iv_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_search).getVisibility());
        type(main, R.id.et_search, "A");
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan"), shown(list));
        type(main, R.id.et_search, "sh");
        assertEquals(Arrays.asList("Asha"), shown(list));
        type(main, R.id.et_search, "zz");
        // A search with no match empties the adapter rather than keeping the last result.
        assertEquals(0, list.getAdapter().getItemCount());
        // closing the search shows the filter's list again
        click(R.id.iv_cross_search);
        assertEquals(View.GONE, main.findViewById(R.id.rl_search).getVisibility());
        assertEquals(Arrays.asList("Bala"), shown(list));
    }

    @Test
    public void sortsAndKeepsTheSort() throws Exception {
        newKhata(PHONE, "0");
        // a second apart, so that each has its own "created" time: Chetan first, Bala last
        String[][] customers = {{"Chetan", "0", "0"}, {"Asha", "500", "200"}, {"Dev", "250", "250"}, {"Bala", "150", "550.5"}};
        for (String[] c : customers) {
            addCustomer(c[0], c[1], c[2]);
            // 1100 ms rather than 1000 leaves a margin, so each created time falls in a second of
            // its own.
            Thread.sleep(1100);
        }
        RecyclerView list = openCustomers();
        choose(R.id.iv_sort, R.id.id_most_recent);
        // Newest first: the reverse of the creation order Chetan, Asha, Dev, Bala.
        assertEquals(Arrays.asList("Bala", "Dev", "Asha", "Chetan"), shown(list));
        choose(R.id.iv_sort, R.id.id_least_amount);
        // By signed net, lowest first: Bala at -400.5, then the two zeros, then Asha at 300. Dev
        // and Chetan keep the order the previous sort left them in, so these expectations depend
        // on the sequence of choices.
        assertEquals(Arrays.asList("Bala", "Dev", "Chetan", "Asha"), shown(list));
        choose(R.id.iv_sort, R.id.id_most_amount);
        // Highest first, with the tie between the zeros again carried over from the list before.
        assertEquals(Arrays.asList("Asha", "Dev", "Chetan", "Bala"), shown(list));
        choose(R.id.iv_sort, R.id.id_by_name);
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan", "Dev"), shown(list));

        // the last sort chosen applies to the next load
        choose(R.id.iv_sort, R.id.id_least_amount);
        // A freshly built MainActivity loads the list again and applies the stored choice, giving
        // the same least-amount order.
        assertEquals("least_amount", prefs().loadSavedPreferences("sort_type", ""));
        assertEquals(Arrays.asList("Bala", "Chetan", "Dev", "Asha"), shown(openCustomers()));
    }

    @Test
    public void editFromTheSwipedRow() throws Exception {
        fourCustomers();
        // Row 0 is Asha in the name-sorted list, and button 2 is Edit, which only starts the edit
        // form.
        swipeAndTap(openCustomers(), 0, 2);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The form is built from the intent the swipe started, as the system would launch it.
        AddNewCustomer form = Robolectric.buildActivity(AddNewCustomer.class, edit).setup().get();
        assertEquals("Edit Customer", text(form, R.id.headerTitle));
        assertEquals("Asha", text(form, R.id.et_customer_name));
        // The form drops the +91 of the stored number, and the typed 9811111111 is saved back with
        // +91 in front, as checked below.
        assertEquals("9800000104", text(form, R.id.et_customer_mobile));
        type(form, R.id.et_customer_name, "Asha Rani");
        type(form, R.id.et_customer_mobile, "9811111111");
        type(form, R.id.et_customer_address, "Park street");
        form.findViewById(R.id.btn_next).performClick();
        // The form finishing is taken as the save having completed.
        waitFor(form::isFinishing);

        // Index 1 because the server keeps insertion order: Dev, Asha, Chetan, Bala.
        JsonObject asha = post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones").get(1).getAsJsonObject();
        assertEquals("Asha Rani", asha.get("name").getAsString());
        assertEquals("+919811111111", asha.get("phone").getAsString());
        assertEquals("Park street", asha.get("address").getAsString());
    }

    @Test
    public void deleteFromTheSwipedRow() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        // Row 1 is Bala, and button 0 is Delete.
        swipeAndTap(list, 1, 0);
        // The removal follows a server round trip, so the test waits for the count to drop from 4
        // to 3.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Asha", "Chetan", "Dev"), shown(list));
        assertEquals(Arrays.asList("Dev", "Asha", "Chetan"), onServer("all_child_khata"));
        click(R.id.tv_all);
        assertEquals(3, shown(list).size());
        assertFalse(shown(list).contains("Bala"));
        // A deleted customer is gone entirely: absent from the all filter and not listed as
        // closed, unlike a closed one below.
        assertEquals(0, onServer("disabled_khata_users").size());
    }

    @Test
    public void closeAnAccountAndOpenItAgain() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        // Row 2 is Chetan, and button 1 is Close account.
        swipeAndTap(list, 2, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Asha", "Bala", "Dev"), shown(list));
        // A closed customer appears in the server's disabled list and leaves the open list, the
        // all filter included.
        assertEquals(Arrays.asList("Chetan"), onServer("disabled_khata_users"));
        click(R.id.tv_all);
        assertFalse(shown(list).contains("Chetan"));

        choose(R.id.iv_menu_icon, R.id.idClosedAccounts);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The closed-accounts screen learns which book to show from the khata_id extra.
        assertEquals(khataId, intent.getStringExtra("khata_id"));
        ClosedAccountsActivity closed = Robolectric.buildActivity(ClosedAccountsActivity.class, intent).setup().get();
        RecyclerView closedList = closed.findViewById(R.id.rv_closedAccounts);
        waitFor(() -> closedList.getAdapter() != null);
        assertEquals(1, closedList.getAdapter().getItemCount());
        View row = row(closedList, 0);
        assertEquals("Chetan", text(row, R.id.tv_customer_name));
        assertEquals("Chetan road", text(row, R.id.tv_customer_address));

        // Opening the account again empties the closed list and brings the server back to four
        // open customers.
        row.findViewById(R.id.openAgainBtn).performClick();
        waitFor(() -> closedList.getAdapter().getItemCount() == 0);
        assertEquals(0, onServer("disabled_khata_users").size());
        assertEquals(4, onServer("all_child_khata").size());
    }

    @Test
    public void leaveBeforeAFailedDeleteAnswers() throws Exception {
        fourCustomers();
        // Built by hand rather than through openCustomers, so the controller is kept for the
        // lifecycle calls below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        RecyclerView list = main.findViewById(R.id.rv_allChilds), groups = main.findViewById(R.id.mySplitwiseRecyclerView);
        // Any tab request still pending when the base URL changes would go to the silent socket
        // too, so all three loads are waited for.
        Spinner from = main.findViewById(R.id.spinner_from);
        // every tab has loaded
        waitFor(() -> list.getAdapter() != null && groups.getAdapter() != null && from.getAdapter().getCount() == 5);
        // the delete goes to a server that drops it only once the screen is gone
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 gives a free local port. The socket accepts no connection here, so the
            // delete's request stays unanswered until the socket is closed at the end of the try
            // block, which comes after destroy.
            ApiClient.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            swipeAndTap(list, 1, 0);
            // The activity is paused, stopped and destroyed while the request is still pending.
            screen.pause().stop().destroy();
        }
        // The test passes only if the failed call still shows the error toast after the screen is
        // gone.
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuSharesOpensExpensesAndContactUs() throws Exception {
        newKhata(PHONE, "0");
        // Only the screen is needed here; no customers are added.
        openCustomers();
        choose(R.id.iv_menu_icon, R.id.idShare);
        Intent share = shadowOf(main).getNextStartedActivity();
        // Share sends plain text ending with the app's store page address.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.quanevel.JebKhata"));

        choose(R.id.iv_menu_icon, R.id.manageYourExpenses);
        // The expenses item opens a market: URI for another app's store page.
        assertEquals("market://details?id=com.quanevel.expensemanager", shadowOf(main).getNextStartedActivity().getDataString());

        choose(R.id.iv_menu_icon, R.id.id_contactUs);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Contact Us starts its own activity, whose two rows start an email intent and a market:
        // intent.
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        contact.findViewById(R.id.ll_email).performClick();
        Intent email = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        contact.findViewById(R.id.ll_play_store).performClick();
        assertEquals("market://details?id=com.quanevel.JebKhata", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
