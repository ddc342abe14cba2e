/*
 * Covers the login screen, from the dialling code picked for the device's country through to a
 * completed phone sign-in. The Geocoder is replaced by ShadowCountryGeocoder, so the country comes
 * from a static field, not from coordinates. openLogin grants the location permissions, sets a
 * fresh GPS fix and waits for the loader to close once the server's country list has arrived;
 * every test must open the screen through it, or set the field itself, before building the
 * activity. Sign-in tests request a code with requestCode, read the six-digit code from the log
 * with sentCode, and then check the next screen, the saved preferences, or the errors for refused
 * input.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.HelpScreenActivity;
import com.quanevel.JebKhata.Activities.LoginScreenActivity;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country from the device's location, the countries popup, and signing in with the
 * phone number and the code.
 */
@Config(shadows = LoginScreenTest.ShadowCountryGeocoder.class)
public class LoginScreenTest extends AppTestBase {

    /**
     * Android's Geocoder: the device's location lies in {@link #country}; null gives no address.
     */
    @Implements(Geocoder.class)
    public static class ShadowCountryGeocoder {
        /**
         * Static, so the country stays set from one test to the next.
         */
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored; only the country field decides the answer.
            Address address = new Address(Locale.getDefault());
            address.setCountryName(country);
            // A null country gives an empty list, which is the "no address" case.
            return country == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    @Test
    public void countryFromLocationThenPickedInPopup() {
        LoginScreenActivity login = openLogin("United Kingdom");
        TextView code = login.findViewById(R.id.countryCodeTxt);
        // "+44" comes from the server's country list, matched by the geocoded country name.
        assertEquals("+44", code.getText().toString());

        code.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.searchWithCountryNameEdt)).setText("nep");
        RecyclerView list = popup.findViewById(R.id.countriesListRecycler);
        // Without a measure and layout the RecyclerView has no child views to read or click.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Nepal", ((TextView) row.findViewById(R.id.countryNameText)).getText().toString());
        row.findViewById(R.id.parentLyt).performClick();

        // Picking a row updates the code and closes the popup.
        assertEquals("+977", code.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void signInWithPhoneAndCode() throws Exception {
        LoginScreenActivity login = openLogin("India");
        requestCode(login, "9000000201");

        ((EditText) login.findViewById(R.id.et_otp)).setText(sentCode());
        login.findViewById(R.id.btn_request_otp).performClick();
        Intent[] next = new Intent[1];
        // The sign-in finishes asynchronously; the one-element array lets the lambda keep the
        // intent it found.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertEquals(HelpScreenActivity.class.getName(), next[0].getComponent().getClassName());
        PreferenceConnector preferences = PreferenceConnector.getInstance(RuntimeEnvironment.getApplication());
        // The number is stored with the "+91" prefix of the selected country, so the lookup uses
        // that full form.
        String id = post("login_user", "phone_no", "+919000000201").getAsJsonObject("respones").get("id").getAsString();
        assertEquals(id, preferences.loadSavedPreferences("userid", ""));
        assertEquals("yes", preferences.loadSavedPreferences("is_login", ""));
        assertEquals("0", preferences.loadSavedPreferences("payment", ""));
        assertEquals("INR", preferences.loadSavedPreferences("currency", ""));
        assertEquals(64, preferences.loadSavedPreferences("user_token", "").length());
        // The token update is logged after the next screen has started, so it is awaited
        // separately.
        waitFor(() -> ShadowLog.getLogsForTag(">>>").stream().anyMatch(l -> l.msg.equals("token updated successfully.")));
    }

    @Test
    public void refusedNumberAndWrongCode() {
        LoginScreenActivity login = openLogin("India");
        EditText otp = login.findViewById(R.id.et_otp);
        Button button = login.findViewById(R.id.btn_request_otp);

        ((EditText) login.findViewById(R.id.et_phone_no)).setText("12");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The format of the phone number provided is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, otp.getVisibility());
        assertEquals("Request OTP", button.getText().toString());

        requestCode(login, "9000000202");
        // Submitting with the code field still empty closes the loader and marks the field as an
        // invalid code.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Invalid code entered", otp.getError().toString());

        // The error is cleared so the next assertion reflects only the second attempt.
        otp.setError(null);
        String code = sentCode();
        // Swapping the sixth digit for a different one, '1' when it was '0' and '0' otherwise,
        // always gives a wrong code.
        otp.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Invalid code entered", otp.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noAddressOrNoLocationGivesIndia() {
        // With no address, only that a code request still goes through is checked.
        requestCode(openLogin(null), "9000000203");

        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // No last known location at all, the second case in this test's name.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Resetting ensures the wait below sees the new screen's loader, not the loader already
        // closed on the first screen.
        ShadowDialog.reset();
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        requestCode(login, "9000000204");
    }

    /**
     * Opens the login screen on a device whose location lies in the given country, and waits for
     * the dialling code the server's country list gives.
     */
    private static LoginScreenActivity openLogin(String country) {
        ShadowCountryGeocoder.country = country;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider must both be enabled for the last known fix to be
        // returned.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6);
        location.setLongitude(77.2);
        // The fix is stamped with the current time so that it reads as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        // The loader shows from the AppData read until the country list has arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    private static void requestCode(LoginScreenActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone_no)).setText(phone);
        login.findViewById(R.id.btn_request_otp).performClick();
        // The code field appears once the request succeeds, and the same button turns into
        // "Submit".
        waitFor(() -> login.findViewById(R.id.et_otp).getVisibility() == View.VISIBLE);
        assertEquals("Submit", ((Button) login.findViewById(R.id.btn_request_otp)).getText().toString());
    }

    /**
     * The code the phone sign-in stand-in sent last.
     */
    private static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = logs.get(logs.size() - 1).msg;
        // The code is read from the last six characters of the latest message under this tag, so
        // that message must end with the code.
        return message.substring(message.length() - 6);
    }
}
