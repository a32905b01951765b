/*
 * Launches the app and prints what its home screen shows, with no assertions: the server URL, the
 * home title, each slider image's URL, the texts of each product section that has any, and the
 * drawer's groups with their children indented.
 */
package com.jalberio.prestashopgenericapp;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command (not part of the test suite): starts the stand-in store, runs the
 * app from its launcher in Robolectric and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StoreTest {

    @Test
    public void start() throws Exception {
        System.out.println("Store stand-in at " + store.url());
        MainActivity home = launchApp();
        System.out.println("== " + ((TextView) home.findViewById(R.id.textViewHomeTitle)).getText() + " ==");
        // The slider's adapter is read by calling getRealAdapter by name through reflection.
        SliderAdapter slides = ReflectionHelpers.callInstanceMethod(home.findViewById(R.id.slider), "getRealAdapter");
        for (int i = 0; i < slides.getCount(); i++) {
            System.out.println("Slide: " + slides.getSliderView(i).getUrl());
        }
        int[] sections = {R.id.linearLayoutAddFragmentWhatsHot, R.id.linearLayoutAddFragmentFeaturedProducts,
                R.id.linearLayoutAddFragmentBestSeller, R.id.linearLayoutAddFragmentSpecialProducts,
                R.id.linearLayoutAddFragmentNewProducts};
        for (int id : sections) {
            String texts = texts(home.findViewById(id));
            // A section that is hidden or has no text gives "" from texts and prints nothing.
            if (!texts.isEmpty()) {
                System.out.println("Section:" + texts);
            }
        }
        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.navList)).getExpandableListAdapter();
        for (int group = 0; group < drawer.getGroupCount(); group++) {
            System.out.println("Drawer: " + drawer.getGroup(group));
            // getChildrenCount is 0 for a group with no children, so such a group prints on its
            // own line.
            for (int child = 0; child < drawer.getChildrenCount(group); child++) {
                System.out.println("Drawer:   - " + drawer.getChild(group, child));
            }
        }
    }
}
