/*
 * Binds a list of reminder records to rows that show the name's capitalised first letter, the
 * name, and the amount prefixed with the currency saved in preferences, plus message, phone and
 * WhatsApp icons. Message and phone taps only pass the row's phone number to the CallBack supplied
 * by the host screen. The WhatsApp tap is handled here: isAppInstalled chooses between
 * sendWhatsappMessage, which opens a chat with that number, and a yes/no dialog whose yes runs
 * installAppFromAppStore.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TodayRemindersAdapter extends RecyclerView.Adapter<TodayRemindersAdapter.ViewHolder> {

    Context context;
    CallBack callBack;
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    ArrayList<RemindersModel> arrayList;

    public TodayRemindersAdapter(Context context, ArrayList<RemindersModel> arrayList, CallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }

    @Override
    public TodayRemindersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_today_reminders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TodayRemindersAdapter.ViewHolder holder, final int position) {

        holder.tv_name.setText(arrayList.get(position).getName());
        // Read on every bind, so a currency changed in preferences shows on rows bound afterwards.
        String currency = PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "");
        holder.tv_amount.setText(currency + " " + arrayList.get(position).getAmount());
        // An empty name throws StringIndexOutOfBoundsException here, and a null name throws
        // NullPointerException.
        holder.tv_letter.setText(arrayList.get(position).getName().substring(0, 1).toUpperCase());

        // MULTIPLY blends colorPrimary into each icon's own pixels, giving the three icons one
        // theme tint.
        holder.iv_whatsapp.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        holder.iv_phone.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        holder.iv_text_message.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

        holder.iv_text_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides how to send the message; the adapter only passes the stored
                // phone string.
                callBack.onMessageClick(arrayList.get(position).getPhone());
            }
        });
        holder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onPhoneClick(arrayList.get(position).getPhone());
            }
        });
        holder.iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap rather than at bind, so an install made while the list is
                // open is picked up.
                if (isAppInstalled("com.whatsapp")) {
                    sendWhatsappMessage(arrayList.get(position).getPhone());
                } else {
                    new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.want_to_install_whatsapp)).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            installAppFromAppStore();
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_letter, tv_amount, tv_name;
        ImageView iv_whatsapp, iv_phone, iv_text_message;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_letter = itemView.findViewById(R.id.tv_letter);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            iv_whatsapp = itemView.findViewById(R.id.iv_whatsapp);
            iv_phone = itemView.findViewById(R.id.iv_phone);
            iv_text_message = itemView.findViewById(R.id.iv_text_message);
        }
    }

    /**
     * True only when the package is installed and enabled. A missing package raises
     * NameNotFoundException and gives false, a disabled one gives false through the enabled flag,
     * and both lead to the install prompt.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tries the store app's market URI first and, when no activity handles it, opens the store's
     * web page instead.
     */
    private void installAppFromAppStore() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp")));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp")));
        }
    }

    private void sendWhatsappMessage(String mobile) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // URLEncoder turns the single-space text into "+", so the chat opens with a blank
            // prefilled message; the phone goes into the URL unencoded, as stored.
            String url = "https://api.whatsapp.com/send?phone=" + mobile + "&text=" + URLEncoder.encode(" ", "UTF-8");
            // Setting the package restricts the intent to the WhatsApp app, not a browser or
            // chooser.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));

            // If no activity resolves, the tap does nothing; the catch also covers the checked
            // encoding exception URLEncoder declares.
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Implemented by the host screen; both methods receive the tapped row's raw phone string.
     */
    public interface CallBack{
        void onMessageClick(String phone);
        void onPhoneClick(String phone);
    }
}
