/*
 * Drives the khata-book screens with Robolectric against the server the helpers post to: choosing
 * a personal or business type, naming a new book, listing and switching books, and deleting them.
 * Each test signs in under its own phone number, so books made by other tests stay out of its
 * lists. Each then checks what the screens show (toasts, rows, started intents) and what they
 * leave behind in the saved preferences and on the server. Server state is read back through
 * books(), and list changes are awaited on the adapter's item count because the list fills and
 * refreshes asynchronously.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.KhataNameActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.SelectKhataBookTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Builds on KhataTestBase for row(), text(), type() and startedClass(), which the tests below use
 * to read lists and follow started screens.
 */
public class KhataBooksTest extends KhataTestBase {

    /** Each test starts from a user of its own. */
    private static String phone(int n) {
        // For example, n = 1 gives "9500050211"; any n from 0 to 89 keeps the suffix two digits,
        // so every number has the same length.
        return "95000502" + (10 + n);
    }

    private static JsonArray books(String userId) throws Exception {
        // The books the server holds for the user, in the order it lists them; createBusinessKhata
        // takes index 0 as the one book it just made.
        return post("all_khata_books", "user_id", userId).getAsJsonArray("respones");
    }

    private static AllKhataBooksActivity openBookList() {
        AllKhataBooksActivity list = Robolectric.buildActivity(AllKhataBooksActivity.class).setup().get();
        // A non-null adapter means the list's load has come back; single rows are then read
        // through row(), which also lets the layout run.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_khataBooks)).getAdapter() != null);
        return list;
    }

    @Test
    public void chooseKhataType() {
        SelectKhataBookTypeActivity select = Robolectric.buildActivity(SelectKhataBookTypeActivity.class).setup().get();
        // With no type tapped, Next only toasts and starts nothing.
        select.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select khatabook type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        select.findViewById(R.id.ll_personal).performClick();
        // When both are tapped, the later tap wins, so the business type "1" is sent.
        select.findViewById(R.id.ll_business).performClick();
        select.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(KhataNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));

        // Each getNextStartedActivity call consumes the intent it returns, so this check sees only
        // the start that follows the personal tap.
        select.findViewById(R.id.ll_personal).performClick();
        select.findViewById(R.id.btn_next).performClick();
        assertEquals("0", shadowOf(select).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void createBusinessKhata() throws Exception {
        String userId = loginAs(phone(1));
        // Type "1" is what makes the business-name field visible; the type screen sends it in the
        // same extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KhataNameActivity.class).putExtra("type", "1");
        KhataNameActivity screen = Robolectric.buildActivity(KhataNameActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_business_name).getVisibility());

        type(screen, R.id.et_khatabook_name, "corner store");
        screen.findViewById(R.id.btn_next).performClick();
        // A book name alone is refused while the business name is empty.
        assertEquals("Please enter business name", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_business_name, "sharma traders");
        screen.findViewById(R.id.btn_next).performClick();
        // Creating the book goes through the server, so the screen finishes only after the reply
        // arrives.
        waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(screen));

        JsonObject book = books(userId).get(0).getAsJsonObject();
        // The server row holds the names with their first letter capitalised: "corner store" is
        // stored as "Corner store".
        assertEquals("Corner store", book.get("khata_name").getAsString());
        assertEquals("Sharma traders", book.get("business_name").getAsString());
        assertEquals("1", book.get("category").getAsString());
        // Preferences the screen must leave behind so that the main screen opens on the new book.
        String[][] saved = {{"khata_id", book.get("id").getAsString()}, {"khata_name", "Corner store"},
                {"business_name", "Sharma traders"}, {"type", "1"}, {"khata_created", "1"}};
        for (String[] pref : saved) {
            assertEquals(pref[1], prefs().loadSavedPreferences(pref[0], ""));
        }
    }

    @Test
    public void listAndSwitchKhata() throws Exception {
        String userId = loginAs(phone(2));
        createKhata(userId, "Home", "", "0");
        String storeId = createKhata(userId, "Store", "Traders", "1");

        AllKhataBooksActivity list = openBookList();
        RecyclerView rows = list.findViewById(R.id.rv_khataBooks);
        // Rows follow creation order, and the category is shown as text: "0" reads as Personal,
        // "1" as Business.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Home", text(row(rows, 0), R.id.tv_khata_name));
        assertEquals("Personal Khatabook", text(row(rows, 0), R.id.tv_khata_type));
        assertEquals("Store", text(row(rows, 1), R.id.tv_khata_name));
        assertEquals("Business Khatabook", text(row(rows, 1), R.id.tv_khata_type));

        // Tapping a row saves that book as the selection, starts the main screen and finishes the
        // list.
        row(rows, 1).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(list));
        assertTrue(list.isFinishing());
        assertEquals(storeId, prefs().loadSavedPreferences("khata_id", ""));
        assertEquals("Store", prefs().loadSavedPreferences("khata_name", ""));
        assertEquals("1", prefs().loadSavedPreferences("type", ""));
    }

    @Test
    public void deleteKhataMovesTheSelection() throws Exception {
        String userId = loginAs(phone(3));
        String homeId = createKhata(userId, "Home", "", "0");
        createKhata(userId, "Store", "Traders", "1");
        String farmId = createKhata(userId, "Farm", "", "0");
        // Home is made the selected book before the list opens, so the deletions below can be
        // checked against it.
        prefs().savePreferences("khata_id", homeId);
        prefs().savePreferences("khata_name", "Home");
        AllKhataBooksActivity list = openBookList();
        RecyclerView rows = list.findViewById(R.id.rv_khataBooks);

        // another book than the selected one: the selection stays
        deleteRow(rows, 1, 2);
        assertEquals(homeId, prefs().loadSavedPreferences("khata_id", ""));
        // the selected book: the first one left is selected
        deleteRow(rows, 0, 1);
        assertEquals(farmId, prefs().loadSavedPreferences("khata_id", ""));
        assertEquals("Farm", prefs().loadSavedPreferences("khata_name", ""));
        assertEquals("0", prefs().loadSavedPreferences("type", ""));
        assertEquals(1, books(userId).size());
        // While any book remains, deleting starts no other screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        // the last book: back to choosing a type
        deleteRow(rows, 0, 0);
        assertEquals(0, books(userId).size());
        assertEquals(SelectKhataBookTypeActivity.class.getName(), startedClass(list));
    }

    private static void deleteRow(RecyclerView rows, int position, int left) {
        // A long press opens the confirmation dialog and its positive button deletes the book;
        // waiting until exactly `left` rows remain ensures the next call's positions refer to the
        // refreshed list.
        row(rows, position).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == left);
    }
}
