/*
 * Binds reminder records to rows that show the name's capitalised first letter, the name, the
 * reminder date as dd/MM/yyyy, and the amount prefixed with the currency saved in preferences;
 * these rows have no actions.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.RemindersModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UpcomingRemindersAdapter extends RecyclerView.Adapter<UpcomingRemindersAdapter.ViewHolder> {

    Context context;
    /**
     * Shared across binds. getDate must return a Date or Number, since DateFormat.format rejects
     * other types with IllegalArgumentException.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    ArrayList<RemindersModel> arrayList;

    public UpcomingRemindersAdapter(Context context, ArrayList<RemindersModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public UpcomingRemindersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_upcoming_reminders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpcomingRemindersAdapter.ViewHolder holder, final int position) {

        String date = formatter.format(arrayList.get(position).getDate());

        holder.tv_name.setText(arrayList.get(position).getName());
        holder.tv_date.setText(date);
        // Read on every bind, so a currency changed in preferences applies to rows bound
        // afterwards.
        String currency = PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "");
        holder.tv_amount.setText(currency + " " + arrayList.get(position).getAmount());
        // An empty name throws StringIndexOutOfBoundsException here; a one-letter name shows that
        // letter in upper case.
        holder.tv_letter.setText(arrayList.get(position).getName().substring(0, 1).toUpperCase());

    }

    @Override
    public int getItemCount() {
        // Counts straight from the list held by reference, so the caller must notify the adapter
        // after changing it.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_letter, tv_amount, tv_date, tv_name;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_letter = itemView.findViewById(R.id.tv_letter);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
