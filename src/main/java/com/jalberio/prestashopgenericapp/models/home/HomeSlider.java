package com.jalberio.prestashopgenericapp.models.home;

/**
 * The home screen's top slider.
 */
public class HomeSlider {
    private Slides[] slides;

    /**
     * Returns the held array itself, so callers share it with this object.
     */
    public Slides[] getSlides() {
        return slides;
    }
}
