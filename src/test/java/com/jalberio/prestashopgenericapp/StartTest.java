/*
 * Launches the app as a user does and checks the home screen against the store catalogue. A
 * product's name shows in the featured section exactly when it has a "featured" field, and in the
 * best-seller container exactly when it has "discount". Every top-level category is a drawer
 * group, and Clothes has three children, with Women as the third.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StoreTest {

    @Test
    public void launcherOpensHomeBuiltFromTheCatalogue() throws Exception {
        MainActivity home = launchApp();

        String featured = texts(home.findViewById(R.id.linearLayoutAddFragmentFeaturedProducts));
        // The best-seller container is the one checked against products that have a discount.
        String specials = texts(home.findViewById(R.id.linearLayoutAddFragmentBestSeller));
        for (JsonElement element : store.data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            // The bars on both sides stop a name from matching inside a longer one, and the
            // trailing bar needs another text after the name in the section.
            String name = " | " + product.get("name").getAsString() + " | ";
            // The name is the failure message, so a failing assertion shows which product broke
            // it.
            assertEquals(name, product.has("featured"), featured.contains(name));
            assertEquals(name, product.has("discount"), specials.contains(name));
        }

        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.navList)).getExpandableListAdapter();
        List<Object> groups = new ArrayList<>();
        for (int group = 0; group < drawer.getGroupCount(); group++) {
            groups.add(drawer.getGroup(group));
        }
        for (JsonElement category : store.data.getAsJsonArray("categories")) {
            assertTrue(groups.contains(category.getAsJsonObject().get("name").getAsString()));
        }
        // indexOf gives -1 when there is no Clothes group, and the next call then fails.
        int clothes = groups.indexOf("Clothes");
        assertEquals(3, drawer.getChildrenCount(clothes));
        assertEquals("Women", drawer.getChild(clothes, 2));
    }
}
