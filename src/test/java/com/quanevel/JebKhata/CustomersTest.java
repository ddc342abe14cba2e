package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.AddNewCustomer;
import com.quanevel.JebKhata.Activities.ClosedAccountsActivity;
import com.quanevel.JebKhata.Activities.ContactUsActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomersTest extends AppTestBase {

    private static final String PHONE = "9500050301";

    private String userId, khataId;
    private MainActivity main;

    /** A new personal khata book, selected, for a signed-in user. */
    private void newKhata() throws Exception {
        userId = loginAs(PHONE);
        khataId = post("khata_type", "user_id", userId, "khata_name", "shop", "business_name", "", "category", "0")
                .getAsJsonObject("respones").get("id").getAsString();
        PreferenceConnector prefs = PreferenceConnector.getInstance(RuntimeEnvironment.getApplication());
        prefs.savePreferences("khata_id", khataId);
        prefs.savePreferences("khata_name", "shop");
        prefs.savePreferences("type", "0");
    }

    /** A customer with one opening entry, as the add-customer screens make one. */
    private void addCustomer(String name, String credit, String debit) throws Exception {
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", name, "phone", "+919800000" + (100 + name.length()),
                "address", name.toLowerCase() + " road", "debit", debit, "credit", credit);
    }

    /** Asha will receive 300, Bala will pay 400.5, Chetan has no entries' worth, Dev's are equal. */
    private void fourCustomers() throws Exception {
        newKhata();
        addCustomer("Dev", "250", "250");
        addCustomer("Asha", "500", "200");
        addCustomer("Chetan", "0", "0");
        addCustomer("Bala", "150", "550.5");
    }

    private static JsonArray customers(String type, String khataId) throws Exception {
        return post(type, "khata_id", khataId).getAsJsonArray("respones");
    }

    private static List<String> names(JsonArray list) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : list) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Opens MainActivity on its Customers tab and answers the customer list once it is loaded. */
    private RecyclerView openCustomers() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.rv_allChilds);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_customer_name));
        }
        return names;
    }

    /** Taps the anchor, then the item of the popup menu it opens. */
    private void choose(View anchor, int itemId) {
        anchor.performClick();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(10);
    }

    /**
     * Swipes the row to the left, which shows Delete, Close account and Edit (90 dp each, at the
     * row's right end), and taps the given one of them.
     */
    private static void swipeAndTap(RecyclerView list, int position, int button) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y);
        touch(list, down, MotionEvent.ACTION_MOVE, list.getWidth() - 60, y);
        touch(list, down, MotionEvent.ACTION_MOVE, 5, y);
        touch(list, down, MotionEvent.ACTION_UP, 5, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        float width = 90 * list.getResources().getDisplayMetrics().density;
        float x = row.getRight() - (2.5f - button) * width;
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachNetAndItsDirection() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        assertEquals("Shop", text(main.findViewById(android.R.id.content), R.id.tv_shop_name));
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan", "Dev"), shown(list));

        String[][] expected = {{"INR 300", "they will receive"}, {"INR 400.5", "they will pay"}, {"INR 0", null}, {"INR 0", null}};
        int[] colours = {R.color.green, R.color.red};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.tv_amount));
            TextView comment = row.findViewById(R.id.tv_comment);
            if (expected[i][1] == null) {
                assertEquals(View.GONE, comment.getVisibility());
            } else {
                assertEquals(View.VISIBLE, comment.getVisibility());
                assertEquals(expected[i][1], comment.getText().toString());
                assertEquals(main.getResources().getColor(colours[i]), comment.getCurrentTextColor());
            }
        }
        assertEquals("A", text(row(list, 0), R.id.tv_letter));
        assertEquals("Asha road", text(row(list, 0), R.id.tv_customer_address));
    }

    @Test
    public void filtersByDirection() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        view(R.id.tv_plus).performClick();
        assertEquals(Arrays.asList("Asha"), shown(list));
        view(R.id.tv_minus).performClick();
        assertEquals(Arrays.asList("Bala"), shown(list));
        // nothing owed either way: no entries, or entries that even out
        view(R.id.tv_zero).performClick();
        assertEquals(Arrays.asList("Dev", "Chetan"), shown(list));
        // the filters keep the order the server sent
        view(R.id.tv_all).performClick();
        assertEquals(Arrays.asList("Dev", "Asha", "Chetan", "Bala"), shown(list));
    }

    @Test
    public void searchesByName() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        view(R.id.tv_minus).performClick();
        view(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_search).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_all).getVisibility());

        EditText search = (EditText) view(R.id.et_search);
        search.setText("A");
        assertEquals(Arrays.asList("Asha", "Chetan", "Bala"), shown(list));
        search.setText("sh");
        assertEquals(Arrays.asList("Asha"), shown(list));
        search.setText("zz");
        assertEquals(0, list.getAdapter().getItemCount());

        // closing the search shows the filter's list again
        view(R.id.iv_cross_search).performClick();
        assertEquals(View.GONE, view(R.id.rl_search).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_all).getVisibility());
        assertEquals(Arrays.asList("Bala"), shown(list));
    }

    @Test
    public void sortsAndKeepsTheSort() throws Exception {
        newKhata();
        // a second apart, so that each has its own "created" time: Chetan first, Bala last
        String[][] customers = {{"Chetan", "0", "0"}, {"Asha", "500", "200"}, {"Dev", "250", "250"}, {"Bala", "150", "550.5"}};
        for (String[] c : customers) {
            addCustomer(c[0], c[1], c[2]);
            Thread.sleep(1100);
        }
        RecyclerView list = openCustomers();
        View sort = view(R.id.iv_sort);

        choose(sort, R.id.id_most_recent);
        assertEquals(Arrays.asList("Bala", "Dev", "Asha", "Chetan"), shown(list));
        choose(sort, R.id.id_least_amount);
        assertEquals(Arrays.asList("Bala", "Dev", "Chetan", "Asha"), shown(list));
        choose(sort, R.id.id_most_amount);
        assertEquals(Arrays.asList("Asha", "Dev", "Chetan", "Bala"), shown(list));
        choose(sort, R.id.id_by_name);
        assertEquals(Arrays.asList("Asha", "Bala", "Chetan", "Dev"), shown(list));

        // the last sort chosen applies to the next load
        choose(sort, R.id.id_least_amount);
        assertEquals("least_amount", PreferenceConnector.getInstance(main).loadSavedPreferences("sort_type", ""));
        assertEquals(Arrays.asList("Bala", "Chetan", "Dev", "Asha"), shown(openCustomers()));
    }

    @Test
    public void editFromTheSwipedRow() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        swipeAndTap(list, 0, 2);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewCustomer.class.getName(), edit.getComponent().getClassName());

        AddNewCustomer form = Robolectric.buildActivity(AddNewCustomer.class, edit).setup().get();
        assertEquals("Edit Customer", text(form.findViewById(android.R.id.content), R.id.headerTitle));
        assertEquals("Asha", text(form.findViewById(android.R.id.content), R.id.et_customer_name));
        assertEquals("9800000104", text(form.findViewById(android.R.id.content), R.id.et_customer_mobile));
        ((EditText) form.findViewById(R.id.et_customer_name)).setText("Asha Rani");
        ((EditText) form.findViewById(R.id.et_customer_mobile)).setText("9811111111");
        ((EditText) form.findViewById(R.id.et_customer_address)).setText("Park street");
        form.findViewById(R.id.btn_next).performClick();
        waitFor(form::isFinishing);

        JsonObject asha = null;
        for (JsonElement e : customers("all_child_khata", khataId)) {
            if (e.getAsJsonObject().get("name").getAsString().startsWith("Asha")) {
                asha = e.getAsJsonObject();
            }
        }
        assertEquals("Asha Rani", asha.get("name").getAsString());
        assertEquals("+919811111111", asha.get("phone").getAsString());
        assertEquals("Park street", asha.get("address").getAsString());
    }

    @Test
    public void deleteFromTheSwipedRow() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        swipeAndTap(list, 1, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Asha", "Chetan", "Dev"), shown(list));
        assertEquals(Arrays.asList("Dev", "Asha", "Chetan"), names(customers("all_child_khata", khataId)));
        assertEquals(0, customers("disabled_khata_users", khataId).size());
    }

    @Test
    public void closeAnAccountAndOpenItAgain() throws Exception {
        fourCustomers();
        RecyclerView list = openCustomers();
        swipeAndTap(list, 2, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Asha", "Bala", "Dev"), shown(list));
        assertEquals(Arrays.asList("Chetan"), names(customers("disabled_khata_users", khataId)));

        choose(view(R.id.iv_menu_icon), R.id.idClosedAccounts);
        Intent closedIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClosedAccountsActivity.class.getName(), closedIntent.getComponent().getClassName());
        assertEquals(khataId, closedIntent.getStringExtra("khata_id"));

        ClosedAccountsActivity closed = Robolectric.buildActivity(ClosedAccountsActivity.class, closedIntent).setup().get();
        RecyclerView closedList = closed.findViewById(R.id.rv_closedAccounts);
        waitFor(() -> closedList.getAdapter() != null);
        assertEquals(1, closedList.getAdapter().getItemCount());
        View row = row(closedList, 0);
        assertEquals("Chetan", text(row, R.id.tv_customer_name));
        assertEquals("Chetan road", text(row, R.id.tv_customer_address));

        row.findViewById(R.id.openAgainBtn).performClick();
        waitFor(() -> closedList.getAdapter().getItemCount() == 0);
        assertEquals(0, customers("disabled_khata_users", khataId).size());
        assertTrue(names(customers("all_child_khata", khataId)).contains("Chetan"));
    }

    @Test
    public void menuSharesTheAppAndOpensTheExpensesApp() throws Exception {
        newKhata();
        openCustomers();
        choose(view(R.id.iv_menu_icon), R.id.idShare);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.quanevel.JebKhata"));

        choose(view(R.id.iv_menu_icon), R.id.manageYourExpenses);
        Intent expenses = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, expenses.getAction());
        assertEquals("market://details?id=com.quanevel.expensemanager", expenses.getDataString());
    }

    @Test
    public void menuOpensContactUs() throws Exception {
        newKhata();
        openCustomers();
        choose(view(R.id.iv_menu_icon), R.id.id_contactUs);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());

        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        contact.findViewById(R.id.ll_email).performClick();
        Intent email = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        contact.findViewById(R.id.ll_play_store).performClick();
        assertEquals("market://details?id=com.quanevel.JebKhata", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.iv_back).performClick();
        assertTrue(contact.isFinishing());
    }
}
