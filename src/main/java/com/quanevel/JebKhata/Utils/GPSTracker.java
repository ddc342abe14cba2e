/*
 * Checks once, at construction, whether the GPS or the network location provider is on, and keeps
 * that answer. The dialog sends the user to the system location settings. The flag is never
 * refreshed, so a change the user makes there is only seen by a new GPSTracker.
 */
package com.quanevel.JebKhata.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quanevel.JebKhata.R;

/**
 * Tells whether the device can give a location (the GPS or the network provider is on) and offers
 * the location settings when it cannot.
 */
public class GPSTracker {

    private final Context context;
    private final boolean isGPSTrackingEnabled;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled; either provider being on is enough.
        isGPSTrackingEnabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    public void showSettingsAlert() {
        // Showing the dialog needs a context that can host a window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.signin_gps_settings_title));
        builder.setMessage(context.getString(R.string.signin_gps_settings_message));
        builder.setPositiveButton(context.getString(R.string.signin_gps_settings_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens the system screen; nothing here waits for or reads the user's choice.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
