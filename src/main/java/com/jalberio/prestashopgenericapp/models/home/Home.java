/*
 * Bundles all home screen data: the slider, the banner strip, four product sections that share the
 * HomeSection shape, menu categories, content links, languages, and flags for contact and
 * wishlist. Because the sections share one type, a single renderer can show any of them. A section
 * absent from the reply is null.
 */
package com.jalberio.prestashopgenericapp.models.home;

/**
 * Root of the appGetHome reply.
 */
public class Home {
    private HomeSlider topslider;
    /**
     * Contact availability is a string flag paired with its link, not a boolean, so callers
     * compare its text.
     */
    private String contact_us_available;
    private String contact_us_link;
    private Menu_Categories[] menu_Categories;
    private Cms_links[] cms_links;
    private HomeLanguages languages;
    private HomeBanner topbanner;
    private HomeSection fproducts;
    private HomeSection sproducts;
    private HomeSection bsproducts;
    private HomeSection newproducts;
    /**
     * The wishlist flag is also a string rather than a boolean.
     */
    private String wishlist_active;

    public HomeSlider getTopslider() {
        return topslider;
    }

    public String getContact_us_available() {
        return contact_us_available;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    public Menu_Categories[] getMenu_Categories() {
        return menu_Categories;
    }

    public Cms_links[] getCms_links() {
        return cms_links;
    }

    public HomeLanguages getLanguages() {
        return languages;
    }

    public HomeBanner getTopbanner() {
        return topbanner;
    }

    public HomeSection getFproducts() {
        return fproducts;
    }

    public HomeSection getSproducts() {
        return sproducts;
    }

    public HomeSection getBsproducts() {
        return bsproducts;
    }

    public HomeSection getNewproducts() {
        return newproducts;
    }

    public String getWishlist_active() {
        return wishlist_active;
    }
}
