/*
 * Robolectric tests that drive the home screen against the fake store held in store. Each test
 * edits store.data or the app's cart preferences, launches the home screen, then taps banners,
 * product cards, drawer rows or toolbar items and checks the Intent the activity queued. Helpers
 * build screens and wait for them to load (open, nextStarted), find drawer rows by their shown
 * label (group, tapGroup, tapChild), and find views inside cards and the window decor (image,
 * tourStep). Store edits are made before the screen that should see them is opened. The
 * application in app is shared, so cart state set on it carries into every screen a test opens
 * later.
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.classes.RecordDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StoreTest {
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Test
    public void storeWithNoSlidesSectionsOrContactShowsTheEmptyHome() throws Exception {
        // Removes every source of home content and marks contact unavailable, so the empty-page
        // layout must show and the drawer must have no Contact group.
        store.data.add("slides", new JsonArray());
        store.data.getAsJsonObject("top_banner").add("banners", new JsonArray());
        store.data.add("products", new JsonArray());
        store.data.getAsJsonObject("contact").addProperty("available", "0");
        MainActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutEmptyHomePage).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutScrollView).getVisibility());
        // group gives -1 when no drawer group carries the label.
        assertEquals(-1, group(home, label(R.string.app_text_contact)));
    }

    @Test
    public void cartIdInTheReplyBecomesTheCartSessionWithNoItems() throws Exception {
        // A count of 2 and a session the store doesn't know; after launch the session must be a
        // cart id the store holds and the count must be 0.
        CommonHelper.updateCartCount(app, 2);
        AppPreferences.setCartSessionData(app, "a cart the store does not have");
        launch();
        String session = AppPreferences.getCartSessionData(app);
        assertTrue(store.carts.containsKey(session));
        assertEquals(0, AppPreferences.getCartItemCount(app));

        // a cart the store has: no cart_id, the session and its count stay
        CommonHelper.updateCartCount(app, 2);
        // Reopens the home with the now-known session; the count of 2 set just above must survive,
        // read back through the app object.
        open(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(session, app.getCartSessionData());
        assertEquals(2, app.getCartCount());
    }

    @Test
    public void bannerOpensItsCategoryProducts() throws Exception {
        MainActivity home = launch();
        // Banner index 1 matches child 1 of the banner strip; the click lands on the first
        // ImageView inside that child.
        JsonObject banner = (JsonObject) store.data.getAsJsonObject("top_banner").getAsJsonArray("banners").get(1);
        image(((ViewGroup) home.findViewById(R.id.linearLayoutBanners)).getChildAt(1)).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertCategory(intent, str(banner, "category_id"), str(banner, "title"));

        CategoryProductsActivity list = open(CategoryProductsActivity.class, intent);
        // Asks the store route directly for this category so the test knows how many products the
        // list must hold.
        JsonObject reply = store.routes.get("appGetCategoryDetails").handle(Collections.singletonMap("category_id", str(banner, "category_id")));
        assertEquals(reply.getAsJsonObject("fproducts").getAsJsonArray("products").size(), ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void productCardsOpenTheirProductPage() throws Exception {
        MainActivity home = launch();
        ((ViewGroup) home.findViewById(R.id.gridViewFeaturedProducts)).getChildAt(0).findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        // assertProduct expects the first store product that has a "featured" key.
        assertProduct(shadowOf(home).getNextStartedActivity(), "featured");
        image(specials(home).getChildAt(0)).performClick();
        assertProduct(shadowOf(home).getNextStartedActivity(), "discount");
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity home = launch();
        // A logged-out drawer has no Account group.
        assertEquals(-1, group(home, label(R.string.app_text_account)));
        assertOpens(MainActivity.class, tapGroup(home, label(R.string.app_text_home)));

        JsonObject page = item("cms", 1);
        // The CMS page at index 1 shows as a drawer group named after it and opens
        // AboutUsActivity.
        Intent about = tapGroup(home, str(page, "name"));
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(str(page, "name"), ((TextView) screen.findViewById(android.R.id.text1)).getText().toString());
        // The WebView must load exactly the link passed as an extra, and that link must serve the
        // page's content.
        String link = shadowOf((WebView) screen.findViewById(R.id.webViewAboutUs)).getLastLoadedUrl();
        assertEquals(about.getStringExtra(AppConstants.extraWebViewPageLink), link);
        assertTrue(fetch(link).contains(str(page, "content")));
        // The Contact entry opens the same screen with a page carrying the store's contact
        // content.
        about = tapGroup(home, label(R.string.app_text_contact));
        assertOpens(AboutUsActivity.class, about);
        assertTrue(fetch(about.getStringExtra(AppConstants.extraWebViewPageLink)).contains(str(store.data.getAsJsonObject("contact"), "content")));

        // Women is child 1 of the first category; the "All" child opens the parent category with
        // "All" as its title.
        JsonObject clothes = item("categories", 0), women = (JsonObject) clothes.getAsJsonArray("children").get(1);
        String name = str(clothes, "name"), all = label(R.string.app_text_all);
        assertCategory(tapChild(home, name, str(women, "name")), str(women, "id"), str(women, "name"));
        assertCategory(tapChild(home, name, all), str(clothes, "id"), all);
        // A category tapped from its group row opens directly, with its own name as title.
        JsonObject gifts = item("categories", 2);
        assertCategory(tapGroup(home, str(gifts, "name")), str(gifts, "id"), str(gifts, "name"));

        // When logged out, the Login entry, the profile image and the user name all open the login
        // screen.
        assertOpens(LoginSignupActivity.class, tapGroup(home, label(R.string.app_text_login)));
        home.findViewById(R.id.imageViewProfileImage).performClick();
        assertOpens(LoginSignupActivity.class, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.textViewUserName).performClick();
        assertOpens(LoginSignupActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGetsAccountAndTheWishlistIconWhenTheStoreHasOne() throws Exception {
        MainActivity home = logIn(launch());
        assertOpens(OrderHistoryActivity.class, tapGroup(home, label(R.string.app_text_account)));
        home.findViewById(R.id.textViewUserName).performClick();
        // Once logged in, tapping the user name starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(menu(home).findItem(R.id.action_wishlist).isVisible());

        // With the store's wishlist switched off, a fresh home must hide the icon; the test polls
        // because the icon changes only after the reply is handled.
        store.data.addProperty("wishlist_active", "0");
        MainActivity again = open(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> !menu(again).findItem(R.id.action_wishlist).isVisible());
    }

    @Test
    public void toolbarOpensSearchWishlistAndCartOnceTheHomeReplyIsHandled() throws Exception {
        MainActivity home = launch();
        // Logged out, the wishlist icon stays hidden.
        assertFalse(menu(home).findItem(R.id.action_wishlist).isVisible());
        assertOpens(SearchActivity.class, tapMenu(home, R.id.action_search));
        assertOpens(ShoppingBagActivity.class, tapMenu(home, R.id.action_cart));

        // With the store stopped, the toolbar's search and cart items start nothing.
        store.stop();
        home = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(tapMenu(home, R.id.action_search));
        assertNull(tapMenu(home, R.id.action_cart));
    }

    @Test
    public void toolbarIconsCarryTheCartAndWishlistCounts() throws Exception {
        MainActivity home = logIn(launch());
        // Adds the first special product to the cart, then to the wishlist; each click starts the
        // next screen, so nextStarted waits for it.
        image(specials(home).getChildAt(0)).performClick();
        ProductActivity page = open(ProductActivity.class, shadowOf(home).getNextStartedActivity());
        page.findViewById(R.id.buttonAddToCart).performClick();
        open(ShoppingBagActivity.class, nextStarted(page));
        page.findViewById(R.id.buttonAddToWishlist).performClick();
        assertOpens(WishlistActivity.class, nextStarted(page));

        home = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Expected cart count is the sum of line quantities, e.g. lines of 1 and 2 give 3, so the
        // cart text must be " | 3".
        int quantity = 0;
        for (JsonElement line : store.carts.get(app.getCartSessionData()).getAsJsonArray("lines")) {
            quantity += line.getAsJsonObject().get("quantity").getAsInt();
        }
        int wishlist = store.customers.get(str(item("customers", 0), "email")).getAsJsonArray("wishlist").size();
        View cart = menu(home).findItem(R.id.action_cart).getActionView();
        assertEquals(" | " + quantity, texts(cart));
        assertEquals(" | " + wishlist, texts(menu(home).findItem(R.id.action_wishlist).getActionView()));
        // Tapping the cart's action view itself also opens the bag.
        cart.performClick();
        assertOpens(ShoppingBagActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void orderPlacedShowsCongratulationsOnceOverTheLoadedHome() throws Exception {
        launch();
        // A plain launch shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The "success" orderPlaced extra must give exactly one dialog, titled Congratulations,
        // over a home whose content is visible.
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("orderPlaced", "success"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutScrollView).getVisibility());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.getTitleView().getText().toString().equals(label(R.string.app_text_congratulations)));
    }

    @Test
    public void homeTourShowsItsStepsOnce() throws Exception {
        MainActivity home = launch();
        // Each tour step appears only after showcaseDelay of main-looper time; before that no
        // showcase view is attached, and clicking the view's second child moves the tour on.
        for (int step : new int[]{R.string.app_text_msg_product_look, R.string.app_text_msg_search_product, R.string.app_text_msg_view_cart}) {
            assertNull(tourStep(home));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.showcaseDelay));
            assertTrue(texts(tourStep(home)).contains(label(step)));
            tourStep(home).getChildAt(1).performClick();
        }
        // After the three steps no further step appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.showcaseDelay));
        assertNull(tourStep(home));
    }

    @Test
    public void aFeaturedCardReusedAfterOneWithoutPriceShowsItsPrice() throws Exception {
        // Product 9 is made featured; its card is the one whose price must be hidden.
        store.product("9").addProperty("featured", true);
        GridView grid = (GridView) launch().findViewById(R.id.gridViewFeaturedProducts);
        View card = null;
        // Feeds the same convertView back for every position, as a recycling grid does, so a card
        // that hid the price for product 9 must show it again for the next product.
        for (int i = 0; i < grid.getCount(); i++) {
            card = grid.getAdapter().getView(i, card, grid);
            boolean hidden = ((RecordDetails) grid.getItemAtPosition(i)).getProductId().equals("9");
            assertEquals(hidden ? View.INVISIBLE : View.VISIBLE, card.findViewById(R.id.textViewProductPriceExpandableGridItem).getVisibility());
        }
    }

    @Test
    public void toolbarStillOpensSearchWhenTheDrawerCouldNotBeBuilt() throws Exception {
        // Without default_lang the drawer gets no adapter, yet the toolbar's search must still
        // work.
        store.data.remove("default_lang");
        MainActivity home = launch();
        assertNull(drawer(home).getExpandableListAdapter());
        assertOpens(SearchActivity.class, tapMenu(home, R.id.action_search));
    }

    /** launchApp(), forgetting the screens started on the way (the permission prompt). */
    private MainActivity launch() throws InterruptedException {
        MainActivity home = launchApp();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume; the test waits for the
        // progress bar to hide, then idles the main looper so posted UI work runs.
        final T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Intent nextStarted(Activity screen) throws InterruptedException {
        // A start may follow a background reply, so the queue is peeked without consuming it until
        // an Intent appears.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Logs in as the store's first customer from the drawer's Login entry. */
    private MainActivity logIn(MainActivity home) throws InterruptedException {
        // The login screen is built from the Intent that the drawer's Login entry queued.
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, tapGroup(home, label(R.string.app_text_login))).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmailAddress)).setText(str(item("customers", 0), "email"));
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(str(item("customers", 0), "password"));
        login.findViewById(R.id.buttonLogin).performClick();
        // A successful login starts the home screen, which open loads before returning it.
        return open(MainActivity.class, nextStarted(login));
    }

    private static String str(JsonObject object, String key) {
        // Gson's get returns null for a missing key, so a missing key ends in a
        // NullPointerException.
        return object.get(key).getAsString();
    }

    private JsonObject item(String array, int index) {
        return store.data.getAsJsonArray(array).get(index).getAsJsonObject();
    }

    private static String label(int id) {
        // Labels are compared as the app localizes them, which is how the drawer shows them.
        return CommonHelper.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    private static ExpandableListView drawer(MainActivity home) {
        return (ExpandableListView) home.findViewById(R.id.navList);
    }

    private static int group(MainActivity home, String name) {
        // Compares each group object with the label by equals and returns the first match.
        for (int g = 0; g < drawer(home).getExpandableListAdapter().getGroupCount(); g++) {
            if (name.equals(drawer(home).getExpandableListAdapter().getGroup(g))) return g;
        }
        return -1;
    }

    /** Taps a drawer row (a group, or a child of an expanded group) as the list does. */
    private static Intent tap(MainActivity home, long packedPosition) {
        // The packed position is turned into a flat row index; performItemClick goes through the
        // list's own group and child click handling, and the result is the next queued Intent, or
        // null.
        int flat = drawer(home).getFlatListPosition(packedPosition);
        drawer(home).performItemClick(null, flat, flat);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent tapGroup(MainActivity home, String name) {
        return tap(home, ExpandableListView.getPackedPositionForGroup(group(home, name)));
    }

    private static Intent tapChild(MainActivity home, String name, String child) {
        int g = group(home, name), c = 0;
        // Expands the group first so its children have flat positions; the Intent returned by that
        // tap is ignored.
        if (!drawer(home).isGroupExpanded(g)) tapGroup(home, name);
        while (!child.equals(drawer(home).getExpandableListAdapter().getChild(g, c))) c++;
        return tap(home, ExpandableListView.getPackedPositionForChild(g, c));
    }

    private static Menu menu(MainActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static Intent tapMenu(MainActivity home, int item) {
        // Calls the activity's menu handler directly instead of clicking the toolbar view.
        home.onOptionsItemSelected(menu(home).findItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // A null Intent, meaning nothing was started, fails with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertCategory(Intent intent, String id, String title) {
        assertOpens(CategoryProductsActivity.class, intent);
        assertEquals(id, intent.getStringExtra(AppConstants.extraCategoryId));
        assertEquals(title, intent.getStringExtra(AppConstants.extraHeadingOfCategoryTitle));
    }

    /** The product page opened for the store's first product with this flag. */
    private void assertProduct(Intent intent, String flag) {
        assertOpens(ProductActivity.class, intent);
        // Takes the first store product, in store order, that has the flag as a key; the flag's
        // value is not checked.
        int i = 0;
        while (!item("products", i).has(flag)) i++;
        assertEquals(str(item("products", i), "id"), intent.getStringExtra(AppConstants.extraProductId));
    }

    /** The special products' strip (sproducts go to the best-seller container). */
    private static ViewGroup specials(MainActivity home) {
        // Looks up the horizontal strip inside the best-seller container.
        return (ViewGroup) home.findViewById(R.id.linearLayoutAddFragmentBestSeller).findViewById(R.id.linearLayoutFragmentHorizontallScrollView);
    }

    /** The image of a card, which the user taps. */
    private static View image(View view) {
        // Searches depth-first, checking children before the view itself, and returns the first
        // ImageView in child order, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View image = image(((ViewGroup) view).getChildAt(i));
            if (image != null) return image;
        }
        return view instanceof ImageView ? view : null;
    }

    private static ViewGroup tourStep(MainActivity home) {
        // Showcase views are added straight to the decor view; the first one found is returned, or
        // null.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (ViewGroup) decor.getChildAt(i);
        }
        return null;
    }

    private static String fetch(String link) throws Exception {
        // The "\A" delimiter makes next() return the whole stream as one token.
        try (Scanner page = new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A")) {
            return page.next();
        }
    }
}
