package com.quanevel.JebKhata.TabClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Activities.ToDoScreenActivity;
import com.quanevel.JebKhata.Adapters.TasksListAdapter;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.RoomDatabase.TaskData;
import com.quanevel.JebKhata.Utils.ItemMoveCallback;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The To-do tab: the tasks saved in pref "alarm_data", reordered by long-press drag, ticked done
 * with their check box, and added on ToDoScreenActivity.
 */
public class Todo extends Fragment implements TasksListAdapter.CallBack {

    View view;
    RecyclerView rv_tasks;
    FloatingActionButton btn_add_task;
    ArrayList<TaskData> taskDataArrayList = new ArrayList<>();
    TasksListAdapter tasksListAdapter;
    Context context;

    /**
     * MainActivity's Complete dialog sends action "data" with delete_item "yes" and the list
     * without the completed task, which is saved as the new task list.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("yes".equalsIgnoreCase(intent.getStringExtra("delete_item"))) {
                PreferenceConnector.getInstance(context).savePreferences("alarm_data", new Gson().toJson(intent.getSerializableExtra("list")));
                getTasksData();
            }
        }
    };

    public Todo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.todo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        tasksListAdapter = new TasksListAdapter(context, taskDataArrayList, this);
        rv_tasks.setLayoutManager(new LinearLayoutManager(context));
        rv_tasks.setAdapter(tasksListAdapter);
        new ItemTouchHelper(new ItemMoveCallback(tasksListAdapter)).attachToRecyclerView(rv_tasks);

        btn_add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ToDoScreenActivity.class));
            }
        });
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("data"));
        getTasksData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getTasksData();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void init() {
        rv_tasks = view.findViewById(R.id.rv_tasks);
        btn_add_task = view.findViewById(R.id.btn_add_task);
    }

    private void getTasksData() {
        String json = PreferenceConnector.getInstance(context).loadSavedPreferences("alarm_data", "");
        taskDataArrayList.clear();
        if (!json.isEmpty()) {
            ArrayList<TaskData> saved = new Gson().fromJson(json, new TypeToken<ArrayList<TaskData>>() {
            }.getType());
            taskDataArrayList.addAll(saved);
        }
        tasksListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context mycontext) {
        super.onAttach(mycontext);
        context = mycontext;
    }

    /**
     * Unused: the adapter opens a task's detail itself.
     */
    @Override
    public void onClick(int pos) {
    }

    /**
     * The adapter reports "true" for a ticked task; the list is saved so the task stays done and
     * its alarm is no longer due.
     */
    @Override
    public void onCheckBoxCLick(int pos, String ischecked) {
        taskDataArrayList.get(pos).setChecked(ischecked);
        PreferenceConnector.getInstance(context).savePreferences("alarm_data", new Gson().toJson(taskDataArrayList));
    }

    /**
     * Unused: the adapter never reports a long press, which drags the row instead.
     */
    @Override
    public void onLongClick(int pos) {
    }
}
