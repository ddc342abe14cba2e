// Stand-in for the sticky-header library's HeaderData (com.saber.stickyheader, not served): a header row's layout and view type.
package com.saber.stickyheader.stickyData;

public interface HeaderData {

    int getHeaderLayout();

    int getHeaderType();
}
