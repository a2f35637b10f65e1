/*
 * Lists the footer menu categories in tab order. Each pairs a title string resource with a fixed
 * view id, which the footer fragment gives to the matching tab so that a click can be mapped back
 * to its category.
 */
package com.alibaba.android.babylon.imageedit.home.fragment;

import com.alibaba.android.babylon.R;

/**
 * Footer menu categories: filter, chartlet, watermark and graffiti.
 */
public enum ImageEditFooterMenuCategory {
    FILTER(R.string.p5, 0x11011),
    CHARTLET(R.string.p4, 0x11012),
    WATERMARK(R.string.p7, 0x11013),
    GRAFFITI(R.string.p6, 0x11014);

    public int titleRes;
    public Integer id;

    ImageEditFooterMenuCategory(int titleRes, Integer id) {
        this.titleRes = titleRes;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over the four constants; returns null when no id matches.
     */
    public static ImageEditFooterMenuCategory getMenuCategoryById(int id) {
        for (ImageEditFooterMenuCategory category : values()) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }
}
