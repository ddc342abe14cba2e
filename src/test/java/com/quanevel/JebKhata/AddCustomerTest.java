/*
 * Checks adding a customer through the screens that lead one to the next. It covers the
 * AddNewCustomer form's checks and the intent it hands on, and picking the name and number from
 * contacts. It also covers StartingBalanceActivity and EnterStartingBalanceActivity saving the
 * customer with a zero or an entered opening balance. Tests that save read the customer and its
 * first transaction back from khata.php with post, so they assert on what reached the server and
 * not only on the screens.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.AddNewCustomer;
import com.quanevel.JebKhata.Activities.EnterStartingBalanceActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.StartingBalanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class AddCustomerTest extends KhataTestBase {

    private static final String PHONE = "9500050401";

    private JsonObject customer(String name) throws Exception {
        // Lists the book's customers and answers the first one whose name matches exactly, so with
        // a duplicate name the earlier entry is returned. No match fails the test with an
        // AssertionError. The array key is spelled respones, as the server answers it.
        for (JsonElement e : post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no customer " + name);
    }

    private JsonObject openingEntry(JsonObject customer) throws Exception {
        // Takes element 0 of the customer's transactions; for a customer just created, that is the
        // entry written with the starting balance. An empty list throws instead of failing an
        // assertion.
        return post("all_transaction", "child_id", customer.get("id").getAsString(), "khata_id", khataId)
                .getAsJsonArray("respones").get(0).getAsJsonObject();
    }

    /** The intent AddNewCustomer hands on to StartingBalanceActivity. */
    private static Intent startingBalance(String name, String mobile, String address) {
        // The extras are the ones addCustomerDetails checks on AddNewCustomer's intent, so the
        // balance tests can open StartingBalanceActivity without going through the form.
        return new Intent(RuntimeEnvironment.getApplication(), StartingBalanceActivity.class)
                .putExtra("name", name).putExtra("mobile", mobile).putExtra("address", address);
    }

    @Test
    public void addCustomerDetails() throws Exception {
        newKhata(PHONE, "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_customer_btn).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewCustomer.class.getName(), add.getComponent().getClassName());

        AddNewCustomer form = Robolectric.buildActivity(AddNewCustomer.class, add).setup().get();
        // The name is checked before the mobile: with both empty the toast asks for the name, and
        // with only the name filled it asks for the mobile while the form stays open.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_customer_name, "Farhan");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.et_customer_mobile, "9876501234");
        type(form, R.id.et_customer_address, "main road");
        form.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(StartingBalanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Farhan", next.getStringExtra("name"));
        // The 10 digits typed come back with +91 in front, and the form finishes once it has
        // handed them on.
        assertEquals("+919876501234", next.getStringExtra("mobile"));
        assertEquals("main road", next.getStringExtra("address"));
        assertTrue(form.isFinishing());
        // The address is saved to the suggestions preference as a JSON array with its first letter
        // raised, main road becoming Main road, while the extra keeps it as typed.
        assertEquals("[\"Main road\"]", prefs().loadSavedPreferences("suggestions", ""));
    }

    @Test
    public void pickTheCustomerFromContacts() {
        contacts("Meera Joshi", "+91 98765-12345");
        AddNewCustomer form = Robolectric.buildActivity(AddNewCustomer.class).setup().get();

        // The picker asks for a phone-number row rather than a whole contact.
        form.findViewById(R.id.iv_sync_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());

        // The result carries a contacts data URI, and the form fills the name and number from what
        // the contacts query answers.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("Meera Joshi", text(form, R.id.et_customer_name));
        // From +91 98765-12345 the country code, the space and the dash are dropped, leaving the
        // 10 digits 9876512345.
        assertEquals("9876512345", text(form, R.id.et_customer_mobile));

        // a short number written with dashes is kept whole
        contacts("Toll free", "1-800-22-333");
        // The new rows are in place before this second result arrives, and the same pick request
        // is answered again.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/8")));
        // Only the three dashes go, giving 180022333, nine digits; unlike the +91 case above,
        // nothing is taken off the front.
        assertEquals("180022333", text(form, R.id.et_customer_mobile));
    }

    @Test
    public void createWithZeroBalance() throws Exception {
        newKhata(PHONE, "0");
        StartingBalanceActivity screen = Robolectric.buildActivity(StartingBalanceActivity.class,
                startingBalance("Gopal", "+919876500001", "Hill road")).setup().get();
        assertEquals("Gopal", text(screen, R.id.tv_customer_name));
        // Choosing the zero balance makes Next save the customer at once, without opening the
        // amount screen.
        screen.findViewById(R.id.ll_zero_balance).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        // The save goes to the server, so the test idles the looper until the screen finishes
        // before it reads the toast.
        waitFor(screen::isFinishing);
        assertEquals("Customer added successfully", ShadowToast.getTextOfLatestToast());

        JsonObject gopal = customer("Gopal");
        assertEquals("+919876500001", gopal.get("phone").getAsString());
        assertEquals("Hill road", gopal.get("address").getAsString());
        assertEquals("0", gopal.get("credit").getAsString());
        assertEquals("0", gopal.get("debit").getAsString());
        // The opening entry is dated on the current local day, compared in yyyy-MM-dd form.
        assertEquals(LocalDate.now().toString(), openingEntry(gopal).get("date").getAsString());
    }

    @Test
    public void createWithOpeningBalanceAndNote() throws Exception {
        newKhata(PHONE, "0");
        StartingBalanceActivity screen = Robolectric.buildActivity(StartingBalanceActivity.class,
                startingBalance("Hari", "+919876500002", "")).setup().get();
        // Without the zero-balance choice, Next opens EnterStartingBalanceActivity for the same
        // customer.
        screen.findViewById(R.id.btn_next).performClick();
        Intent enter = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterStartingBalanceActivity.class.getName(), enter.getComponent().getClassName());

        EnterStartingBalanceActivity balance = Robolectric.buildActivity(EnterStartingBalanceActivity.class, enter).setup().get();
        // The will-pay side is the one chosen when the screen opens, and it is the side that
        // records the amount as debit.
        assertEquals("Hari will pay", text(balance, R.id.tv_pay));
        balance.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        type(balance, R.id.et_amount, "750");
        // The spaces around the note are trimmed before saving, giving old dues.
        type(balance, R.id.et_note, " old dues ");
        balance.findViewById(R.id.btn_save).performClick();
        waitFor(balance::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Customer added successfully", ShadowToast.getTextOfLatestToast());

        JsonObject hari = customer("Hari");
        assertEquals("750", hari.get("debit").getAsString());
        assertEquals("0", hari.get("credit").getAsString());
        assertEquals("old dues", openingEntry(hari).get("comment").getAsString());

        // "they will receive" puts the amount on the credit side
        enter.putExtra("name", "Indu");
        // The same intent, with only its name changed, opens a second screen; the mobile stays
        // +919876500002, so the two customers share a number.
        balance = Robolectric.buildActivity(EnterStartingBalanceActivity.class, enter).setup().get();
        balance.findViewById(R.id.ll_receive).performClick();
        type(balance, R.id.et_amount, "120");
        balance.findViewById(R.id.btn_save).performClick();
        waitFor(balance::isFinishing);
        JsonObject indu = customer("Indu");
        // 120 lands on credit while debit stays 0, the mirror image of Hari's 750.
        assertEquals("120", indu.get("credit").getAsString());
        assertEquals("0", indu.get("debit").getAsString());
    }
}
