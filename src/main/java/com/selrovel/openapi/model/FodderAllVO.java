package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs one category with its fodder list, and both start null. Serializing an instance needs the
 * category and the list elements to be serializable too.
 */
public class FodderAllVO implements Serializable {
    private FodderCategoryVO category;
    private List<FodderVO>   fodders;

    /**
     * @return the category
     */
    public FodderCategoryVO getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(FodderCategoryVO category) {
        this.category = category;
    }

    /**
     * @return the fodders
     */
    public List<FodderVO> getFodders() {
        return fodders;
    }

    /**
     * @param fodders the fodders to set
     */
    public void setFodders(List<FodderVO> fodders) {
        // The list is stored as given, not copied, so later changes by the caller show here.
        this.fodders = fodders;
    }

}
