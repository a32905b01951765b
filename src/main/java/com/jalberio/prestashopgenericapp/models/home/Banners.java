/*
 * A banner's id, image source, title and target category id, all as strings. The category id is
 * passed on unparsed, and Serializable lets a whole banner be serialized.
 */
package com.jalberio.prestashopgenericapp.models.home;

import java.io.Serializable;

/**
 * A home banner; a tap opens the category category_id.
 */
public class Banners implements Serializable {
    private String id;
    private String src;
    private String title;
    private String category_id;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory_id() {
        return category_id;
    }
}
