package com.jalberio.prestashopgenericapp.classes;

/**
 * One shipping method row of the review screen: key is the method's name, value its code, label
 * its price, hint its delay text; enabled marks the method currently chosen.
 */
public class SettingEntry {

    /**
     * The option adapter shows key, label and hint. Value is the code that identifies the method.
     */
    private String key;
    private String value;
    private String label;
    private String hint;
    /**
     * After a tap, exactly one entry is enabled. The state before any tap comes from whoever
     * builds the list.
     */
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
