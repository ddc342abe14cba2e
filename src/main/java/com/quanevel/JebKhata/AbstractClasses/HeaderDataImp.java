package com.quanevel.JebKhata.AbstractClasses;

import com.saber.stickyheader.stickyData.HeaderData;

/**
 * A header row of the sticky-header list.
 */
public class HeaderDataImp implements HeaderData {
}
