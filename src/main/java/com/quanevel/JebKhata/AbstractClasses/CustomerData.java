package com.quanevel.JebKhata.AbstractClasses;

import com.saber.stickyheader.stickyData.StickyMainData;

/**
 * A data row of the sticky-header list.
 */
public class CustomerData implements StickyMainData {
}
