package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.PrintSpooler;

/**
 * A business khata book of a logged-in user on stubs/server, its customers and entries, and what
 * the report, statement and interest screens show of them.
 */
abstract class KhataBookTestBase extends AppTestBase {

    /** Signs in, creates a business book and saves the preferences a user on that book has. */
    void openBusinessBook(String phone) throws Exception {
        openKhata(phone, "Ravi", "Ravi Stores", "Ravi Stores", "1");
    }

    /** Adds a customer to the book and answers its id. */
    String addCustomer(String name, String phone) throws Exception {
        post("khata_contacts", "khata_id", khataId, "user_id", PreferenceConnector.getInstance(null).loadSavedPreferences("userid", ""),
                "name", name, "phone", phone);
        for (JsonElement c : post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones")) {
            if (c.getAsJsonObject().get("name").getAsString().equals(name)) return c.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("customer not stored");
    }

    /** Records a "credit" or "debit" entry of the customer on a date (yyyy-MM-dd). */
    void entry(String childId, String side, String amount, String date) throws Exception {
        post("add_ammount_" + side, "child_id", childId, "khata_id", khataId, side, amount, "date", date, "comment", "");
    }

    /**
     * Opens the customer's transactions screen as a tap on the customer's row does (the customers
     * tab has checked the network) and waits for its list.
     */
    AllTransactionsDetailActivity openCustomer(String childId, String name, String phone, String status, String amount) {
        PreferenceConnector preferences = PreferenceConnector.getInstance(null);
        preferences.savePreferences("child_id", childId);
        preferences.savePreferences("customer_name", name);
        preferences.savePreferences("customer_phone", phone);
        CommonVariables.connected = true;
        AllTransactionsDetailActivity detail = Robolectric.buildActivity(AllTransactionsDetailActivity.class, new Intent()
                .putExtra("status", status).putExtra("amount", amount).putExtra("phone", phone)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_allTransactions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return detail;
    }

    /** The shown rows of a list, each as the texts of the given views joined by "|". */
    static List<String> rows(RecyclerView list, int... ids) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Picks a date (month 1-12) in the date picker the last tap opened and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the one job the screen gave the print system, then writes its document to a PDF
     * with the app's PdfPrint, as the print dialog's "Save as PDF" would, and answers the text.
     */
    static String printed(Activity screen) throws Exception {
        List<PrintSpooler.Job> jobs = ((PrintSpooler) Shadow.extract(screen.getSystemService(Context.PRINT_SERVICE))).jobs;
        waitFor(() -> jobs.size() == 1);
        assertEquals("JebKhata Document", jobs.get(0).name);
        File pdf = new File(screen.getCacheDir(), "printed.pdf");
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        new PdfPrint(attributes).print(jobs.get(0).document, pdf.getParentFile(), pdf.getName(), null);
        return pdfText(pdf);
    }

    /** The text lines a PDF file shows, once it has been written, with runs of spaces as one. */
    static String pdfText(File pdf) throws Exception {
        waitFor(() -> pdf.length() > 0);
        String file = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        StringBuilder text = new StringBuilder();
        for (String line : file.split("\n")) {
            if (line.startsWith("(") && line.endsWith(") Tj T*")) {
                text.append(line, 1, line.length() - 7).append('\n');
            }
        }
        return text.toString().replace("\\(", "(").replace("\\)", ")").replace("\\\\", "\\").replaceAll(" +", " ");
    }
}
