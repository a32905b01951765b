package com.jalberio.prestashopgenericapp.models.home;

/**
 * The store's languages and its default one.
 */
public class HomeLanguages {
    private Lang_list[] lang_list;
    /**
     * default_lang is a single text value, not an entry of lang_list.
     */
    private String default_lang;

    public Lang_list[] getLang_list() {
        return lang_list;
    }

    public String getDefault_lang() {
        return default_lang;
    }
}
