/*
 * Robolectric tests that start SplashScreenActivity and check which screen it opens next: the help
 * screen or the khata-type screen for a paid, logged-in user, an update dialog driven by the
 * AppData version fields, the login screen when the database read or the token call fails, and the
 * saved language on the login screen. Several tests point the "firebase.database" system property
 * at edited copies of the database file. The @Before and @After pair saves and puts back that
 * property, so one test's copy never leaks into the next.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevel.JebKhata.Activities.HelpScreenActivity;
import com.quanevel.JebKhata.Activities.LoginScreenActivity;
import com.quanevel.JebKhata.Activities.SelectKhataBookTypeActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The launch of a logged-in user (AppData, version check, api/login, the token, the
 * paid gate's route) and the saved language.
 */
public class SplashScreenTest extends AppTestBase {

    /**
     * Path read before each test, so useAppData always edits the original file and not an earlier
     * copy.
     */
    private String database;

    @Before
    public void keepDatabase() {
        database = System.getProperty("firebase.database");
    }

    @After
    public void restoreDatabase() {
        // This needs the property to have been set before the test, because System.setProperty
        // does not accept a null value.
        System.setProperty("firebase.database", database);
    }

    @Test
    public void loggedInLaunchRefreshesTokensAndOpensTheGate() throws Exception {
        loginAs("9000000101");
        PreferenceConnector preferences = prefs();
        // Saved so the test can prove that launching replaced the token rather than keeping it.
        String oldToken = preferences.loadSavedPreferences("user_token", "");
        // A payment_status of "0" leads to the help screen here, while the next test's TXN_SUCCESS
        // status leads to the khata-type screen.
        preferences.savePreferences("paid", "true");
        preferences.savePreferences("payment_status", "0");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = waitForNext(splash);

        assertEquals(HelpScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        String token = preferences.loadSavedPreferences("user_token", "");
        assertNotEquals(oldToken, token);
        // The new token must be 64 characters long as well as different.
        assertEquals(64, token.length());
        // The update is only confirmed through this log line under the ">>>" tag, so the check
        // waits for it to appear.
        waitFor(() -> ShadowLog.getLogsForTag(">>>").stream().anyMatch(l -> l.msg.equals("token updated successfully.")));
    }

    @Test
    public void updateDialogsAndCancelledRead() throws Exception {
        loginAs("9000000102");
        prefs().savePreferences("paid", "true");
        prefs().savePreferences("payment_status", "{\"STATUS\":\"TXN_SUCCESS\"}");

        // An optional update: "Update Later" goes on to api/login and the paid route.
        useAppData("appVersion", "0.9", "updates", "1");
        // Version "0.9" with updates "1" must give the dialog that has both buttons; the next case
        // changes only updates to "2".
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals("A new version of the app is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SelectKhataBookTypeActivity.class.getName(), waitForNext(splash).getComponent().getClassName());

        // A forced update: only "Update Now", which opens the store page.
        useAppData("appVersion", "0.9", "updates", "2");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        dialog = waitForDialog();
        // A forced update leaves the user no way past the dialog, because the negative button is
        // hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Button updateNow = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update Now", updateNow.getText().toString());
        updateNow.performClick();
        // Runs the posted work from the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.quanevel.JebKhata", store.getDataString());
        // The splash stays open behind the store page instead of moving on.
        assertFalse(splash.isFinishing());

        // A read that fails logs the user out.
        System.setProperty("firebase.database", "no-such-database.json");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginScreenActivity.class.getName(), waitForNext(splash).getComponent().getClassName());
        // Logging out clears is_login to the empty string.
        assertEquals("", prefs().loadSavedPreferences("is_login", ""));
    }

    @Test
    public void refusedOrFailedTokenCallOpensLogin() throws Exception {
        loginAs("9000000103");
        // The token call is answered 404, then finds no server at all.
        for (String url : new String[] {baseUrl + "gone/", "http://127.0.0.1:1/"}) {
            // Sends the token call to this URL through the AppData copy.
            useAppData("baseUrlSplitwise", url);
            // Cleared so the toast asserted is this round's and not the first round's.
            ShadowToast.reset();
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The URL is passed as the assertion message, so a failure names the round.
            assertEquals(url, LoginScreenActivity.class.getName(), waitForNext(splash).getComponent().getClassName());
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        prefs().savePreferences("languege", "hi");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper's clock by three seconds so delayed posts run; no user is
        // logged in here, and the next screen is expected to be login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The login screen is built from the splash's own intent, as the app would start it.
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class, next).setup().get();

        assertEquals("OTP मांगें", ((Button) login.findViewById(R.id.btn_request_otp)).getText().toString());
    }

    /**
     * Points the Firebase stand-in at a copy of AppData with other values (name, value, ...).
     */
    private void useAppData(String... values) throws Exception {
        // Values come in name, value pairs added to AppData; for example ("updates", "2") sets
        // AppData.updates to "2". An odd count fails at values[i + 1].
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(new File(database).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < values.length; i += 2) {
            root.getAsJsonObject("AppData").addProperty(values[i], values[i + 1]);
        }
        // Each call writes a new temp file that is removed when the JVM exits.
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", file.getPath());
    }

    private static AlertDialog waitForDialog() {
        // Only a showing AlertDialog passes; a plain Dialog or a closed one keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent waitForNext(SplashScreenActivity splash) {
        // A one-element array lets the lambda hand back its result, because locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the value is kept at the
        // moment it appears; a second call would not return it again.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }
}
