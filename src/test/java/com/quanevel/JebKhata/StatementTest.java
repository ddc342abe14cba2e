/*
 * Drives a customer's statement from her transactions screen into the PDF report sheet, then
 * checks what reaches WhatsApp or the print system. openStatement seeds a business book and the
 * entries, opens SendWhatsappReport, and stores the controller, activity and sheet view in fields.
 * send and pick then work on those fields, so openStatement must run first. send taps Send, waits
 * for the share, checks its intent and returns the PDF's text. installWhatsapp decides whether
 * Send shares or offers an install.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Activities.BusinessCard;
import com.quanevel.JebKhata.Activities.SendWhatsappReport;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A customer's statement as a PDF on WhatsApp, its print, and the business card button. */
public class StatementTest extends KhataBookTestBase {

    /**
     * Set by openStatement; after recreate goes through it, report and sheet must be read again.
     */
    private ActivityController<SendWhatsappReport> controller;
    private SendWhatsappReport report;
    /**
     * Root view of the fragment tagged "Dialog"; every tap on Send, the dates and the range
     * buttons goes through it, so it is stale once the activity is recreated.
     */
    private View sheet;

    /**
     * Chitra: credit 1000 on 1 Mar 2025, debit 300 on 5 Mar, credit 200 on 20 Mar; she will receive
     * 900; and a debit of 200 on each day given. Her statement screen is opened from her
     * transactions, with the storage permission given.
     */
    private void openStatement(String... debitDays) throws Exception {
        openBusinessBook("9000000702");
        String chitra = addCustomer("Chitra", "9876543210");
        entry(chitra, "credit", "1000", "2025-03-01");
        entry(chitra, "debit", "300", "2025-03-05");
        entry(chitra, "credit", "200", "2025-03-20");
        for (String day : debitDays) entry(chitra, "debit", "200", day);
        AllTransactionsDetailActivity detail = openCustomer(chitra, "Chitra", "9876543210", "1", "900");
        detail.findViewById(R.id.iv_whatsapp).performClick();
        // The report is built from the intent that the WhatsApp icon's tap started, so it gets her
        // details the way the app passes them.
        controller = Robolectric.buildActivity(SendWhatsappReport.class, shadowOf(detail).getNextStartedActivity()).setup();
        report = controller.get();
        // Granted before the PDF tap, so the tap runs with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.ll_pdf_report).performClick();
        // Running the queued work commits the sheet's fragment; before that, the lookup by tag
        // could return null.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = report.getSupportFragmentManager().findFragmentByTag("Dialog").getView();
    }

    private void installWhatsapp() {
        // A bare package named com.whatsapp in the shadow package manager is enough for Send to
        // share instead of showing the install prompt.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(report.getPackageManager()).installPackage(whatsapp);
    }

    /** Taps Send, waits for the share to WhatsApp, which comes once the PDF is written, and answers its text. */
    private String send() throws Exception {
        // The PDF is written under this fixed name in the app's external files directory; the
        // content URI checked below points at the same file.
        File pdf = new File(report.getExternalFilesDir(null), "Resource-JebKhata.pdf");
        sheet.findViewById(R.id.tv_send).performClick();
        // Runs at most 100 main-looper tasks and stops as soon as an activity start is queued,
        // because the share comes only after the PDF is written; the non-empty file check then
        // confirms the write.
        for (int i = 0; i < 100 && shadowOf(report).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(pdf.length() > 0);
        Intent share = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The jid is her phone number with the WhatsApp user domain appended.
        assertEquals("9876543210@s.whatsapp.net", share.getStringExtra("jid"));
        assertEquals(Uri.parse("content://com.quanevel.JebKhata.provider/external_files/Resource-JebKhata.pdf"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        return pdfText(pdf);
    }

    private void pick(int view, int year, int month, int day) {
        sheet.findViewById(view).performClick();
        pickDate(year, month, day);
    }

    @Test
    public void sendSharesTheWholeStatementAsPdfOnWhatsapp() throws Exception {
        openStatement();
        installWhatsapp();
        String text = send();
        File pdf = new File(report.getExternalFilesDir(null), "Resource-JebKhata.pdf");
        // A PDF file opens with its version header, here 1.4.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF-1.4"));
        // The icon that the statement's page shows is among the app's assets.
        report.getAssets().open("khatabookicon.png").close();
        // The whole statement gives credits 1000 + 200 = 1200 and a debit of 300, leaving 900 that
        // she will receive.
        assertTrue(text, text.contains("Customer Name: Chitra\nFinal Balance:\nRs. 900.0\n(Chitra will receive)"));
        assertTrue(text, text.contains("1 01/03/2025 1000\n2 05/03/2025 300\n3 20/03/2025 200\nTotal 1200.0 300.0"));
    }

    @Test
    public void oneDayAndRangeStatementsTotalTheirEntriesOnly() throws Exception {
        openStatement();
        // Without WhatsApp the sheet offers to install it.
        sheet.findViewById(R.id.tv_send).performClick();
        // The prompt appears asynchronously, so the test waits until an AlertDialog is the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("WhatsApp is not installed. Do you want to install it?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the WhatsApp package.
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(report).getNextStartedActivity().getData());

        installWhatsapp();
        // The single day 5 Mar holds only the 300 debit, so credit is 0.0, debit is 300.0 and she
        // will pay 300.
        sheet.findViewById(R.id.rb_single_day).performClick();
        pick(R.id.tv_start_date, 2025, 3, 5);
        String text = send();
        assertTrue(text, text.contains("Rs. 300.0\n(Chitra will pay)"));
        assertTrue(text, text.contains("S.No DATE CREDIT(+) DEBIT(-)\n1 05/03/2025 300\nTotal 0.0 300.0"));

        // The range 4 to 20 Mar takes the 300 debit on the 5th and the 200 credit on the 20th: 300
        // - 200 = 100 that she will pay.
        sheet.findViewById(R.id.rb_multiple_days).performClick();
        pick(R.id.tv_start_date, 2025, 3, 4);
        pick(R.id.tv_end_date, 2025, 3, 20);
        // A refused end or start leaves the range as it was.
        pick(R.id.tv_end_date, 2025, 3, 3);
        assertEquals(report.getString(R.string.start_date_cannot_be_after_end_date), ShadowToast.getTextOfLatestToast());
        pick(R.id.tv_start_date, 2025, 3, 21);
        text = send();
        assertTrue(text, text.contains("Rs. 100.0\n(Chitra will pay)"));
        assertTrue(text, text.contains("S.No DATE CREDIT(+) DEBIT(-)\n1 05/03/2025 300\n2 20/03/2025 200\nTotal 200.0 300.0"));

        // Ranges after and before every entry hold none.
        pick(R.id.tv_end_date, 2025, 4, 10);
        pick(R.id.tv_start_date, 2025, 4, 1);
        sheet.findViewById(R.id.tv_send).performClick();
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
        // Here the start goes first, since 1 Feb lies before the current end of 10 Apr; only then
        // does the end move to 10 Feb.
        pick(R.id.tv_start_date, 2025, 2, 1);
        pick(R.id.tv_end_date, 2025, 2, 10);
        // Clears the earlier toast, so the next check can pass only on a new one.
        ShadowToast.reset();
        sheet.findViewById(R.id.tv_send).performClick();
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
        // Neither empty range started a share.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }

    /** The sheet that the system recreates keeps its customer; a settled range shows no earlier balance. */
    @Test
    public void aRecreatedSheetKeepsItsCustomerAndASettledRangeNoEarlierBalance() throws Exception {
        // The extra debit of 200 on 21 Mar brings her balance to 900 - 200 = 700.
        openStatement("2025-03-21");
        installWhatsapp();
        // Recreating replaces the activity and its views, so report and sheet are read again
        // before send uses them.
        controller.recreate();
        report = controller.get();
        sheet = report.getSupportFragmentManager().findFragmentByTag("Dialog").getView();
        String text = send();
        assertTrue(text, text.contains("Customer Name: Chitra\nFinal Balance:\nRs. 700.0\n(Chitra will receive)"));

        sheet.findViewById(R.id.rb_multiple_days).performClick();
        // 20 to 21 Mar holds a credit of 200 and a debit of 200, so the balance is 0 and neither
        // "will pay" nor "will receive" is printed.
        pick(R.id.tv_start_date, 2025, 3, 20);
        pick(R.id.tv_end_date, 2025, 3, 21);
        text = send();
        assertTrue(text, text.contains("Final Balance:\nRs. 0.0\n") && !text.contains("will"));
    }

    @Test
    public void downloadPrintsTheStatementThroughThePrintSystem() throws Exception {
        openStatement();
        // Download prints instead of sharing, so WhatsApp is not installed for this test.
        sheet.findViewById(R.id.tv_download).performClick();
        assertTrue(printed(report).contains("Rs. 900.0\n(Chitra will receive)\nS.No DATE CREDIT(+) DEBIT(-)\n1 01/03/2025 1000"));
    }

    @Test
    public void businessCardButtonOpensTheCardOnBusinessBooksOnly() throws Exception {
        openBusinessBook("9000000702");
        // The report is started directly with name and phone extras, without the statement setup.
        Intent intent = new Intent().putExtra("name", "Chitra").putExtra("phone", "9876543210");
        SendWhatsappReport business = Robolectric.buildActivity(SendWhatsappReport.class, intent).setup().get();
        business.findViewById(R.id.ll_share_businesscard).performClick();
        assertEquals(BusinessCard.class.getName(), shadowOf(business).getNextStartedActivity().getComponent().getClassName());

        // With the book type set to "0", the card button is hidden.
        PreferenceConnector.getInstance(null).savePreferences("type", "0");
        SendWhatsappReport personal = Robolectric.buildActivity(SendWhatsappReport.class, intent).setup().get();
        assertEquals(View.GONE, personal.findViewById(R.id.ll_share_businesscard).getVisibility());
    }
}
