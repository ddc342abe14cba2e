/*
 * Static helpers that screens call directly for connectivity, text and amount formatting,
 * permissions, dialogs and the display language. The one piece of shared state is the single
 * colour source behind the round badges. Every badge request, from any screen, draws from that
 * same source. The other helpers keep nothing between calls.
 */
package com.quanevel.JebKhata.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quanevel.JebKhata.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import unnamed.RandomColors;

/**
 * Helpers that the screens share.
 */
public class CommonMethods {

    /**
     * One instance for the whole app, so every setRandomColors call draws from it.
     */
    private static final RandomColors randomColors = new RandomColors();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected, for example one still connecting, gives
        // false.
        return info != null && info.isConnected();
    }

    /**
     * Never null: a missing text is "".
     */
    public static String checkString(String value) {
        return value == null ? "" : value;
    }

    /**
     * A plain number to two decimals without exponent or trailing zeros: 0.0 gives "0", 1.0E7 gives
     * "10000000", 30.299999999999997 gives "30.3".
     */
    public static String convertFromScientificNotation(double value) {
        // valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its long binary
        // expansion, and HALF_UP turns 2.345 into 2.35. toPlainString is needed because
        // stripTrailingZeros turns 10000000.00 into 1E+7.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * A round background in the next colour of the shuffled deck.
     */
    public static Drawable setRandomColors(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(randomColors.getColor());
        return drawable;
    }

    public static void updateAppFromPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app. If no app handles it, the same package's
            // page is opened over https instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Asks before leaving the app.
     */
    public static void showAlertDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getString(R.string.exit_alert))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes this activity together with the ones below it in the task that
                        // share its affinity.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), null)
                .show();
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The result arrives later, asynchronously, in the activity's onRequestPermissionsResult
        // with this requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Applies the language ("en", "hi" or "pa") to the app's resources and to the given context.
     */
    public static void changeLanguage(String language, Context context) {
        Locale locale = new Locale(language);
        // Changing the default locale also affects number and date formatting that relies on the
        // default elsewhere in the app.
        Locale.setDefault(locale);
        // Updating both resource sets makes strings loaded through the given context and through
        // the application context follow the new language.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
