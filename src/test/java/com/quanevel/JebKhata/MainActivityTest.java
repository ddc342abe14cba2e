package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.TabClasses.AdjustMoney;
import com.quanevel.JebKhata.TabClasses.Customers;
import com.quanevel.JebKhata.TabClasses.MySplitwiseFragment;
import com.quanevel.JebKhata.TabClasses.Profile;
import com.quanevel.JebKhata.TabClasses.Reports;
import com.quanevel.JebKhata.TabClasses.Todo;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    private static final String PHONE = "9500050001";

    private String userId;

    private PreferenceConnector prefs() {
        return PreferenceConnector.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs in, makes a khata book of the given type on the server and selects it, as KhataNameActivity does. */
    private void selectNewKhata(String type) throws Exception {
        userId = loginAs(PHONE);
        String khataId = post("khata_type", "user_id", userId, "khata_name", "Shop", "business_name",
                type.equals("0") ? "" : "Traders", "category", type).getAsJsonObject("respones").get("id").getAsString();
        prefs().savePreferences("khata_id", khataId);
        prefs().savePreferences("khata_name", "Shop");
        prefs().savePreferences("type", type);
        prefs().savePreferences("business_name", type.equals("0") ? "" : "Traders");
    }

    private MainActivity openMain(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void tabsFollowTheKhataType() throws Exception {
        List<List<Object>> expected = Arrays.asList(
                Arrays.asList("0", "Customers", Customers.class, "Adjust Money", AdjustMoney.class, "Splitter",
                        MySplitwiseFragment.class, "To-do", Todo.class, "Profile", Profile.class),
                Arrays.asList("1", "Customers", Customers.class, "Reports", Reports.class, "Adjust Money", AdjustMoney.class,
                        "Splitter", MySplitwiseFragment.class, "To-do", Todo.class, "Profile", Profile.class));
        for (List<Object> tabs : expected) {
            selectNewKhata((String) tabs.get(0));
            MainActivity main = openMain();
            TabLayout tabLayout = main.findViewById(R.id.tablayout);
            int count = (tabs.size() - 1) / 2;
            assertEquals(count, tabLayout.getTabCount());
            waitFor(() -> main.getSupportFragmentManager().getFragments().size() == count);
            for (int i = 0; i < count; i++) {
                assertEquals(tabs.get(1 + 2 * i), tabLayout.getTabAt(i).getText().toString());
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
                assertEquals(tabs.get(2 + 2 * i), page.getClass());
                assertNotNull(page.getView());
            }
            // a tap on a tab turns the pager to its page
            tabLayout.getTabAt(count - 1).select();
            assertEquals(count - 1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void extrasOpenTheirTab() throws Exception {
        String[] extras = {"from_adjust_money", "fromtodo", "fromMainActivity"};
        int[][] pages = {{1, 3, 2}, {2, 4, 3}};
        for (int t = 0; t < 2; t++) {
            selectNewKhata(String.valueOf(t));
            for (int e = 0; e < extras.length; e++) {
                MainActivity main = openMain(extras[e], "true");
                assertEquals(pages[t][e], ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
            }
            assertEquals(0, ((ViewPager) openMain("fromtodo", "false").findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void withoutASelectedKhataGoesToTheBookList() throws Exception {
        loginAs(PHONE);
        MainActivity main = openMain();
        assertEquals(AllKhataBooksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutNameIsAskedForIt() throws Exception {
        selectNewKhata("0");
        prefs().savePreferences("username", "NULL");
        MainActivity main = openMain();
        Dialog nameDialog = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.enterNameEdt) != null) {
                nameDialog = dialog;
            }
        }
        assertNotNull(nameDialog);
        ((EditText) nameDialog.findViewById(R.id.enterNameEdt)).setText("  Ravi Kumar ");
        nameDialog.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> main.isFinishing());

        assertEquals("Ravi Kumar", prefs().loadSavedPreferences("username", ""));
        assertEquals("Ravi Kumar", post("get_user", "id", userId).getAsJsonObject("respones").get("name").getAsString());
        assertEquals("Name updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        selectNewKhata("0");
        MainActivity main = openMain();

        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(main.getMainLooper()).idle();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.quanevel.JebKhata", rate.getDataString());

        main.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(!main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
