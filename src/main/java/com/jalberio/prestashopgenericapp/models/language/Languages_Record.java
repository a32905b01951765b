package com.jalberio.prestashopgenericapp.models.language;

/**
 * When the texts of a language last changed on the store (an integer as text).
 */
public class Languages_Record {
    private String iso_code;
    /**
     * Parse as an integer before comparing; as text, "9" would sort after "10".
     */
    private String timestamp;

    public String getIso_code() {
        return iso_code;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
