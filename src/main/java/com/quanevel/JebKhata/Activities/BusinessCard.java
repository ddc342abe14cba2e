/*
 * Shows and edits the user's business card: name, shop name, phone, tagline, address and email are
 * filled first from saved preferences and then from a server fetch keyed by the stored khata id,
 * and the profile picture is loaded by user id. One edit/save button switches between read-only
 * display and editing, with button_status deciding whether a tap only opens the editors or
 * validates and posts them. A chosen photo is cropped square and uploaded as multipart. Sharing
 * renders the card layout to a JPEG in app storage and sends it through a FileProvider URI, and
 * permission results are routed by request code back into picking or sharing.
 */
package com.quanevel.JebKhata.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.BusinessCardDetailModel;
import com.quanevel.JebKhata.Models.ProfileModel;
import com.quanevel.JebKhata.Models.UpdateKhataNameModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Also receives runtime permission results: code 2 (camera, for the photo picker) and
 * PERMISSION_REQUEST_CODE (storage, for sharing).
 */
public class BusinessCard extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The upload icon sits inside the card, so the share path hides it before the screenshot and
     * onResume shows it again.
     */
    ImageView iv_upload_image, iv_profile_image, iv_back;
    TextView tv_your_name, tv_tagline, tv_email, tv_phone, tv_shop_address, tv_shop_name, tv_edit;
    LinearLayout ll_share_business_card;
    // "0" until the first tap on edit; afterwards a tap on the button saves
    String button_status = "0";
    EditText et_address, et_email, et_tagline, et_enter_phone;
    Bitmap bitmap;
    LinearLayout cardLyt;
    /**
     * File written by saveBitmap and read by share; it is null until the first share attempt.
     */
    File pathImage;
    /**
     * Last successful crop result; uploadImageApi reads it, and it is shown in the profile view
     * only after the server accepts the upload.
     */
    Uri imageUri;
    /**
     * Storage request code for sharing; it must stay different from the literal 2 used for the
     * camera request, since onRequestPermissionsResult tells the two apart only by this number.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Underline views that are visible only while the editors are enabled: the edit tap shows them
     * and a successful save hides them.
     */
    View view_phone, view_tagline, view_address, view_email;
    /**
     * mobile comes from preferences in onCreate; imagePath is rebuilt by each profile response as
     * base URL plus image name.
     */
    String mobile, imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        // Loaded before init, because init copies it into the phone editor.
        mobile = PreferenceConnector.getInstance(this).loadSavedPreferences("mobile", "");
        // init must run before anything below, since every later step uses the views it looks up.
        init();
        tv_phone.setText(mobile);
        tv_shop_name.setAllCaps(true);
        // An empty stored username falls back to the placeholder string; the detail response may
        // set the name again later.
        if (PreferenceConnector.getInstance(this).loadSavedPreferences("username", "").equalsIgnoreCase("")) {
            tv_your_name.setText(getResources().getString(R.string.your_name_small));
        } else {
            tv_your_name.setText(PreferenceConnector.getInstance(this).loadSavedPreferences("username", ""));
        }
        // The editors start disabled, so the card opens in display mode with button_status still
        // "0".
        viewsSetting();
        setValuesInViews();

        onClicks();
        // Runs without a network check or loader; when offline it ends in onFailure, which shows
        // the generic error toast.
        profileDetailApi();

        // CommonVariables.connected is a shared static flag that is refreshed before each network
        // action in this screen.
        CommonVariables.connected = CommonMethods.isNetworkAvailable(BusinessCard.this);
        if (CommonVariables.connected) {
            getBusinessCardDetailApi();
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void setValuesInViews() {
        tv_shop_name.setText(PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("business_name", ""));
        // The tagline editor starts with the stored business name, the same text as the shop name
        // label, until the detail response supplies a tag.
        et_tagline.setText(PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("business_name", ""));
    }

    private void viewsSetting() {
        et_email.setEnabled(false);
        et_enter_phone.setEnabled(false);
        et_tagline.setEnabled(false);
        et_address.setEnabled(false);
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void onClicks() {
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editors are enabled and the label becomes "save" on every tap, so a failed
                // validation leaves the screen in edit mode for another try.
                tv_edit.setText(getResources().getString(R.string.save));
                et_address.setEnabled(true);
                et_email.setEnabled(true);
                et_enter_phone.setEnabled(true);
                et_tagline.setEnabled(true);

                view_address.setVisibility(View.VISIBLE);
                view_email.setVisibility(View.VISIBLE);
                view_phone.setVisibility(View.VISIBLE);
                view_tagline.setVisibility(View.VISIBLE);

                // On the first tap button_status is still "0", so this block is skipped and only
                // edit mode opens; the assignment at the end arms it for the next tap.
                if (button_status.equalsIgnoreCase("1")) {
                    // Phone must have at least 10 characters: "98765" (5) shows the mobile prompt,
                    // "9876543210" (10) goes on to the tagline and address checks.
                    if (!et_enter_phone.getText().toString().equalsIgnoreCase("") && et_enter_phone.getText().toString().length() >= 10) {
                        if (et_tagline.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(BusinessCard.this, getResources().getString(R.string.please_enter_tagline), Toast.LENGTH_SHORT).show();
                        } else if (et_address.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(BusinessCard.this, getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
                        } else {
                            CommonVariables.connected = CommonMethods.isNetworkAvailable(BusinessCard.this);
                            if (CommonVariables.connected) {
                                // Email is optional: an empty field is saved as is, while a
                                // non-empty one must pass isValidEmail before the request is sent.
                                if (et_email.getText().toString().equalsIgnoreCase("")) {
                                    updateBusinessCardApi();
                                } else if (isValidEmail(et_email.getText().toString())) {
                                    updateBusinessCardApi();
                                } else {
                                    Toast.makeText(BusinessCard.this, getResources().getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(BusinessCard.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(BusinessCard.this, getResources().getString(R.string.please_enter_mobile), Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs before any server reply, because enqueue delivers its callback later;
                // a successful save then sets "0" again, while a failed validation leaves "1", so
                // the next tap validates again.
                button_status = "1";
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnableRuntimePermission();
            }
        });

        ll_share_business_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission()) {
                    // Hidden before the bitmap is drawn so the upload icon is left out of the
                    // shared image.
                    iv_upload_image.setVisibility(View.GONE);
                    viewScreenShot(cardLyt);
                    share();
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void viewScreenShot(View view) {
        // Each share overwrites the same file name in app storage, so only the latest card image
        // is kept.
        saveBitmap(getBitmapFromView(view), "BuisnessCard.jpg");
    }

    public void share() {
        // If saveBitmap failed before creating the file, no chooser is shown and nothing else
        // signals it.
        if (pathImage.exists()) {
            // getUriForFile requires this authority to match a FileProvider declared by the app,
            // and the file to be inside one of its configured paths; otherwise it throws
            // IllegalArgumentException.
            Uri imageUri = FileProvider.getUriForFile(BusinessCard.this,
                    "com.quanevel.JebKhata.provider", pathImage);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.business_card_text));
            // The wildcard type lets targets that take either the image stream or the text extra
            // appear in the chooser.
            shareIntent.setType("*/*");
            try {
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } catch (Exception e) {
                e.getMessage();
                Log.d("ghjghdsghs", e.getMessage());
            }
        }
    }

    public void saveBitmap(Bitmap bitmap, String fileName) {
        // getExternalFilesDir(null) is app-specific storage, so the file is removed with the app.
        File destination = new File(getExternalFilesDir(null).getAbsolutePath());
        // pathImage is set before the write, so share() still runs its exists() check even when
        // the write fails.
        pathImage = new File(destination, fileName);
        try {
            FileOutputStream out = new FileOutputStream(pathImage);
            // Quality 100 keeps the most detail; PNG would also keep transparency, but the card is
            // saved as JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException ex) {
            Log.e("Khata Book image ex", ex.getMessage(), ex);
        }
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: createBitmap throws IllegalArgumentException for a
        // zero width or height, which is the case before the first layout pass.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Draws the view and its children onto the bitmap directly, so views outside the card are
        // not included.
        view.draw(canvas);
        return returnedBitmap;
    }

    public void EnableRuntimePermission() {
        // Below API 23 permissions are granted at install time, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CommonMethods.checkPermission(BusinessCard.this, Manifest.permission.CAMERA)) {
                selectImage();
            } else {
                // The reply arrives in onRequestPermissionsResult under code 2, which opens the
                // picker once the permission is granted.
                CommonMethods.requestPermission(BusinessCard.this, Manifest.permission.CAMERA, 2);
            }
        } else {
            selectImage();
        }
    }

    private void selectImage() {
        // The cropper returns a square (1:1) JPEG at quality 80, delivered to onActivityResult
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        startActivityForResult(CropImage.activity()
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setOutputCompressQuality(80)
                .setAspectRatio(1, 1)
                .getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void init() {
        iv_upload_image = findViewById(R.id.iv_upload_image);
        iv_profile_image = findViewById(R.id.iv_profile_image);
        tv_your_name = findViewById(R.id.tv_your_name);
        tv_tagline = findViewById(R.id.tv_tagline);
        tv_phone = findViewById(R.id.tv_phone);
        tv_email = findViewById(R.id.tv_email);
        tv_shop_address = findViewById(R.id.tv_shop_address);
        // The share listener is attached to this container, while the bitmap comes from cardLyt.
        ll_share_business_card = findViewById(R.id.ll_business_card);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_edit = findViewById(R.id.tv_edit);

        view_phone = findViewById(R.id.view_phone_number);
        view_address = findViewById(R.id.view_address);
        view_email = findViewById(R.id.view_email);
        view_tagline = findViewById(R.id.view_tagline);

        et_enter_phone = findViewById(R.id.et_enter_phone);
        // mobile must already be loaded here; onCreate loads it before calling init.
        et_enter_phone.setText(mobile);
        et_tagline = findViewById(R.id.et_tagline);
        et_address = findViewById(R.id.et_address);
        // When a username is stored, the address editor is prefilled with it; the detail response
        // later replaces or clears this text.
        if (!PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("username", "").equalsIgnoreCase("")) {
            et_address.setText(PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("username", ""));
        }
        et_email = findViewById(R.id.et_email);
        iv_back = findViewById(R.id.iv_back);
        cardLyt = findViewById(R.id.card_lyt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled here; other request codes and cancelled crops are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                // A null URI or no network ends the flow here, and the profile image is left as it
                // was.
                if (imageUri != null) {
                    CommonVariables.connected = CommonMethods.isNetworkAvailable(BusinessCard.this);
                    if (CommonVariables.connected) {
                        uploadImageApi();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void uploadImageApi() {

        // Uses the URI path as a file path, so the cropper result is expected to be a file URI.
        File file = new File(imageUri.getPath());
        RequestBody prof_card_img = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Three multipart parts are sent: the image under the form name "image", the user id, and
        // the action type "update_user_image".
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), prof_card_img);
        RequestBody user_id = RequestBody.create(MediaType.parse("multipart/form-data"),
                PreferenceConnector.getInstance(this).loadSavedPreferences("userid", ""));
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "update_user_image");
        // Both callbacks hide the loader first, so it is dismissed on success, server error and
        // transport failure alike.
        Loader.show(this);
        ApiClient.getApi().updateImage(type, user_id, fileToUpload).enqueue(new Callback<UpdateKhataNameModel>() {
            @Override
            public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
                Loader.hide();
                // A 2xx other than 200 reaches the else branch with a body and shows its message;
                // any other status has a null body in Retrofit, so the try fails and the catch
                // shows the generic text.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        // The local cropped file is shown only after the server reports status
                        // "true", so a rejected upload keeps the old image.
                        iv_profile_image.setImageURI(imageUri);
                        Toast.makeText(BusinessCard.this, response.body().getRespones(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BusinessCard.this, response.body().getRespones(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Toast.makeText(BusinessCard.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
                Loader.hide();
                Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setProfileImage() {
        String Khata_id = PreferenceConnector.getInstance(this).loadSavedPreferences("khata_id", "");
        ApiClient.getApi().profileDetail("get_user", Khata_id.trim()).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        imagePath = CommonVariables.baseImageUrl + CommonMethods.checkString(response.body().getRespones().getImage());
                        if (!response.body().getRespones().getImage().equalsIgnoreCase(""))
                            Picasso.get().load(imagePath)
                                    .placeholder(getResources().getDrawable(R.drawable.dp))
                                    .into(iv_profile_image);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void profileDetailApi() {
        String user_id = PreferenceConnector.getInstance(this).loadSavedPreferences("userid", "");
        // Keyed by the stored user id; the image name from the response is appended to the shared
        // base image URL.
        ApiClient.getApi().profileDetail("get_user", user_id.trim()).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        imagePath = CommonVariables.baseImageUrl + CommonMethods.checkString(response.body().getRespones().getImage());
                        // Only a null image name skips loading; an empty name still requests the
                        // bare base URL, with the placeholder shown while it loads.
                        if (response.body().getRespones().getImage() != null)
                            Picasso.get().load(imagePath)
                                    .placeholder(getResources().getDrawable(R.drawable.dp))
                                    .into(iv_profile_image);
                    }
                } else {
                    try {
                        Toast.makeText(BusinessCard.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateBusinessCardApi() {
        // The card is updated by khata id, while the profile photo is keyed by user id.
        String khataId = PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("khata_id", "");
        Loader.show(BusinessCard.this);
        // Each field is sent trimmed, so "  Main St " is stored as "Main St".
        ApiClient.getApi()
                .updateBusinessCard("update_business_card",
                        khataId,
                        et_tagline.getText().toString().trim(),
                        et_email.getText().toString().trim(),
                        et_enter_phone.getText().toString().trim(),
                        et_address.getText().toString().trim())
                .enqueue(new Callback<UpdateKhataNameModel>() {
                    @Override
                    public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
                        Loader.hide();
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body().getStatus().equalsIgnoreCase("true")) {
                                // Resetting to "0" returns the screen to display mode, so the next
                                // edit tap only reopens the editors.
                                button_status = "0";
                                et_address.setEnabled(false);
                                et_email.setEnabled(false);
                                et_enter_phone.setEnabled(false);
                                et_tagline.setEnabled(false);
                                view_address.setVisibility(View.GONE);
                                view_email.setVisibility(View.GONE);
                                view_phone.setVisibility(View.GONE);
                                view_tagline.setVisibility(View.GONE);
                                tv_edit.setText(getResources().getString(R.string.edit));
                                Toast.makeText(BusinessCard.this, response.body().getRespones(), Toast.LENGTH_SHORT).show();

                                // The labels take the editor text as typed, untrimmed, while the
                                // server received the trimmed values.
                                tv_tagline.setText(et_tagline.getText().toString());

                                tv_phone.setText(et_enter_phone.getText().toString());
                                tv_shop_address.setText(et_address.getText().toString());
                                // An empty email hides its label, so an empty line is not drawn on
                                // the card or in a shared image.
                                if (et_email.getText().toString().equalsIgnoreCase("")) {
                                    tv_email.setVisibility(View.GONE);
                                } else {
                                    tv_email.setVisibility(View.VISIBLE);
                                    tv_email.setText(et_email.getText().toString());
                                }
                            } else {
                                Toast.makeText(BusinessCard.this, response.body().getRespones(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                Toast.makeText(BusinessCard.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
                        Loader.hide();
                        Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getBusinessCardDetailApi() {
        String Khata_id = PreferenceConnector.getInstance(this).loadSavedPreferences("khata_id", "");
        // Shown only when the network check in onCreate passed, and hidden in both callbacks.
        Loader.show(this);
        ApiClient.getApi().businessCardDetail("get_khata", Khata_id.trim()).enqueue(new Callback<BusinessCardDetailModel>() {
            @Override
            public void onResponse(Call<BusinessCardDetailModel> call, Response<BusinessCardDetailModel> response) {
                Loader.hide();
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("true")) {
                        // Each field is applied only when the server returns it. Otherwise the
                        // text already placed by init and setValuesInViews stays, but for the address.
                        if (response.body().getRespones().getPhone() != null) {
                            et_enter_phone.setText(CommonMethods.checkString(response.body().getRespones().getPhone()));
                            tv_phone.setText(CommonMethods.checkString(response.body().getRespones().getPhone()));
                        }
                        if (response.body().getRespones().getTag() != null) {
                            et_tagline.setText(CommonMethods.checkString(response.body().getRespones().getTag()));

                            tv_tagline.setText(CommonMethods.checkString(response.body().getRespones().getTag()));
                        }
                        if (response.body().getRespones().getAddress() != null) {
                            et_address.setText(CommonMethods.checkString(response.body().getRespones().getAddress()));
                            tv_shop_address.setText(CommonMethods.checkString(response.body().getRespones().getAddress()));
                        } else {
                            // No address on the server: the editor does not offer the user's name as one.
                            et_address.setText("");
                        }
                        // checkString is applied before the emptiness test, so the test runs on a
                        // checked string rather than on the raw value.
                        String email = CommonMethods.checkString(response.body().getRespones().getEmail());
                        String user_name = PreferenceConnector.getInstance(BusinessCard.this).loadSavedPreferences("username", "");
                        // Refreshes the name label from preferences, keeping the placeholder set
                        // in onCreate when none is stored.
                        if (!user_name.equalsIgnoreCase("")) {
                            tv_your_name.setText(user_name);
                        }
                        // With no email the label is hidden and the editor keeps whatever it held,
                        // so a later save sends it empty.
                        if (email.equalsIgnoreCase("")) {
                            tv_email.setVisibility(View.GONE);
                        } else {
                            tv_email.setText(email);
                            et_email.setText(CommonMethods.checkString(response.body().getRespones().getEmail()));
                        }
                    }
                } else {
                    try {
                        Toast.makeText(BusinessCard.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BusinessCardDetailModel> call, Throwable t) {
                Loader.hide();
                Toast.makeText(BusinessCard.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkPermission() {
        // Checks only the storage permission that sharing needs; the camera permission is handled
        // through CommonMethods.
        int result = ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array (an interrupted request) counts as a denial and
                // shows the denied toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant the card is rendered and shared straight away, so the user
                    // does not need to tap share again.
                    viewScreenShot(cardLyt);
                    share();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void requestPermission() {
        // The result comes back in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the upload icon again after the share chooser returns, undoing the hide done
        // before the screenshot.
        iv_upload_image.setVisibility(View.VISIBLE);
    }
}
