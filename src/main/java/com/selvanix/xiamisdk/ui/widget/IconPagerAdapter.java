/*
 * Supplies an icon resource id for each page index, plus the page count.
 */
package com.selvanix.xiamisdk.ui.widget;

public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
