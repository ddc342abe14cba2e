/*
 * Lets the user add, view, edit or delete a single credit or debit entry and sends each change to
 * the server as Retrofit calls, most of them multipart. onCreate binds the views, attaches
 * listeners, reads the launching Intent and stamps today's date, in that order. The Intent's
 * "type" and "from" extras choose between a blank entry form (rl_main) and a read-only card
 * (cardView) showing an existing entry. The save button either turns the card into the form, when
 * its label is edit, or packs the form into RequestBody parts in creditDebitApi. creditDebitApi
 * routes to settalAmount when id is empty and to updateAmountApi otherwise. A successful reply
 * carries credit and debit totals, from which a net balance and a direction label are derived and
 * the cached reminders list in preferences is adjusted.
 */
package com.quanevel.JebKhata.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.CreditDebitAmountModel;
import com.quanevel.JebKhata.Models.DeleteTransactionModel;
import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.Models.SendSmsModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One Activity holds both the entry form and the entry card, and switches between them by toggling
 * View.GONE and View.VISIBLE on rl_main, cardView and ll_delete_transaction together.
 */
public class CreditDebitActivityScreen extends AppCompatActivity {

    /**
     * Read from preferences while the activity object is being constructed, before onCreate runs.
     * onCreate may then rewrite it to country code plus last ten digits, and creditDebitApi sends
     * that rewritten value. The listing Intents built after a save or delete read the raw saved
     * preference again instead of this field.
     */
    String customer_phone = PreferenceConnector.getInstance(this).loadSavedPreferences("customer_phone", "");

    Button btn_save;
    /**
     * from is the Intent source ("button_debit", "button_credit" or "cardview"). type is "debit",
     * and anything else takes the credit paths. apiType is the action name sent as a request part.
     * date and amount hold the existing entry's values from the Intent, and only the delete
     * message reads them. oldAmount is captured when editing starts.
     */
    String from, type, apiType, date, oldAmount ="", amount;

    ImageView iv_back, iv_note, iv_amount, iv_selected_image;
    TextView tv_photo, tv_amount, tv_note, tv_date, tv_date_cv, tv_note_cv, tv_amount_cv, tv_amount_heading, tv_deduction_type,
            tv_delete_transaction;
    LinearLayout ll_delete_transaction;
    RelativeLayout rl_main;
    CardView cardView;
    EditText et_amount, et_note;

    /**
     * mYear, mMonth and mDay hold the date picker's initial selection. They are set once, to
     * today, by selectdate. Picking a date does not change them, so the picker always reopens on
     * today.
     */
    private int mYear;
    // on below line we are creating a variable for our month.
    private int mMonth;
    // on below line we are creating a variable for our day of the month.
    private int mDay;

    /**
     * Despite the name, this holds whichever date will be sent, in yyyy-MM-dd form. setDate fills
     * it with today, and the date picker overwrites it with the chosen day.
     */
    String todayDateString = "";
    /**
     * An empty id marks a new entry. The cardview path fills it from the Intent, which switches
     * saving to the update endpoints and gives deleteTransactionApi the entry to remove.
     */
    String id = "", idToUpadateTransaction;
    /**
     * Set only by a successful crop result. When it is non-null at save time, its path is uploaded
     * as the "image" file part; otherwise no file part is sent.
     */
    Uri imageUri;

    /**
     * The card's picture. It is loaded from CommonVariables.baseImageUrl plus the entry's image
     * name, or only tinted in the entry's colour when no image name was passed.
     */
    ImageView iv_note_cv;

    /**
     * init must run first because onClicks, getIntentValues and selectdate all dereference the
     * views it looks up; calling any of them earlier would throw a NullPointerException.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_debit_screen);

        // keep the last 10 digits and prefix them with the saved country code
        if (customer_phone.length() >= 10) {
            // Example: a saved phone of 01234567890 (eleven digits) with country code 44 becomes
            // 441234567890. A phone shorter than ten characters is left exactly as saved.
            String country_code = PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("country_code","");
            customer_phone = country_code + customer_phone.substring(customer_phone.length() - 10);
        }
        init();
        onClicks();
        // Runs after onClicks, so the listeners already exist when the Intent decides which layout
        // is shown and what the button label says.
        getIntentValues();
        // Called last, so the form's date label and todayDateString start as today in both entry
        // modes.
        selectdate();
    }

    /**
     * Builds a text message for a new entry. The transaction amount is read from et_amount, while
     * the amount parameter is the resulting balance. Example: et_amount "100", balance "250.0",
     * status "(You'll Pay)" and action "debited" give "Txn of Rs 100 debited to your khata at " +
     * khata_name + "(" + mobile + ").Bal:Rs+ 250.0(You'll Pay).".
     */
    public String sendTransactionMessage(String statusWillPay, String amount, String action) {
        String message = "Txn of Rs " + et_amount.getText().toString() + " " + action + " to your khata at " + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("khata_name","") +
                "(" + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("mobile","") + ")" +
                ".Bal:Rs+ " + amount + statusWillPay + ".";
        return message;
    }

    /**
     * Same layout as the new-entry message, but reports the change from oldAmount, captured when
     * editing began, to the current et_amount text. For example, "Credit txn of Rs 100  changed to
     * Rs 150 ..." with the balance and status appended.
     */
    public String sendUpdateTransactionMessage(String statusWillPay, String amount, String action) {
        String message = action + " txn of Rs " + oldAmount + "  changed to Rs " + et_amount.getText().toString() + " in your khata at " + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("khata_name","") +
                "(" + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("mobile","") + ")" + ".Bal:Rs+ " + amount + statusWillPay + ".";
        return message;
    }

    /**
     * Uses the amount and date fields that came with the Intent, so the text describes the entry
     * as it was opened in cardview mode. The balance parameter is the total left after the delete.
     */
    public String sendDeleteTransactionMessage(String statusWillPay, String balance, String action) {
        String message = action + " txn of Rs " + amount + " dated "+ date + " cancelled in your khata at " + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("khata_name","") +
                "(" + PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("mobile","") + ")" + ".Bal:Rs+ " + balance + statusWillPay + ".";
        return message;
    }

    /**
     * Captures today's year, month (zero-based, as Calendar returns it) and day for the date
     * picker's default, then fills the visible date and the request date.
     */
    private void selectdate() {
        // on below line we are getting
        // the instance of our calendar.
        final Calendar c = Calendar.getInstance();

        // on below line we are getting our day, month and year.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        setDate();
    }

    private void setDate() {
        // Both strings below come from this one instant, so the label and the sent date always
        // name the same day.
        Date currentTime = Calendar.getInstance().getTime();

        // Display form: a medium UK date, day then abbreviated month then year. This affects the
        // label only.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
        String strDate = df.format(currentTime);

        tv_date.setText(strDate);
        // Server form: yyyy-MM-dd, the format creditDebitApi sends as the date part.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        todayDateString = sdfDate.format(currentTime);
    }

    /**
     * Expects both the "type" and "from" extras. type is compared with "debit" ignoring case, and
     * any other value takes the credit branch. A "from" value that matches neither button nor
     * "cardview" leaves the form unstyled and apiType null.
     */
    private void getIntentValues() {
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            type = getIntent().getStringExtra("type");

            if (type.equalsIgnoreCase("debit")) {
                // New debit: the labels and icons are styled red, and apiType is set to the add
                // action. id stays empty, so saving will call settalAmount.
                if (from.equalsIgnoreCase("button_debit")) {
                    tv_deduction_type.setText(getString(R.string.debit_toolbar));
                    tv_amount_heading.setText(getString(R.string.debit_text));
                    tv_note.setTextColor(getResources().getColor(R.color.red));
                    tv_amount.setTextColor(getResources().getColor(R.color.red));
                    iv_note.setColorFilter(getResources().getColor(R.color.red));
                    iv_amount.setColorFilter(getResources().getColor(R.color.red));
                    apiType = "add_ammount_debit";
                } else if (from.equalsIgnoreCase("cardview")) {

                    // Existing debit opened from its card: the entry's id, amount, date and note
                    // come from the Intent. The form is hidden, and the card and delete row are
                    // shown.
                    id = getIntent().getStringExtra("id");
                    amount = getIntent().getStringExtra("amount");
                    date = getIntent().getStringExtra("date");
                    String note = getIntent().getStringExtra("note");

                    rl_main.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                    ll_delete_transaction.setVisibility(View.VISIBLE);

                    tv_date_cv.setText(date);
                    tv_note_cv.setText(note);
                    // The amount is shown as the currency preference plus a space plus the amount.
                    // The edit path later strips every character except digits and '.' to get the
                    // number back.
                    tv_amount_cv.setText(PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("currency", "") + " " + amount);
                    tv_amount_cv.setTextColor(getResources().getColor(R.color.red));
                    tv_deduction_type.setText(getString(R.string.debit_toolbar));
                    // Labelling the button edit puts it into card mode; the save handler checks
                    // this label on every press.
                    btn_save.setText(getResources().getString(R.string.edit));

                    String image = getIntent().getStringExtra("image");

                    // Picasso loads the image asynchronously from the base URL joined with the
                    // name. With no name, the view is only tinted red.
                    if (image != null && !image.equalsIgnoreCase("")) {
                        String imageUrl = CommonVariables.baseImageUrl+image;
                        Picasso.get().load(imageUrl)
                                .into(iv_note_cv);
                    } else {
                        iv_note_cv.setColorFilter(getResources().getColor(R.color.red));
                    }
                }

            } else {
                // Credit counterpart of the new-debit setup: everything is styled green_dark and
                // apiType is set to the credit add action.
                if (from.equalsIgnoreCase("button_credit")) {
                    tv_deduction_type.setText(getString(R.string.credit_toolbar));
                    tv_amount_heading.setText(getString(R.string.credit_text));
                    tv_note.setTextColor(getResources().getColor(R.color.green_dark));
                    tv_amount.setTextColor(getResources().getColor(R.color.green_dark));
                    iv_note.setColorFilter(getResources().getColor(R.color.green_dark));
                    iv_amount.setColorFilter(getResources().getColor(R.color.green_dark));
                    apiType = "add_ammount_credit";
                } else if (from.equalsIgnoreCase("cardview")) {
                    // Existing credit opened from its card; handled the same way as the debit card
                    // except for the colour.
                    id = getIntent().getStringExtra("id");
                    amount = getIntent().getStringExtra("amount");
                    date = getIntent().getStringExtra("date");
                    String note = getIntent().getStringExtra("note");

                    rl_main.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                    ll_delete_transaction.setVisibility(View.VISIBLE);

                    tv_date_cv.setText(date);
                    tv_note_cv.setText(note);
                    tv_amount_cv.setText(PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("currency","")  + " " + amount);
                    tv_amount_cv.setTextColor(getResources().getColor(R.color.green_dark));
                    tv_deduction_type.setText(getString(R.string.credit_toolbar));
                    btn_save.setText(getResources().getString(R.string.edit));

                    String image = getIntent().getStringExtra("image");

                    if (image != null && !image.equalsIgnoreCase("")) {
                        String imageUrl = CommonVariables.baseImageUrl+image;
                        Picasso.get().load(imageUrl)
                                .into(iv_note_cv);
                    } else {
                        iv_note_cv.setColorFilter(getResources().getColor(R.color.green_dark));
                    }
                }
            }
        }
    }

    private void onClicks() {
        // Delete asks for confirmation first. Only the positive button checks connectivity and
        // calls deleteTransactionApi; cancel just dismisses the dialog.
        tv_delete_transaction.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new AlertDialog.Builder(CreditDebitActivityScreen.this)
                        .setMessage(getResources().getString(R.string.delete_transection))
                        .setPositiveButton(CreditDebitActivityScreen.this.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Stores the network check in the shared static
                                // CommonVariables.connected before acting on it, so other code
                                // reading that flag sees this latest result.
                                CommonVariables.connected = CommonMethods.isNetworkAvailable(CreditDebitActivityScreen.this);
                                if(CommonVariables.connected) {
                                    deleteTransactionApi();
                                } else {
                                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton(CreditDebitActivityScreen.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // The picker opens on mYear, mMonth and mDay, which selectdate set to today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(CreditDebitActivityScreen.this, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar mCal = Calendar.getInstance();
                        // Resetting to epoch millis first also clears the milliseconds, which
                        // set(year, month, day, 0, 0, 0) leaves untouched. The result is the
                        // chosen day at local midnight exactly.
                        mCal.setTimeInMillis(0L);
                        mCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        Date d = mCal.getTime();
                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
                        String strDate = df.format(d);
                        tv_date.setText(strDate);

                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                        // Replaces the date that will be sent, so a past or future day can be
                        // recorded.
                        todayDateString = sdfDate.format(d);

                    }
                }, mYear, mMonth, mDay);
                // at last we are calling show to
                // display our date picker dialog.
                datePickerDialog.show();
            }
        });

        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // On API 23 and above the camera permission is checked at run time. Request code 2
                // ties the permission reply to the case in onRequestPermissionsResult that opens
                // the cropper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CommonMethods.checkPermission(CreditDebitActivityScreen.this, Manifest.permission.CAMERA)) {
                        selectImage();
                    } else {
                        CommonMethods.requestPermission(CreditDebitActivityScreen.this, Manifest.permission.CAMERA, 2);
                    }
                } else {
                    selectImage();
                }
            }
        });

        // One button, two roles: while its label equals the edit string it turns the card into the
        // form; otherwise it validates the form and submits.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Hides the soft keyboard from whichever view has focus, if any, before the layout
                // changes or a toast appears.
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }

                // The button label works as the mode flag. Changing the edit string resource or
                // the label text elsewhere changes which branch runs.
                if (btn_save.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
                    rl_main.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.GONE);
                    ll_delete_transaction.setVisibility(View.GONE);

                    StringBuilder sb = new StringBuilder(tv_amount_cv.getText().toString());
                    sb.delete(0,2);

                    // Everything except the digits 0-9 and the decimal point is removed, which drops
                    // the currency prefix and the space added when the card was filled. For example,
                    // "Rs 1500.5" becomes "1500.5".
                    String newString = tv_amount_cv.getText().toString().replaceAll("[^0-9.]", "");
                    // Example: a card reading "Rs 1500.5" puts "1500.5" into et_amount.
                    et_amount.setText(newString);

                    // Captured before the user changes anything, so the update message can report
                    // the old amount next to the new one.
                    oldAmount = et_amount.getText().toString();

                    // The card shows the no_note string when there is no note; mapping it back to
                    // an empty field stops that placeholder from being saved as a real note.
                    if (tv_note_cv.getText().toString().equalsIgnoreCase(getResources().getString(R.string.no_note))) {
                        et_note.setText("");
                    } else {
                        et_note.setText(tv_note_cv.getText());
                    }

                    // Picks colours by comparing type with the debit_small string resource. id
                    // then chooses add or update; entries opened from a card carry an id and so
                    // become updates.
                    if (type.equalsIgnoreCase(getResources().getString(R.string.debit_small))) {
                        tv_deduction_type.setText(getString(R.string.debit_toolbar));
                        tv_amount_heading.setText(getString(R.string.debit_text));
                        tv_note.setTextColor(getResources().getColor(R.color.red));
                        tv_amount.setTextColor(getResources().getColor(R.color.red));
                        iv_note.setColorFilter(getResources().getColor(R.color.red));
                        iv_amount.setColorFilter(getResources().getColor(R.color.red));
                        btn_save.setText(getResources().getString(R.string.save));
                        if (id.equalsIgnoreCase("")) {
                            apiType = "add_ammount_debit";
                        } else {
                            apiType = "update_ammount_debit";
                        }
                    } else {
                        tv_deduction_type.setText(getString(R.string.credit_toolbar));
                        tv_amount_heading.setText(getString(R.string.credit_text));
                        tv_note.setTextColor(getResources().getColor(R.color.green_dark));
                        tv_amount.setTextColor(getResources().getColor(R.color.green_dark));
                        iv_note.setColorFilter(getResources().getColor(R.color.green_dark));
                        iv_amount.setColorFilter(getResources().getColor(R.color.green_dark));
                        btn_save.setText(getResources().getString(R.string.save));
                        if (id.equalsIgnoreCase("")) {
                            apiType = "add_ammount_credit";
                        } else {
                            apiType = "update_ammount_credit";
                        }
                    }

                } else {
                    // Only an empty amount is rejected here; any other text in et_amount is sent
                    // as it is.
                    if (et_amount.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonVariables.connected = CommonMethods.isNetworkAvailable(CreditDebitActivityScreen.this);
                        if(CommonVariables.connected) {
                            creditDebitApi();
                        } else {
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles permission replies by request code: 2 retries opening the cropper or shows a denial
     * toast, and 4 goes on to creditDebitApi whether or not the permission was granted.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    creditDebitApi();
                } else {
                    creditDebitApi();
                }
        }
    }

    /**
     * Must run after setContentView, since every lookup searches activity_credit_debit_screen. The
     * card fields are bound to ids with different names, for example tv_amount_cv to
     * tv_transaction_amount.
     */
    private void init() {

        iv_note_cv = findViewById(R.id.iv_note_cv);

        rl_main = findViewById(R.id.rl_main);
        cardView = findViewById(R.id.cardview);
        ll_delete_transaction = findViewById(R.id.ll_delete_transaction);
        tv_amount_cv = findViewById(R.id.tv_transaction_amount);
        tv_date_cv = findViewById(R.id.tv_transaction_date);
        tv_note_cv = findViewById(R.id.tv_note_cv);

        tv_delete_transaction = findViewById(R.id.tv_delete_transaction);

        iv_back = findViewById(R.id.iv_back);
        btn_save = findViewById(R.id.btn_save);
        iv_selected_image = findViewById(R.id.iv_selected_image);
        tv_photo = findViewById(R.id.tv_photo);

        tv_date = findViewById(R.id.tv_date);
        iv_amount = findViewById(R.id.iv_amount);
        iv_note = findViewById(R.id.iv_note);
        tv_amount_heading = findViewById(R.id.tv_amount_heading);
        tv_amount = findViewById(R.id.tv_amount);
        tv_note = findViewById(R.id.tv_note);
        et_amount = findViewById(R.id.et_amount);
        et_note = findViewById(R.id.et_note);
        tv_deduction_type = findViewById(R.id.tv_deduction_type);

    }

    private void selectImage() {

        // The request code must match the case in onActivityResult. The cropper returns a square
        // JPEG at quality 80.
        startActivityForResult(CropImage.activity()
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setOutputCompressQuality(80)
                .setAspectRatio(1, 1)
                .getIntent(CreditDebitActivityScreen.this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Only the cropper's request code is handled. A result other than RESULT_OK, such as a
     * cancelled crop, leaves any earlier imageUri and preview unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is unpacked before resultCode is checked; its Uri is only read on
                // RESULT_OK.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    imageUri = result.getUri();
                    if (imageUri != null) {
                        iv_selected_image.setImageURI(imageUri);
                    }
                }
                break;
        }
    }

    /**
     * Wraps each text value as its own multipart/form-data part: child_id and khata_id from
     * preferences, plus the amount, note, date, apiType and normalized phone. The id part stays
     * null for new entries and is only passed to the update call. The image part is added only
     * when a crop result exists.
     */
    private void creditDebitApi() {

        RequestBody childId = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("child_id", ""));
        RequestBody khataId = RequestBody.create(MediaType.parse("multipart/form-data"), PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("khata_id", ""));
        RequestBody amount = RequestBody.create(MediaType.parse("multipart/form-data"), et_amount.getText().toString());
        RequestBody note = RequestBody.create(MediaType.parse("multipart/form-data"), et_note.getText().toString());
        RequestBody date = RequestBody.create(MediaType.parse("multipart/form-data"), todayDateString);
        RequestBody apiTypeRequestbody = RequestBody.create(MediaType.parse("multipart/form-data"), apiType);
        RequestBody customerPhoneRequestbody = RequestBody.create(MediaType.parse("multipart/form-data"), customer_phone);

        RequestBody idRequestbody;

        if (!id.equalsIgnoreCase("")) {
            idRequestbody = RequestBody.create(MediaType.parse("multipart/form-data"), id);
        } else {
            idRequestbody = null;
        }

        if (imageUri != null) {
            // Treats the crop result Uri's path as a local file path, so the cropped JPEG on disk
            // is what gets uploaded.
            File file = new File(imageUri.getPath());
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The file travels as form field "image" and keeps the cropped file's own name.
            MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), imageBody);

            // Routing: an empty id goes to settalAmount for a new entry, and a non-empty id goes
            // to updateAmountApi with the id part.
            if (id.equalsIgnoreCase("")) {
                settalAmount(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, customerPhoneRequestbody);
            } else {
                updateAmountApi(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, idRequestbody, customerPhoneRequestbody);
            }

        } else {
            if (id.equalsIgnoreCase("")) {
                settalAmount(apiTypeRequestbody, childId, khataId, amount, null, note, date, customerPhoneRequestbody);
            } else {
                updateAmountApi(apiTypeRequestbody, childId, khataId, amount, null, note, date, idRequestbody, customerPhoneRequestbody);
            }
        }
    }

    /**
     * Sends an edit to the debit or credit update endpoint, chosen by type. On success the form is
     * folded back into the card showing the new values; unlike settalAmount, the screen stays
     * open.
     */
    private void updateAmountApi(RequestBody apiTypeRequestbody, RequestBody childId, RequestBody khataId, RequestBody amount, MultipartBody.Part fileToUpload, RequestBody note, RequestBody date, RequestBody idRequestbody, RequestBody customerPhoneRequestbody) {
        if (type.equalsIgnoreCase("debit")) {
            // The loader is shown before the request is queued and hidden first in both callbacks,
            // so it clears whether the call succeeds, fails or is rejected.
            Loader.show(CreditDebitActivityScreen.this);
            ApiClient.getApi().updateDebitAmount(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, idRequestbody, customerPhoneRequestbody).enqueue(new Callback<CreditDebitAmountModel>() {
                @Override
                public void onResponse(Call<CreditDebitAmountModel> call, Response<CreditDebitAmountModel> response) {
                    Loader.hide();

                    // Success needs both HTTP 200 and a body status of "true" (ignoring case). A
                    // 200 reply with another status shows the server's message instead.
                    if (response.isSuccessful() && response.code() == 200) {

                        if (response.body().getStatus().equalsIgnoreCase("true")) {
                            // The totals arrive as strings and are parsed with Double.valueOf, so
                            // a non-numeric total throws NumberFormatException inside this
                            // callback.
                            Double creditSum = Double.valueOf(response.body().getRespones().getCredit_sum());
                            Double debitSum = Double.valueOf(response.body().getRespones().getDebit_sum());

                            String amountValue = null;

                            String statusWillPay = null;
                            // Net balance and direction. Example: credit 500 and debit 300 give
                            // "200.0" with "(You'll Receive)"; credit 300 and debit 500 give
                            // "200.0" with "(You'll Pay)"; equal totals give "0.0" with an empty
                            // label.
                            if (creditSum > debitSum) {
                                amountValue = String.valueOf(creditSum - debitSum);
                                statusWillPay = "(You'll Receive)";
                            } else if (debitSum > creditSum) {
                                amountValue = String.valueOf(debitSum - creditSum);
                                statusWillPay = "(You'll Pay)";
                            } else {
                                amountValue = String.valueOf(creditSum - debitSum);
                                statusWillPay = "";
                            }

                            updateReminderData(creditSum, debitSum);
                            sendUpdateTransactionMessage(statusWillPay, amountValue, "Debit");
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.record_updated), Toast.LENGTH_SHORT).show();
                            Date currentTime = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + currentTime);


                            // The card's date comes from the device clock when the reply arrives,
                            // formatted dd-MMM-yyyy. It does not come from todayDateString.
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                            String formattedDate = df.format(currentTime);

                            // Returns to card mode with the edit label. id is unchanged, so any
                            // further edit is also sent as an update.
                            rl_main.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            ll_delete_transaction.setVisibility(View.VISIBLE);

                            tv_date_cv.setText(formattedDate);
                            tv_note_cv.setText(et_note.getText().toString());
                            tv_amount_cv.setText(PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("currency", "") + " " + et_amount.getText().toString());
                            btn_save.setText(getResources().getString(R.string.edit));
                        } else {
                            // Shows the server's message. If the body or message is missing, the
                            // exception is caught and a generic error is shown instead.
                            try {
                                Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // For a non-2xx reply Retrofit's body() is null, so this path normally
                        // ends in the catch and shows the generic error.
                        try {
                            Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Reached on transport errors or when the reply cannot be converted into the
                // model. Only the generic error is shown.
                @Override
                public void onFailure(Call<CreditDebitAmountModel> call, Throwable t) {
                    Loader.hide();
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Credit edit: same flow as the debit branch, but the direction labels come from the
            // you_will_receive and you_will_pay string resources.
            Loader.show(CreditDebitActivityScreen.this);
            ApiClient.getApi().updateCreditAmount(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, idRequestbody, customerPhoneRequestbody).enqueue(new Callback<CreditDebitAmountModel>() {
                @Override
                public void onResponse(Call<CreditDebitAmountModel> call, Response<CreditDebitAmountModel> response) {
                    Loader.hide();

                    if (response.isSuccessful() && response.code() == 200) {


                        // Same success test as the debit edit: HTTP 200 plus a body status of
                        // "true".
                        if (response.body().getStatus().equalsIgnoreCase("true")) {

                        Double creditSum = Double.valueOf(response.body().getRespones().getCredit_sum());
                        Double debitSum = Double.valueOf(response.body().getRespones().getDebit_sum());

                        String amountValue = null;

                        String statusWillPay = null;
                        if (creditSum > debitSum) {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = getResources().getString(R.string.you_will_receive);
                        } else if (debitSum > creditSum) {
                            amountValue = String.valueOf(debitSum - creditSum);
                            statusWillPay = getResources().getString(R.string.you_will_pay);
                        } else {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = "";
                        }

                            updateReminderData(creditSum, debitSum);

                            sendUpdateTransactionMessage(statusWillPay, amountValue, "Credit");
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.record_updated), Toast.LENGTH_SHORT).show();

                            Date currentTime = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + currentTime);


                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                            String formattedDate = df.format(currentTime);

                            rl_main.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            ll_delete_transaction.setVisibility(View.VISIBLE);

                            tv_date_cv.setText(formattedDate);
                            tv_note_cv.setText(et_note.getText().toString());
                            tv_amount_cv.setText(PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("currency", "") + " " + et_amount.getText().toString());
                            btn_save.setText(getResources().getString(R.string.edit));
                        } else {
                            try {
                                Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        try {
                            Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CreditDebitAmountModel> call, Throwable t) {
                    Loader.hide();
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends a new entry to the debit or credit endpoint depending on type. On HTTP 200 with a body
     * status of "true" it updates reminders, reopens the listing with the new balance and closes
     * this screen; otherwise it shows the server's message.
     */
    private void settalAmount(RequestBody apiTypeRequestbody, RequestBody childId, RequestBody khataId, RequestBody amount, MultipartBody.Part fileToUpload, RequestBody note, RequestBody date, RequestBody customerPhoneRequestbody) {
        // The debit and credit branches differ only in the endpoint called and the action word put
        // into the message.
        if (type.equalsIgnoreCase("debit")) {
            Loader.show(CreditDebitActivityScreen.this);
            ApiClient.getApi().enterdebitAmount(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, customerPhoneRequestbody).enqueue(new Callback<CreditDebitAmountModel>() {
                @Override
                public void onResponse(Call<CreditDebitAmountModel> call, Response<CreditDebitAmountModel> response) {
                    Loader.hide();
                    // A null body on a 200 reply would throw here, because getStatus is called on
                    // it directly.
                    if (response.isSuccessful() && response.code() == 200 && response.body().getStatus().equalsIgnoreCase("true")) {

                        Double creditSum = Double.valueOf(response.body().getRespones().getCredit_sum());
                        Double debitSum = Double.valueOf(response.body().getRespones().getDebit_sum());

                        String amountValue = null;
                        // statusCode is "1" when the customer side will receive, "2" when it will
                        // pay, and empty when settled. It is passed on to the listing as the
                        // "status" extra.
                        String statusCode = null;

                        String statusWillPay = null;
                        if (creditSum > debitSum) {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = getResources().getString(R.string.you_will_receive);
                            statusCode = "1";
                        } else if (debitSum > creditSum) {
                            amountValue = String.valueOf(debitSum - creditSum);
                            statusWillPay = getResources().getString(R.string.you_will_pay);
                            statusCode = "2";
                        } else {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = "";
                            statusCode = "";
                        }

                        updateReminderData(creditSum, debitSum);

                        sendTransactionMessage(statusWillPay, amountValue, "debited");

                        // Finishes the activity held in AllTransactionsDetailActivity's static
                        // AllTransactionsActivity field, then starts a fresh listing with the new
                        // balance and closes this screen, so only the new listing remains.
                        AllTransactionsDetailActivity.AllTransactionsActivity.finish();
                        Intent intent = new Intent(CreditDebitActivityScreen.this, AllTransactionsDetailActivity.class);
                        intent.putExtra("status", statusCode);
                        intent.putExtra("amount", amountValue);
                        // The phone extra is read again from preferences, not taken from the
                        // normalized customer_phone field.
                        intent.putExtra("phone", PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("customer_phone",""));
                        startActivity(intent);
                        finish();

                    } else {
                        try {
                            Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CreditDebitAmountModel> call, Throwable t) {
                    Loader.hide();
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Loader.show(CreditDebitActivityScreen.this);
            // Credit counterpart of the new-entry call; the action word in the message is
            // "credited".
            ApiClient.getApi().entercreditAmount(apiTypeRequestbody, childId, khataId, amount, fileToUpload, note, date, customerPhoneRequestbody).enqueue(new Callback<CreditDebitAmountModel>() {
                @Override
                public void onResponse(Call<CreditDebitAmountModel> call, Response<CreditDebitAmountModel> response) {
                    Loader.hide();
                    // Same combined success test as the debit branch: HTTP 200 and a body status
                    // of "true".
                    if (response.isSuccessful() && response.code() == 200 && response.body().getStatus().equalsIgnoreCase("true")) {

                        Double creditSum = Double.valueOf(response.body().getRespones().getCredit_sum());
                        Double debitSum = Double.valueOf(response.body().getRespones().getDebit_sum());

                        String amountValue = null;
                        String statusCode = null;

                        String statusWillPay = null;
                        if (creditSum > debitSum) {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = getResources().getString(R.string.you_will_receive);
                            statusCode = "1";
                        } else if (debitSum > creditSum) {
                            amountValue = String.valueOf(debitSum - creditSum);
                            statusWillPay = getResources().getString(R.string.you_will_pay);
                            statusCode = "2";
                        } else {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = "";
                            statusCode = "";
                        }

                        // Runs before the listing is replaced, so the reminders cache already
                        // reflects the new totals when the listing starts.
                        updateReminderData(creditSum, debitSum);

                       sendTransactionMessage(statusWillPay, amountValue, "credited");

                        AllTransactionsDetailActivity.AllTransactionsActivity.finish();

                        Intent intent = new Intent(CreditDebitActivityScreen.this, AllTransactionsDetailActivity.class);
                        intent.putExtra("status", statusCode);
                        intent.putExtra("amount", amountValue);
                        intent.putExtra("phone", PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("customer_phone",""));
                        startActivity(intent);
                        finish();

                    } else {
                        try {
                            Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override public void onFailure(Call<CreditDebitAmountModel> call, Throwable t) {
                    Loader.hide();
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Posts a "send_msg" action with the phone and text, then shows a sent or failed toast
     * depending on the reply. No loader is shown for this call.
     */
    private void sendSmsApi(String message, String customerPhone) {
        ApiClient.getApi().sendSms("send_msg", customerPhone, message).enqueue(new Callback<SendSmsModel>() {
            @Override public void onResponse(Call<SendSmsModel> call, Response<SendSmsModel> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(Call<SendSmsModel> call, Throwable t) {
                Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.message_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the "delete_transaction" action with the entry's id and the saved child_id and
     * khata_id. The delete row is only visible in cardview mode, where id has been filled from the
     * Intent.
     */
    private void deleteTransactionApi() {

        String khataId = PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("khata_id", "");
        String childId = PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("child_id", "");
        // No loader is shown during this request; the only feedback is the toast or the new
        // listing that follows.
        ApiClient.getApi().deleteTransaction("delete_transaction", id, childId, khataId).enqueue(new Callback<DeleteTransactionModel>() {
            @Override
            public void onResponse(Call<DeleteTransactionModel> call, Response<DeleteTransactionModel> response) {
                if (response.isSuccessful() && response.code() == 200) {

                    // On success the remaining totals give the balance and status in the same way
                    // as the save paths, for example credit 200 and debit 200 giving "0.0" and an
                    // empty status.
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        Double creditSum = Double.valueOf(response.body().getRespones().getCredit_sum());
                        Double debitSum = Double.valueOf(response.body().getRespones().getDebit_sum());

                        String amountValue = null;
                        String statusCode = null;

                        String statusWillPay = null;
                        if (creditSum > debitSum) {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = getResources().getString(R.string.you_will_receive);
                            statusCode = "1";
                        } else if (debitSum > creditSum) {
                            amountValue = String.valueOf(debitSum - creditSum);
                            statusWillPay = getResources().getString(R.string.you_will_pay);
                            statusCode = "2";
                        } else {
                            amountValue = String.valueOf(creditSum - debitSum);
                            statusWillPay = "";
                            statusCode = "";
                        }

                        // Capitalizes the type for the message, so "debit" becomes "Debit".
                        sendDeleteTransactionMessage(statusWillPay, amountValue, type.substring(0, 1).toUpperCase() + type.substring(1));

                        // Replaces the listing with a fresh one carrying the new status, amount
                        // and phone, then closes this screen, the same way a new entry does.
                        AllTransactionsDetailActivity.AllTransactionsActivity.finish();
                        Intent intent = new Intent(CreditDebitActivityScreen.this, AllTransactionsDetailActivity.class);
                        intent.putExtra("status", statusCode);
                        intent.putExtra("amount", amountValue);
                        intent.putExtra("phone", PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("customer_phone",""));
                        startActivity(intent);
                        finish();


                    } else {
                        try {
                            Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Toast.makeText(CreditDebitActivityScreen.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<DeleteTransactionModel> call, Throwable t) {
                Toast.makeText(CreditDebitActivityScreen.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps the reminders cache in the "reminders_data" preference in line with the new totals. It
     * parses the JSON list with Gson and looks for items whose id equals the saved child_id. An
     * empty preference string leaves everything unchanged.
     */
    private void updateReminderData(double creditSum, double debitSum) {

        String childId = PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("child_id", "");

        Gson gson = new Gson();
        String jsonRemindersText = PreferenceConnector.getInstance(CreditDebitActivityScreen.this).loadSavedPreferences("reminders_data","");

        if (!jsonRemindersText.isEmpty()) {
            ArrayList<RemindersModel> remindersModelArrayList = gson.fromJson(jsonRemindersText, new TypeToken<ArrayList<RemindersModel>>() {
            }.getType());

            // The list is changed in place and the whole list is saved again after each matching
            // item.
            for (int i = 0; i < remindersModelArrayList.size(); i++) {
                if (remindersModelArrayList.get(i).getId().equalsIgnoreCase(childId)) {

                    // When credit is at least debit, nothing is owed, so the reminder is removed.
                    // Otherwise its amount is set to the shortfall, for example debit 800 and
                    // credit 300 give "500.0".
                    if (creditSum == debitSum || creditSum > debitSum) {
                        remindersModelArrayList.remove(i);
                    } else if (debitSum > creditSum) {
                        remindersModelArrayList.get(i).setAmount(String.valueOf(debitSum - creditSum));
                    }

                    // Serializing the changed list back into the same key makes the change visible
                    // to anything that reads reminders_data later.
                    String json = gson.toJson(remindersModelArrayList);
                    PreferenceConnector.getInstance(CreditDebitActivityScreen.this).savePreferences("reminders_data", json);
                }
            }
        }
    }
}
