/*
 * Holds one shipping choice: its display name, value and delay text, the key and shipping id
 * written into the shipping params when it is picked, and whether it is selected.
 */
package com.jalberio.prestashopgenericapp.classes;

public class ShippingOption {

    private String optionKey;
    private String optionName;
    private String shippingId;
    private String optionValue;
    private String delayTime;
    /**
     * A new option starts unselected, since a boolean field defaults to false;
     * ShippingOptionAdapter2 reads this flag to check the radio button and to find the initially
     * selected row.
     */
    private boolean selected;

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getShippingId() {
        return shippingId;
    }

    public void setShippingId(String shippingId) {
        this.shippingId = shippingId;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public boolean isSelected(){
        return selected;
    }
}
