/*
 * Drives the Profile fragment inside MainActivity against the test server: shop creates a user and
 * book and posts customers, each with a credit and debit, and the tests then check the totals, the
 * names, what is shown for each category and the inline edits. A customer's credit minus debit
 * counts toward total credit if it is positive, toward total debit if it is negative, and not at
 * all if it is zero; the net is the larger side minus the smaller, labelled with its direction.
 * The main controller is kept so tests can pause and resume and read the activities the tab
 * starts.
 */
package com.quanevel.JebKhata.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.BusinessCard;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.SettingsActivity;
import com.quanevel.JebKhata.AppTestBase;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.TabClasses.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Profile tab (the last page of MainActivity). */
public class ProfileTest extends AppTestBase {

    /**
     * Set by openProfile; used to restart the activity and to read the intents it starts.
     */
    private ActivityController<MainActivity> main;

    /** A signed-in user "ravi" with a khata book of the category; each pair is one customer's credit and debit. */
    private void shop(String phone, String category, String... creditDebit) throws Exception {
        // Only a business book, category "1", gets a business name; a personal book is saved with
        // an empty one.
        openKhata(phone, "ravi", "main book", category.equals("1") ? "ravi stores" : "", category);
        // The values are taken two at a time as credit and debit; an odd count would throw at i +
        // 1.
        for (int i = 0; i < creditDebit.length; i += 2) {
            customer(creditDebit[i], creditDebit[i + 1]);
        }
    }

    private void customer(String credit, String debit) throws Exception {
        // Every customer shares one name and phone; only their credit and debit matter to the
        // totals.
        post("khata_contacts", "khata_id", khataId, "user_id", userId, "name", "Customer", "phone", "+919000000001",
                "credit", credit, "debit", debit);
    }

    private Profile openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Profile is found by type among the attached fragments; get() throws if it is not
        // attached.
        return (Profile) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Profile).findFirst().get();
    }

    private static String text(Profile profile, int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    /** Taps the edit icon, types the text, taps the tick and waits for the server's answer. */
    private static void edit(Profile profile, int icon, int field, String value, String answer) {
        // The same icon first enables the field and, on the second tap, saves it.
        profile.getView().findViewById(icon).performClick();
        EditText editText = profile.getView().findViewById(field);
        assertTrue(editText.isEnabled());
        editText.setText(value);
        profile.getView().findViewById(icon).performClick();
        waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editText.isEnabled());
    }

    private static String pref(String key) {
        return prefs().loadSavedPreferences(key, "");
    }

    @Test
    public void profileShowsMobileNamesAndKhataTotals() throws Exception {
        // The customers' balances are +500, −10.10, −20.20 and 0, so credit = 500, debit = 30.3,
        // and the 75/75 customer adds to neither.
        shop("9876500001", "1", "500", "0", "0", "10.10", "0", "20.20", "75", "75");
        Profile profile = openProfile();
        waitFor(() -> text(profile, R.id.tv_net_amount).startsWith("INR"));

        assertEquals("9876500001", text(profile, R.id.tv_mobile));
        // The names are shown with the first letter capitalised: "ravi" becomes "Ravi" and "main
        // book" becomes "Main book".
        assertEquals("Ravi", text(profile, R.id.et_your_name));
        assertEquals("Main book", text(profile, R.id.et_khatabook_name));
        assertEquals("Ravi stores", text(profile, R.id.et_business_name));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.ll_businessCard).getVisibility());
        assertEquals("INR 500", text(profile, R.id.tv_credit));
        assertEquals("INR 30.3", text(profile, R.id.tv_debit));
        // 500 − 30.3 = 469.7, and because credit is the larger side the text reads "They will
        // receive".
        assertEquals("INR 469.7\n They will receive", text(profile, R.id.tv_net_amount));

        // The settings icon and the business card row open their screens.
        profile.getView().findViewById(R.id.settingImg).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        profile.getView().findViewById(R.id.ll_businessCard).performClick();
        assertEquals(BusinessCard.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void totalsSplitBySignAndNetFollowsTheLargerSide() throws Exception {
        // The balances are +100, −250 and −40: credit 100, debit 290, net 190 on the debit side,
        // so "They will pay".
        shop("9876500002", "0", "100", "0", "0", "250", "10", "50");
        Profile profile = openProfile();
        waitFor(() -> text(profile, R.id.tv_net_amount).startsWith("INR"));
        assertEquals("INR 100", text(profile, R.id.tv_credit));
        assertEquals("INR 290", text(profile, R.id.tv_debit));
        assertEquals("INR 190\n They will pay", text(profile, R.id.tv_net_amount));
        // A personal book hides both the business name row and the business card row.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.ll_business_name).getVisibility());
        assertEquals(View.GONE, profile.getView().findViewById(R.id.ll_businessCard).getVisibility());

        // Back on the tab after another customer got 190: both sides equal, no direction shown.
        customer("190", "0");
        // Pausing and resuming makes the tab fetch its totals again, now 290 on each side.
        main.pause().resume();
        waitFor(() -> text(profile, R.id.tv_credit).equals("INR 290"));
        assertEquals("INR 0", text(profile, R.id.tv_net_amount));
    }

    @Test
    public void leavingBeforeTheTotalsArrive() throws Exception {
        shop("9876500006", "0", "100", "0");
        TextView net;
        // The tab alone, and the server answers only after the user has left it.
        synchronized (ReflectionHelpers.getField(server, "store")) {
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            // commitNow attaches the fragment synchronously, so its view exists before the lookup
            // below.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Profile()).commitNow();
            net = host.get().findViewById(R.id.tv_net_amount);
            host.pause().stop().destroy();
        }
        // When the answer arrives late, the destroyed fragment's view is still filled, with net
        // 100 on the credit side, and nothing fails.
        waitFor(() -> net.getText().toString().equals("INR 100\n They will receive"));
    }

    @Test
    public void editOwnName() throws Exception {
        shop("9876500003", "0");
        Profile profile = openProfile();
        waitFor(() -> text(profile, R.id.et_your_name).equals("Ravi"));

        // An empty name is refused on the screen with a toast.
        profile.getView().findViewById(R.id.iv_edit_your_name).performClick();
        ((EditText) profile.getView().findViewById(R.id.et_your_name)).setText("");
        profile.getView().findViewById(R.id.iv_edit_your_name).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());

        edit(profile, R.id.iv_edit_your_name, R.id.et_your_name, "Ravi Kumar", "Name updated successfully");
        // The new name is saved on the server and also kept in the "username" preference.
        assertEquals("Ravi Kumar", post("get_user", "id", userId).getAsJsonObject("respones").get("name").getAsString());
        assertEquals("Ravi Kumar", pref("username"));
    }

    @Test
    public void renameKhataBook() throws Exception {
        shop("9876500004", "0");
        Profile profile = openProfile();
        edit(profile, R.id.iv_edit_khata_name, R.id.et_khatabook_name, "Winter book", "Khata name updated successfully");
        // The user's only book is the first in the list.
        JsonObject book = post("all_khata_books", "user_id", userId).getAsJsonArray("respones").get(0).getAsJsonObject();
        assertEquals("Winter book", book.get("khata_name").getAsString());
        assertEquals("Winter book", pref("khata_name"));
    }

    @Test
    public void editBusinessName() throws Exception {
        // A business book saved without a business name opens with the field empty.
        openKhata("9876500005", "ravi", "main book", "", "1");
        Profile profile = openProfile();
        // An empty business name gives an empty field.
        assertEquals("", text(profile, R.id.et_business_name));
        edit(profile, R.id.iv_edit_business_name, R.id.et_business_name, "Ravi Traders", "Business name updated successfully");
        JsonObject book = post("all_khata_books", "user_id", userId).getAsJsonArray("respones").get(0).getAsJsonObject();
        assertEquals("Ravi Traders", book.get("business_name").getAsString());
        assertEquals("Ravi Traders", pref("business_name"));
    }
}
