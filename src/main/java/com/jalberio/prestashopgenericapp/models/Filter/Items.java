package com.jalberio.prestashopgenericapp.models.Filter;

import java.io.Serializable;

/**
 * One value of a filter group; isSelected is "1" when chosen.
 */
public class Items implements Serializable {
    private String id;
    private String name;
    /**
     * Held as a string, so test it with equals("1") rather than parsing it as a flag.
     */
    private String isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIsSelected() {
        return isSelected;
    }
}
