package com.quanevel.JebKhata.AbstractClasses;

import com.quanevel.JebKhata.R;
import com.saber.stickyheader.stickyData.HeaderData;

/**
 * A header row of the sticky-header list: view type 1, drawn with R.layout.sticky_header, as
 * StickyHeaderViewAdapter expects.
 */
public class HeaderDataImp implements HeaderData {

    @Override
    public int getHeaderLayout() {
        return R.layout.sticky_header;
    }

    @Override
    public int getHeaderType() {
        return 1;
    }
}
