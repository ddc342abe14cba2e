package com.quanevel.JebKhata.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.ToDoScreenActivity;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.RoomDatabase.TaskData;
import com.quanevel.JebKhata.Utils.ItemMoveCallback;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class TasksListAdapter extends RecyclerView.Adapter<TasksListAdapter.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    Context context;
    /**
     * Shared with the caller and reordered in place by onRowMoved; every row reads it by position.
     */
    ArrayList<TaskData> arrayList;

    /**
     * Hooks into the host. The shown code of this adapter calls only onCheckBoxCLick, passing
     * "true" or "false".
     */
    public interface CallBack {
        void onClick(int pos);

        void onCheckBoxCLick(int pos, String ischecked);

        void onLongClick(int pos);
    }

    CallBack callBack;

    public TasksListAdapter(Context context, ArrayList<TaskData> listitems, CallBack callBack) {
        this.context = context;
        this.arrayList = listitems;
        this.callBack = callBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView imageView;
        TextView tv_task_name, tv_task_finish;
        CheckBox checkBox;
        CardView cv_main;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.rowView = itemView;
            imageView = itemView.findViewById(R.id.image);
            tv_task_name = itemView.findViewById(R.id.tv_task_name);
            tv_task_finish = itemView.findViewById(R.id.tv_task_finish);
            checkBox = itemView.findViewById(R.id.checkbox);
            cv_main = itemView.findViewById(R.id.cv_main);
        }
    }

    @Override
    public TasksListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.items_alltasks, parent, false);
        return new TasksListAdapter.ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final TasksListAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.imageView.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));

        // Checked tasks still take a position and still count in getItemCount; only their card is
        // hidden.
        if (arrayList.get(position).isChecked().equalsIgnoreCase("true")) {
            holder.cv_main.setVisibility(View.GONE);
        } else {
            // A reused row may have held a checked task.
            holder.cv_main.setVisibility(View.VISIBLE);
            holder.tv_task_name.setText(getCapsSentences(arrayList.get(position).getTask_name()));

            // A day of 0 means no due date. Otherwise the month is shown plus one, so it is stored
            // zero-based: day 7, month 2, hour 9 and minute 5 show 7/3/ followed by the year and "
            // at 09:05".
            if (arrayList.get(position).getDay() != 0)
            {
                holder.tv_task_finish.setVisibility(View.VISIBLE);
                holder.tv_task_finish.setText(arrayList.get(position).getDay()
                        + "/" + (arrayList.get(position).getMonth() + 1)
                        + "/" + arrayList.get(position).getYear()
                        + " at " + String.format("%02d:%02d", arrayList.get(position).getHour(),
                        arrayList.get(position).getMinute()));
            } else {
                holder.tv_task_finish.setVisibility(View.GONE);
            }

            holder.cv_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's place now: a drag moves rows without binding them again.
                    int position = holder.getAdapterPosition();
                    String task_name = arrayList.get(position).getTask_name();
                    String date = arrayList.get(position).getDay() + "/" + (arrayList.get(position).getMonth() + 1) + "/" + arrayList.get(position).getYear();
                    String time = String.format("%02d:%02d", arrayList.get(position).getHour(), arrayList.get(position).getMinute());
                    String description = arrayList.get(position).getDescription();
                    // Priority is sent as an int extra, unlike the other fields, which go as
                    // strings.
                    int priority = arrayList.get(position).getPriorty();
                    context.startActivity(new Intent(context, ToDoScreenActivity.class)
                            .putExtra("fromOnListClick", "true")
                            .putExtra("task_name", task_name)
                            .putExtra("date", date)
                            .putExtra("time", time)
                            .putExtra("description", description)
                            .putExtra("priority", priority));
                }
            });

            // Only priorities 1, 2 and 3 set a tint. Any other value keeps the tint the reused
            // checkbox already had.
            int priority = arrayList.get(position).getPriorty();
            if (priority == 1) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.lightblue)));
            } else if (priority == 2) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.light_yellow)));
            } else if (priority == 3) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red)));
            }

            // A reused row may have held a ticked task: clear its tick and strike-through without
            // telling the host.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
            holder.tv_task_name.setPaintFlags(holder.tv_task_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = holder.getAdapterPosition();
                    // The callback is passed "true" when the box is checked and "false" when it is
                    // unchecked; isChecked also drives the row's look here.
                    callBack.onCheckBoxCLick(position, String.valueOf(isChecked));
                    // When checked, the name is struck through and the finish line shows the
                    // finished text. The card stays visible until the list is bound again, because
                    // cv_main is hidden only while binding.
                    if (isChecked) {
                        holder.tv_task_finish.setVisibility(View.VISIBLE);
                        holder.tv_task_name.setPaintFlags(holder.tv_task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.tv_task_finish.setText(context.getResources().getString(R.string.finished));
                    } else {
                        holder.tv_task_name.setPaintFlags(holder.tv_task_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        // Unchecking rebuilds the due-date line the same way the bind step does,
                        // or hides and clears it when no day is set.
                        if (arrayList.get(position).getDay() != 0) {
                            holder.tv_task_finish.setVisibility(View.VISIBLE);
                            holder.tv_task_finish.setText(arrayList.get(position).getDay()
                                    + "/" + (arrayList.get(position).getMonth() + 1)
                                    + "/" + arrayList.get(position).getYear()
                                    + " at " + String.format("%02d:%02d", arrayList.get(position).getHour(),
                                    arrayList.get(position).getMinute()));
                        } else {
                            holder.tv_task_finish.setVisibility(View.GONE);
                            holder.tv_task_finish.setText("");
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps carry the dragged task to toPosition and shift each task in between by
        // one place. Moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(arrayList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(arrayList, i, i - 1);
            }
        }
        // The whole list is serialized with Gson and saved on every call, so the stored order
        // follows the displayed one.
        notifyItemMoved(fromPosition, toPosition);
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        PreferenceConnector.getInstance(context).savePreferences("alarm_data", json);
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        // The card being dragged is shaded gray, and onRowClear sets it back to white.
        myViewHolder.cv_main.setBackgroundColor(context.getResources().getColor(R.color.gray));
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.cv_main.setBackgroundColor(Color.WHITE);
    }

    /**
     * Lowercases the name, splits it on single spaces and upper-cases the first letter of each
     * piece. Empty pieces are dropped, so "buy  MILK" becomes "Buy Milk", while a leading space
     * leaves one space before the first word.
     */
    private String getCapsSentences(String tagName) {
        String[] splits = tagName.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < splits.length; i++) {
            String eachWord = splits[i];
            if (i > 0 && eachWord.length() > 0) {
                sb.append(" ");
            }
            if (eachWord.length() > 0) {
                String cap = eachWord.substring(0, 1).toUpperCase() + eachWord.substring(1);
                sb.append(cap);
            }
        }
        return sb.toString();
    }
}
