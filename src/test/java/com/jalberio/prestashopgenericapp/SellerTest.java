/*
 * Drives the app's seller screens under Robolectric against the local store server that StoreTest
 * starts, and checks each screen against what the store's own route handlers return for the same
 * request. A page opens through the product page's seller card, and it counts as loaded once its
 * progress bar is GONE. storePage and storeList call a route handler directly with the form fields
 * the app sends, so each expected list comes from the same store.data the screen fetched. Review
 * tests log in first, and they read the comments array that the server changes in place.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SellerTest extends StoreTest {
    /**
     * The Robolectric application of the current test, used to build Intents and to look up
     * localized strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the product page and taps a button of its seller card. */
    private Intent fromProductPage(String productId, int button) throws InterruptedException {
        Intent intent = new Intent(app, ProductActivity.class).putExtra(AppConstants.extraProductId, productId);
        ProductActivity page = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The tap is only meaningful once the page has loaded; a hidden progress bar is the sign
        // of a finished load throughout these tests.
        waitUntil(() -> visibility(page, R.id.progressBar) == View.GONE);
        page.findViewById(button).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so a later call sees
        // the next one, and null comes back if the tap started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Builds the screen through create, start and resume with the given Intent, and returns after
     * its first load; waitUntil fails the test after 30 seconds.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> visibility(activity, R.id.progressBar) == View.GONE);
        return activity;
    }

    /**
     * The tests compare this page with storePage, which asks for seller_id 1, so product 1 has to
     * belong to that seller in the store data.
     */
    private SellerDetailActivity sellerPage() throws InterruptedException {
        return open(SellerDetailActivity.class, fromProductPage("1", R.id.linearLayoutSeller));
    }

    /** Logs in as the first customer on the login screen the drawer opens. */
    private void logIn() throws InterruptedException {
        // Takes the first customer's credentials from the store data, so the login matches
        // whatever the store holds.
        JsonObject customer = store.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, new Intent(app, LoginSignupActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmailAddress)).setText(customer.get("email").getAsString());
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(customer.get("password").getAsString());
        tap(login, R.id.buttonLogin);
        // peekNextStartedActivity leaves the Intent queued; the login counts as done as soon as
        // the screen starts anything.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * Returns the live array inside store.data, so a reference taken before a save shows the new
     * comment afterwards; index 0 is the first seller.
     */
    private JsonArray storedComments(int seller) {
        return store.data.getAsJsonArray("sellers").get(seller).getAsJsonObject().getAsJsonArray("comments");
    }

    /** The seller_info the store computes for seller 1's page, filtered by {category, order_by, sort_by}. */
    private JsonObject storePage(String route, int page, String... filter) throws Exception {
        // page_number starts at 1, and item_count 10 matches the 10 rows the tests expect on each
        // page of the list.
        Map<String, String> form = new HashMap<>();
        form.put("seller_id", "1");
        form.put("page_number", String.valueOf(page));
        form.put("item_count", "10");
        // A filter has to have all three entries; one or two would throw
        // ArrayIndexOutOfBoundsException at filter[1] or filter[2].
        if (filter.length > 0) {
            form.put("filter_category_id", filter[0]);
            form.put("order_by", filter[1]);
            form.put("sort_by", filter[2]);
        }
        // Calls the handler in-process, not over HTTP; a route name missing from store.routes
        // gives null and a NullPointerException.
        return store.routes.get(route).handle(form).getAsJsonObject("seller_info");
    }

    /** A field of each product (or comment) on the store's pages 1 to pages. */
    private List<String> storeList(String route, String field, int pages, String... filter) throws Exception {
        List<String> values = new ArrayList<>();
        for (int page = 1; page <= pages; page++) {
            // Each page is a separate handler call, so pages = 2 gives the 20 values of pages 1
            // and 2 in order, which is what the app's list holds after one scroll.
            JsonObject info = storePage(route, page, filter);
            // Seller pages answer with "products" and review pages with "comments", so the key is
            // picked by which one is present.
            for (JsonElement item : info.getAsJsonArray(info.has("products") ? "products" : "comments")) {
                values.add(item.getAsJsonObject().get(field).getAsString());
            }
        }
        return values;
    }

    private List<String> products(int pages, String... filter) throws Exception {
        return storeList("AppSellerPage", "name", pages, filter);
    }

    /**
     * The product names the seller page's list binds, in adapter order.
     */
    private static List<String> shown(Activity seller) {
        return rows(seller, R.id.textViewProductNameExpandableGridItem);
    }

    /** The text of one view in each row the list's adapter binds. */
    private static List<String> rows(Activity screen, int textId) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds a fresh view-type-0 holder for every adapter position, instead of reading
            // on-screen children, so rows that are off screen or not laid out are counted too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            // textId has to name a TextView in the row layout, or the cast fails.
            rows.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Scrolls the list down as a finger does, then waits for more than count rows. */
    private static void scrollPast(Activity screen, int count) throws InterruptedException {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Three 3000-pixel scrolls, each followed by draining the main looper so the list's scroll
        // handling runs and can ask for the next page.
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 3000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // count is the number of rows before the scroll, e.g. 10 after the first page, so the wait
        // ends when the next page's rows arrive.
        waitUntil(() -> list.getAdapter().getItemCount() > count);
    }

    /** Taps the seller page's menu icon and returns the popup's menu. */
    private static Menu popup(SellerDetailActivity seller) {
        tap(seller, R.id.iconMenu);
        // The latest popup is the one the tap just opened.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void choose(MenuItem item) {
        // Calls the popup's registered listener as a tap on the item would; popup(...) has to have
        // been called first.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches by substring of each item's text; the loop does not stop, so when several items
     * contain the label the last one is selected.
     */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(label)) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void sellerPageShowsTheSellerAndItsProductsAndPagesOnScrolling() throws Exception {
        SellerDetailActivity seller = sellerPage();
        // The header fields are compared with the store's page 1 as strings, so the rating must
        // show in the same form the store sends.
        JsonObject info = storePage("AppSellerPage", 1);
        assertEquals(info.get("name").getAsString(), text(seller, R.id.textViewUserName));
        assertEquals(info.get("address").getAsString(), text(seller, R.id.textViewAddress));
        assertEquals(info.get("rating").getAsString(), text(seller, R.id.textViewCommenterRatingNumber));
        // Only the first page, exactly 10 names in store order, is shown before any scroll.
        assertEquals(products(1), shown(seller));

        scrollPast(seller, 10);
        // The second page is appended after the first one, not put in its place.
        assertEquals(products(2), shown(seller));
    }

    @Test
    public void filterAppliesCategoryAndSortAndClearBringsAllBack() throws Exception {
        SellerDetailActivity seller = sellerPage();
        // On this screen, the button with this id toggles the filter panel.
        tap(seller, R.id.buttonAddNewAddress);
        assertEquals(View.VISIBLE, visibility(seller, R.id.relativeLayoutFilter));
        // The second child of the first top-level category; its name is chosen in the spinner, and
        // its id is what the request is expected to carry.
        JsonObject women = store.data.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("children").get(1).getAsJsonObject();
        select((Spinner) seller.findViewById(R.id.sellerProductCategory), women.get("name").getAsString());
        select((Spinner) seller.findViewById(R.id.sellerProductSort), "(desc)");
        tap(seller, R.id.buttonApplyFilter);
        assertEquals(View.GONE, visibility(seller, R.id.relativeLayoutFilter));
        waitUntil(() -> visibility(seller, R.id.progressBar) == View.GONE);
        // The expected list is the store's page 1 for that category with order_by price and
        // sort_by desc, so the "(desc)" sort must be sent as those two values.
        assertEquals(products(1, women.get("id").getAsString(), "price", "desc"), shown(seller));

        tap(seller, R.id.buttonAddNewAddress);
        tap(seller, R.id.buttonClearFilter);
        waitUntil(() -> visibility(seller, R.id.progressBar) == View.GONE);
        // After clearing, page 1 is unfiltered again, and paging at 198 shows that the next page
        // is fetched without the filter.
        assertEquals(products(1), shown(seller));
        scrollPast(seller, 10);
        assertEquals(products(2), shown(seller));
    }

    @Test
    public void aCardOpensItsProduct() throws Exception {
        SellerDetailActivity seller = sellerPage();
        RecyclerView list = (RecyclerView) seller.findViewById(R.id.list);
        // Uses the second on-screen card, not the first, and finds its adapter position so that
        // the expected id matches the card that was tapped.
        View card = list.getChildAt(1);
        card.findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        Intent product = shadowOf(seller).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(storeList("AppSellerPage", "id", 1).get(list.getChildAdapterPosition(card)),
                product.getStringExtra(AppConstants.extraProductId));
    }

    @Test
    public void writeReviewNeedsTitleCommentAndRatingAndReachesTheStore() throws Exception {
        logIn();
        SellerDetailActivity seller = sellerPage();
        // Write a review is enabled here because logIn ran; the test at 254 shows it disabled
        // without a login.
        MenuItem write = popup(seller).findItem(R.id.writeReview);
        assertTrue(write.isEnabled());
        choose(write);
        assertEquals(View.VISIBLE, visibility(seller, R.id.relativeLayoutWriteReview));
        EditText title = (EditText) seller.findViewById(R.id.editTextTitle);
        EditText comment = (EditText) seller.findViewById(R.id.editTextComment);
        RatingBar rating = (RatingBar) seller.findViewById(R.id.ratingBar);
        // The count is taken from the live array before saving, so comparing size afterwards shows
        // exactly one new comment.
        JsonArray comments = storedComments(0);
        int before = comments.size();

        // A title of spaces only is rejected like an empty one. The checks run in order: title,
        // then comment, then a toast when the rating is missing.
        title.setText("  ");
        tap(seller, R.id.buttonSaveUserDetails);
        assertNotNull(title.getError());
        title.setText("Fast delivery");
        tap(seller, R.id.buttonSaveUserDetails);
        assertNotNull(comment.getError());
        comment.setText("Well packed.");
        tap(seller, R.id.buttonSaveUserDetails);
        assertEquals(CommonHelper.getLocalizedString(app, R.string.app_text_msg_rating), ShadowToast.getTextOfLatestToast());
        rating.setRating(4);
        // Toasts are counted just before the valid save, so the last assertion proves the save
        // showed exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        tap(seller, R.id.buttonSaveUserDetails);
        waitUntil(() -> visibility(seller, R.id.relativeLayoutWriteReview) == View.GONE);

        assertEquals(before + 1, comments.size());
        JsonObject saved = comments.get(before).getAsJsonObject();
        assertEquals("Fast delivery", saved.get("title").getAsString());
        assertEquals("Well packed.", saved.get("text").getAsString());
        // The rating reaches the store as a float string, so 4 stars are stored as "4.0".
        assertEquals("4.0", saved.get("rating").getAsString());
        // After a save the form is reset: both texts are empty together (hence the concatenation)
        // and the rating is back to 0.
        assertEquals("", title.getText().toString() + comment.getText());
        assertEquals(0, rating.getRating(), 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void menuOpensTheReviewsWhichListAndPageOnScrolling() throws Exception {
        SellerDetailActivity seller = sellerPage();
        assertFalse(popup(seller).findItem(R.id.writeReview).isEnabled());
        // A fresh popup is opened for the choice; item 1 is the one that starts the reviews screen
        // for this seller.
        choose(popup(seller).getItem(1));
        Intent intent = shadowOf(seller).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("seller_id"));
        SellerCommentsActivity page = open(SellerCommentsActivity.class, intent);
        JsonObject info = storePage("AppSellerCommentPage", 1);
        assertEquals(info.get("name").getAsString(), text(page, R.id.textViewUserName));
        assertEquals(info.get("rating").getAsString(), text(page, R.id.textViewCommenterRatingNumber));
        // With no one logged in, the button that opens the review form is hidden on the reviews
        // page.
        assertEquals(View.GONE, visibility(page, R.id.buttonAddNewAddress));
        assertEquals(storeList("AppSellerCommentPage", "title", 1), rows(page, R.id.textViewCommentTextTitle));

        scrollPast(page, 10);
        assertEquals(storeList("AppSellerCommentPage", "title", 2), rows(page, R.id.textViewCommentTextTitle));
    }

    @Test
    public void reviewsPageWithoutReviewsSaysSoAndTakesTheFirst() throws Exception {
        logIn();
        // The seller of product 13 has no reviews yet, and storedComments(1) at 285 reads that
        // seller's array.
        SellerCommentsActivity page = open(SellerCommentsActivity.class, fromProductPage("13", R.id.buttonViewReviews));
        assertEquals(View.VISIBLE, visibility(page, R.id.linearLayoutEmptyOrder));
        assertEquals(CommonHelper.getLocalizedString(app, R.string.app_text_msg_no_comment_available), text(page, R.id.textViewEmptyProduct));

        tap(page, R.id.buttonAddNewAddress);
        assertEquals(View.VISIBLE, visibility(page, R.id.relativeLayoutWriteReview));
        EditText title = (EditText) page.findViewById(R.id.editTextTitle);
        tap(page, R.id.buttonSaveUserDetails);
        assertNotNull(title.getError());
        title.setText("Lovely paper");
        ((EditText) page.findViewById(R.id.editTextComment)).setText("Smooth and heavy.");
        tap(page, R.id.buttonSaveUserDetails);
        waitUntil(() -> visibility(page, R.id.relativeLayoutWriteReview) == View.GONE);
        JsonArray comments = storedComments(1);
        assertEquals(1, comments.size());
        assertEquals("Lovely paper", comments.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("0.0", comments.get(0).getAsJsonObject().get("rating").getAsString());
        assertEquals("", title.getText().toString());
    }

    @Test
    public void aSortWithoutOrderWaySortsByItsField() throws Exception {
        // A sort entry with an empty order_way is added to the store data before the page opens,
        // so the page's sort spinner lists it.
        JsonObject title = new JsonObject();
        title.addProperty("label", "Title");
        title.addProperty("order_by", "name");
        title.addProperty("order_way", "");
        store.data.getAsJsonArray("seller_sorts").add(title);
        SellerDetailActivity seller = sellerPage();
        tap(seller, R.id.buttonAddNewAddress);
        JsonObject women = store.data.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("children").get(1).getAsJsonObject();
        select((Spinner) seller.findViewById(R.id.sellerProductCategory), women.get("name").getAsString());
        select((Spinner) seller.findViewById(R.id.sellerProductSort), "Title");
        tap(seller, R.id.buttonApplyFilter);
        waitUntil(() -> visibility(seller, R.id.progressBar) == View.GONE);
        // The request is expected to carry order_by name with an empty sort_by.
        assertEquals(products(1, women.get("id").getAsString(), "name", ""), shown(seller));
    }

    @Test
    public void aPageTheStoreCannotServeHidesTheSpinnerAndComesOnTheNextScroll() throws Exception {
        SellerDetailActivity seller = sellerPage();
        // put returns the previous handler, which is kept so it can be restored; the replacement
        // fails every page request.
        StoreServer.Route route = store.routes.put("AppSellerPage", form -> { throw new Exception("down"); });
        RecyclerView list = (RecyclerView) seller.findViewById(R.id.list);
        list.scrollBy(0, 3000);
        // A failed page has to hide the progress bar as well.
        waitUntil(() -> visibility(seller, R.id.progressBar) == View.GONE);
        store.routes.put("AppSellerPage", route);
        // Scrolling up a little and then down again reaches the end of the list a second time,
        // which asks for the same page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 3000);
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        // Pages 1 and 2 exactly, so the failed try left no gaps or duplicate rows.
        assertEquals(products(2), shown(seller));

        // Opens the reviews screen directly with the seller_id extra that the seller page's menu
        // would pass.
        Intent reviews = new Intent(app, SellerCommentsActivity.class).putExtra("seller_id", "1");
        SellerCommentsActivity page = open(SellerCommentsActivity.class, reviews);
        route = store.routes.put("AppSellerCommentPage", form -> { throw new Exception("down"); });
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.list);
        comments.scrollBy(0, 3000);
        waitUntil(() -> visibility(page, R.id.progressBar) == View.GONE);
        // After a failed page, the section that holds the reviews stays visible.
        assertEquals(View.VISIBLE, visibility(page, R.id.linearLayoutAddFragmentSellerComment));
        store.routes.put("AppSellerCommentPage", route);
        comments.scrollBy(0, -100);
        comments.scrollBy(0, 3000);
        waitUntil(() -> comments.getAdapter().getItemCount() > 10);
        assertEquals(storeList("AppSellerCommentPage", "title", 2), rows(page, R.id.textViewCommentTextTitle));
    }
}
