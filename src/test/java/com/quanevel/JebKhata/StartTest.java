/*
 * Checks the first run without a login: the splash moves on to the login screen, which shows the
 * phone field and a Request OTP button. The login screen is built from the same intent that the
 * splash started.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.quanevel.JebKhata.Activities.LoginScreenActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void notLoggedInGoesFromSplashToLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper by three seconds, so any start that the splash posted with a
        // delay up to that long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginScreenActivity.class.getName(), next.getComponent().getClassName());

        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone_no).getVisibility());
        assertEquals("Request OTP", ((Button) login.findViewById(R.id.btn_request_otp)).getText().toString());
    }
}
