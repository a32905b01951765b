/*
 * Holds a title and the banners shown under it, as an array that may be null.
 */
package com.jalberio.prestashopgenericapp.models.home;

/**
 * The home screen's banner strip.
 */
public class HomeBanner {
    private String title;
    private Banners[] banners;

    public String getTitle() {
        return title;
    }

    public Banners[] getBanners() {
        return banners;
    }
}
