/*
 * Tests the Reports tab of a business khata book. It covers the whole-book report with its totals,
 * the single-day and range filters, and the printed report. openReports adds two customers with
 * four entries, opens MainActivity on the Reports page and waits until the report view nsv is
 * visible, which marks a loaded report. awaitReport waits for the same sign after each date pick.
 * Rows are compared as date|customer|credit|debit strings.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanevel.JebKhata.Activities.MainActivity;
import com.quanevel.JebKhata.TabClasses.Reports;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The khata report on the Reports tab of a business book, and its print. */
public class ReportsTest extends KhataBookTestBase {

    /**
     * The Reports page's root view, set in openReports and read by every helper.
     */
    private View reports;

    /**
     * Asha: credit 1000 on 1 Mar 2025, debit 250 on 5 Mar. Babu: credit 400 on 5 Mar, debit 150 on
     * 20 Mar. MainActivity opened on the Reports tab, whose first load (the whole book) has come.
     */
    private void openReports() throws Exception {
        openBusinessBook("9000000701");
        String asha = addCustomer("Asha", "9811111111");
        String babu = addCustomer("Babu", "9822222222");
        entry(asha, "credit", "1000", "2025-03-01");
        entry(asha, "debit", "250", "2025-03-05");
        entry(babu, "credit", "400", "2025-03-05");
        entry(babu, "debit", "150", "2025-03-20");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving to page 1 and idling builds the Reports fragment, which is the second tab of a
        // business book.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Reports) reports = f.getView();
        }
        waitFor(() -> reports.findViewById(R.id.nsv).getVisibility() == View.VISIBLE);
    }

    private List<String> shownRows() {
        // Each row is the date, customer, credit and debit joined by |, with - for an empty side.
        return rows(reports.findViewById(R.id.rv_allTransactions), R.id.tv_date, R.id.tv_customer_name, R.id.tv_credit, R.id.tv_debit);
    }

    private String text(int id) {
        return ((TextView) reports.findViewById(id)).getText().toString();
    }

    /** Taps a view, then waits for the report the server sends for the picked dates. */
    private void awaitReport(Runnable tap) {
        tap.run();
        waitFor(() -> reports.findViewById(R.id.nsv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reportTabShowsTheWholeBookWithTheServersTotals() throws Exception {
        openReports();
        // Rows are newest first. On the same day, the entry added later comes first.
        assertEquals(Arrays.asList("20 Mar 2025|Babu|-|150", "5 Mar 2025|Babu|400|-", "5 Mar 2025|Asha|-|250",
                "1 Mar 2025|Asha|1000|-"), shownRows());
        // Totals: credit 1000 + 400 = 1400 and debit 250 + 150 = 400.
        assertEquals("INR 1400", text(R.id.tv_total_credit));
        assertEquals("INR 400", text(R.id.tv_total_debit));
    }

    @Test
    public void oneDayAndRangeFilterTheRowsAndTotals() throws Exception {
        openReports();
        // In single-day mode, picking the start date fetches at once.
        reports.findViewById(R.id.rb_single_day).performClick();
        reports.findViewById(R.id.tv_start_date).performClick();
        awaitReport(() -> pickDate(2025, 3, 5));
        // Only the 5 Mar entries remain, so credit is 400 and debit is 250.
        assertEquals(Arrays.asList("5 Mar 2025|Babu|400|-", "5 Mar 2025|Asha|-|250"), shownRows());
        assertEquals("INR 400", text(R.id.tv_total_credit));
        assertEquals("INR 250", text(R.id.tv_total_debit));

        // A range: the start date alone fetches nothing; the end date fetches start..end, both included.
        reports.findViewById(R.id.rb_multiple_days).performClick();
        reports.findViewById(R.id.tv_start_date).performClick();
        pickDate(2025, 3, 2);
        assertEquals(View.GONE, reports.findViewById(R.id.nsv).getVisibility());
        reports.findViewById(R.id.tv_end_date).performClick();
        awaitReport(() -> pickDate(2025, 3, 20));
        // The range 2 to 20 Mar drops only the 1 Mar credit, leaving credit 400 and debit 250 +
        // 150 = 400.
        assertEquals(Arrays.asList("20 Mar 2025|Babu|-|150", "5 Mar 2025|Babu|400|-", "5 Mar 2025|Asha|-|250"), shownRows());
        assertEquals("INR 400", text(R.id.tv_total_credit));
        assertEquals("INR 400", text(R.id.tv_total_debit));

        // A refused end, then a refused start, leave the range as it was.
        reports.findViewById(R.id.tv_end_date).performClick();
        // An end of 1 Mar falls before the 2 Mar start and is refused. The 6 Mar start then
        // narrows the range to 6..20 Mar, leaving only Babu's 20 Mar debit.
        pickDate(2025, 3, 1);
        reports.findViewById(R.id.tv_start_date).performClick();
        pickDate(2025, 3, 6);
        waitFor(() -> shownRows().equals(Arrays.asList("20 Mar 2025|Babu|-|150")));
        // A start of 25 Mar falls after the 20 Mar end and is refused. The 19 Mar end then asks
        // for 6..19 Mar, which holds no entries.
        reports.findViewById(R.id.tv_start_date).performClick();
        pickDate(2025, 3, 25);
        // Clears earlier toasts so the wait below sees only the toast from this fetch.
        ShadowToast.reset();
        reports.findViewById(R.id.tv_end_date).performClick();
        pickDate(2025, 3, 19);
        waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        // A day without entries.
        reports.findViewById(R.id.rb_single_day).performClick();
        reports.findViewById(R.id.tv_start_date).performClick();
        // 10 Mar has no entries.
        pickDate(2025, 3, 10);
        waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, reports.findViewById(R.id.nsv).getVisibility());
        // Its print says so too, and prints none of the earlier rows' totals.
        ShadowToast.reset();
        reports.findViewById(R.id.tv_download_pdf).performClick();
        // The print's toast is expected right away, without waiting.
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadPrintsTheReportThroughThePrintSystem() throws Exception {
        openReports();
        reports.findViewById(R.id.tv_download_pdf).performClick();
        // Takes the text that the activity sent to the print system.
        String text = printed((Activity) reports.getContext());
        assertTrue(text, text.contains("Number of Transactions: 4"));
        // The print shows totals with a decimal, INR 1400.0, while the tab shows INR 1400.
        assertTrue(text, text.contains("Total Credit(+): INR 1400.0"));
        assertTrue(text, text.contains("Total Debit(-): INR 400.0"));
        // Print rows are numbered oldest first, with dates as dd/MM/yyyy and 0 for an empty side.
        assertTrue(text, text.contains("1 01/03/2025 Asha 1000 0"));
        assertTrue(text, text.contains("4 20/03/2025 Babu 0 150"));
        assertTrue(text, text.contains("Total 1400 400"));
    }
}
