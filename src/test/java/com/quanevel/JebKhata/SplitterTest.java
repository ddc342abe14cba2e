/*
 * Robolectric tests of the Splitter screens. Each test first seeds groups, members and expenses
 * through api(), which logs in by phone and calls the api with that token, as other members'
 * phones would. It then opens the screens the way taps do: splitterTab, then openGroup, then
 * addScreen or menu. It checks what is shown using row, which lays out a list and finds a child by
 * its text, and texts, which gathers the visible texts. A few tests reach into the server's
 * "store" by reflection to rewrite stored times before a screen loads them.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.AddSplitwiseTransectionsActivity;
import com.quanevel.JebKhata.Activities.CreateSplitwiseActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.SplitwiseContactListActivity;
import com.quanevel.JebKhata.Activities.SplitwiseOutpitActivity;
import com.quanevel.JebKhata.Activities.SplitwiseTransectionsActivity;
import com.quanevel.JebKhata.TabClasses.MySplitwiseFragment;
import com.quanevel.JebKhata.Utils.SwipeHelper;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Group expenses: the Splitter tab, its groups, their expenses and the settle-up. */
public class SplitterTest extends AppTestBase {

    /**
     * signIn and group map these numbers to the names Asha, Bea and Cal; any other number is also
     * named Cal.
     */
    private static final String ME = "9610010001", BEA = "9610010002", CAL = "9610010003";

    // ---- flows --------------------------------------------------------------------------------

    @Test
    public void myGroupsShowOnTheSplitterTab() throws Exception {
        signIn(ME);
        group(ME, "goa TRIP", BEA);
        // Bea's group is deleted by Bea, yet it still appears on the tab as a closed row: greyed,
        // with no admin label.
        String theirs = group(BEA, "Flat rent", ME, CAL);
        api(BEA, "DELETE", "groups/" + theirs, null);

        RecyclerView list = splitterTab().getView().findViewById(R.id.mySplitwiseRecyclerView);
        // Rows are found by their shown titles, which come out title-cased from "goa TRIP" and
        // "Flat rent".
        View mine = row(list, "Goa Trip"), closed = row(list, "Flat Rent");
        // ME made "Goa Trip" with only Bea, so the summary counts one other member.
        assertTrue(texts(mine).contains("Asha and 1 others joined"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtAdmin).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.txtAdmin).getVisibility());
        int grey = RuntimeEnvironment.getApplication().getColor(R.color.disabledColor);
        assertEquals(grey, ((CardView) closed.findViewById(R.id.mySplitwiseLyt)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void createGroupWithMembersFromContactsAndByHand() throws Exception {
        signIn(ME);
        // The phone's contacts: two people, one with spaces in the number, and two rows left out,
        // one with no number and one with no name.
        contacts("Bea Rao", BEA.substring(0, 5) + " " + BEA.substring(5), "Dev Sen", "+91 96100-10009",
                "Eve Kaur", null, null, "9610010011");
        MySplitwiseFragment tab = splitterTab();
        tab.getView().findViewById(R.id.createSplitwiseBtn).performClick();
        CreateSplitwiseActivity create = Robolectric.buildActivity(CreateSplitwiseActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();

        // Empty name and no members are both refused, in that order, before any request is sent.
        create.findViewById(R.id.createGroupBtn).performClick();
        assertEquals("Please enter group name.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.splitWiseName)).setText("Picnic");
        create.findViewById(R.id.createGroupBtn).performClick();
        assertEquals("Please add at least on member to group.", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.addToGroupLyt).performClick();
        SplitwiseContactListActivity contacts = Robolectric.buildActivity(SplitwiseContactListActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        tick(row(contacts.findViewById(R.id.contactsRecycler), "Bea Rao"));
        ((EditText) contacts.findViewById(R.id.searchContactEdt)).setText("dev");
        RecyclerView found = contacts.findViewById(R.id.contactsRecycler);
        assertEquals(1, found.getAdapter().getItemCount());
        tick(row(found, "Dev Sen"));
        ((EditText) contacts.findViewById(R.id.searchContactEdt)).setText("");
        contacts.findViewById(R.id.addUserManuallyBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enterFriendName)).setText("Cal Dey");
        ((EditText) dialog.findViewById(R.id.enterFriendMobile)).setText("+91" + CAL);
        dialog.findViewById(R.id.addBtn).performClick();
        contacts.findViewById(R.id.saveBtn).performClick();
        // Save hands the picked people back to the create screen and finishes the contact screen.
        assertTrue(contacts.isFinishing());

        RecyclerView friends = create.findViewById(R.id.friendsRecycler);
        shadowOf(Looper.getMainLooper()).idle();
        // Bea, Dev and Cal are the three picked.
        assertEquals(3, friends.getAdapter().getItemCount());
        // The group is made, then adding its members fails: the next tap adds today's list to that group.
        create.findViewById(R.id.createGroupBtn).performClick();
        // Polls the server for up to about ten seconds until the group exists, so the URL is
        // switched only after the group request and before the member request.
        for (int i = 0; i < 1000 && picnics() == 0; i++) Thread.sleep(10);
        // Port 1 on localhost refuses connections, so adding members fails.
        ApiClient.baseUrlSplitwise = "http://127.0.0.1:1/";
        waitFor(() -> create.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The real URL must be restored before the second tap, or that tap would fail too.
        ApiClient.baseUrlSplitwise = baseUrl;
        row(friends, "Dev Sen").findViewById(R.id.deleteBtn).performClick();
        assertEquals(2, friends.getAdapter().getItemCount());
        // The second tap has to add the current list (Bea and Cal) to the group that already
        // exists.
        create.findViewById(R.id.createGroupBtn).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(SplitwiseTransectionsActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one "Picnic", so the retry did not create a second group.
        assertEquals(1, picnics());
        JsonArray members = detail(ME, next.getStringExtra("group_id")).getAsJsonArray("users_n_trans");
        assertEquals(3, members.size());
        // Bea's number was picked as "96100 10002" and is stored as "+919610010002", so the spaces
        // are dropped and +91 is added.
        assertTrue(members.toString().contains("\"name\":\"Bea Rao\",\"phone\":\"+91" + BEA + "\""));
        assertTrue(members.toString().contains("\"name\":\"Cal Dey\",\"phone\":\"+91" + CAL + "\""));
    }

    @Test
    public void groupExpensesShowUnderDayHeaders() throws Exception {
        signIn(ME);
        String id = group(ME, "Dinner", BEA);
        expense(id, BEA, 80, "Cake");
        expense(id, ME, 300, "Pizza");
        expense(id, BEA, 120, "Drinks");
        // Cake was added a month ago, Pizza today, both at 12:40 in the afternoon.
        LocalDateTime noon = LocalDate.now().atTime(12, 40);
        // Rewrites the stored creation time of Cake and Pizza only; Drinks keeps the time the
        // server gave it.
        for (Object txn : ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "groupTxns")).values()) {
            Object msg = ReflectionHelpers.getField(txn, "msg");
            if (msg.equals("Cake") || msg.equals("Pizza")) ReflectionHelpers.setField(txn, "created",
                    (msg.equals("Cake") ? noon.minusMonths(1) : noon).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }

        SplitwiseTransectionsActivity screen = openGroup("Dinner");
        RecyclerView list = screen.findViewById(R.id.mySplitwiseRecyclerView);
        View old = row(list, "Cake"), first = row(list, "Pizza"), second = row(list, "Drinks");
        // A day other than today gets its date as a header, for example "18-December-2025" style
        // with the month spelled out.
        assertEquals(noon.minusMonths(1).format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy")),
                ((TextView) old.findViewById(R.id.createdDate)).getText().toString());
        assertTrue(texts(first).contains("You"));
        assertTrue(texts(first).contains("INR 300"));
        // 12:40 is shown as "12:40:PM".
        assertTrue(texts(first).contains("12:40:PM"));
        assertTrue(texts(second).contains("Bea"));
        assertEquals("Today", ((TextView) first.findViewById(R.id.createdDate)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.createdDate).getVisibility());
        // Drinks falls on Pizza's day, so its date header is hidden and only Pizza's is shown.
        assertEquals(View.GONE, second.findViewById(R.id.createdDate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void adminPicksWhoPaidAndOthersPayAsThemselves() throws Exception {
        signIn(ME);
        String id = group(ME, "Cabs", BEA);

        AddSplitwiseTransectionsActivity add = addScreen(openGroup("Cabs"));
        Spinner payer = add.findViewById(R.id.addMemberTransactionSpinner);
        // The admin's payer list starts with the admin as "You".
        assertEquals("You", payer.getItemAtPosition(0));
        add.findViewById(R.id.addTransectionBtn).performClick();
        // The amount is checked before anything else when the form is empty.
        assertEquals("Enter amount to spend", ShadowToast.getTextOfLatestToast());
        // Position 1 is Bea; the loop at the end proves the expense was booked to her.
        payer.setSelection(1);
        // Lets the spinner's selection callback run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        addExpense(add, "250", "Airport");

        signIn(BEA);
        add = addScreen(openGroup("Cabs"));
        // A non-admin member gets no payer picker, so the expense is booked to that member.
        assertEquals(View.GONE, add.findViewById(R.id.spinrLyt).getVisibility());
        addExpense(add, "80", "Station");

        JsonArray txns = detail(ME, id).getAsJsonArray("transactions");
        assertEquals(2, txns.size());
        for (JsonElement t : txns) {
            // Both expenses carry Bea's member id: one because the admin chose her, and one
            // because she added it herself.
            assertEquals(memberId(id, BEA), t.getAsJsonObject().get("user_id").getAsInt());
        }
    }

    @Test
    public void deleteOwnExpenseByLongPress() throws Exception {
        signIn(ME);
        String id = group(ME, "Snacks", BEA);
        expense(id, ME, 40, "Chips");
        expense(id, BEA, 60, "Juice");

        SplitwiseTransectionsActivity screen = openGroup("Snacks");
        RecyclerView list = screen.findViewById(R.id.mySplitwiseRecyclerView);
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "Juice").findViewById(R.id.transactionLyt).performLongClick();
        // A long press on Bea's expense opens no dialog; the latest dialog is still the same
        // object.
        assertEquals(before, ShadowDialog.getLatestDialog());
        row(list, "Chips").findViewById(R.id.transactionLyt).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete request runs in the background, so the check waits until the server holds one
        // expense.
        waitFor(() -> detail(ME, id).getAsJsonArray("transactions").size() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Juice", detail(ME, id).getAsJsonArray("transactions").get(0).getAsJsonObject().get("msg").getAsString());
    }

    @Test
    public void settleUpSplitsUnequalPaymentsOfThree() throws Exception {
        signIn(ME);
        String id = group(ME, "Trek", BEA, CAL);
        // The total is 90 + 20 + 40 = 150, so each of three members owes 50. ME paid 90 and gets
        // 40 back, Bea paid 60 and gets 10, and Cal paid 0 and owes 50.
        expense(id, ME, 90, "Tent");
        expense(id, BEA, 20, "Maps");
        expense(id, BEA, 40, "Food");

        SplitwiseTransectionsActivity screen = openGroup("Trek");
        menu(screen, R.id.splitMoneyBtn);
        Intent next = shadowOf(screen).getNextStartedActivity();
        SplitwiseOutpitActivity out = Robolectric.buildActivity(SplitwiseOutpitActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("150", ((TextView) out.findViewById(R.id.totalCostTxt)).getText().toString());
        assertEquals("50", ((TextView) out.findViewById(R.id.perHeadCostTxt)).getText().toString());
        RecyclerView members = out.findViewById(R.id.outputMembersRecycler);
        assertEquals("[You, Paid, 90, To pay, 0, To get, 40]", texts(row(members, "You")).toString());
        assertEquals("[Bea, Paid, 60, To pay, 0, To get, 10]", texts(row(members, "Bea")).toString());
        assertEquals("[Cal, Paid, 0, To pay, 50, To get, 0]", texts(row(members, "Cal")).toString());
        // Only Cal pays: 40 to me and 10 to Bea.
        RecyclerView pays = out.findViewById(R.id.whoPaysWhomRecycler);
        // Cal is the only member who owes, so there is a single payer row that covers both people
        // Cal pays.
        assertEquals(1, pays.getAdapter().getItemCount());
        assertEquals("[Cal will pay, 50, to, You, 40, to, Bea, 10]", texts(pays.getChildAt(0)).toString());
    }

    @Test
    public void viewMembersAndCallOne() throws Exception {
        signIn(ME);
        group(ME, "Gym", BEA);

        SplitwiseTransectionsActivity screen = openGroup("Gym");
        menu(screen, R.id.viewGroupMembers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView members = dialog.findViewById(R.id.view_member_recycler);
        // Lets the dialog's list bind its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // My own row is tinted.
        assertEquals(screen.getColor(R.color.card_profile),
                ((CardView) row(members, "You").findViewById(R.id.splitTxnCard)).getCardBackgroundColor().getDefaultColor());
        row(members, "Bea").findViewById(R.id.viewMembersCall).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the member's number, prefixed with +91 as stored.
        assertEquals("+91" + BEA, dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void creatorClosesAndReopensGroup() throws Exception {
        signIn(ME);
        String id = group(ME, "Office", BEA);

        SplitwiseTransectionsActivity screen = openGroup("Office");
        FloatingActionButton fab = screen.findViewById(R.id.fabBtn);
        menu(screen, R.id.closeGroupBtn);
        // Closing sets the group's status to "1" on the server and hides the add button; reopening
        // sets it back to "0".
        waitFor(() -> "1".equals(detail(ME, id).get("status").getAsString()) && fab.getVisibility() != View.VISIBLE);
        assertEquals("Group closed", ShadowToast.getTextOfLatestToast());
        // The same menu item switches to "Open Group" once the group is closed.
        assertEquals("Open Group", screen.getPopupMenu().getMenu().findItem(R.id.closeGroupBtn).getTitle().toString());

        menu(screen, R.id.closeGroupBtn);
        waitFor(() -> "0".equals(detail(ME, id).get("status").getAsString()) && fab.getVisibility() == View.VISIBLE);
        assertEquals("Group opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oddNamesAndServerTimesStillShow() throws Exception {
        String dia = "9610010004";
        openKhata(dia, "Dia", "Shop", "", "0");
        // A group with no members; its doubled space and mixed case must still show as "Road
        // Trip".
        String id = group(dia, "road  TRIP");
        // The member's id is taken from the response and sent as its JSON text in the expense's
        // user_id.
        JsonElement dev = api(dia, "POST", "groupusers", "{\"group_id\":\"" + id + "\",\"users\":[{\"name\":\"dev  SEN\",\"phone\":\"+919610010005\"}]}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id");
        api(dia, "POST", "grouptransactions", "{\"group_id\":\"" + id + "\",\"user_id\":\"" + dev + "\",\"amount\":\"50\",\"msg\":\"Fuel\"}");
        // The server sends the group's and the expense's times in another form.
        Object store = ReflectionHelpers.getField(server, "store");
        // The groups map is keyed by Integer id, so the string id is parsed. The new time uses an
        // ISO form with a Z offset and six fractional digits.
        ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getField(store, "groups")).get(Integer.parseInt(id)), "created", "2026-12-18T10:40:00.000000Z");
        for (Object txn : ((Map<?, ?>) ReflectionHelpers.getField(store, "groupTxns")).values()) {
            if (ReflectionHelpers.getField(txn, "msg").equals("Fuel")) ReflectionHelpers.setField(txn, "created", "2026-12-18T10:40:00.000000Z");
        }

        SplitwiseTransectionsActivity screen = openGroup("Road Trip");
        assertEquals("Road Trip", ((TextView) screen.findViewById(R.id.groupName)).getText().toString());
        // The member's name "dev  SEN" shows as "Dev Sen" beside the expense.
        assertTrue(texts(row(screen.findViewById(R.id.mySplitwiseRecyclerView), "Fuel")).contains("Dev Sen"));
    }

    @Test
    public void pickedContactWithTrailingSpacesShowsItsInitial() throws Exception {
        signIn(ME);
        contacts("Ravi   ", "9610010006");
        SplitwiseContactListActivity screen = Robolectric.buildActivity(SplitwiseContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplitwiseContactListActivity.class).putExtra("addedContacts", new ArrayList<String>())).setup().get();
        tick(row(screen.findViewById(R.id.contactsRecycler), "Ravi   "));
        // The trailing spaces are kept in the name, but the initial is still "R".
        assertEquals("R", ((TextView) row(screen.findViewById(R.id.addedContactsRecycler), "Ravi   ").findViewById(R.id.nameLetter)).getText().toString());
    }

    @Test
    public void groupOpenedOfflineFillsWhenBackOnline() throws Exception {
        signIn(ME);
        String id = group(ME, "Hike", BEA);
        expense(id, BEA, 30, "Water");
        MySplitwiseFragment tab = splitterTab();
        // The tap is only used to get the intent; the screen is built below, after the network is
        // cut.
        row(tab.getView().findViewById(R.id.mySplitwiseRecyclerView), "Hike").findViewById(R.id.mySplitwiseLyt).performClick();
        ConnectivityManager network = (ConnectivityManager) SwipeHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the screen's first load cannot fetch.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<SplitwiseTransectionsActivity> screen = Robolectric.buildActivity(SplitwiseTransectionsActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is back, a pause and resume must trigger the fetch that fills the list.
        screen.pause().resume();
        RecyclerView list = screen.get().findViewById(R.id.mySplitwiseRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leavingTheSplitterTabBeforeItsGroupsArrive() throws Exception {
        signIn(ME);
        group(ME, "Lunch", BEA);
        // The groups arrive after the user has left; then the request fails after the user has left.
        for (String url : new String[] {baseUrl, "http://127.0.0.1:1/"}) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromMainActivity", "true")).setup();
            ApiClient.baseUrlSplitwise = url;
            main.pause().resume().pause().stop().destroy();
            // The private static Retrofit is read by reflection to reach the OkHttp dispatcher
            // that the tab's request runs on.
            OkHttpClient http = (OkHttpClient) ((Retrofit) ReflectionHelpers.getStaticField(ApiClient.class, "retrofitSplitwise")).callFactory();
            // After the call ends, the looper is idled so its callbacks run against the destroyed
            // screen; the test passes if nothing throws.
            waitFor(() -> http.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---- rules --------------------------------------------------------------------------------

    @Test
    public void menuClosesGroupsOnlyForTheCreatorAndSplitsOnlyWithExpenses() throws Exception {
        signIn(ME);
        group(ME, "Books", BEA);

        SplitwiseTransectionsActivity screen = openGroup("Books");
        screen.findViewById(R.id.splitAmount).performClick();
        // "Books" has no expenses, so splitting is hidden; the creator still sees "Close Group".
        assertFalse(screen.getPopupMenu().getMenu().findItem(R.id.splitMoneyBtn).isVisible());
        assertTrue(screen.getPopupMenu().getMenu().findItem(R.id.closeGroupBtn).isVisible());
        assertEquals("Close Group", screen.getPopupMenu().getMenu().findItem(R.id.closeGroupBtn).getTitle().toString());

        signIn(BEA);
        screen = openGroup("Books");
        screen.findViewById(R.id.splitAmount).performClick();
        // Bea is a member but not the creator, so she cannot close the group, yet she can still
        // view members.
        assertFalse(screen.getPopupMenu().getMenu().findItem(R.id.closeGroupBtn).isVisible());
        assertTrue(screen.getPopupMenu().getMenu().findItem(R.id.viewGroupMembers).isVisible());
    }

    @Test
    public void closedGroupRefusesNewExpenses() throws Exception {
        signIn(ME);
        String id = group(ME, "Party", BEA);
        expense(id, BEA, 70, "Cake");

        signIn(BEA);
        SplitwiseTransectionsActivity screen = openGroup("Party");
        FloatingActionButton fab = screen.findViewById(R.id.fabBtn);
        fab.performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        // The creator's DELETE closes the group after Bea's add intent was taken; the group and
        // its expenses stay.
        api(ME, "DELETE", "groups/" + id, null);

        // The add screen opened before the group was closed: the server refuses, the screen stays.
        AddSplitwiseTransectionsActivity stale = Robolectric.buildActivity(AddSplitwiseTransectionsActivity.class, add).setup().get();
        ((EditText) stale.findViewById(R.id.enterAmountEdt)).setText("30");
        ((EditText) stale.findViewById(R.id.enterMessageEdt)).setText("Candles");
        stale.findViewById(R.id.addTransectionBtn).performClick();
        waitFor(() -> "This group is closed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stale add screen stays open, so the entry is not lost.
        assertFalse(stale.isFinishing());

        // Opened again, the closed group hides the add button and keeps its expenses.
        screen = openGroup("Party");
        FloatingActionButton hidden = screen.findViewById(R.id.fabBtn);
        waitFor(() -> hidden.getVisibility() != View.VISIBLE);
        row(screen.findViewById(R.id.mySplitwiseRecyclerView), "Cake").findViewById(R.id.transactionLyt).performLongClick();
        // A long press in a closed group only shows the toast, and the expense count stays at 1.
        assertEquals("Group closed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, detail(ME, id).getAsJsonArray("transactions").size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Signs the phone's user in with a name and a khata book, as MainActivity needs. */
    private void signIn(String phone) throws Exception {
        // Names follow the same phone-to-name mapping as group().
        openKhata(phone, phone.equals(ME) ? "Asha" : phone.equals(BEA) ? "Bea" : "Cal", "Shop", "", "0");
    }

    /** MainActivity opened on the Splitter tab, once its groups have arrived. */
    private static MySplitwiseFragment splitterTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromMainActivity", "true")).setup().get();
        // Takes the last MySplitwiseFragment that MainActivity's fragment manager holds.
        MySplitwiseFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySplitwiseFragment) tab = (MySplitwiseFragment) f;
        }
        // An effectively final copy, so the lambda below can use it.
        MySplitwiseFragment found = tab;
        waitFor(() -> found.getMySplitWiseAdapter() != null);
        return tab;
    }

    /** The group's screen, reached by tapping its row on the Splitter tab, once its expenses have arrived. */
    private static SplitwiseTransectionsActivity openGroup(String name) {
        MySplitwiseFragment tab = splitterTab();
        row(tab.getView().findViewById(R.id.mySplitwiseRecyclerView), name).findViewById(R.id.mySplitwiseLyt).performClick();
        SplitwiseTransectionsActivity screen = Robolectric.buildActivity(SplitwiseTransectionsActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        // getApiCall is expected to turn false once the group's expenses have loaded.
        waitFor(() -> !screen.getApiCall());
        return screen;
    }

    /** Taps the group screen's menu button, then the item. */
    private static void menu(SplitwiseTransectionsActivity screen, int item) {
        screen.findViewById(R.id.splitAmount).performClick();
        // The button tap comes first so the popup belongs to the current group; the item is then
        // run by id without drawing the menu.
        screen.getPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static AddSplitwiseTransectionsActivity addScreen(SplitwiseTransectionsActivity screen) {
        screen.findViewById(R.id.fabBtn).performClick();
        return Robolectric.buildActivity(AddSplitwiseTransectionsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void addExpense(AddSplitwiseTransectionsActivity add, String amount, String message) {
        ((EditText) add.findViewById(R.id.enterAmountEdt)).setText(amount);
        ((EditText) add.findViewById(R.id.enterMessageEdt)).setText(message);
        add.findViewById(R.id.addTransectionBtn).performClick();
        // The add screen finishes only after its request is done.
        waitFor(add::isFinishing);
    }

    /** Ticks a contact's box, as a tap does. */
    private static void tick(View contact) {
        View box = contact.findViewById(R.id.selectContactCheckbox);
        // The pressed state is set before the click, as a finger's tap would set it.
        box.setPressed(true);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of a list that has a text view with this text. */
    private static View row(RecyclerView list, String text) {
        // Runs pending adapter updates, then measures and lays out at 480 by 4000 pixels so the
        // RecyclerView has child views; rows below that height are never searched.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only when one of its texts equals the string exactly, so "Cake" does
            // not match "Cakes".
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the shown text views under a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // EditText is a TextView subclass and is left out, so typed input never counts. Only each
        // view's own visibility is checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof EditText)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    // ---- server data, as the other members' phones would make it ------------------------------

    /** A group made by the owner with these members; answers its id. */
    private static String group(String owner, String name, String... members) throws Exception {
        // The group is created first, and its id is needed to add members.
        String id = api(owner, "POST", "groups", "{\"name\":\"" + name + "\"}").getAsJsonObject("data").get("id").getAsString();
        StringBuilder users = new StringBuilder();
        for (String m : members) {
            String who = m.equals(ME) ? "Asha" : m.equals(BEA) ? "Bea" : "Cal";
            // Entries are separated by commas; members BEA and CAL give
            // [{"name":"Bea","phone":"+919610010002"},{"name":"Cal","phone":"+919610010003"}].
            users.append(users.length() == 0 ? "" : ",").append("{\"name\":\"").append(who).append("\",\"phone\":\"+91").append(m).append("\"}");
        }
        api(owner, "POST", "groupusers", "{\"group_id\":\"" + id + "\",\"users\":[" + users + "]}");
        return id;
    }

    private static void expense(String group, String payer, int amount, String msg) throws Exception {
        // Always posted with ME's token; the payer is set only through user_id, the member id
        // looked up for that phone.
        api(ME, "POST", "grouptransactions", "{\"group_id\":\"" + group + "\",\"user_id\":\"" + memberId(group, payer)
                + "\",\"amount\":\"" + amount + "\",\"msg\":\"" + msg + "\"}");
    }

    private static int picnics() throws Exception {
        int n = 0;
        // Counts ME's groups named exactly "Picnic".
        for (JsonElement g : api(ME, "GET", "groups", null).getAsJsonArray("data")) n += g.getAsJsonObject().get("name").getAsString().equals("Picnic") ? 1 : 0;
        return n;
    }

    private static int memberId(String group, String phone) throws Exception {
        // Members are matched on "+91" plus the ten-digit phone, as group() stores them.
        for (JsonElement m : detail(ME, group).getAsJsonArray("users_n_trans")) {
            if (m.getAsJsonObject().get("phone").getAsString().equals("+91" + phone)) return m.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("no member " + phone);
    }

    private static JsonObject detail(String phone, String group) {
        try {
            return api(phone, "GET", "groups/" + group, null).getAsJsonObject("data");
        } catch (Exception e) {
            // The checked exception is wrapped so detail can be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    /** An api/ call as the phone's user. */
    private static JsonObject api(String phone, String method, String path, String json) throws Exception {
        // Logs in again on every call, using the phone with +91, and uses the access_token from
        // the response.
        JsonObject token = call("POST", "login", "{\"phone_no\":\"+91" + phone + "\"}", null);
        return call(method, path, json, token.get("access_token").getAsString());
    }
}
