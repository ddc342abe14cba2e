/*
 * Drives MainActivity through Robolectric to check its tabs, the tab that launch extras open, the
 * redirect when no khata is selected, the prompt for a missing user name and the exit dialog on
 * Back. Each test first prepares login and khata state through the base class helpers (newKhata,
 * loginAs, prefs). It then builds the activity with openMain and reads the pager position with
 * page. The type string passed to newKhata, "0" or "1", decides which tab set and which page
 * indices the tests expect.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends KhataTestBase {

    private static final String PHONE = "9500050001";

    /**
     * Takes extras as flat key/value pairs, so an odd count would read past the end of the array.
     * setup() runs the activity through create, start and resume before it is returned. For
     * example, openMain("fromtodo", "true") adds one string extra.
     */
    private static MainActivity openMain(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void tabsFollowTheKhataType() throws Exception {
        // Each row holds a khata type followed by title/class pairs in tab order. Type "1" adds
        // Reports as the second tab, which shifts every later tab one place.
        Object[][] tabs = {
                {"0", "Customers", Customers.class, "Adjust Money", AdjustMoney.class, "Splitter", MySplitwiseFragment.class,
                        "To-do", Todo.class, "Profile", Profile.class},
                {"1", "Customers", Customers.class, "Reports", Reports.class, "Adjust Money", AdjustMoney.class,
                        "Splitter", MySplitwiseFragment.class, "To-do", Todo.class, "Profile", Profile.class}};
        for (Object[] expected : tabs) {
            newKhata(PHONE, (String) expected[0]);
            MainActivity main = openMain();
            TabLayout tabLayout = main.findViewById(R.id.tablayout);
            // The type takes one slot and each tab takes two, so the 11-element row gives 11 / 2 =
            // 5 tabs and the 13-element row gives 6.
            int count = expected.length / 2;
            assertEquals(count, tabLayout.getTabCount());
            for (int i = 0; i < count; i++) {
                assertEquals(expected[1 + 2 * i], tabLayout.getTabAt(i).getText().toString());
                // Looks each page up by the tag that FragmentPagerAdapter gives its fragments,
                // android:switcher:<pager id>:<position>. Every page, not only the one shown, is
                // expected to have built its view.
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
                assertEquals(expected[2 + 2 * i], page.getClass());
                assertNotNull(page.getView());
            }
            // Selecting the last tab must move the pager to the same index.
            tabLayout.getTabAt(count - 1).select();
            assertEquals(count - 1, page(main));
        }
    }

    @Test
    public void extrasOpenTheirTab() throws Exception {
        String[] extras = {"from_adjust_money", "fromtodo", "fromMainActivity"};
        // Holds the page each extra opens, for type 0 and then type 1. Each type 1 value is one
        // higher because Reports sits before those tabs; for example, fromtodo opens page 3 for
        // type 0 and page 4 for type 1.
        int[][] pages = {{1, 3, 2}, {2, 4, 3}};
        for (int type = 0; type < 2; type++) {
            newKhata(PHONE, String.valueOf(type));
            for (int e = 0; e < extras.length; e++) {
                assertEquals(pages[type][e], page(openMain(extras[e], "true")));
            }
            // An extra whose value is not "true" is ignored, so the pager stays on page 0.
            assertEquals(0, page(openMain("fromtodo", "false")));
        }
    }

    @Test
    public void withoutASelectedKhataGoesToTheBookList() throws Exception {
        // Logs in without creating a khata, so no khata book is selected.
        loginAs(PHONE);
        MainActivity main = openMain();
        assertEquals(AllKhataBooksActivity.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutNameIsAskedForIt() throws Exception {
        newKhata(PHONE, "0");
        // Stores the string "NULL" as the user name, which is the state that triggers the name
        // prompt.
        prefs().savePreferences("username", "NULL");
        MainActivity main = openMain();
        Dialog nameDialog = null;
        // More than one dialog may have been shown, so the test keeps the showing dialog that
        // holds the name field.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.enterNameEdt) != null) {
                nameDialog = dialog;
            }
        }
        ((EditText) nameDialog.findViewById(R.id.enterNameEdt)).setText("  Ravi Kumar ");
        // The name was typed with spaces around it, and the checks below expect it trimmed both
        // locally and on the server.
        nameDialog.findViewById(R.id.submitBtn).performClick();
        // Submitting saves the name over the network and then restarts MainActivity, so the test
        // waits for the finish before checking.
        waitFor(main::isFinishing);

        assertEquals("Ravi Kumar", prefs().loadSavedPreferences("username", ""));
        assertEquals("Ravi Kumar", post("get_user", "id", userId).getAsJsonObject("respones").get("name").getAsString());
        assertEquals("Name updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedClass(main));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        newKhata(PHONE, "0");
        MainActivity main = openMain();
        // Tries each exit-dialog button on a fresh Back press. Neutral opens the app's store page,
        // negative only closes the dialog, and positive finishes the activity.
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int button : buttons) {
            main.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Do you want to exit?", text(dialog.getWindow().getDecorView(), android.R.id.message));
            dialog.getButton(button).performClick();
            // Runs the queued click handling before its effect is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (button == DialogInterface.BUTTON_NEUTRAL) {
                assertEquals("market://details?id=com.quanevel.JebKhata", shadowOf(main).getNextStartedActivity().getDataString());
            }
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, main.isFinishing());
        }
        // getNextStartedActivity removes each intent it returns. The store intent was already
        // taken above, so this proves no button started anything else.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
