// Stand-in for the sticky-header library's HeaderData (com.saber.stickyheader, not served): marks a header row.
package com.saber.stickyheader.stickyData;

public interface HeaderData {
}
