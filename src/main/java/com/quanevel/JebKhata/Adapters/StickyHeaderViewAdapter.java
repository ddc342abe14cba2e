/*
 * Binds a list of transactions to a sticky-header RecyclerView in which each adapter position is
 * one entry of data. View type 1 gets a header row and any other type gets an item row. Both row
 * kinds parse the entry's created_at with the pattern yyyy-MM-dd HH:mm:ss and pass the millis to
 * their dateFormat, which labels the row through dayLabel and hides the label when the previous
 * entry's label is the same. Item rows also show the entry's name, amount and clock time. Taps on
 * either row kind only raise a toast.
 */
package com.quanevel.JebKhata.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.AbstractClasses.CustomerData;
import com.quanevel.JebKhata.AbstractClasses.HeaderDataImp;
import com.quanevel.JebKhata.Models.SplitwiseTransectionsModal;
import com.quanevel.JebKhata.R;
import com.saber.stickyheader.stickyView.StickHeaderRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StickyHeaderViewAdapter extends StickHeaderRecyclerView<CustomerData, HeaderDataImp>
{

    Context context;
    /**
     * Read directly by adapter position for headers and items alike, and its size is the item
     * count, so a header position also uses up one entry.
     */
    ArrayList<SplitwiseTransectionsModal> data;

    public StickyHeaderViewAdapter(Context context, ArrayList<SplitwiseTransectionsModal> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected int getViewType(int position) {
        // Defers to the library's own choice of view type; onCreateViewHolder treats 1 as the
        // header type.
        return super.getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 inflates an item row, so an unexpected type still gets an item
        // holder.
        if (viewType != 1) {
            return new ItemListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.splitwise_item, parent, false));
        }
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false));
    }

    /**
     * No bounds check here: position must lie inside data.
     */
    private SplitwiseTransectionsModal getItem(int position) {
        return data.get(position);
    }

    /**
     * "Today" or "yestraday" when calendar falls on today or yesterday, decided from the year and
     * the day of the year, so an entry from another month or year is taken for neither; anything
     * else is its day, full month name and year.
     */
    private static String dayLabel(Calendar calendar) {
        // yesterday is today moved back one day with Calendar.add. On the first day of a year it
        // lands on the last day of the year before, so the YEAR and DAY_OF_YEAR check below still
        // matches an entry from that day.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "yestraday";
        }
        // Pattern dd-MMMM-yyyy with the default locale: the 5th of March gives 05-March- followed
        // by the four-digit year.
        return new SimpleDateFormat("dd-MMMM-yyyy").format(calendar.getTime());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {

            // The header label comes from the entry at this same position. If parsing throws,
            // setText is never reached and the holder keeps whatever text it last had.
            String myDate = data.get(position).getCreated_at();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            long millis = 0;
            try {
                // Parsing uses the device's default time zone, so the millis, and every day label
                // built from them, are in local time.
                date = sdf.parse(myDate);
                // Header rows pass sticky_header as the target, so a header can be set to GONE
                // when its day label equals the previous entry's.
                millis = date.getTime();

                ((HeaderViewHolder) holder).dateFormat(millis, ((HeaderViewHolder) holder).sticky_header, position, data);

                Log.e("finaldate", String.valueOf(millis));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ((HeaderViewHolder) holder).sticky_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header tap only shows a toast and changes no data.
                    Toast.makeText(context, "You Clicked header", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (holder instanceof ItemListViewHolder) {

            // Same parse as in the header branch. If it fails, date stays null and the createdDate
            // label is not updated.
            String myDate =  data.get(position).getCreated_at();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            long millis = 0;
            try {
                date = sdf.parse(myDate);
                millis = date.getTime();
                ((ItemListViewHolder) holder).dateFormat(millis, ((ItemListViewHolder) holder).createdDate, position, data);

                Log.e("finaldate", String.valueOf(millis));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 24-hour clock time of the parsed date, for example 14:05:09.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            // Name and amount come from the same entry as the date label and time.
            SplitwiseTransectionsModal transaction = getItem(position);
            ((ItemListViewHolder) holder).groupUsername.setText(transaction.getName());
            ((ItemListViewHolder) holder).groupUsertime.setText(timeFormat.format(date));
            ((ItemListViewHolder) holder).groupUserAmount.setText(transaction.getAmount());
            ((ItemListViewHolder) holder).groupUserMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast reports position, the same index used for name and amount.
                    Toast.makeText(context, "Clicked item" + position, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Holder for every view type other than 1. createdDate carries the day label; the other fields
     * show the name, clock time and amount, and groupUserMessage only takes a tap.
     */
    public class ItemListViewHolder extends RecyclerView.ViewHolder {

        TextView groupUsername, createdDate, groupUsertime, groupUserAmount, groupUserMessage;

        public ItemListViewHolder(View view) {
            super(view);
            groupUsername = view.findViewById(R.id.groupUsername);
            createdDate = view.findViewById(R.id.createdDate);
            groupUsertime = view.findViewById(R.id.groupUsertime);
            groupUserAmount = view.findViewById(R.id.groupUserAmount);
            groupUserMessage = view.findViewById(R.id.groupUserMessage);
        }

        /**
         * Sets txtView to the day label for transactions[position]. Position 0 always shows it. Later
         * positions hide it when the label equals the previous entry's label. time is read only at
         * position 0; other positions parse both created_at strings again from transactions.
         */
        public void dateFormat(Long time, TextView txtView, int position, List<SplitwiseTransectionsModal> transactions) {
            // The first entry has no predecessor, so its label is always shown.
            if (position == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                String date = (day + "/" + month + "/" + year);
                calendar.setTimeInMillis(time);
                txtView.setText(dayLabel(calendar));
                txtView.setVisibility(View.VISIBLE);
            } else {
                // The previous entry is handled first. If its created_at does not parse, c_time
                // stays 0 and the label is worked out for millisecond 0 of the epoch in local
                // time.
                String myDate = transactions.get(position - 1).getCreated_at();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                long c_time = 0;

                try {
                    date = sdf.parse(myDate);
                    c_time = date.getTime();
                    System.out.println("Date in milli :: " + c_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(c_time);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                String date2 = (day + "/" + month + "/" + year);
                calendar.setTimeInMillis(c_time);
                String previousLabel = dayLabel(calendar);


                // The current entry is parsed again from the list rather than taken from time,
                // with the same fallback to 0.
                String currentCreatedAt = transactions.get(position).getCreated_at();
                SimpleDateFormat currentSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = null;
                long currentMillis = 0;
                try {
                    currentDate = currentSdf.parse(currentCreatedAt);
                    currentMillis = currentDate.getTime();
                    System.out.println("Date in milli :: " + currentMillis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(currentMillis);
                int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
                int currentYear = currentCalendar.get(Calendar.YEAR);
                String currentDateText = (currentDay + "/" + currentMonth + "/" + currentYear);
                currentCalendar.setTimeInMillis(currentMillis);
                String currentLabel = dayLabel(currentCalendar);
                // Show the date label only when it differs from the previous entry's
                if (previousLabel.equalsIgnoreCase(currentLabel)) {
                    // The comparison is of labels, not instants. Two entries from yesterday both
                    // read yestraday, so the second one hides its label; entries older than that
                    // compare by their formatted day.
                    txtView.setVisibility(View.GONE);
                } else {
                    txtView.setVisibility(View.VISIBLE);
                    txtView.setText(currentLabel);
                }
            }
        }
    }

    /**
     * Holder for view type 1, inflated from sticky_header, with one text view for the day label.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView sticky_header;

        public HeaderViewHolder(View view) {
            super(view);

            sticky_header = view.findViewById(R.id.sticky_header);

        }

        /**
         * Same steps as ItemListViewHolder.dateFormat, applied to sticky_header. At position 0 the
         * label from time is always shown. At any other position the previous and current
         * created_at are parsed again, and the header is hidden when their labels match ignoring
         * case.
         */
        public void dateFormat(Long time, TextView txtView, int position, List<SplitwiseTransectionsModal> transactions) {
            if (position == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                String date = (day + "/" + month + "/" + year);
                calendar.setTimeInMillis(time);
                txtView.setText(dayLabel(calendar));
                txtView.setVisibility(View.VISIBLE);
            } else {
                String myDate = transactions.get(position - 1).getCreated_at();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                long c_time = 0;

                try {
                    date = sdf.parse(myDate);
                    c_time = date.getTime();
                    System.out.println("Date in milli :: " + c_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(c_time);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);
                String date2 = (day + "/" + month + "/" + year);
                calendar.setTimeInMillis(c_time);
                String previousLabel = dayLabel(calendar);


                String currentCreatedAt = transactions.get(position).getCreated_at();
                SimpleDateFormat currentSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = null;
                long currentMillis = 0;
                try {
                    currentDate = currentSdf.parse(currentCreatedAt);
                    currentMillis = currentDate.getTime();
                    System.out.println("Date in milli :: " + currentMillis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(currentMillis);

                int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
                int currentYear = currentCalendar.get(Calendar.YEAR);
                String currentDateText = (currentDay + "/" + currentMonth + "/" + currentYear);
                currentCalendar.setTimeInMillis(currentMillis);
                String currentLabel = dayLabel(currentCalendar);
                // Show the date label only when it differs from the previous entry's
                if (previousLabel.equalsIgnoreCase(currentLabel)) {
                    txtView.setVisibility(View.GONE);
                } else {
                    txtView.setVisibility(View.VISIBLE);
                    txtView.setText(currentLabel);
                }
            }
        }
    }
    /**
     * Left empty, so this adapter puts no data on the header view the library passes here.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
    }

    @Override
    public int getItemCount() {
        // One row per entry of data, header positions included.
        return data.size();
    }

    /**
     * True only for position 0.
     */
    private boolean positionHeader(int position) {
        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }
}
