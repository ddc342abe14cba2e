/*
 * Shows contacts in a RecyclerView, each row with an add control that passes the contact back to
 * the host. Binding strips dashes from the phone, draws a coloured first letter, and fills in the
 * name and phone. The CallBack given at construction receives the name and the cleaned phone when
 * the control is tapped.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.ContactList;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    /**
     * Implemented by the host, which decides what adding the tapped contact does.
     */
    public interface CallBack {
        void onButtonClick(String name,String phone);
    }

    Context context;
    ArrayList<ContactList> contactsArrayList;
    CallBack callBack;

    public ContactsAdapter(ArrayList<ContactList> contactsArrayList, Context context, CallBack callBack) {
        this.contactsArrayList = contactsArrayList;
        this.context = context;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_contacts, viewGroup, false);
        return new ContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsAdapter.ViewHolder viewHolder, final int position) {
        String name = contactsArrayList.get(position).getName();
        // Removes every dash, so "12-34-56" becomes "123456". The same cleaned value is both shown
        // and sent to the callback.
        final String phone = contactsArrayList.get(position).getPhone().replace("-","");

        viewHolder.tv_first_letter.setBackground(CommonMethods.setRandomColors(context));
        // An empty name would make substring(0, 1) throw, so every contact needs at least one
        // character in its name.
        viewHolder.tv_first_letter.setText(name.substring(0,1));
        viewHolder.tv_customer_name.setText(name);
        viewHolder.tv_customer_phone.setText(phone);

        viewHolder.tv_add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At tap time the name is read from the list again, using the position captured at
                // bind.
                callBack.onButtonClick(contactsArrayList.get(position).getName(), phone);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView keeps recycled
        // holders per type, so one row's holder is never rebound for another position, and each
        // row inflates its own view.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_customer_name, tv_customer_phone, tv_first_letter, tv_add_contacts;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            tv_customer_phone = itemView.findViewById(R.id.tv_customer_phone);
            tv_first_letter = itemView.findViewById(R.id.tv_letter);
            tv_add_contacts = itemView.findViewById(R.id.tv_add_contacts);
        }
    }
}
