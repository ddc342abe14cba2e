/*
 * TasksListAdapter implements the contract below, so the adapter alone moves its items and reacts
 * while a row is held. Only holders of that adapter's ViewHolder type are reported as picked up or
 * dropped; any other holder is ignored. Moves are reported for any holder.
 */
package com.quanevel.JebKhata.Utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevel.JebKhata.Adapters.TasksListAdapter;

/**
 * Long-press drag up and down to reorder the task list; no swiping. Moves, the start of a drag and
 * its end are reported to the adapter.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // No swipe flags are given, so with swiping also disabled above, a sideways gesture does
        // nothing.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Each call reports one step as the dragged row passes a target. Returning true tells
        // ItemTouchHelper the adapter has moved the item, so the drag continues from the new
        // position.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives when a drag ends, so only the start of a drag is forwarded here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TasksListAdapter.ViewHolder) {
            mAdapter.onRowSelected((TasksListAdapter.ViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the dropped row has settled, which is when the new order is final.
        if (viewHolder instanceof TasksListAdapter.ViewHolder) {
            mAdapter.onRowClear((TasksListAdapter.ViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(TasksListAdapter.ViewHolder myViewHolder);

        void onRowClear(TasksListAdapter.ViewHolder myViewHolder);
    }
}
