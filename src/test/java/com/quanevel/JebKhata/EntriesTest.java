/*
 * Exercises the ledger screen and the entry screen together against a live backend. customer()
 * creates a book and one customer on the server and stores the customer's id, name and phone in
 * preferences. Each test then opens AllTransactionsDetailActivity from intent extras, taps through
 * to CreditDebitActivityScreen and follows the ledger intent that saving starts. Results are
 * checked on screen and on the server through entries(), while reminders() reads the reminder list
 * kept as JSON in preferences. The status and amount extras carry the balance from screen to
 * screen: "1" when credit exceeds debit, "2" when debit exceeds credit, and an empty status once
 * they are equal.
 */
package com.quanevel.JebKhata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quanevel.JebKhata.Activities.AllTransactionsDetailActivity;
import com.quanevel.JebKhata.Activities.CreditDebitActivityScreen;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Recording, viewing, editing and deleting a customer's entries from the ledger, and
 * the payment reminder kept beside it.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class EntriesTest extends AppTestBase {

    /**
     * Id of the customer that customer() created, read back from the server and sent with every
     * request of the test.
     */
    private String childId;

    /** A logged-in user with a khata book and a customer, opened as a Customers row tap does. */
    private void customer() throws Exception {
        openKhata("9000000615", null, "Entries shop", "", "1");
        post("khata_contacts", "user_id", userId, "khata_id", khataId, "name", "Meena", "phone", "09876543210", "date", "2024-01-01");
        JsonArray customers = post("all_child_khata", "khata_id", khataId).getAsJsonArray("respones");
        // The book holds only this customer, so the first element is Meena.
        childId = customers.get(0).getAsJsonObject().get("id").getAsString();
        // The customer's id, name and phone are saved as a tap on a Customers row leaves them; the
        // ledger intents built below add only origin, status, amount and phone.
        prefs().savePreferences("child_id", childId);
        prefs().savePreferences("customer_name", "Meena");
        prefs().savePreferences("customer_phone", "09876543210");
        CommonVariables.baseImageUrl = baseUrl + "images/"; // as the splash sets it from AppData
        // Android creates the manifest's providers at app start; Robolectric leaves that to the test
        CommonVariables.connected = true; // as the Customers tab's network check leaves it
    }

    private void addEntry(String side, String amount, String date, String comment) throws Exception {
        // The side names both the request type and the amount field: addEntry("debit", "400", ...)
        // posts type add_ammount_debit with debit=400, and the date is year-month-day text as the
        // server stores it.
        post("add_ammount_" + side, "child_id", childId, "khata_id", khataId, side, amount, "date", date, "comment", comment);
    }

    /** Posts an entry with a photo part, as the entry screen does. */
    private void addEntryWithPhoto(String side, String amount, String date, String comment) throws Exception {
        // Same fields as addEntry, sent as multipart form data with the JPEG as an image part
        // named photo.jpg.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "add_ammount_" + side).addFormDataPart("child_id", childId)
                .addFormDataPart("khata_id", khataId).addFormDataPart(side, amount)
                .addFormDataPart("date", date).addFormDataPart("comment", comment)
                .addFormDataPart("image", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()))
                .build();
        // Sent straight to khata.php with a plain OkHttp client; the response is closed without
        // being read.
        new OkHttpClient().newCall(new Request.Builder().url(baseUrl + "khata.php").post(body).build()).execute().close();
    }

    /** A small real JPEG. */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 RGB image encoded by ImageIO, so the server receives genuine JPEG bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private JsonArray entries() throws Exception {
        // In each test here, the entry just recorded comes first in this array, and the customer's
        // opening entry is counted too.
        return post("all_transaction", "child_id", childId, "khata_id", khataId).getAsJsonArray("respones");
    }

    private static AllTransactionsDetailActivity ledger(Intent intent) {
        // setup() runs the full start-up, so the ledger loads as it does when launched.
        return Robolectric.buildActivity(AllTransactionsDetailActivity.class, intent).setup().get();
    }

    private static AllTransactionsDetailActivity ledger(String status, String amount) {
        // Extras as a Customers-row tap would send them; status and amount describe the balance
        // the ledger starts with.
        return ledger(new Intent().putExtra("from", "customers").putExtra("status", status)
                .putExtra("amount", amount).putExtra("phone", "09876543210"));
    }

    /** Taps a view of the activity and opens the entry screen that it starts. */
    private static CreditDebitActivityScreen open(Activity from, View tapped) {
        tapped.performClick();
        // The started intent is handed to a newly built entry screen, as the system would launch
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CreditDebitActivityScreen.class, next).setup().get();
    }

    /** Taps save and waits for the ledger the screen reopens with the new balance. */
    private static Intent save(CreditDebitActivityScreen screen) {
        screen.findViewById(R.id.btn_save).performClick();
        // One-element array, so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        // Polled until the screen starts something, because saving waits for the server first.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AllTransactionsDetailActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the view that opens a date picker and picks the day. */
    private static void pickDate(View view, LocalDate day) {
        view.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button delivers the date to the screen's listener, and idling then runs
        // what that listener posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<RemindersModel> reminders() {
        // Parsed with a TypeToken so Gson builds RemindersModel items rather than maps.
        return new Gson().fromJson(PreferenceConnector.getInstance(null).loadSavedPreferences("reminders_data", ""),
                new TypeToken<ArrayList<RemindersModel>>() { }.getType());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void recordCreditWithPhoto() throws Exception {
        customer();
        AllTransactionsDetailActivity ledger = ledger("0", "0.0");
        // tv_goods_in opens the entry screen for a credit, as the saved entry's credit field
        // confirms.
        CreditDebitActivityScreen screen = open(ledger, ledger.findViewById(R.id.tv_goods_in));
        type(screen, R.id.et_amount, "1200");
        type(screen, R.id.et_note, "Rice bags");

        // the photo: camera permission, then the cropper's result with the JPEG it wrote
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission was granted just above, so this tap goes straight to the cropper.
        screen.findViewById(R.id.tv_photo).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The JPEG is written into the cache directory, and its file URI comes back under
        // CROP_IMAGE_EXTRA_RESULT as a successful crop result.
        File jpeg = new File(screen.getCacheDir(), "cropped_photo.jpeg");
        Files.write(jpeg.toPath(), jpeg());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(jpeg)));

        Intent next = save(screen);
        // No earlier balance plus a credit of 1200 gives status 1 and amount 1200.0. The old
        // ledger is finished, and the new one shows the amount with its direction.
        assertEquals("1", next.getStringExtra("status"));
        assertEquals("1200.0", next.getStringExtra("amount"));
        assertTrue(ledger.isFinishing());
        assertEquals("1200.0\nThey will receive", text(ledger(next), R.id.tv_amount));

        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("1200", entry.get("credit").getAsString());
        assertEquals("0", entry.get("debit").getAsString());
        assertEquals("Rice bags", entry.get("comment").getAsString());
        // No date was picked, so the entry carries today's.
        assertEquals(LocalDate.now().toString(), entry.get("date").getAsString());
        // The stored image name is joined to baseImageUrl, and the file served there must have the
        // length of the JPEG written above.
        HttpURLConnection image = (HttpURLConnection) new URL(CommonVariables.baseImageUrl + entry.get("image").getAsString()).openConnection();
        try (InputStream in = image.getInputStream()) {
            assertEquals(200, image.getResponseCode());
            assertEquals(jpeg.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void recordDebitOnAPickedDate() throws Exception {
        customer();
        // A credit of 300 first, giving a ledger with status 1 and 300.0.
        addEntry("credit", "300", "2024-05-01", "");
        AllTransactionsDetailActivity ledger = ledger("1", "300.0");
        CreditDebitActivityScreen screen = open(ledger, ledger.findViewById(R.id.tv_goods_out));
        type(screen, R.id.et_amount, "1000");
        pickDate(screen.findViewById(R.id.tv_date), LocalDate.of(2024, 5, 17));
        // The picked date is shown as day, short month name and year, and it is sent as
        // year-month-day.
        assertEquals("17 May 2024", text(screen, R.id.tv_date));

        Intent next = save(screen);
        // 1000 paid against 300 received: debit exceeds credit by 700, so the status turns to 2.
        assertEquals("2", next.getStringExtra("status"));
        assertEquals("700.0", next.getStringExtra("amount"));
        JsonObject entry = entries().get(0).getAsJsonObject();
        assertEquals("1000", entry.get("debit").getAsString());
        assertEquals("2024-05-17", entry.get("date").getAsString());
        // Without a photo, the image field stays empty.
        assertEquals("", entry.get("image").getAsString());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        customer();
        AllTransactionsDetailActivity ledger = ledger("0", "0.0");
        CreditDebitActivityScreen screen = open(ledger, ledger.findViewById(R.id.tv_goods_in));
        // A note is typed but no amount.
        type(screen, R.id.et_note, "nothing typed");
        screen.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        // Refused on the device, with no navigation and no entry added, so the server still holds
        // one entry.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, entries().size()); // only the customer's opening entry

        // removed on another phone meanwhile: the server's refusal is shown, the screen stays
        post("delete_khata_user", "id", childId, "khata_id", khataId);
        type(screen, R.id.et_amount, "250");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Unknown customer".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void viewEditAndDeleteAnEntry() throws Exception {
        customer();
        // A debit of 400 and then a credit of 450.5 leave a net credit of 50.5, hence status 1 and
        // 50.5 below.
        addEntry("debit", "400", "2024-05-01", "");
        addEntryWithPhoto("credit", "450.5", "2024-06-01", "Advance");
        // The name the server gave the uploaded photo, compared again after the edit.
        String photo = entries().get(0).getAsJsonObject().get("image").getAsString();
        // A stale reminder for this customer with amount 10, so the edit's update to it can be
        // seen.
        PreferenceConnector.getInstance(null).savePreferences("reminders_data", new Gson().toJson(Collections.singletonList(
                new RemindersModel("Meena", "10", "09876543210", new Date(), childId))));
        AllTransactionsDetailActivity ledger = ledger("1", "50.5");
        RecyclerView list = ledger.findViewById(R.id.rv_allTransactions);
        // The list loads asynchronously, so the test waits for its rows before tapping the first.
        waitFor(() -> LedgerTest.rows(list) == 2);

        // The newest entry's card, with its photo
        CreditDebitActivityScreen card = open(ledger, list.getChildAt(0).findViewById(R.id.cv_main));
        assertEquals("1 Jun 2024", text(card, R.id.tv_transaction_date));
        assertEquals("Advance", text(card, R.id.tv_note_cv));
        assertEquals("INR 450.5", text(card, R.id.tv_transaction_amount));
        assertEquals("Edit", text(card, R.id.btn_save));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_delete_transaction).getVisibility());
        ImageView photoView = card.findViewById(R.id.iv_note_cv);
        waitFor(() -> { // Picasso delivers in batches, 200 ms apart on the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photoView.getDrawable() != null;
        });

        // Edit it; no new photo keeps the old one; the balance turns and the reminder follows
        card.findViewById(R.id.btn_save).performClick();
        // The first Edit tap turns the card into a form filled with the entry's values, and the
        // second tap below saves it.
        assertEquals("450.5", text(card, R.id.et_amount));
        assertEquals("Advance", text(card, R.id.et_note));
        type(card, R.id.et_amount, "300.5");
        type(card, R.id.et_note, "Advance, less");
        card.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Record updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("INR 300.5", text(card, R.id.tv_transaction_amount));
        assertEquals("Advance, less", text(card, R.id.tv_note_cv));
        JsonObject edited = entries().get(0).getAsJsonObject();
        assertEquals("300.5", edited.get("credit").getAsString());
        // The edited entry is expected to carry today's date rather than its original one.
        assertEquals(LocalDate.now().toString(), edited.get("date").getAsString());
        assertEquals("Advance, less", edited.get("comment").getAsString());
        assertEquals(photo, edited.get("image").getAsString());
        assertEquals("99.5", reminders().get(0).getAmount()); // what they owe now: 400 - 300.5

        // Delete it; the ledger reopens with only the debit
        card.findViewById(R.id.tv_delete_transaction).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry is deleted only after the confirmation dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(card).getNextStartedActivity()) != null);
        // With the credit gone, only the 400 debit remains: status 2, amount 400.0.
        assertEquals("2", next[0].getStringExtra("status"));
        assertEquals("400.0", next[0].getStringExtra("amount"));
        assertEquals(2, entries().size()); // the debit and the opening entry
        assertEquals("400", entries().get(0).getAsJsonObject().get("debit").getAsString());
    }

    @Test
    public void reminderDateIsSavedAndFollowsTheBalance() throws Exception {
        customer();
        addEntry("debit", "900", "2024-04-01", "");
        AllTransactionsDetailActivity ledger = ledger("2", "900.0");
        Switch reminder = ledger.findViewById(R.id.simpleSwitch);
        TextView date = ledger.findViewById(R.id.tv_date);
        reminder.performClick();
        // Switching on asks for a date before anything is saved.
        assertEquals("Select Date", date.getText().toString());
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(date, day);
        // Right after picking, the label reads day-month-year without zero padding, while a
        // reopened ledger shows the same day as dd/MM/yyyy below.
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(), date.getText().toString());
        RemindersModel saved = reminders().get(0);
        // The reminder is keyed by the customer id and carries the ledger's amount and the
        // customer's name.
        assertEquals(childId, saved.getId());
        assertEquals("900.0", saved.getAmount());
        assertEquals("Meena", saved.getName());

        // the switch turned off drops it; on again with a date, the ledger opened again shows it
        reminder.performClick();
        // Switching off removes the reminder and leaves an empty list stored.
        assertEquals(0, reminders().size());
        reminder.performClick();
        pickDate(date, day);
        // A fresh ledger reads the saved reminder back, showing the switch on and the date filled
        // in.
        ledger = ledger("2", "900.0");
        assertTrue(((Switch) ledger.findViewById(R.id.simpleSwitch)).isChecked());
        assertEquals(String.format("%02d/%02d/%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear()), text(ledger, R.id.tv_date));

        // a credit of 300 leaves 600 to pay
        CreditDebitActivityScreen screen = open(ledger, ledger.findViewById(R.id.tv_goods_in));
        type(screen, R.id.et_amount, "300");
        // The next ledger is built from the intent that save returns, so the following tap starts
        // from the new balance.
        ledger = ledger(save(screen));
        // A debit of 900 less a credit of 300 leaves 600.0 on the reminder.
        assertEquals("600.0", reminders().get(0).getAmount());

        // credit reaching debit removes the reminder
        screen = open(ledger, ledger.findViewById(R.id.tv_goods_in));
        type(screen, R.id.et_amount, "600");
        // 600 more credit brings the credit to 900, equal to the debit, so the status is empty and
        // the reminder is removed.
        assertEquals("", save(screen).getStringExtra("status"));
        assertEquals(0, reminders().size());
    }
}
