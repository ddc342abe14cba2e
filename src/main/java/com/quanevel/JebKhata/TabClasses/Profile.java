/*
 * Shows the signed-in user's profile tab: names and the mobile number read from saved preferences,
 * money totals fetched from the server, and three name fields that can be edited in place. The
 * fragment keeps the host Context from onAttach and then follows the lifecycle in order.
 * onCreateView inflates the layout into view. onViewCreated binds the widgets through init, fills
 * the fields, wires the click handlers and requests the profile details. onResume refreshes the
 * khata name and the totals each time the tab becomes visible. Each edit icon switches between
 * opening edit mode and sending an update, and a successful update writes the new value back to
 * preferences. Every server call is an asynchronous Retrofit call whose callback updates the
 * views.
 */
package com.quanevel.JebKhata.TabClasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quanevel.JebKhata.Activities.BusinessCard;
import com.quanevel.JebKhata.Activities.RewardPointsActivity;
import com.quanevel.JebKhata.Activities.SettingsActivity;
import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.ProfileModel;
import com.quanevel.JebKhata.Models.ShowFullAmountModel;
import com.quanevel.JebKhata.Models.UpdateKhataNameModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends Fragment {

TextView tv_debit,tv_credit,tv_net_amount,tv_mobile,tv_reward_points,tv_business_name;
ImageView iv_edit_khata_name,iv_edit_business_name,iv_edit_your_name,settingImg;
LinearLayout ll_business_name,linearLayout_businessCard;
EditText et_khatabook_name,et_business_name,et_your_name;
/**
 * Two-step edit flags, one per editable name, holding "0" or "1". "1" means the field is already
 * in edit mode, so the next tap on its icon sends the update. Only a successful update resets the
 * flag to "0".
 */
String updateStatus_khataName = "0";
String updateStatus_businessName = "0";
String updateStatus_YourName = "0";
String imagePath = "";
private FirebaseAnalytics firebaseAnalytics;
Context context;
Uri imageUri;
/**
 * user_name holds the last name the server returned. reward_points starts at "0", is replaced by
 * the server's point value, and is passed to the reward screen as the "points" extra.
 */
String user_name = "", reward_points = "0";
public static final int PERMISSION_REQUEST_CODE = 1;
/**
 * view holds the inflated root so init can look up widgets in it. The other three are underline
 * views that are shown while a name is being edited and hidden after a successful save.
 */
View view_khata_name, view_business_name, view_your_name, view;


    @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.profile, container, false);
        return view;
        }

@Override
public void onResume() {
        super.onResume();
        // firebaseAnalytics and the widget fields are assigned in onViewCreated, which runs before
        // onResume, so they are set by the time this code runs.
        firebaseAnalytics.setCurrentScreen((Activity) context, "Profile Screen", "Profile Screen");
        // The name is re-read on every resume, so a name changed on another screen shows up here.
        // The khata name edit icon appears only when a name is saved; with no saved name there is
        // nothing to rename.
        String khataName = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_name", "");
        if (khataName != null && !khataName.equalsIgnoreCase("")) {
            // The empty check must come first, because substring(0, 1) throws on an empty string.
            et_khatabook_name.setText(khataName.substring(0, 1).toUpperCase() + khataName.substring(1));
            iv_edit_khata_name.setVisibility(View.VISIBLE);
        } else {
            iv_edit_khata_name.setVisibility(View.GONE);
        }

        String userName = PreferenceConnector.getInstance(context).loadSavedPreferences("username", "");
        et_your_name.setText(userName);

        // The totals are fetched again on every resume, with no connectivity check and no loader.
        // A network error ends in onFailure, which shows a toast.
        fullAmountApi();
        }

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context comes from onAttach, which runs before any view callback.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // init must run before the lines below, because every widget field is null until it binds
        // them.
        init();

        String type = PreferenceConnector.getInstance(context).loadSavedPreferences("type", "");
        String businessName = PreferenceConnector.getInstance(context).loadSavedPreferences("business_name", "");
        String mobile = PreferenceConnector.getInstance(context).loadSavedPreferences("mobile", "");
        String username = PreferenceConnector.getInstance(context).loadSavedPreferences("username", "");

        // type is the saved account kind. "0" hides the business name row and the business card
        // link, and "1" with a saved name fills in the business name.
        if (type.equalsIgnoreCase("0")) {
            ll_business_name.setVisibility(View.GONE);
            linearLayout_businessCard.setVisibility(View.GONE);
        }
        tv_mobile.setText(mobile);
        et_your_name.setText(username);

        if (type.equalsIgnoreCase("1") && !businessName.equalsIgnoreCase("")) {
            // The first letter is upper-cased for display only. The stored business_name is not
            // changed here. An empty name leaves the field empty, as substring(0, 1) throws on it.
            et_business_name.setText(businessName.substring(0, 1).toUpperCase() + businessName.substring(1));
        }

    onclicks();

    // The result is stored in the shared CommonVariables.connected flag as well as being used for
    // this check.
    CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
    if (CommonVariables.connected) {
        profileDetailApi();
    } else {
        Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
    }
}

private void onclicks() {

    settingImg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(context, SettingsActivity.class));
            ((Activity) context).overridePendingTransition(0, 0);
        }
    });

    tv_reward_points.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // reward_points stays "0" until profileDetailApi has returned.
            startActivity(new Intent(context, RewardPointsActivity.class).
                    putExtra("points", reward_points));
        }
    });

    // The first tap, with the flag at "0", shows the underline, enables the field, switches the
    // icon to a tick, skips the update and sets the flag to "1". The second tap, with the flag at
    // "1", calls updateKhataNameApi and sets the flag to "1" again. The callback later sets it to
    // "0" and restores the edit icon only on success, so after a failure the next tap retries the
    // update.
    iv_edit_khata_name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view_khata_name.setVisibility(View.VISIBLE);
            et_khatabook_name.setEnabled(true);
            iv_edit_khata_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tick));
            if (updateStatus_khataName.equalsIgnoreCase("1")) {
                CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
                if (CommonVariables.connected) {
                    updateKhataNameApi();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
            updateStatus_khataName = "1";
        }
    });


    // Uses the same two-tap flow as the khata name, but sends the business name.
    iv_edit_business_name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view_business_name.setVisibility(View.VISIBLE);
            et_business_name.setEnabled(true);
            iv_edit_business_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tick));
            if (updateStatus_businessName.equalsIgnoreCase("1")) {
                CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
                if (CommonVariables.connected) {
                    updateBusinessNameApi();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
            updateStatus_businessName = "1";
        }
    });

    iv_edit_your_name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view_your_name.setVisibility(View.VISIBLE);
            et_your_name.setEnabled(true);
            iv_edit_your_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tick));
            // Unlike the other two fields, an empty name is refused with a toast before any
            // request is made. The field stays in edit mode and the flag stays at "1".
            if (updateStatus_YourName.equalsIgnoreCase("1")) {

                if (et_your_name.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(context, getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
                } else {
                    CommonVariables.connected = CommonMethods.isNetworkAvailable(context);
                    if (CommonVariables.connected) {
                        updateYourNameApi();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }

            }
            updateStatus_YourName = "1";
        }
    });

    linearLayout_businessCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, BusinessCard.class);
            startActivity(intent);
        }
    });

}

 public void requestPermission(String permission, int referrenceCode) {
        // Runtime permissions exist only from API 23 (M); on older versions this method requests
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        requestPermissions(new String[]{permission}, referrenceCode);
        }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. When the permission is granted the image cropper
        // opens. A denial or an empty result array (a cancelled request) shows a toast instead.
        if (requestCode == 2) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        selectImage();
        } else {
        Toast.makeText(context, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        Log.e("value", "Permission Denied, You cannot use local drive .");
        }
        }

        }

 private void selectImage() {

// The cropper produces a square JPEG at quality 80. Its result comes back to this fragment with
// CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
startActivityForResult(CropImage.activity()
        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
        .setOutputCompressQuality(80)
        .setAspectRatio(1, 1)
        .getIntent(context), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

private void init() {

        settingImg = view.findViewById(R.id.settingImg);
        tv_reward_points = view.findViewById(R.id.tv_my_points);
        view_khata_name = view.findViewById(R.id.view_khataName);
        view_business_name = view.findViewById(R.id.view_businessName);
        view_your_name = view.findViewById(R.id.view_yourName);
        iv_edit_khata_name = view.findViewById(R.id.iv_edit_khata_name);
        iv_edit_business_name = view.findViewById(R.id.iv_edit_business_name);
        iv_edit_your_name = view.findViewById(R.id.iv_edit_your_name);
        tv_debit = view.findViewById(R.id.tv_debit);
        tv_credit = view.findViewById(R.id.tv_credit);
        tv_net_amount = view.findViewById(R.id.tv_net_amount);
        et_khatabook_name = view.findViewById(R.id.et_khatabook_name);
        et_business_name = view.findViewById(R.id.et_business_name);
        et_your_name = view.findViewById(R.id.et_your_name);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        tv_business_name = view.findViewById(R.id.tv_business_name);
        ll_business_name = view.findViewById(R.id.ll_business_name);
        linearLayout_businessCard = view.findViewById(R.id.ll_businessCard);

        if (!SplashScreenActivity.isPaid) {
        tv_reward_points.setVisibility(View.GONE);
        } else {
        tv_reward_points.setVisibility(View.GONE);
        }

        }

@Override
public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the fragment's lifetime. Every method and callback below uses it
        // for preferences, toasts and resources.
        this.context = context;
        }

/**
 * Sends the trimmed name together with the stored user id. When the status is "true", it saves the
 * untrimmed field text as "username", resets the flag to "0" and leaves edit mode. Otherwise the
 * field stays editable and a message is shown.
 */
private void updateYourNameApi() {
        String userId = PreferenceConnector.getInstance(context).loadSavedPreferences("userid", "");
        Loader.show(context);
        Call<UpdateKhataNameModel> call = ApiClient.getApi().updateUserName("update_user_name", et_your_name.getText().toString().trim(), userId.trim());
        call.enqueue(new Callback<UpdateKhataNameModel>() {
@Override
public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
        // The loader is hidden first so it never stays on screen, whichever branch follows.
        Loader.hide();

        // isSuccessful covers codes 200 to 299, so a 2xx reply other than 200 goes to the else
        // branch below.
        if (response.isSuccessful() && response.code() == 200) {

        if (response.body().getStatus().equalsIgnoreCase("true")) {

        updateStatus_YourName = "0";
        Toast.makeText(context, response.body().getRespones(), Toast.LENGTH_SHORT).show();
        PreferenceConnector.getInstance(context).savePreferences("username", et_your_name.getText().toString());
        iv_edit_your_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.edit_grey));
        et_your_name.setEnabled(false);
        view_your_name.setVisibility(View.GONE);

        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }


        } else {
        // For a non-2xx reply Retrofit's body() is null, so getMessage throws and the catch shows
        // the generic error text instead.
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }
        }

@Override
public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
        // On a network or parse failure the field stays in edit mode with its flag at "1", so
        // tapping the tick again retries the update.
        Loader.hide();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        });
        }

/**
 * The request is keyed by the stored khata_id, not the user id. A successful update saves the
 * field text under "business_name".
 */
private void updateBusinessNameApi() {
        String khataId = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");
        Loader.show(context);
        Call<UpdateKhataNameModel> call = ApiClient.getApi().updateBusinessName("update_business", et_business_name.getText().toString().trim(), khataId.trim());
        call.enqueue(new Callback<UpdateKhataNameModel>() {
@Override
public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
        Loader.hide();
        if (response.isSuccessful() && response.code() == 200) {

        if (response.body().getStatus().equalsIgnoreCase("true")) {

        updateStatus_businessName = "0";
        Toast.makeText(context, response.body().getRespones(), Toast.LENGTH_SHORT).show();
        PreferenceConnector.getInstance(context).savePreferences("business_name", et_business_name.getText().toString());
        iv_edit_business_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.edit_grey));
        et_business_name.setEnabled(false);
        view_business_name.setVisibility(View.GONE);
        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }


        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }
        }

@Override
public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
        Loader.hide();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        });

        }

/**
 * The loader is shown before preferences are read. A successful update saves "khata_name", which
 * onResume reads back on the next resume.
 */
private void updateKhataNameApi() {
        Loader.show(context);
        String khataId = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");
        Call<UpdateKhataNameModel> call = ApiClient.getApi().updateKhataName("update_profile", et_khatabook_name.getText().toString().trim(), khataId.trim());
        call.enqueue(new Callback<UpdateKhataNameModel>() {
@Override
public void onResponse(Call<UpdateKhataNameModel> call, Response<UpdateKhataNameModel> response) {
        Loader.hide();
        if (response.isSuccessful() && response.code() == 200) {

        if (response.body().getStatus().equalsIgnoreCase("true")) {

        updateStatus_khataName = "0";
        Toast.makeText(context, response.body().getRespones(), Toast.LENGTH_SHORT).show();
        PreferenceConnector.getInstance(context).savePreferences("khata_name", et_khatabook_name.getText().toString());
        iv_edit_khata_name.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.edit_grey));
        et_khatabook_name.setEnabled(false);
        view_khata_name.setVisibility(View.GONE);
        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }


        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }
        }

@Override
public void onFailure(Call<UpdateKhataNameModel> call, Throwable t) {
        Loader.hide();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        });

        }

/**
 * Fetches the per-entry totals for the stored child_id and khata_id and splits them into a debit
 * sum and a credit sum for display.
 */
private void fullAmountApi() {

        String childId = PreferenceConnector.getInstance(context).loadSavedPreferences("child_id", "");
        String khataId = PreferenceConnector.getInstance(context).loadSavedPreferences("khata_id", "");
        Call<ShowFullAmountModel> call = ApiClient.getApi().fullAmount("full_ammount", childId, khataId);
        call.enqueue(new Callback<ShowFullAmountModel>() {
@Override
public void onResponse(Call<ShowFullAmountModel> call, Response<ShowFullAmountModel> response) {
        if (response.isSuccessful() && response.code() == 200) {
        // Both sums start at 0.0, so a list whose totals are all zero nets to 0.
        Double debit = 0.0, credit = 0.0;

        if (response.body().getRespones().size() > 0) {

        // positive totals add up to credit, negative totals to debit
        for (int i = 0; i < response.body().getRespones().size(); i++) {
        // Totals arrive as strings and are parsed here. For example, totals "250", "-100", "0" and
        // "-50" give a credit of 250.0 and a debit of 150.0. A zero entry adds to neither sum.
        Double amount = Double.valueOf(response.body().getRespones().get(i).getTotal());
        if (amount < 0) {
        debit = debit + (Math.abs(amount));
        } else if (amount > 0) {
        credit = credit + amount;
        }
        }

        // Each amount is shown after the saved currency text and a space.
        tv_credit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(credit));
        tv_debit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(debit));

        // In the example above, the credit of 250 exceeds the debit of 150, so the net shows 100
        // in green with the they_will_receive caption. If the debit were larger, the difference
        // would show in red with the they_will_pay caption.
        if (credit > debit) {
        Double amount = credit - debit;
        tv_net_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(amount) + "\n " + context.getResources().getString(R.string.they_will_receive));
        tv_net_amount.setTextColor(context.getResources().getColor(R.color.green_dark));
        } else if (debit > credit) {
        Double amount = debit - credit;
        tv_net_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(amount) + "\n " + context.getResources().getString(R.string.they_will_pay));
        tv_net_amount.setTextColor(context.getResources().getColor(R.color.red));
        } else {
        // Equal sums show 0 with no caption and no colour change, so the view keeps whatever
        // colour it had before.
        Double amount = debit - credit;
        tv_net_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + CommonMethods.convertFromScientificNotation(amount));
        }
        } else {

        // An empty list shows 0.0 for all three values, prefixed by the saved currency, and so
        // does an unsuccessful reply below.
        tv_credit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);
        tv_debit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);
        tv_net_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);

        }

        } else {
        tv_credit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);
        tv_debit.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);
        tv_net_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "") + " " + 0.0);
        }

        }

@Override
public void onFailure(Call<ShowFullAmountModel> call, Throwable t) {
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        });

        }

/**
 * Called once per view creation, only when the device is online, and without a loader.
 */
private void profileDetailApi() {

        String userId = PreferenceConnector.getInstance(context).loadSavedPreferences("userid", "");
        Call<ProfileModel> call = ApiClient.getApi().profileDetail("get_user", userId.trim());
        call.enqueue(new Callback<ProfileModel>() {
@Override
public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {

        // A 200 reply whose status is not "true" changes nothing and shows no message.
        if (response.isSuccessful() && response.code() == 200) {

        if (response.body().getStatus().equalsIgnoreCase("true")) {

        // Only a non-empty name replaces the field and the saved preference. The field shows the
        // name with its first letter capitalised, but the raw server name is what gets saved.
        user_name = CommonMethods.checkString(response.body().getRespones().getName());
        if (user_name != null && !user_name.equalsIgnoreCase("")) {
        et_your_name.setText(user_name.substring(0, 1).toUpperCase() + user_name.substring(1));
        PreferenceConnector.getInstance(context).savePreferences("username", response.body().getRespones().getName());
        }
        // Stored in the field so the reward points click passes the latest value.
        reward_points = response.body().getRespones().getPoint();

        // These two flags are saved for other screens; nothing in this fragment reads them.
        PreferenceConnector.getInstance(context).savePreferences("message_status", response.body().getRespones().getMessage());
        PreferenceConnector.getInstance(context).savePreferences("notification_status", response.body().getRespones().getNotification());


        }

        } else {
        try {
        Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        }
        }

@Override
public void onFailure(Call<ProfileModel> call, Throwable t) {
        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        });
        }

        }
