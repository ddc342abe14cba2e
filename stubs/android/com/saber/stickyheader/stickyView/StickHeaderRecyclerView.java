// Stand-in for the sticky-header library's StickHeaderRecyclerView (com.saber.stickyheader, not served): an adapter over one list in which each header row precedes its data rows; a header row's view type is its header type, a data row's is 0.
package com.saber.stickyheader.stickyView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.saber.stickyheader.stickyData.HeaderData;
import com.saber.stickyheader.stickyData.StickyMainData;

import java.util.ArrayList;
import java.util.List;

public abstract class StickHeaderRecyclerView<D extends StickyMainData, H extends HeaderData>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Object> items = new ArrayList<>();

    /** Appends a header row followed by its data rows. */
    public void setHeaderAndData(List<D> data, H header) {
        int start = items.size();
        items.add(header);
        items.addAll(data);
        notifyItemRangeInserted(start, data.size() + 1);
    }

    protected int getViewType(int position) {
        if (position >= 0 && position < items.size() && items.get(position) instanceof HeaderData) {
            return ((HeaderData) items.get(position)).getHeaderType();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Fills a pinned header view with the header at headerPosition. */
    public abstract void bindHeaderData(View header, int headerPosition);
}
