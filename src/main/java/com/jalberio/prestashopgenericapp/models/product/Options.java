package com.jalberio.prestashopgenericapp.models.product;

/**
 * A product option (e.g. size) and its values.
 */
public class Options {
    private String id;
    private String title;
    /**
     * This is product.Items from this package, not Filter.Items.
     */
    private Items[] items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Items[] getItems() {
        return items;
    }
}
