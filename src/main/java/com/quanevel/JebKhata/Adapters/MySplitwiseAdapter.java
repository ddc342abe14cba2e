/*
 * Shows transaction entries as cards, each with who made it, its time, its amount and its message,
 * plus a day header above an entry wherever the day changes. onBindViewHolder parses created_at
 * and passes the millis to Viewholder.dateFormat, which labels this entry's day and compares that
 * label with the previous entry's. The saved "mobile" preference decides whether a row shows "You"
 * and gets the highlighted card colour, and the saved "currency" preference prefixes the amount.
 * The Context must be a SplitwiseTransectionsActivity: every bind calls its settxtVisibilty, and a
 * long press on a row calls its deleteAlert.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.SplitwiseTransectionsActivity;
import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.CommonMethods;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MySplitwiseAdapter extends RecyclerView.Adapter<MySplitwiseAdapter.Viewholder> implements View.OnLongClickListener {

    /**
     * Read by position both here and in dateFormat, so the order of entries decides where headers
     * appear: a header shows whenever an entry's day label differs from the one before it.
     */
    private List<SplitwiseTransectionsModal> data;
    /**
     * Cast to SplitwiseTransectionsActivity on each bind and on each long press, so any other
     * Context throws ClassCastException.
     */
    private Context context;

    public MySplitwiseAdapter(Context context, List<SplitwiseTransectionsModal> data) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.splitwise_item, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, final int position) {

        // created_at must match yyyy-MM-dd HH:mm:ss; on a ParseException dateFormat is not called,
        // so the header is left in whatever state the holder had, and date stays null, which makes
        // the time text below empty.
        String time = data.get(position).getCreated_at();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
            long millis = date.getTime();
            viewholder.dateFormat(millis, viewholder.createdDate, position, data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 12-hour time with the AM/PM marker after a colon, so hour 14 and minute 5 give 02:05:PM.
        SimpleDateFormat sd = new SimpleDateFormat("hh:mm:aa");

        // An entry counts as the user's own when its phone contains the saved mobile as a
        // substring, so a saved number still matches a phone stored with a prefix in front of it.
        String mobile = PreferenceConnector.getInstance(context).loadSavedPreferences("mobile", "");
        if (data.get(position).getPhone().contains(mobile)) {
            viewholder.groupUsername.setText("You");
        } else {
            // app_username is preferred unless it is null, empty or the text NULL in any letter
            // case; otherwise the entry's name is shown, with each word capitalised.
            if (data.get(position).getApp_username() != null && !data.get(position).getApp_username().equalsIgnoreCase("") && !data.get(position).getApp_username().equalsIgnoreCase("NULL")) {
                viewholder.groupUsername.setText(getCapsSentences(data.get(position).getApp_username()));

            } else {
                viewholder.groupUsername.setText(getCapsSentences(data.get(position).getName()));
            }
        }

        String strDate = date != null ? sd.format(date) : "";
        viewholder.groupUsertime.setText(strDate);
        // The amount text must parse as a double, or Double.parseDouble throws
        // NumberFormatException; the value goes through
        // CommonMethods.convertFromScientificNotation and is shown after the saved currency and a
        // space.
        viewholder.groupUserAmount.setText(PreferenceConnector.getInstance(context).loadSavedPreferences("currency", "")
                + " " + CommonMethods.convertFromScientificNotation(Double.parseDouble(data.get(position).getAmount())));
        viewholder.groupUserMessage.setText(data.get(position).getMsg());

        // Runs on every bind, since a bound position implies a non-empty list, and needs the
        // context to be a SplitwiseTransectionsActivity.
        if (data.size() != 0) {
            ((SplitwiseTransectionsActivity) context).settxtVisibilty();
        }

        try {
            // Same ownership test as the name choice above: own entries get myTxnColor, others
            // white. Only Resources.NotFoundException is caught, so a null phone still throws from
            // requireNonNull.
            if (Objects.requireNonNull(data.get(position).getPhone()).contains(PreferenceConnector.getInstance(context)
                    .loadSavedPreferences("mobile", ""))) {
                viewholder.splitCardLyt.setCardBackgroundColor(context.getResources().getColor(R.color.myTxnColor));
            } else {
                viewholder.splitCardLyt.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // A new listener on each bind captures this bind's position; it passes the entry id and
        // that position to deleteAlert and returns true to consume the long press.
        viewholder.transactionLyt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((SplitwiseTransectionsActivity) context).deleteAlert(data.get(position).getId(), position);
                return true;
            }
        });
    }

    /**
     * Lower-cases the whole string, then upper-cases the first character of each space-separated
     * word, e.g. "hELLO wORLD" becomes "Hello World"; empty pieces from repeated spaces are skipped.
     */
    private String getCapsSentences(String tagName) {
        String[] splits = tagName.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < splits.length; i++) {
            String eachWord = splits[i];
            // A space goes before each non-empty word after the first, so "ab  cd" splits into ab,
            // an empty piece and cd, and is rebuilt as "Ab Cd" with one space.
            if (i > 0 && eachWord.length() > 0) {
                sb.append(" ");
            }
            String cap = eachWord.length() > 0 ? eachWord.substring(0, 1).toUpperCase() + eachWord.substring(1) : "";
            sb.append(cap);
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every later
     * bind; as an inner class, its dateFormat reads the adapter's context.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        TextView groupUsername, createdDate, groupUsertime, groupUserAmount, groupUserMessage;
        CardView splitCardLyt;
        LinearLayout transactionLyt;


        public Viewholder(@NonNull View view) {
            super(view);

            splitCardLyt = view.findViewById(R.id.splitCardLyt);
            groupUsername = view.findViewById(R.id.groupUsername);
            createdDate = view.findViewById(R.id.createdDate);
            groupUsertime = view.findViewById(R.id.groupUsertime);
            groupUserAmount = view.findViewById(R.id.groupUserAmount);
            groupUserMessage = view.findViewById(R.id.groupUserMessage);
            transactionLyt = view.findViewById(R.id.transactionLyt);

        }

        // Shows the date header for the first item, and afterwards only when the day label differs from the previous item's
        public void dateFormat(Long millis, TextView headerDateTv, int position,
                               List<SplitwiseTransectionsModal> items) {

            // The first entry has no predecessor, so its header is always shown with its own day
            // label, computed from the millis argument.
            if (position == 0) {

                Calendar currentdate = Calendar.getInstance();
                currentdate.setTimeInMillis(millis);

                String datestring;
                datestring = currentdate.get(Calendar.DATE) + "/"
                        + (currentdate.get(Calendar.MONTH) + 1) + "/"
                        + currentdate.get(Calendar.YEAR);

                Calendar pastdate = Calendar.getInstance();
                pastdate.setTimeInMillis(millis);

                Calendar cal_now = Calendar.getInstance();
                String dateString = "";
                DateFormat pastCal = new SimpleDateFormat("dd-MMMM-yyyy");

                // "today" and "yesterday" are chosen by comparing the year and the day of the year.
                // Any other case uses the full "dd-MMMM-yyyy" form.
                if (cal_now.get(Calendar.YEAR) == pastdate.get(Calendar.YEAR)
                        && cal_now.get(Calendar.DAY_OF_YEAR) == pastdate.get(Calendar.DAY_OF_YEAR)) {

                    dateString = context.getString(R.string.today);

                } else if (cal_now.get(Calendar.YEAR) == pastdate.get(Calendar.YEAR)
                        && cal_now.get(Calendar.DAY_OF_YEAR) - pastdate.get(Calendar.DAY_OF_YEAR) == 1) {
                    dateString = context.getString(R.string.yesterday);
                } else if (cal_now.get(Calendar.YEAR) == pastdate
                        .get(Calendar.YEAR)) {
                    // DateFormat.format accepts a Number and treats it as epoch milliseconds, so
                    // the long is formatted without building a Date.
                    dateString = pastCal.format(millis);
                } else {
                    dateString = pastCal.format(millis);
                }
                headerDateTv.setText(dateString);
                headerDateTv.setVisibility(View.VISIBLE);

            } else {

                // The previous entry's created_at is parsed again to get its label; if parsing
                // fails, millisecondsOne stays 0 and the label is the date at epoch 0.
                String time = items.get(position - 1).getCreated_at();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                long millisecondsOne = 0;
                try {
                    date = sdf.parse(time);
                    millisecondsOne = date.getTime();
                    System.out.println("Date in milli :: " + millisecondsOne);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar currentdate = Calendar.getInstance();
                currentdate.setTimeInMillis(millisecondsOne);

                String datestring;
                datestring = currentdate.get(Calendar.DATE) + "/"
                        + (currentdate.get(Calendar.MONTH) + 1) + "/"
                        + currentdate.get(Calendar.YEAR);

                Calendar pastdate = Calendar.getInstance();
                pastdate.setTimeInMillis(millisecondsOne);
                Calendar cal_now = Calendar.getInstance();
                String dateString = "";
                DateFormat pastCal = new SimpleDateFormat("dd-MMMM-yyyy");

                if (cal_now.get(Calendar.YEAR) == pastdate.get(Calendar.YEAR)
                        && cal_now.get(Calendar.DAY_OF_YEAR) == pastdate.get(Calendar.DAY_OF_YEAR)) {
                    dateString = context.getString(R.string.today);

                } else if (cal_now.get(Calendar.YEAR) == pastdate.get(Calendar.YEAR)
                        && cal_now.get(Calendar.DAY_OF_YEAR) - pastdate.get(Calendar.DAY_OF_YEAR) == 1) {
                    dateString = context.getString(R.string.yesterday);
                } else if (cal_now.get(Calendar.YEAR) == pastdate
                        .get(Calendar.YEAR)) {
                    dateString = pastCal.format(millisecondsOne);
                } else {
                    dateString = pastCal.format(millisecondsOne);
                }

                // The current entry is parsed again from items rather than taken from the millis
                // argument, which is used only at position 0.
                String time1 = items.get(position).getCreated_at();

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = null;
                long millisecondsTwo = 0;
                try {
                    date1 = sdf1.parse(time1);
                    millisecondsTwo = date1.getTime();
                    System.out.println("Date in milli :: " + millisecondsTwo);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                Calendar currentdate1 = Calendar.getInstance();
                currentdate1.setTimeInMillis(millisecondsTwo);

                String datestring1;
                datestring1 = currentdate1.get(Calendar.DATE) + "/"
                        + (currentdate1.get(Calendar.MONTH) + 1) + "/"
                        + currentdate1.get(Calendar.YEAR);

                Calendar pastdate1 = Calendar.getInstance();
                pastdate1.setTimeInMillis(millisecondsTwo);
                Calendar cal_now1 = Calendar.getInstance();
                String dateString1 = "";
                DateFormat pastCal1 = new SimpleDateFormat("dd-MMMM-yyyy");

                if (cal_now1.get(Calendar.YEAR) == pastdate1.get(Calendar.YEAR)
                        && cal_now1.get(Calendar.DAY_OF_YEAR) == pastdate1.get(Calendar.DAY_OF_YEAR)) {
                    dateString1 = context.getString(R.string.today);

                } else if (cal_now1.get(Calendar.YEAR) == pastdate1.get(Calendar.YEAR)
                        && cal_now1.get(Calendar.DAY_OF_YEAR) - pastdate1.get(Calendar.DAY_OF_YEAR) == 1) {
                    dateString1 = context.getString(R.string.yesterday);
                } else if (cal_now1.get(Calendar.YEAR) == pastdate1
                        .get(Calendar.YEAR)) {
                    dateString1 = pastCal1.format(millisecondsTwo);
                } else {
                    dateString1 = pastCal1.format(millisecondsTwo);
                }

                // Equal labels, compared ignoring case, mean both entries fall on the same day, so
                // the header is hidden with GONE and takes no space; otherwise the current entry's
                // label is shown.
                if (dateString.equalsIgnoreCase(dateString1)) {
                    headerDateTv.setVisibility(View.GONE);
                } else {
                    // Both branches set visibility because RecyclerView reuses holders, so a
                    // header hidden for one entry would otherwise stay hidden for the next entry
                    // bound to the same holder.
                    headerDateTv.setVisibility(View.VISIBLE);
                    headerDateTv.setText(dateString1);
                }
            }
        }


    }
}
