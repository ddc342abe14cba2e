package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * D6: the Adjust money tab moves an amount from one customer to another, and E1's reminders follow
 * both new balances.
 */
public class AdjustMoneyTest extends AppTestBase {

    private String customer(String userId, String name, String phone, String debit) throws Exception {
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", name, "phone", phone, "debit", debit);
        JsonArray customers = post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones");
        return customers.get(customers.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private JsonObject newestEntry(String childId) throws Exception {
        return post("all_transaction", "child_id", childId, "khata_id", khataId).getAsJsonArray("respones").get(0).getAsJsonObject();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 600, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moveAnAmountBetweenCustomers() throws Exception {
        openKhata("9000000616", null, "Adjust shop", "", "0");
        String asha = customer(userId, "Asha", "9810000001", "500");
        String binu = customer(userId, "Binu", "9810000002", "200");
        prefs().savePreferences("reminders_data", new Gson().toJson(Arrays.asList(
                new RemindersModel("Asha", "500", "", new Date(), asha), new RemindersModel("Binu", "200", "", new Date(), binu))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from_adjust_money", "true")).setup().get();
        View tab = null;
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdjustMoney) tab = fragment.getView();
        }
        Spinner from = tab.findViewById(R.id.spinner_from), to = tab.findViewById(R.id.spinner_to);
        waitFor(() -> from.getCount() == 3);

        // an empty amount is refused
        tab.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());

        select(from, 1); // Asha gives: a credit on her
        assertEquals(2, to.getCount());
        select(to, 1); // Binu takes: a debit on him
        ((EditText) tab.findViewById(R.id.et_amount)).setText("500");
        ((EditText) tab.findViewById(R.id.et_note)).setText("Asha's goods to Binu");
        tab.findViewById(R.id.btn_submit).performClick();
        List<Intent> started = new ArrayList<>(); // MainActivity once per answer, the debit's on this tab
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) started.add(next);
            return started.size() == 2;
        });

        JsonObject credit = newestEntry(asha), debit = newestEntry(binu);
        assertEquals("500", credit.get("credit").getAsString());
        assertEquals("Asha's goods to Binu", credit.get("comment").getAsString());
        assertEquals("500", debit.get("debit").getAsString());
        assertEquals(credit.get("date").getAsString(), debit.get("date").getAsString());
        // Asha's reminder is gone (credit reached debit); Binu now owes 700
        RemindersModel[] left = new Gson().fromJson(prefs().loadSavedPreferences("reminders_data", ""), RemindersModel[].class);
        assertEquals(1, left.length);
        assertEquals(binu, left[0].getId());
        assertEquals("700.0", left[0].getAmount());
        Set<String> tabs = new HashSet<>();
        for (Intent next : started) {
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            tabs.add(String.valueOf(next.getStringExtra("from_adjust_money")));
        }
        assertEquals(new HashSet<>(Arrays.asList("true", "null")), tabs);
    }
}
