/*
 * One slide of the top slider: its title and image source string.
 */
package com.jalberio.prestashopgenericapp.models.home;

public class Slides {
    private String title;
    private String src;

    public String getTitle() {
        return title;
    }

    public String getSrc() {
        return src;
    }
}
