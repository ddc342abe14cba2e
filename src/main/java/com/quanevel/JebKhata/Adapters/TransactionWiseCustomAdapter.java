/*
 * Shows one row per interest detail entry: its date reformatted for display, its interest rounded
 * to two decimals and coloured by credit or debit, and its transaction amount. Both amounts are
 * prefixed with the currency saved in preferences.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Models.CalculateTransactionWiseNetInterestModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionWiseCustomAdapter extends RecyclerView.Adapter<TransactionWiseCustomAdapter.ViewHolder> {

    Context context;
    ArrayList<CalculateTransactionWiseNetInterestModel.DetailList> arrayList;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public TransactionWiseCustomAdapter(Context context, ArrayList<CalculateTransactionWiseNetInterestModel.DetailList> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public TransactionWiseCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_interestlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionWiseCustomAdapter.ViewHolder holder, int position) {
        // A new formatter on each bind parses the stored yyyy-MM-dd date string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String finalDate = "";
        Date date;
        // A date that fails to parse is logged and the date cell shows an empty string. The medium
        // UK style prints day, abbreviated month and year.
        try {
            date = format.parse(arrayList.get(position).getDate());
            finalDate =  DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tv_date.setText(finalDate);

        // HALF_EVEN rounds ties to the even digit, so 2.125 shows as 2.12 while 2.375 shows as
        // 2.38.
        BigDecimal interest = new BigDecimal(arrayList.get(position).getInterest()).setScale(2, RoundingMode.HALF_EVEN);

        String currency = PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "");
        holder.tv_interest.setText(currency + " " + interest);

        // Any type other than "credit" in any letter case, such as "debit", colours the interest
        // red; a null type throws.
        if (arrayList.get(position).getType().equalsIgnoreCase("credit")) {
            holder.tv_interest.setTextColor(context.getResources().getColor(R.color.green_dark));
        } else {
            holder.tv_interest.setTextColor(context.getResources().getColor(R.color.red));
        }

        // The transaction value is shown as stored, without the two-decimal rounding applied to
        // interest.
        holder.tv_transaction.setText(currency + " " + arrayList.get(position).getTransaction());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date, tv_transaction, tv_interest;

        public ViewHolder(View itemView) {
            super(itemView);
            // The date text goes into the layout's tv_month view.
            tv_date = itemView.findViewById(R.id.tv_month);
            tv_transaction = itemView.findViewById(R.id.tv_transactions);
            tv_interest = itemView.findViewById(R.id.tv_interest);
        }
    }
}
