package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Activities.CalculateInterestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Interest on a customer's entries, month-wise and transaction-wise, at 2% a month. */
public class InterestTest extends KhataBookTestBase {

    private final LocalDate today = LocalDate.now();
    private CalculateInterestActivity screen;

    /**
     * Deepa: credit 1000 75 days ago; debit 500 and credit 200 40 days ago, which is always in a
     * later month. She will receive 700. The calculator is opened from her transactions, rate 2.
     */
    private void openCalculator() throws Exception {
        openBusinessBook("9000000703");
        String deepa = addCustomer("Deepa", "9833333333");
        entry(deepa, "credit", "1000", today.minusDays(75).toString());
        entry(deepa, "debit", "500", today.minusDays(40).toString());
        entry(deepa, "credit", "200", today.minusDays(40).toString());
        openCalculator(openCustomer(deepa, "Deepa", "9833333333", "1", "700"));
    }

    private void openCalculator(AllTransactionsDetailActivity detail) {
        detail.findViewById(R.id.tv_calculate_interest).performClick();
        screen = Robolectric.buildActivity(CalculateInterestActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_interest_rate)).setText("2");
    }

    private String monthName(LocalDate day) {
        return android.text.format.DateFormat.format("MMM", Date.valueOf(day)).toString();
    }

    private String monthName(int daysAgo) {
        return monthName(today.minusDays(daysAgo));
    }

    private List<String> shownMonths() {
        return rows(screen.findViewById(R.id.rv_transactions_for_calculations), R.id.tv_month, R.id.tv_transactions, R.id.tv_interest);
    }

    /** Two rows in calendar-month order (the code goes January to December). */
    private List<String> inMonthOrder(String older, String newer) {
        return today.minusDays(75).getMonthValue() < today.minusDays(40).getMonthValue()
                ? Arrays.asList(older, newer) : Arrays.asList(newer, older);
    }

    private double amount(int id) {
        return Double.parseDouble(((TextView) screen.findViewById(id)).getText().toString().replace("INR ", ""));
    }

    /** Picks a calculation type: 1 after 30 days, 2 from the day of the transaction. */
    private void choose(int type) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(type, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit() {
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month-wise interest of a month's net at 2%, as CalculateInterestActivity.calculateMonthWiseInterest
     * counts it: the months strictly between that month and this one, plus today's day of month / 30.
     * On 18 December, for October: 1000 * 2 * 1 / 100 + 1000 * 2 * (18 / 30) / 100 = 32.00. A month
     * later in the year than this one is last year's.
     */
    private String monthWise(double net, LocalDate day) {
        int between = (today.getMonthValue() + 12 - day.getMonthValue()) % 12;
        double interest = between > 1 ? net * 2 * (between - 1) / 100 : 0;
        interest += net * 2 * (today.getDayOfMonth() / (double) 30) / 100;
        return new BigDecimal(interest).setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    @Test
    public void monthWiseChargesEachMonthsNetUpToToday() throws Exception {
        openCalculator();
        submit();
        // The older month nets credit 1000; the newer one 200 - 500 = debit 300.
        String older = monthWise(1000, today.minusDays(75)), newer = monthWise(300, today.minusDays(40));
        assertEquals(inMonthOrder(monthName(75) + "|1|INR " + older, monthName(40) + "|2|INR " + newer), shownMonths());
        double interest = Double.parseDouble(older) - Double.parseDouble(newer);
        assertEquals(interest, amount(R.id.totalWithInterest), 0.001);
        assertEquals("INR 700", ((TextView) screen.findViewById(R.id.totalPrinciple)).getText().toString());
        assertEquals(700 + interest, amount(R.id.total), 0.001);

        // Ela's credit 11 months ago: 10 whole months and today's part are charged.
        String ela = addCustomer("Ela", "9844444444");
        LocalDate day = today.minusMonths(11);
        entry(ela, "credit", "1000", day.toString());
        openCalculator(openCustomer(ela, "Ela", "9844444444", "1", "1000"));
        submit();
        assertEquals(Arrays.asList(monthName(day) + "|1|INR " + monthWise(1000, day)), shownMonths());
    }

    /**
     * Each entry earns P * 2 per whole 30 days plus P * 2 * 12 / 365 per day left, from its date
     * or from 30 days after it; a month shows its credits' interest less its debits'.
     */
    @Test
    public void transactionWiseChargesEachEntryFromItsDayOrAfter30Days() throws Exception {
        openCalculator();
        screen.findViewById(R.id.rb_transactionwise).performClick();
        choose(2);
        submit();
        // 75 days: 1000*2*2/100 + 1000*2*12*15/36500 = 40 + 9.863 = 49.86 (credit).
        // 40 days: debit 500: 10 + 3.288 = 13.288; credit 200: 4 + 1.315 = 5.315; net debit 7.97.
        assertEquals(inMonthOrder(monthName(75) + "|1|INR 49.86", monthName(40) + "|2|INR 7.97"), shownMonths());
        assertEquals(41.89, amount(R.id.totalWithInterest), 0.001);
        assertEquals(741.89, amount(R.id.total), 0.001);

        // The newer month's entries, one by one.
        RecyclerView months = screen.findViewById(R.id.rv_transactions_for_calculations);
        int newer = shownMonths().get(0).startsWith(monthName(40)) ? 0 : 1;
        months.getChildAt(newer).findViewById(R.id.cv_main).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        String day = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK).format(Date.valueOf(today.minusDays(40)));
        assertEquals(new HashSet<>(Arrays.asList(day + "|INR 500|INR 13.29", day + "|INR 200|INR 5.32")),
                new HashSet<>(rows(detail.findViewById(R.id.rv_transactions_for_calculations), R.id.tv_month, R.id.tv_transactions, R.id.tv_interest)));
        detail.findViewById(R.id.tv_cancel).performClick();

        // After 30 days: 45 days: 20 + 9.863 = 29.86; 10 days: 500: 3.288, 200: 1.315, net debit 1.97.
        choose(1);
        submit();
        assertEquals(inMonthOrder(monthName(75) + "|1|INR 29.86", monthName(40) + "|2|INR 1.97"), shownMonths());
        assertEquals(27.89, amount(R.id.totalWithInterest), 0.001);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nsv).getVisibility());
    }
}
