package com.jalberio.prestashopgenericapp.models.language;

/**
 * Reply of appGetTranslations. The timestamp reply carries no texts, so the array starts empty.
 */
public class Main_Language {
    private Translated_texts[] translated_texts = new Translated_texts[0];

    /**
     * Returns the array itself, which is empty rather than null when nothing replaces the initial
     * value.
     */
    public Translated_texts[] getTranslated_texts() {
        return translated_texts;
    }
}
