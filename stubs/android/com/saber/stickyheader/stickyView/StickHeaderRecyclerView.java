// Stand-in for the sticky-header library's StickHeaderRecyclerView (com.saber.stickyheader, not served): an adapter whose rows are all data rows (view type 0) unless a subclass says otherwise.
package com.saber.stickyheader.stickyView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.saber.stickyheader.stickyData.HeaderData;
import com.saber.stickyheader.stickyData.StickyMainData;

public abstract class StickHeaderRecyclerView<D extends StickyMainData, H extends HeaderData>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /** Fills a pinned header view with the header at headerPosition. */
    public abstract void bindHeaderData(View header, int headerPosition);
}
