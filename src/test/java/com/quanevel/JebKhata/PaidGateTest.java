/*
 * Tests the paid check behind the help slider's skip button, the referral code screen and the
 * payment screen. setPayment writes the two preferences the check reads. From them the slider
 * routes to the book list, the book-type picker or the referral screen, and it finishes itself
 * except when it goes to the referral screen. The last test follows a referral code into
 * PaymentActivity and answers its failure dialog. It then checks the invite list built from the
 * contacts passed to contacts.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanevel.JebKhata.Activities.AllKhataBooksActivity;
import com.quanevel.JebKhata.Activities.EnterReferralCodeScreen;
import com.quanevel.JebKhata.Activities.HelpScreenActivity;
import com.quanevel.JebKhata.Activities.PaymentActivity;
import com.quanevel.JebKhata.Activities.SelectKhataBookTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The help slider's paid check and its routes, the referral code screen and the
 * payment screen, which the billing stand-in answers unpaid.
 */
public class PaidGateTest extends AppTestBase {

    @Test
    public void sliderAsksAppPaidAndOpensReferralScreen() throws Exception {
        // Each test logs in with its own phone number.
        loginAs("9000000301");
        // A payment value of "0" is not a successful transaction, so skip is expected to lead to
        // the referral screen.
        setPayment("0", "0");

        HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class).setup().get();
        TextView skip = help.findViewById(R.id.tv_skip);
        assertEquals("Skip", skip.getText().toString());
        ((ViewPager) help.findViewById(R.id.pager)).setCurrentItem(6);
        // After the pager moves to index 6, the label reads Next instead of Skip.
        assertEquals("Next", skip.getText().toString());

        // The paid check answers asynchronously, so the started activity is awaited rather than
        // read at once.
        skip.performClick();
        assertEquals(EnterReferralCodeScreen.class.getName(), waitForNext(help).getComponent().getClassName());
        assertFalse(help.isFinishing());
        // The check leaves "true" saved under paid.
        assertEquals("true", prefs().loadSavedPreferences("paid", ""));
    }

    @Test
    public void gateRoutesByPaymentStatus() throws Exception {
        loginAs("9000000302");
        // A payment JSON whose STATUS is TXN_SUCCESS counts as paid.
        String success = "{\"ORDERID\":\"1\",\"STATUS\":\"TXN_SUCCESS\"}";
        // Each case lists the payment, the get_khata value and the expected next screen. A paid
        // user goes to the book list when get_khata is "1" and to the type picker when it is "0".
        // A failed status or an empty payment goes to the referral screen whatever get_khata is.
        String[][] cases = {
                {success, "1", AllKhataBooksActivity.class.getName()},
                {success, "0", SelectKhataBookTypeActivity.class.getName()},
                {"{\"STATUS\":\"TXN_FAILURE\"}", "1", EnterReferralCodeScreen.class.getName()},
                {"", "1", EnterReferralCodeScreen.class.getName()},
        };
        for (String[] c : cases) {
            setPayment(c[0], c[1]);
            HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class).setup().get();
            help.findViewById(R.id.tv_skip).performClick();
            // The payment string serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], waitForNext(help).getComponent().getClassName());
            // The slider finishes when it moves to either paid screen and stays open behind the
            // referral screen.
            assertEquals(c[0], !c[2].equals(EnterReferralCodeScreen.class.getName()), help.isFinishing());
        }
    }

    @Test
    public void referralCodeThenPaymentFailsAndShowsInviteList() throws Exception {
        loginAs("9000000303");
        EnterReferralCodeScreen referral = Robolectric.buildActivity(EnterReferralCodeScreen.class).setup().get();
        // With an empty code field, pressing pay shows a toast and starts nothing.
        referral.findViewById(R.id.btn_pay).performClick();
        assertEquals("Please enter a referral code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(referral).getNextStartedActivity());

        ((EditText) referral.findViewById(R.id.et_referral_code)).setText(" R2-0302 ");
        referral.findViewById(R.id.btn_pay).performClick();
        // The code typed with surrounding spaces reaches PaymentActivity trimmed, under the extra
        // refrelCode.
        Intent next = shadowOf(referral).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R2-0302", next.getStringExtra("refrelCode"));

        // Three contacts given as name/number pairs: two formatted numbers, one of them nameless,
        // and one name with no number.
        contacts("Asha", "+91 98765-43210", null, "+91 98765-43211", "Ravi", null);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertEquals("R2-0302", ((TextView) payment.findViewById(R.id.tvCode)).getText().toString());

        // The checksum comes from the server, then the billing stand-in answers unpaid.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("your payment has been failed ", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dismiss handling, after which the invite section is expected to be visible.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, payment.findViewById(R.id.relative).getVisibility());
        RecyclerView invites = payment.findViewById(R.id.friendsRecycler);
        // A measure and layout binds the rows so that getChildAt can return them.
        invites.measure(0, 0);
        invites.layout(0, 0, 500, 1000);
        // A contact without a name is listed by its number; one without a number is left out.
        assertEquals(2, invites.getAdapter().getItemCount());
        Set<String> numbers = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            numbers.add(((TextView) invites.getChildAt(i).findViewById(R.id.contactNumber)).getText().toString());
        }
        // Numbers are listed with spaces and dashes removed, so +91 98765-43210 becomes
        // +919876543210. A set is used because row order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("+919876543210", "+919876543211")), numbers);
    }

    /**
     * The payment state login saves: the payment and whether the user has khata books.
     */
    private static void setPayment(String payment, String khata) {
        // As the routing cases use it, get_khata "1" means the user has khata books and "0" means
        // none.
        prefs().savePreferences("payment", payment);
        prefs().savePreferences("get_khata", khata);
    }

    /**
     * Polls until the activity has started another activity, then returns that intent. The
     * one-slot array lets the lambda keep the intent, because getNextStartedActivity removes it
     * and a second call would not see it.
     */
    private static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
