/*
 * Exercises the BusinessCard screen against the test server that AppTestBase provides. Each test
 * creates a business khata book with shop, opens the card, drives its views, and then checks both
 * the widgets and what the server stored. openCard waits for the loading dialog to close before
 * any assertion reads the fetched details. allow answers the screen's permission request, so the
 * flow that asked for it can go on. The photo test writes a real JPEG, hands it back as the
 * cropper's result and compares the uploaded bytes with what the server serves; the share test
 * checks the chooser intent and the JPEG file it points to.
 */
package com.quanevel.JebKhata.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevel.JebKhata.Activities.BusinessCard;
import com.quanevel.JebKhata.AppTestBase;
import com.quanevel.JebKhata.ShadowFileImageDecoder;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The business card of a business khata book. */
public class BusinessCardTest extends AppTestBase {

    /**
     * Creates a signed-in user with a business book, category "1", under the given phone; each
     * test passes its own number.
     */
    private void shop(String phone) throws Exception {
        openKhata(phone, "Mohan Gupta", "Main", "Gupta Sweets", "1");
        // The server image path is set after openKhata, so the photo upload check and the later
        // photo load both use the test server.
        CommonVariables.baseImageUrl = baseUrl + "images/"; // as the splash sets it from AppData
    }

    /** Opens the card and waits until its details have arrived (the Loader's dialog is gone). */
    private static BusinessCard openCard() {
        // setup() takes the activity through create, start and resume; the details request is
        // answered asynchronously, hence the wait below.
        BusinessCard card = Robolectric.buildActivity(BusinessCard.class).setup().get();
        // This relies on the Loader having shown a dialog during setup; with no dialog,
        // getLatestDialog would return null and the condition would throw.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, String phone, String tagline, String email, String address) {
        ((EditText) activity.findViewById(R.id.et_enter_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_tagline)).setText(tagline);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_address)).setText(address);
    }

    /** The screen asked for the permission; the user allows it. */
    private static void allow(BusinessCard card, String permission, int requestCode) {
        // Checking the request code and the single requested permission ensures the screen asked
        // for exactly what the test expects before it grants it.
        ShadowActivity.PermissionsRequest request = shadowOf(card).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // The grant is recorded on the application first, so later permission checks by the screen
        // see it, and then the callback is delivered as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        card.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private JsonObject cardOnServer() throws Exception {
        // The server wraps its answer under the key "respones", spelled as the server returns it.
        return post("get_khata", "id", khataId).getAsJsonObject("respones");
    }

    @Test
    public void cardShowsTheSavedDetails() throws Exception {
        shop("9876500201");
        // The details are saved straight on the server before the card opens, so everything
        // checked below must have come from the server.
        post("update_business_card", "id", khataId, "tag", "Fresh every day", "email", "mohan@sweets.in",
                "phone", "9876500299", "address", "12 Mall Road");
        BusinessCard card = openCard();
        // The tagline is used as the sign that the details have been bound; the other fields are
        // then read directly.
        waitFor(() -> text(card, R.id.tv_tagline).equals("Fresh every day"));
        assertEquals("Gupta Sweets", text(card, R.id.tv_shop_name));
        assertEquals("Mohan Gupta", text(card, R.id.tv_your_name));
        assertEquals("9876500299", text(card, R.id.tv_phone));
        assertEquals("mohan@sweets.in", text(card, R.id.tv_email));
        assertEquals("12 Mall Road", text(card, R.id.tv_shop_address));
    }

    @Test
    public void editAndSaveTheCard() throws Exception {
        shop("9876500202");
        BusinessCard card = openCard();
        // With no card saved yet, the phone shows the user's own number.
        assertEquals("9876500202", text(card, R.id.tv_phone));
        // The first tap on tv_edit switches to edit mode: the label becomes "Save" and the fields
        // are enabled.
        card.findViewById(R.id.tv_edit).performClick();
        assertEquals("Save", text(card, R.id.tv_edit));
        assertTrue(card.findViewById(R.id.et_tagline).isEnabled());
        // The card has no address yet, so saving at once asks for one.
        card.findViewById(R.id.tv_edit).performClick();
        // Validation happens on the screen and answers with a toast, before anything is sent.
        assertEquals("Please enter address", ShadowToast.getTextOfLatestToast());

        // The email is left empty, which the checks allow: the server then stores "" and the card
        // hides the email row.
        type(card, "9876500298", "Sweets since 1980", "", "Chowk Bazaar, Amritsar");
        card.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> "Business card updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Edit", text(card, R.id.tv_edit));
        assertEquals("Sweets since 1980", text(card, R.id.tv_tagline));
        assertEquals("9876500298", text(card, R.id.tv_phone));
        assertEquals("Chowk Bazaar, Amritsar", text(card, R.id.tv_shop_address));
        assertEquals(View.GONE, card.findViewById(R.id.tv_email).getVisibility());
        JsonObject saved = cardOnServer();
        assertEquals("Sweets since 1980", saved.get("tag").getAsString());
        assertEquals("9876500298", saved.get("phone").getAsString());
        assertEquals("", saved.get("email").getAsString());
        assertEquals("Chowk Bazaar, Amritsar", saved.get("address").getAsString());
    }

    @Test
    public void cardChecksPhoneTaglineAddressAndEmail() throws Exception {
        shop("9876500203");
        BusinessCard card = openCard();
        card.findViewById(R.id.tv_edit).performClick();
        // Each row gives phone, tagline, email, address and the expected toast, and each row
        // breaks exactly one rule; for example, "98765" has only 5 digits and is refused as a
        // mobile number, while "mohan@" fails only the email check.
        String[][] cases = {
                {"98765", "Sweets", "a@b.in", "Chowk", "Please enter mobile number"},
                {"9876500298", "", "a@b.in", "Chowk", "Please enter tagline"},
                {"9876500298", "Sweets", "a@b.in", "", "Please enter address"},
                {"9876500298", "Sweets", "mohan@", "Chowk", "Please enter a valid email"},
        };
        for (String[] c : cases) {
            type(card, c[0], c[1], c[2], c[3]);
            card.findViewById(R.id.tv_edit).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts reached the server: the tag is still missing or JSON null.
        assertTrue(cardOnServer().get("tag") == null || cardOnServer().get("tag").isJsonNull());

        type(card, "9876500298", "Sweets", "mohan@sweets.in", "Chowk");
        card.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> "Business card updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("mohan@sweets.in", cardOnServer().get("email").getAsString());
        assertEquals("mohan@sweets.in", text(card, R.id.tv_email));
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void uploadedPhotoIsStoredAndComesBack() throws Exception {
        shop("9876500204");
        BusinessCard card = openCard();
        card.findViewById(R.id.iv_upload_image).performClick();
        // Tapping the upload image asks for CAMERA with request code 2; once that is allowed, the
        // screen starts the cropper for a result.
        allow(card, Manifest.permission.CAMERA, 2);
        Intent crop = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // The cropper hands back the Uri of the JPEG it wrote.
        File jpeg = new File(card.getCacheDir(), "cropped.jpg");
        // An 8×8 image with one pixel set; its width of 8 is what the later checks look for on the
        // shown bitmap.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 3, 0xff8800);
        ImageIO.write(image, "jpg", jpeg);
        // The Uri goes under the "CROP_IMAGE_EXTRA_RESULT" extra, which is where the screen reads
        // the cropped file from.
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(jpeg)));
        waitFor(() -> "Image updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // ShadowFileImageDecoder, enabled by @Config, lets the cropped file decode into a real
        // 8-pixel-wide bitmap here.
        assertEquals(8, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_profile_image)).getDrawable()).getBitmap().getWidth());

        // The server keeps the uploaded file's name in the user's image field; fetching that file
        // back and comparing byte for byte shows the upload sent the JPEG unchanged.
        String name = post("get_user", "id", userId).getAsJsonObject("respones").get("image").getAsString();
        try (InputStream in = new URL(baseUrl + "images/" + name).openStream()) {
            assertArrayEquals(Files.readAllBytes(jpeg.toPath()), in.readAllBytes());
        }

        // On the next visit the card loads the photo from the server (Picasso batches its results after 200 ms).
        ImageView photo = openCard().findViewById(R.id.iv_profile_image);
        // Each poll moves the paused main looper on by 100 ms, so two polls cover the batching
        // delay; without this the drawable would never change.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8;
        });
    }

    @Test
    public void shareCardAsImage() throws Exception {
        shop("9876500205");
        BusinessCard card = openCard();
        // Tapping the card itself asks for WRITE_EXTERNAL_STORAGE with the screen's own request
        // code before sharing.
        card.findViewById(R.id.ll_business_card).performClick();
        allow(card, Manifest.permission.WRITE_EXTERNAL_STORAGE, BusinessCard.PERMISSION_REQUEST_CODE);

        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is built from the app's file-provider authority and the file name
        // "BuisnessCard.jpg" that the screen writes.
        assertEquals("content://com.quanevel.JebKhata.provider/external_files/BuisnessCard.jpg", stream.toString());
        assertEquals("Business Card", send.getStringExtra(Intent.EXTRA_TEXT));
        File shared = new File(card.getExternalFilesDir(null), "BuisnessCard.jpg");
        byte[] bytes = Files.readAllBytes(shared.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the shared file is a JPEG of the
        // rendered card.
        assertTrue(bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
    }
}
