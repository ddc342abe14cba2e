/*
 * Checks SettingsActivity: the SMS and notification switches are toggled with real touch events
 * and the choice is checked in preferences, on the server and in a new instance of the screen.
 * Choosing a language stores its code under "languege", restarts the screen and makes MainActivity
 * come up in that language. The Splash screen is also checked to apply the saved language again
 * after a restart. touch dispatches raw MotionEvents and then runs the main looper for a second,
 * so the work each touch posted finishes before the assertions run.
 */
package com.quanevel.JebKhata.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.Activities.SettingsActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.AppTestBase;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.TabClasses.Profile;
import com.quanevel.JebKhata.Utils.Constants;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** SettingsActivity's switches and language. */
public class SettingsTest extends AppTestBase {

    /** A signed-in user with a personal khata book, as MainActivity needs. */
    private PreferenceConnector shop(String phone) throws Exception {
        // A personal book, category "0", is enough for the settings and for MainActivity.
        openKhata(phone, "Asha", "Home", "", "0");
        return prefs();
    }

    private static void touch(View view, int... actions) {
        // Every event of one gesture shares a single down time and event time.
        long now = SystemClock.uptimeMillis();
        for (int action : actions) {
            // Every event lands at (5, 5) inside the view with no meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String tab(MainActivity main, int index) {
        return ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(index).getText().toString();
    }

    @Test
    public void switchesSendAndKeepSmsAndNotificationChoice() throws Exception {
        PreferenceConnector prefs = shop("9876500101");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchButton sms = settings.findViewById(R.id.messageSwitch);
        SwitchButton notifications = settings.findViewById(R.id.notificationSwitch);
        // A new user starts with both switches on.
        assertTrue(sms.isChecked());
        assertTrue(notifications.isChecked());

        // A down followed by an up is one tap, which turns SMS off; the screen saves "0" and sends
        // it to the server.
        touch(sms, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        waitFor(() -> prefs.loadSavedPreferences("message_status", "").equals("0"));
        JsonObject user = post("get_user", "id", userId).getAsJsonObject("respones");
        assertEquals("0", user.get("message").getAsString());
        // The untouched notification setting stays "1" on the server.
        assertEquals("1", user.get("notification").getAsString());

        touch(notifications, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        waitFor(() -> prefs.loadSavedPreferences("notification_status", "").equals("0"));
        assertEquals("0", post("get_user", "id", userId).getAsJsonObject("respones").get("notification").getAsString());

        // A fresh instance reads the saved choices, so both switches start off.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.messageSwitch)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.notificationSwitch)).isChecked());
    }

    @Test
    public void choosingHindiRestartsTheScreenAndBackOpensMainInHindi() throws Exception {
        PreferenceConnector prefs = shop("9876500102");
        // The flag is static and outlives a single test, so it is reset before the screen starts.
        Constants.isLanguageSelected = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.versionNameTxt)).getText().toString());
        Spinner spinner = settings.findViewById(R.id.languageSpinner);
        assertEquals(0, spinner.getSelectedItemPosition());

        // The spinner is touched first, as a user's finger would, and only then is the selection
        // changed.
        touch(spinner, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 maps to the code "hi", stored under the key "languege".
        assertEquals("hi", prefs.loadSavedPreferences("languege", ""));
        // Choosing a language finishes the screen and starts it again.
        assertTrue(settings.isFinishing());

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent builds the new instance, which shows the version text in Hindi and
        // keeps position 1 selected.
        SettingsActivity hindi = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("वर्ज़न 1.0", ((TextView) hindi.findViewById(R.id.versionNameTxt)).getText().toString());
        assertEquals(1, ((Spinner) hindi.findViewById(R.id.languageSpinner)).getSelectedItemPosition());

        // Back from the settings starts MainActivity and finishes, so the main tabs are rebuilt in
        // the new language.
        hindi.findViewById(R.id.iv_back).performClick();
        assertTrue(hindi.isFinishing());
        Intent next = shadowOf(hindi).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tab 0 and tab 4, the last one, read in Hindi.
        assertEquals("ग्राहक", tab(main, 0));
        assertEquals("प्रोफ़ाइल", tab(main, 4));
        assertEquals("ग्राहक जोड़ें", ((TextView) main.findViewById(R.id.add_customer_btn)).getText().toString());
    }

    @Test
    public void savedLanguageIsAppliedAgainAfterARestart() throws Exception {
        PreferenceConnector prefs = shop("9876500103");
        // The language is saved before the splash starts, as it would be from an earlier run.
        prefs.savePreferences("languege", "pa");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("ਗਾਹਕ", tab(main, 0));
        assertEquals("ਗਾਹਕ ਜੋੜੋ", ((TextView) main.findViewById(R.id.add_customer_btn)).getText().toString());
        Profile profile = (Profile) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Profile).findFirst().get();
        View credit = profile.getView().findViewById(R.id.tv_credit);
        // The label next to the credit value is in Punjabi, so the fragment's layout picked up the
        // saved language.
        assertEquals("ਕੁੱਲ ਜਮ੍ਹਾਂ", labelBefore(credit));
    }

    /** The label shown just before a value in its row. */
    private static String labelBefore(View value) {
        // The label is taken as the view just before the value in its parent; if the value were
        // the first child, the index would be −1 and getChildAt would return null.
        ViewGroup row = (ViewGroup) value.getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(value) - 1)).getText().toString();
    }
}
