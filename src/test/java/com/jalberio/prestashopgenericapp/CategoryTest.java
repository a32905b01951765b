/*
 * Robolectric tests for the product list opened from the drawer, from search and from the filter
 * screen, checked against the store's own replies to the same request. Each screen is built from
 * the Intent the previous one started, and the tests wait until the list's progress bar is gone
 * before reading the products it loaded. Expected names come from storeNames, which calls the
 * category route with the fields the list sends. So ordering, paging and filtering are whatever
 * the store returns. The opened field keeps the drawer list's controller so a test can pause and
 * resume it around other screens.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends StoreTest {

    /**
     * Opens the first child of the Clothes group and compares it with the store's category "3".
     * The first page must equal the store's page 1. After four scrolls of 3000 pixels, each
     * followed by a wait, the list must hold pages 1 and 2 in store order and nothing more.
     */
    @Test
    public void categoryListsTenAPageAndAppendsTheNextOnScrolling() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        List<String> expected = storeNames("3", "", "low", "", 1);
        assertEquals(expected, listed(list));
        expected.addAll(storeNames("3", "", "low", "", 2));
        for (int i = 0; i < 4; i++) {
            ((RecyclerView) list.findViewById(R.id.list)).scrollBy(0, 3000);
            waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        }
        assertEquals(expected, listed(list));
    }

    @Test
    public void emptyCategoryShowsTheNoProductLayout() throws Exception {
        // Child -1 opens the Gift Cards group itself. With no products, the no-product layout
        // shows and the product list stays empty.
        CategoryProductsActivity list = openFromDrawer("Gift Cards", -1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutNoProductFound).getVisibility());
        assertTrue(list.products.isEmpty());
    }

    @Test
    public void sortByPriceReloadsTheListInTheStoresOrder() throws Exception {
        // Sort row 1 must reload page 1 in the store's "high" order, and row 0 in its "low" order.
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        sort(list, 1);
        assertEquals(storeNames("3", "", "high", "", 1), listed(list));
        sort(list, 0);
        assertEquals(storeNames("3", "", "low", "", 1), listed(list));
        // sorted again and left without Back: the app launched anew opens a drawer category unsorted
        sort(list, 1);
        assertEquals(storeNames("3", "", "low", "", 1), listed(openFromDrawer("Clothes", 0)));
    }

    @Test
    public void gridToggleSwitchesBetweenOneAndTwoColumns() throws Exception {
        // Both taps act on the same layout manager: the first sets one column, the second sets
        // two.
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) ((RecyclerView) list.findViewById(R.id.list)).getLayoutManager();
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(1, grid.getSpanCount());
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(2, grid.getSpanCount());
    }

    @Test
    public void cardMenuIconTogglesItsPanelOneOpenAtATime() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        // Each card's menu icon shows its own panel. Opening the second card's panel must close
        // the first's, and a second tap on the same icon closes it.
        View first = card(list, 0).findViewById(R.id.AnimationView), second = card(list, 1).findViewById(R.id.AnimationView);
        card(list, 0).findViewById(R.id.iconMenu).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        card(list, 1).findViewById(R.id.iconMenu).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        card(list, 1).findViewById(R.id.iconMenu).performClick();
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void wishlistOnACardAsksToLogInFirstThenAddsAndOpensTheWishlist() throws Exception {
        // With no one logged in, the card's wishlist button must start the login screen. The
        // Intent names WishlistActivity as the screen to reach on success and carries the card's
        // product id.
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        card(list, 0).findViewById(R.id.btnAddToWishlist).performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(WishlistActivity.class.getName(), login.getStringExtra(AppConstants.extraLoginSuccessActivityName));
        assertEquals(list.products.get(0).getProductId(), login.getStringExtra(AppConstants.extraProductId));

        // Builds that login screen from the same Intent and logs the first store customer in. The
        // wait ends once the store's wishlist holds one product and the list has started
        // WishlistActivity.
        LoginSignupActivity loginScreen = Robolectric.buildActivity(LoginSignupActivity.class, login).setup().get();
        JsonObject customer = store.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        ((EditText) loginScreen.findViewById(R.id.editTextEmailAddress)).setText(customer.get("email").getAsString());
        ((EditText) loginScreen.findViewById(R.id.editTextPassword)).setText(customer.get("password").getAsString());
        loginScreen.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> wishlist().size() == 1 && started(list).equals(WishlistActivity.class.getName()));

        // Cleared so the next wait sees only the start caused by the second card. Now logged in,
        // that card adds its product directly, and the product becomes the store's second wishlist
        // entry.
        shadowOf(list).clearNextStartedActivities();
        card(list, 1).findViewById(R.id.textViewAddToWishlist).performClick();
        waitUntil(() -> started(list).equals(WishlistActivity.class.getName()));
        assertEquals(list.products.get(1).getProductId(), wishlist().get(1));
    }

    @Test
    public void searchListsTheStoresMatchesAndOffersPastSearchesAgain() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("shirt ");
        search.findViewById(R.id.buttonSearch).performClick();
        CategoryProductsActivity list = Robolectric.buildActivity(CategoryProductsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        assertEquals(storeNames("", "shirt", "low", "", 1), listed(list));

        // A new search screen must list the past search. Tapping it starts a search carrying
        // "shirt" as its text.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView recent = (ListView) again.findViewById(R.id.listViewRecentSearches);
        assertEquals(" | shirt", texts(recent));
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        assertEquals("shirt", shadowOf(again).getNextStartedActivity().getStringExtra(AppConstants.extraSearchText));
    }

    @Test
    public void emptySearchTermOnlyAsksForOne() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("  ");
        shadowOf(search).clearNextStartedActivities();
        search.findViewById(R.id.buttonSearch).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.app_text_msg_enter_search_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", texts(search.findViewById(R.id.listViewRecentSearches)));
    }

    @Test
    public void filterShowsTheStoresGroupsAndAcceptingReloadsTheListFiltered() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        // a search from the list's search icon, left with Back
        menu(list, R.id.action_search);
        // The drawer list is paused and stopped as it would be under the search screens, then
        // restarted and resumed once both go Back.
        opened.pause().stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("shirt");
        search.findViewById(R.id.buttonSearch).performClick();
        CategoryProductsActivity found = Robolectric.buildActivity(CategoryProductsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitUntil(() -> found.progressBar.getVisibility() == View.GONE);
        found.onBackPressed();
        search.onBackPressed();
        opened.restart().resume();

        FilterActivity filter = openFilter(list);
        StringBuilder groups = new StringBuilder();
        // The filter screen must list the store's groups for category "3" with an empty search
        // term and no filter, each as name and count. So the search left behind does not change
        // the list's filter.
        for (JsonElement group : store("appGetFilters", "category_id", "3", "search_term", "", "filter", "").getAsJsonArray("filters")) {
            groups.append(" | ").append(group.getAsJsonObject().get("name").getAsString())
                    .append(" | ").append(group.getAsJsonObject().get("count").getAsString());
        }
        assertEquals(groups.toString(), texts(filter.findViewById(R.id.listViewFilterMenu)));

        // Choosing White under Color and accepting must reload the list as the store filters it
        // for that JSON choice.
        CategoryProductsActivity filtered = accept(list, choose(filter, "Color", "White"));
        assertEquals(storeNames("3", "", "low", "{\"Color\":\"White\"}", 1), listed(filtered));
    }

    @Test
    public void clearingTheFilterDropsTheChoice() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        FilterActivity filter = openFilter(list);
        // the first open shows the tour, at Accept first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.showcaseDelay));
        ViewGroup decor = (ViewGroup) filter.getWindow().getDecorView();
        assertTrue(texts(decor.getChildAt(decor.getChildCount() - 1)).startsWith(" | " + filter.getString(R.string.app_text_view_selected_filter)));
        list = accept(list, choose(filter, "Color", "White"));
        // Reopening the filter after accepting must show the choice still checked.
        filter = openFilter(list);
        assertTrue(radio(filter, "White").isChecked());

        // Cancel finishes this filter screen and starts a fresh one. There White is unchecked, and
        // accepting it must give the unfiltered store list.
        menu(filter, R.id.action_filter_cancel);
        assertTrue(filter.isFinishing());
        FilterActivity cleared = Robolectric.buildActivity(FilterActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
        waitUntil(() -> ((ListView) cleared.findViewById(R.id.listViewFilterMenu)).getCount() > 0);
        assertFalse(radio(cleared, "White").isChecked());
        assertEquals(storeNames("3", "", "low", "", 1), listed(accept(list, cleared)));
    }

    @Test
    public void priceIsHiddenOnlyForAProductNotAvailableForOrderWithoutShowPrice() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        int count = list.products.size(), hidden = 0;
        JsonObject product = store.product(list.products.get(0).getProductId());
        // Finds the first loaded product whose store record has show_price false and is not
        // available for order; hidden ends as its index.
        while (!product.has("show_price") || product.get("show_price").getAsBoolean() || product.get("available_for_order").getAsBoolean()) {
            product = store.product(list.products.get(++hidden).getProductId());
        }
        // the hidden card first, so that its holder is reused for the cards shown after it
        for (int i = hidden; i < hidden + count; i++) {
            // Visits every loaded position once, starting at the hidden one and wrapping by the
            // count. For example, with 10 products and hidden at 3 the order is 3 to 9, then 0 to
            // 2. Only that first card's price must be INVISIBLE, and the product name labels a
            // failed assertion.
            View price = card(list, i % count).findViewById(R.id.textViewProductPriceExpandableGridItem);
            assertEquals(list.products.get(i % count).getProductName(), i == hidden ? View.INVISIBLE : View.VISIBLE, price.getVisibility());
        }
    }

    @Test
    public void aPageTheStoreCannotServeHidesTheSpinnerAndComesOnTheNextScroll() throws Exception {
        CategoryProductsActivity list = openFromDrawer("Clothes", 0);
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        // routes.put swaps in a route that throws and returns the working one, which is put back
        // below. The scroll's page request fails, so the spinner must go and the went-wrong toast
        // must show.
        StoreServer.Route route = store.routes.put("appGetCategoryDetails", form -> { throw new Exception("down"); });
        recycler.scrollBy(0, 3000);
        waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        assertEquals(CommonHelper.getLocalizedString(list, R.string.app_text_msg_went_wrong), ShadowToast.getTextOfLatestToast());
        store.routes.put("appGetCategoryDetails", route);
        // A short scroll up and a long scroll down make the list ask for the page again, now
        // served. It must end with pages 1 and 2 in order.
        recycler.scrollBy(0, -100);
        recycler.scrollBy(0, 3000);
        waitUntil(() -> list.products.size() > 10);
        List<String> expected = storeNames("3", "", "low", "", 1);
        expected.addAll(storeNames("3", "", "low", "", 2));
        assertEquals(expected, listed(list));
    }

    /** The list openFromDrawer opened last. */
    private ActivityController<CategoryProductsActivity> opened;

    /** A category of the drawer: a child of the group, or the group itself (child -1). */
    private CategoryProductsActivity openFromDrawer(String group, int child) throws Exception {
        // Each call launches the app anew.
        MainActivity home = launchApp();
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.navList);
        // Finds the group's index by comparing the name with the adapter's groups in order.
        int g = 0;
        while (!group.equals(drawer.getExpandableListAdapter().getGroup(g))) {
            g++;
        }
        drawer.expandGroup(g);
        // A packed position names either the group or one of its children. getFlatListPosition
        // turns it into the row index the click takes, counting the expanded group's children.
        long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, child);
        drawer.performItemClick(null, drawer.getFlatListPosition(position), 0);
        // The drawer click only queues the Intent; the list is built from it and its controller is
        // kept in opened.
        opened = Robolectric.buildActivity(CategoryProductsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CategoryProductsActivity list = opened.get();
        waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    private SearchActivity openSearch() throws Exception {
        MainActivity home = launchApp();
        // The home screen's toolbar is the support Toolbar; the search screen is built from the
        // Intent its search item started.
        home.onOptionsItemSelected(((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void sort(CategoryProductsActivity list, int which) throws Exception {
        list.findViewById(R.id.linearLayoutSort).performClick();
        // Idling lets the sort dialog appear before the chosen row of its list is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(which).performClick();
        waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
    }

    private FilterActivity openFilter(CategoryProductsActivity list) throws Exception {
        list.findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits until the filter groups have loaded into the left menu.
        waitUntil(() -> ((ListView) filter.findViewById(R.id.listViewFilterMenu)).getCount() > 0);
        return filter;
    }

    /** Taps the group in the left menu, then the value in the list shown. */
    private FilterActivity choose(FilterActivity filter, String group, String value) {
        ListView menu = (ListView) filter.findViewById(R.id.listViewFilterMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            // Clicks every row whose text starts with the group name between separators. The idle
            // after the loop lets the values list show before the radio button is looked up.
            if (texts(menu.getChildAt(i)).startsWith(" | " + group + " | ")) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        radio(filter, value).performClick();
        return filter;
    }

    private static RadioButton radio(FilterActivity filter, String value) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects views whose text contains the value followed by " (". Only a
        // shown view is returned, so matches in hidden parts of the layout are passed over. With
        // none shown, the lookup fails.
        filter.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection).findViewsWithText(found, value + " (", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return (RadioButton) view;
            }
        }
        throw new AssertionError("no value " + value);
    }

    /** Accepts the filter: the filter screen closes and the list restarts. */
    private CategoryProductsActivity accept(CategoryProductsActivity list, FilterActivity filter) throws Exception {
        menu(filter, R.id.action_filter_accept);
        assertTrue(filter.isFinishing());
        // Accepting restarts the list through an Intent queued on the old list; the new list is
        // built from it and waited on.
        CategoryProductsActivity restarted = Robolectric.buildActivity(CategoryProductsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> restarted.progressBar.getVisibility() == View.GONE);
        return restarted;
    }

    /** Selects an item of the action bar's menu the way the window does. */
    private static void menu(Activity activity, int id) {
        // Sends the item to onMenuItemSelected with the options-panel feature, taking it from the
        // first android.widget Toolbar found under the decor view.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar(activity.getWindow().getDecorView()).getMenu().findItem(id));
    }

    private static Toolbar toolbar(View view) {
        // Depth-first search returning the first Toolbar at or under the view, or null when there
        // is none.
        Toolbar found = view instanceof Toolbar ? (Toolbar) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = toolbar(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static String started(Activity activity) {
        // Peeks without removing, so it can be polled inside waitUntil. It returns an empty string
        // when nothing was started or the Intent names no component.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
    }

    private static View card(CategoryProductsActivity list, int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        // Scrolling to the position and idling lays out its card, so a holder exists for that
        // adapter position.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> listed(CategoryProductsActivity list) {
        // Names of the products the list has loaded, in list order.
        List<String> names = new ArrayList<>();
        for (RecordDetails record : list.products) {
            names.add(record.getProductName());
        }
        return names;
    }

    private List<String> storeNames(String category, String term, String sort, String filter, int page) throws Exception {
        List<String> names = new ArrayList<>();
        // Asks the category route for one page of ten items with the fields the list sends, and
        // keeps the product names in the store's order.
        for (JsonElement card : store("appGetCategoryDetails", "category_id", category, "search_term", term, "sort_by", sort,
                "filter", filter, "page_number", String.valueOf(page), "item_count", "10").getAsJsonObject("fproducts").getAsJsonArray("products")) {
            names.add(card.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The store's reply to a route for these form fields. */
    private JsonObject store(String route, String... form) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Fields come as name, value pairs, so the count must be even.
        for (int i = 0; i < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        return store.routes.get(route).handle(params);
    }

    private List<String> wishlist() {
        List<String> ids = new ArrayList<>();
        // Reads the wishlist of the first customer the store's map yields; a customer without a
        // wishlist key gives an empty list.
        JsonObject customer = store.customers.values().iterator().next();
        for (JsonElement item : customer.has("wishlist") ? customer.getAsJsonArray("wishlist") : new JsonArray()) {
            ids.add(item.getAsJsonObject().get("product_id").getAsString());
        }
        return ids;
    }
}
