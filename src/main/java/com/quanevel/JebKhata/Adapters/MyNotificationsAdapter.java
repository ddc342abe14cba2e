/*
 * Fills rows of my_notifications_row from a list of MyTransectionsResponse items, showing each
 * item's message and its creation time rewritten for display. RecyclerView inflates a row through
 * onCreateViewHolder, which caches the row's two TextViews in Viewholder, then calls
 * onBindViewHolder for each position. getItemCount reads the size of the list passed to the
 * constructor, which the adapter keeps and reads directly.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.MyTransectionsResponse;
import com.quanevel.JebKhata.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyNotificationsAdapter extends RecyclerView.Adapter<MyNotificationsAdapter.Viewholder> {

    private Context context;
    private ArrayList<MyTransectionsResponse> data;
    public MyNotificationsAdapter(Context context, ArrayList<MyTransectionsResponse> data) {
        this.context = context;
        this.data = data;

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_notifications_row,parent,false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int i) {
        viewholder.msg.setText(data.get(i).getMsg());
        // Parses the stored 24-hour form; the display form below switches to a 12-hour clock with
        // an AM/PM marker and a short month name, so hour 14 is shown as 02 with PM.
        SimpleDateFormat pdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = pdf.parse(data.get(i).getCreatedAt());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat tdf= new SimpleDateFormat("dd/MMM/yyyy hh:mm:ss aa");
        // A createdAt in another form is shown as it came.
        String timeStampStr = date == null ? data.get(i).getCreatedAt() : tdf.format(date);
        viewholder.date.setText(timeStampStr);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        TextView msg, date;
        Viewholder (View view){
            super(view);
            msg = view.findViewById(R.id.msg);
            date = view.findViewById(R.id.date);
        }
    }
}
