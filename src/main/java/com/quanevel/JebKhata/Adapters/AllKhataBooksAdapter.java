/*
 * Lists the user's khata books, marking each as personal or business with matching text and icon
 * colours. A tap passes the book's id, category, name and business name to the Callback. A long
 * press asks for confirmation in an AlertDialog and, on yes, calls deleteKhatabook with the id,
 * position and name. The adapter only reports these events; the Callback's owner decides what
 * opening or deleting means.
 */
package com.quanevel.JebKhata.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.AllKhataBooksModel;
import com.quanevel.JebKhata.R;

import java.util.ArrayList;

public class AllKhataBooksAdapter extends RecyclerView.Adapter<AllKhataBooksAdapter.ViewHolder> {
    Context context;
    ArrayList<AllKhataBooksModel.AllKhatasArrayList> allKhataBooksArrayList;
    Callback callback;

    public AllKhataBooksAdapter(Context context, ArrayList<AllKhataBooksModel.AllKhatasArrayList> allKhataBooksArrayList, Callback callback) {
        this.context = context;
        this.allKhataBooksArrayList = allKhataBooksArrayList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.items_allkhatabooks, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tv_khata_name.setText(allKhataBooksArrayList.get(position).getKhata_name());
        // Category "0" is personal, shown in the primary colour. Any other value is shown as
        // business in red, and a null category would throw.
        if (allKhataBooksArrayList.get(position).getCategory().equalsIgnoreCase("0")) {
            holder.iv_icon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            holder.tv_khata_type.setText(context.getResources().getString(R.string.personal_khatabook));
            holder.tv_khata_type.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.tv_khata_type.setText(context.getResources().getString(R.string.business_khatabook));
            holder.tv_khata_type.setTextColor(context.getResources().getColor(R.color.red));
            holder.iv_icon.setColorFilter(context.getResources().getColor(R.color.red));
        }
        holder.cv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The business name is passed as stored, whatever the book's category is.
                callback.onClick(allKhataBooksArrayList.get(position).getId(), allKhataBooksArrayList.get(position).getCategory(),
                        allKhataBooksArrayList.get(position).getKhata_name(), allKhataBooksArrayList.get(position).getBusiness_name());
            }
        });

        holder.cv_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The dialog only asks for confirmation: deletion happens in the callback, and
                // "no" just dismisses it.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.delete_user_alert))
                        .setMessage(context.getResources().getString(R.string.delete_user_message))
                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With no callback, a confirmed delete does nothing.
                                if (callback != null) {
                                    callback.deleteKhatabook(allKhataBooksArrayList.get(position).getId(), position, allKhataBooksArrayList.get(position).getKhata_name());
                                }
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return allKhataBooksArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_khata_name, tv_khata_type;
        CardView cv_main;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cv_main = itemView.findViewById(R.id.cv_main);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_khata_name = itemView.findViewById(R.id.tv_khata_name);
            tv_khata_type = itemView.findViewById(R.id.tv_khata_type);
        }
    }

    /**
     * Implemented by the screen that owns the list; the adapter calls it but never changes the
     * list itself.
     */
    public interface Callback {
        void onClick(String id, String category, String khataName, String businessName);
        void deleteKhatabook(String id, int pos, String name);
    }
}
