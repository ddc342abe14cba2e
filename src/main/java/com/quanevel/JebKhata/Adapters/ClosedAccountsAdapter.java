/*
 * Lists closed khata accounts in a RecyclerView and lets each one be reopened through the remote
 * API. Binding capitalises the name and address and draws a coloured initial. Tapping the row's
 * reopen control calls enableKhatUser, which shows the Loader and sends the request with Retrofit;
 * on a confirmed success it removes the row from the shared list and notifies the adapter. Every
 * response path hides the Loader, and failures appear as a toast.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Loader.Loader;
import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.CommonVariables;
import com.quanevel.JebKhata.WebServices.ApiClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosedAccountsAdapter extends RecyclerView.Adapter<ClosedAccountsAdapter.Viewholder> {

    private Context context;
    private ArrayList<AllChildsInKhataModel.Respones> allChildsList;
    /**
     * Sent, trimmed, with every reopen request, together with the row's own id.
     */
    private String khataId;

    public ClosedAccountsAdapter(Context context, ArrayList<AllChildsInKhataModel.Respones> allChildsList, String khataId) {
        this.context = context;
        this.allChildsList = allChildsList;
        this.khataId = khataId;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.closed_accounts_row, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {
        String name = allChildsList.get(position).getName();
        String address = allChildsList.get(position).getAddress();

        // Upper-cases only the first character and keeps the rest, so "alpha shop" becomes "Alpha
        // shop". An empty name makes substring(0, 1) throw, so names must be non-empty.
        String capitalizedName = name.substring(0, 1).toUpperCase() + name.substring(1);
        String firstLetterName = capitalizedName.substring(0, 1);

        String capitalizedAddress = "";
        // Addresses may be empty. In that case capitalisation is skipped and the address cell is
        // set to "".
        if (!address.equalsIgnoreCase(""))
            capitalizedAddress = address.substring(0, 1).toUpperCase() + address.substring(1);

        // CommonMethods supplies the letter's background on every bind.
        viewholder.tv_letter.setBackground(CommonMethods.setRandomColors(context));
        viewholder.tv_letter.setText(firstLetterName);
        viewholder.tv_customer_name.setText(capitalizedName);
        viewholder.tv_customer_address.setText(capitalizedAddress);

        viewholder.openAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound.
                enableKhatUser(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return allChildsList.size();
    }

    private void enableKhatUser(final int position) {
        Loader.show(context);
        // Calls the API's disableKhataUser with the action "disable_khata_user", the trimmed
        // khataId, the row's id and the value "0". The result arrives asynchronously on the
        // Retrofit callback.
        ApiClient.getApi().disableKhataUser("disable_khata_user", khataId.trim(),
                allChildsList.get(position).getId(), "0").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Loader.hide();
                // Success needs a successful HTTP response with code 200 and also a body whose
                // "status" field reads "true". Anything else takes an error branch.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().get("status").getAsString().equalsIgnoreCase("true")) {

                        // The item is removed from the list before notifying, so the adapter's
                        // count matches the items it reports. notifyItemRangeChanged then rebinds
                        // the following rows, so their captured positions shift down by one.
                        allChildsList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, allChildsList.size());

                    } else {
                        // Shows the body's "Message" when present. A missing field or a null body
                        // throws, and the catch falls back to the generic string.
                        try {
                            Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    try {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Loader.hide();
                // When CommonVariables.connected is false, the failure produces no toast.
                if (CommonVariables.connected)
                    Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the row's views, including the reopen control, at creation.
     */
    class Viewholder extends RecyclerView.ViewHolder {
        TextView tv_customer_name, tv_customer_address, tv_letter, openAgainBtn;

        Viewholder(@NonNull View itemView) {
            super(itemView);
            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            tv_customer_address = itemView.findViewById(R.id.tv_customer_address);
            tv_letter = itemView.findViewById(R.id.tv_letter);
            openAgainBtn = itemView.findViewById(R.id.openAgainBtn);
        }
    }
}
