/*
 * Lists group members with a name label, phone number and call icon, matching each phone against
 * the mobile number saved in preferences to find the current user. A matching row is labelled
 * "You" and tinted. Other rows show the app username, or the stored name when that username is
 * empty or "NULL" in any case. Tapping the call icon opens the dialer with the member's phone
 * filled in, without placing the call.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.GroupDetailModal.MembersModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.util.List;
import java.util.Objects;

public class ViewMemberAdapter extends RecyclerView.Adapter<ViewMemberAdapter.Viewholder> {

    List<MembersModal> membersList;
    Context context;

    public ViewMemberAdapter(List<MembersModal> membersList, Context context) {
        this.membersList = membersList;
        this.context = context;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, while binds use the context passed in for
        // preferences, colours and starting the dialer.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_members_items, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, final int position) {
        String mobile = PreferenceConnector.getInstance(context).loadSavedPreferences("mobile", "");
        // The match is a substring test, so a member phone that carries a country-code prefix
        // still matches the saved local number.
        if (membersList.get(position).getPhone().contains(mobile)) {
            holder.viewMembersName.setText("You");
        } else if (membersList.get(position).getApp_username().equalsIgnoreCase("")||membersList.get(position).getApp_username().equalsIgnoreCase("NULL")) {
            holder.viewMembersName.setText(membersList.get(position).getName());
        } else {
            holder.viewMembersName.setText(membersList.get(position).getApp_username());
        }
        holder.viewMembersNumber.setText(membersList.get(position).getPhone());

        // My own row is tinted, matched as the label is. A null phone throws here.
        if (Objects.requireNonNull(membersList.get(position).getPhone()).contains(PreferenceConnector.getInstance(context).loadSavedPreferences("mobile", ""))) {
            holder.splitTxnCard.setCardBackgroundColor(context.getResources().getColor(R.color.card_profile));
        } else {
            holder.splitTxnCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.viewMembersCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = membersList.get(position).getPhone();
                // ACTION_DIAL only fills in the dialer, so no call permission is needed; fromParts
                // escapes the number into a tel URI.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list's size, so an empty list yields no rows.
        if (membersList.size() == 0) {
            return 0;
        } else {
            return membersList.size();
        }
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        TextView viewMembersName;
        TextView viewMembersNumber;
        CardView splitTxnCard;
        ImageView viewMembersCall;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            viewMembersName = itemView.findViewById(R.id.viewMembersName);
            viewMembersNumber = itemView.findViewById(R.id.viewMembersNumber);
            splitTxnCard = itemView.findViewById(R.id.splitTxnCard);
            viewMembersCall = itemView.findViewById(R.id.viewMembersCall);
        }
    }
}
