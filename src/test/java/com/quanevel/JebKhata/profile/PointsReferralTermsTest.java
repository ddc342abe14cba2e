/*
 * Checks three small screens, each launched directly: RewardPointsActivity gets its points as a
 * string extra, ReferralCodeActivity reads a code that a real login returned and the test stored
 * in preferences, and TermsAndCondtionsScreen shows its text. The tests tap the redeem, invite and
 * back views and check toasts, share intents and finishing.
 */
package com.quanevel.JebKhata.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quanevel.JebKhata.Activities.ReferralCodeActivity;
import com.quanevel.JebKhata.Activities.RewardPointsActivity;
import com.quanevel.JebKhata.Activities.TermsAndCondtionsScreen;
import com.quanevel.JebKhata.AppTestBase;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reward points, the referral code and the terms: nothing starts the last two, so they are started here. */
public class PointsReferralTermsTest extends AppTestBase {

    /**
     * Points travel as a string under the "points" extra, and the screen shows that value
     * unchanged.
     */
    private static RewardPointsActivity points(String value) {
        return Robolectric.buildActivity(RewardPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardPointsActivity.class).putExtra("points", value)).setup().get();
    }

    @Test
    public void redeemNeedsAtLeast500Points() {
        RewardPointsActivity few = points("499");
        assertEquals("499", ((TextView) few.findViewById(R.id.tv_reward_points)).getText().toString());
        // 499 is one below the threshold, so redeem answers with a toast.
        few.findViewById(R.id.ll_redeem).performClick();
        assertEquals("Minimum 500 points are needed to redeem", ShadowToast.getTextOfLatestToast());

        points("500").findViewById(R.id.ll_redeem).performClick();
        // At exactly 500 the tap shows no new toast, so the count stays at the one left from 499.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void referralCodeIsShownAndShared() throws Exception {
        loginAs("9876500301");
        // The login is repeated with the +91 prefix to read the referral code under "reff_code",
        // which the screen then takes from the "referral_code" preference.
        String code = post("login_user", "phone_no", "+919876500301").getAsJsonObject("respones").get("reff_code").getAsString();
        PreferenceConnector.getInstance(RuntimeEnvironment.getApplication()).savePreferences("referral_code", code);

        ReferralCodeActivity referral = Robolectric.buildActivity(ReferralCodeActivity.class).setup().get();
        assertEquals(code, ((TextView) referral.findViewById(R.id.tv_referral_code)).getText().toString());
        referral.findViewById(R.id.ll_invite).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the share text is fixed: it must end with the sentence carrying the
        // code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" My referral code is " + code));

        referral.findViewById(R.id.iv_back).performClick();
        assertTrue(referral.isFinishing());
    }

    @Test
    public void termsOpenAndBackCloses() {
        TermsAndCondtionsScreen terms = Robolectric.buildActivity(TermsAndCondtionsScreen.class).setup().get();
        String text = ((TextView) terms.findViewById(R.id.textview)).getText().toString();
        assertTrue(text.startsWith("By using this app you agree"));
        terms.findViewById(R.id.iv_back).performClick();
        assertTrue(terms.isFinishing());
    }
}
