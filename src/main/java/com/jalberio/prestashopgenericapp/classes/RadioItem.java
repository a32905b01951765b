package com.jalberio.prestashopgenericapp.classes;

/**
 * One value of a filter group in the single-choice list: selected is "1" when it is the chosen
 * value, as in models.Filter.Items.
 */
public class RadioItem {

    private String id;
    private String name;
    /**
     * "1" for the chosen value and "0" otherwise. The adapter treats anything but "1", including
     * null, as not chosen.
     */
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
