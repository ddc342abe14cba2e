/*
 * Lists late reminders in a RecyclerView, with three contact actions per row. Text-message and
 * phone taps go to the host through CallBack with the row's phone. The third tap is handled here:
 * if the com.whatsapp package is installed and enabled, sendWhatsappMessage opens a chat with that
 * phone; otherwise a dialog offers to open the package's store page. The three private helpers
 * each use the context passed to the constructor, and two of them start activities from it.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LateRemindersAdapter extends RecyclerView.Adapter<LateRemindersAdapter.ViewHolder> {

    /**
     * Implemented by the host, which receives the tapped row's raw phone string for texting or
     * calling.
     */
    public interface CallBack {
        void onMessageClick(String phone);

        void onPhoneClick(String phone);
    }

    Context context;
    ArrayList<RemindersModel> arrayList;
    CallBack callBack;
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

    public LateRemindersAdapter(Context context, ArrayList<RemindersModel> arrayList, CallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public LateRemindersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_today_reminders, viewGroup, false);
        return new LateRemindersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LateRemindersAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.tv_name.setText(arrayList.get(position).getName());
        // Puts the saved currency in front of the amount, so currency "USD" and amount "40" give
        // "USD 40". With no currency saved, the text starts with a space.
        viewHolder.tv_amount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "")
                + " " + arrayList.get(position).getAmount());
        // The name's first character, upper-cased, serves as the avatar letter. An empty name
        // would make substring throw.
        viewHolder.tv_letter.setText(arrayList.get(position).getName().substring(0, 1).toUpperCase());

        // MULTIPLY tints all three icons with the primary colour on every bind.
        viewHolder.iv_whatsapp.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        viewHolder.iv_phone.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        viewHolder.iv_text_message.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        viewHolder.iv_text_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onMessageClick(arrayList.get(position).getPhone());
            }
        });

        viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onPhoneClick(arrayList.get(position).getPhone());
            }
        });

        viewHolder.iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package is checked at tap time, not at bind time, so installing or enabling
                // it while the list is open takes effect on the next tap.
                if (isAppInstalled("com.whatsapp")) {
                    sendWhatsappMessage(arrayList.get(position).getPhone());
                } else {

                    // The dialog's yes button opens the store page; its no button only dismisses
                    // the dialog.
                    new AlertDialog.Builder(context)
                            .setMessage(context.getResources().getString(R.string.want_to_install_whatsapp))
                            .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    installAppFromAppStore();
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_letter, tv_name, tv_amount;
        ImageView iv_whatsapp, iv_phone, iv_text_message;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_letter = itemView.findViewById(R.id.tv_letter);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            iv_whatsapp = itemView.findViewById(R.id.iv_whatsapp);
            iv_phone = itemView.findViewById(R.id.iv_phone);
            iv_text_message = itemView.findViewById(R.id.iv_text_message);
        }
    }

    //returns true if the given app is installed and enabled
    private boolean isAppInstalled(String packageName) {
        // A missing package makes getPackageInfo throw NameNotFoundException, which the catch maps
        // to false. Otherwise the enabled flag of the package's ApplicationInfo decides the
        // result.
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    //if whatsapp is not installed, open app store
    private void installAppFromAppStore() {
        try {
            // The market: scheme opens the store app's page for com.whatsapp. If no activity
            // handles that scheme, startActivity throws ActivityNotFoundException, and the catch
            // opens the same page over https.
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.whatsapp"));
            context.startActivity(appStoreIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp"));
            context.startActivity(webIntent);
        }
    }

    //whatsapp integration
    private void sendWhatsappMessage(String phNumber) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // The phone goes into the send URL exactly as given. The text parameter is the UTF-8
            // encoding of an empty string, so the chat opens with no draft. URLEncoder.encode
            // declares UnsupportedEncodingException, and the broad catch absorbs it.
            String url = "https://api.whatsapp.com/send?phone=" + phNumber + "&text=" + URLEncoder.encode("", "UTF-8");
            // Binding the intent to the package means only that app may handle the URL. When it
            // cannot, resolveActivity returns null, and then nothing is started and no message is
            // shown.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
