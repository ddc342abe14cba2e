// Stand-in for the sticky-header library's StickyMainData (com.saber.stickyheader, not served): marks a data row.
package com.saber.stickyheader.stickyData;

public interface StickyMainData {
}
