/*
 * A content page link and its display name, both read-only strings.
 */
package com.jalberio.prestashopgenericapp.models.home;

public class Cms_links {
    private String link;
    private String name;

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }
}
