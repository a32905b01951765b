package com.jalberio.prestashopgenericapp.models.seller;

/**
 * The seller page's category and sort choices.
 */
public class Filters {
    /**
     * Field names follow the reply's keys. The getters hand out these arrays themselves, not
     * copies.
     */
    private Category[] category;
    private Sort[] sort;

    public Category[] getCategory() {
        return category;
    }

    public Sort[] getSort() {
        return sort;
    }
}
