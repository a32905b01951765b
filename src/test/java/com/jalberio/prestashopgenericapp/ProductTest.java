/*
 * Robolectric tests of the product screen against the test store fixture: what the page shows, the
 * screens and downloads its taps start, option combinations, add-to-cart checks, the stock limit,
 * the wishlist's login redirect, the seller card and review, and attachment row reuse. open()
 * builds ProductActivity for a product id and waits for its progress bar to hide. shown() flattens
 * the info scroll view's texts into one " | "-separated string, which the assertions match against
 * fixture names and prices. pick() drives an option's MaterialDialog chooser. The cart and
 * wishlist helpers read the store's records for the app's current cart session and user.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.OptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends StoreTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ProductActivity open(Intent intent) throws InterruptedException {
        final ProductActivity page = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Unlike a null-tolerant wait, this assumes every product page has a progressBar view.
        waitUntil(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    private ProductActivity open(String productId) throws InterruptedException {
        return open(new Intent(app, ProductActivity.class).putExtra(AppConstants.extraProductId, productId));
    }

    private String text(int resource) {
        return CommonHelper.getLocalizedString(app, resource);
    }

    private String name(String productId) {
        // Wrapping the name in separators makes it match a whole text item, not part of a longer
        // one.
        return " | " + store.product(productId).get("name").getAsString() + " | ";
    }

    private String shown(ProductActivity page) {
        return texts(page.findViewById(R.id.scrollViewProductInfo));
    }

    /** The first view in the tree that reacts to a tap. */
    private static View tappable(View view) {
        // Depth-first and pre-order: a view with click listeners wins over its children. Returns
        // null when nothing in the tree is clickable.
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the option value with this label in the option's chooser. */
    private void pick(ProductActivity page, String optionId, String label) {
        ((OptionFragment) page.getSupportFragmentManager().findFragmentByTag("optionFragment_" + optionId)).optionSelector.performClick();
        // Idling lets the chooser dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Uses the label's index in the dialog's items as the child index, so it relies on every
        // item being laid out in order.
        chooser.getRecyclerView().getChildAt(chooser.getItems().indexOf(label)).performClick();
    }

    /** The screen the activity opens next (the launcher's permission prompt is not one). */
    private static Intent nextStarted(Activity page) throws InterruptedException {
        // Only peeks, so an Intent without a component at the head is not skipped: the wait lasts
        // until the head of the queue has a component.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null && shadowOf(page).peekNextStartedActivity().getComponent() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    private static void tap(Activity page, int button) {
        page.findViewById(button).performClick();
    }

    private static boolean visible(Activity page, int view) {
        return page.findViewById(view).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    private JsonArray cartLines() {
        // Reads the store-side cart keyed by the app's current cart session, so it reflects what
        // the store accepted.
        return store.carts.get(((GlobalClass) app).getCartSessionData()).getAsJsonArray("lines");
    }

    /** Logs the store's first customer in on this login screen; returns the screen opened next. */
    private Intent logIn(Intent loginScreen) throws InterruptedException {
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, loginScreen).setup().get();
        // Always uses the fixture's first customer and its stored password.
        JsonObject customer = store.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        type(login, R.id.editTextEmailAddress, customer.get("email").getAsString());
        type(login, R.id.editTextPassword, customer.get("password").getAsString());
        tap(login, R.id.buttonLogin);
        return nextStarted(login);
    }

    private JsonArray wishlist() {
        return store.customers.get(CommonHelper.getUserEmail(app)).getAsJsonArray("wishlist");
    }

    @Test
    public void showsTheProduct() throws Exception {
        JsonObject tshirt = store.product("1");
        ProductActivity page = open("1");
        String shown = shown(page);
        // The top of the page must read: name, price, in-stock text, then each option's name and
        // prompt.
        assertTrue(shown.startsWith(name("1") + store.price(tshirt.get("price").getAsDouble()) + " | " + text(R.string.app_text_instock)
                + " | Size | Select Size | Color | Select Color | "));
        assertTrue(visible(page, R.id.textViewNewProduct) && !visible(page, R.id.textViewOnSaleProduct));
        assertTrue(shown.contains(" | Material | Cotton | ") && shown.contains(" | North Wind Outfitters | "));
        // An attachment row shows its name, description, and the download label with the file size
        // in parentheses.
        assertTrue(shown.contains(" | Size guide | Measurements for every size | " + text(R.string.app_text_download) + " ( 12 KB ) "));
        assertTrue(shown.contains(" | " + text(R.string.app_text_accessories) + name("6")));
        // The video is shown by the part after '=' in the store's URL, for example "watch?v=abc"
        // gives "abc".
        assertTrue(shown.endsWith(" | " + tshirt.get("youtube").getAsString().split("=")[1]));

        JsonObject jacket = store.product("2");
        page = open("2");
        double price = jacket.get("price").getAsDouble();
        int discount = jacket.get("discount").getAsInt();
        // The sale price is price * (100 - discount) / 100. For example, a price of 50 with a
        // discount of 20 gives 40.0, followed by "20% off".
        assertTrue(shown(page).startsWith(name("2") + store.price(price) + " | " + store.price(price * (100 - discount) / 100) + " | " + discount + "% off | "));
        assertTrue(visible(page, R.id.viewCenterHorizontalLine) && visible(page, R.id.textViewOnSaleProduct) && !visible(page, R.id.youtubeCard));

        // Product 15 is a pack that lists product 13 under its pack content.
        assertTrue(shown(open("15")).contains(" | " + text(R.string.app_text_pack_content) + name("13")));
    }

    @Test
    public void tapsOpenTheImagesAnAccessoryAndADownload() throws Exception {
        ProductActivity page = open("1");
        tappable(page.findViewById(R.id.slider)).performClick();
        // The viewer is built from the Intent the slider tap started, and it pages once per
        // product image.
        ProductImageViewerActivity images = Robolectric.buildActivity(ProductImageViewerActivity.class, nextStarted(page)).setup().get();
        assertEquals(store.product("1").getAsJsonArray("images").size(),
                ((ViewPager) images.findViewById(R.id.viewPagerProductImages)).getAdapter().getCount());

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // No download-complete receiver exists before the tap. Tapping registers one and enqueues
        // the file request, and delivering the completion unregisters it.
        assertEquals(0, shadowOf((Application) app).getReceiversForIntent(done).size());
        tappable(page.findViewById(R.id.buttonDownloadFile)).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getUri().toString().endsWith("&file=size-guide.pdf"));
        assertEquals(1, shadowOf((Application) app).getReceiversForIntent(done).size());
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((Application) app).getReceiversForIntent(done).size());

        tappable(page.getSupportFragmentManager().findFragmentByTag("accessoriesFragment").getView()).performClick();
        // The accessory tap opens the page of product 6.
        assertTrue(shown(open(nextStarted(page))).startsWith(name("6")));
    }

    @Test
    public void optionsFollowTheMatchingCombination() throws Exception {
        ProductActivity page = open("1");
        pick(page, "1", "L");
        pick(page, "2", "Black");
        // The fixture's fifth combination is the one these picks select. Its price is added to the
        // base price, for example 20 + 2 = 22.
        JsonObject combination = store.product("1").getAsJsonArray("combinations").get(4).getAsJsonObject();
        double price = store.product("1").get("price").getAsDouble() + combination.get("price").getAsDouble();
        String shown = shown(page);
        assertTrue(shown.startsWith(name("1") + store.price(price) + " | " + text(R.string.app_text_instock)));
        assertTrue(shown.contains(" | Minimal Quantity | " + combination.get("minimal_quantity").getAsString() + " | "));

        pick(page, "1", "M");
        assertTrue(shown(page).contains(" | " + text(R.string.app_text_outstock) + " | "));

        pick(page, "1", "S");
        // With the S choice, the Add to cart button takes the disabled colour, and tapping it
        // shows the combination message instead of adding.
        assertEquals(app.getColor(R.color.button_disable), ((ColorDrawable) page.findViewById(R.id.buttonAddToCart).getBackground()).getColor());
        tap(page, R.id.buttonAddToCart);
        assertEquals(text(R.string.app_text_msg_combination), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartPutsTheProductInTheStoreCart() throws Exception {
        ProductActivity page = open("6");
        tap(page, R.id.buttonAddToCart);
        assertEquals(ShoppingBagActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("6", cartLines().get(0).getAsJsonObject().get("product_id").getAsString());
        // The in-memory cart session and the one saved in preferences must match after the first
        // add.
        assertEquals(((GlobalClass) app).getCartSessionData(), AppPreferences.getCartSessionData(app));
    }

    @Test
    public void addToCartChecksOptionsFieldsAndStock() throws Exception {
        ProductActivity page = open("1");
        tap(page, R.id.buttonAddToCart);
        // With no options chosen, the tap opens the chooser for the first missing option.
        assertEquals("Select Size", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        page = open("13");
        tap(page, R.id.buttonAddToCart);
        // Customization fields are found by a tag. A required one left empty gets an error, and
        // after it is filled its text is saved in the cart line.
        EditText field = (EditText) page.findViewById(R.id.scrollViewProductInfo).findViewWithTag("1_1");
        assertEquals(text(R.string.app_text_required), field.getError().toString());
        field.setText("Ada");
        tap(page, R.id.buttonAddToCart);
        nextStarted(page);
        assertEquals("Ada", cartLines().get(0).getAsJsonObject().getAsJsonArray("customization").get(0).getAsJsonObject().get("text_value").getAsString());

        page = open("12");
        tap(page, R.id.buttonAddToCart);
        assertEquals(text(R.string.app_text_msg_product_no_stock), ShadowToast.getTextOfLatestToast());
        page = open("9");
        tap(page, R.id.buttonAddToCart);
        assertEquals(text(R.string.app_text_msg_product_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(page, R.id.textViewPrice));
        // Product 9 hides its price, and the refused tap starts no screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theStoreRefusesMoreThanItsStock() throws Exception {
        ProductActivity page = open("1");
        pick(page, "1", "L");
        pick(page, "2", "White");
        // The third combination holds the stock for the chosen L/White. Each pass adds one unit
        // and consumes the bag's Intent, so the next pass waits for a fresh one.
        int stock = store.product("1").getAsJsonArray("combinations").get(2).getAsJsonObject().get("quantity").getAsInt();
        for (int i = 0; i < stock; i++) {
            tap(page, R.id.buttonAddToCart);
            nextStarted(page);
        }
        tap(page, R.id.buttonAddToCart);
        // The store's refusal comes back asynchronously as a toast that starts with "Failure".
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Failure"));
        assertEquals("Failure: There are not enough products in stock.", ShadowToast.getTextOfLatestToast());
        // The cart keeps exactly the stock count after the refused add.
        assertEquals(stock, cartLines().get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void wishlistNeedsALoginAndAddingToTheCartTakesTheItemOff() throws Exception {
        launchApp();
        ProductActivity page = open("2");
        tap(page, R.id.buttonAddToWishlist);
        Intent login = nextStarted(page);
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        // The login Intent carries the screen to open after login and the product being added.
        assertEquals(WishlistActivity.class.getName(), login.getStringExtra(AppConstants.extraLoginSuccessActivityName));
        assertEquals("2", login.getStringExtra(AppConstants.extraProductId));
        logIn(login);

        page = open("6");
        tap(page, R.id.buttonAddToWishlist);
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class, nextStarted(page)).setup().get();
        // Product 6 sits at index 1, so the product added before login is at index 0.
        assertEquals("6", wishlist().get(1).getAsJsonObject().get("product_id").getAsString());
        waitUntil(() -> wishlist.findViewById(R.id.linearLayoutWishlistProduct) != null);
        // The first wishlist row opens a product page. Adding that product to the cart then drops
        // the list to one entry.
        wishlist.findViewById(R.id.linearLayoutWishlistProduct).performClick();
        page = open(nextStarted(wishlist));
        tap(page, R.id.buttonAddToCart);
        nextStarted(page);
        waitUntil(() -> wishlist().size() == 1);
        assertEquals("2", cartLines().get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void sellerCardOpensThePageAndSavesAReview() throws Exception {
        // Logs in first through a plain login Intent. The screen started afterwards is not used.
        logIn(new Intent(app, LoginSignupActivity.class));
        ProductActivity page = open("1");
        tap(page, R.id.linearLayoutSeller);
        Intent seller = nextStarted(page);
        assertEquals(SellerDetailActivity.class.getName(), seller.getComponent().getClassName());
        assertEquals(store.product("1").get("seller_id").getAsString(), seller.getStringExtra("seller_id"));

        tap(page, R.id.buttonWriteReview);
        assertTrue(visible(page, R.id.relativeLayoutWriteReview));
        tap(page, R.id.buttonSaveUserDetails);
        // Saving with an empty title sets an error on the title field.
        assertNotNull(((EditText) page.findViewById(R.id.editTextTitle)).getError());
        type(page, R.id.editTextTitle, "Quick");
        type(page, R.id.editTextComment, "Arrived in two days.");
        tap(page, R.id.buttonSaveUserDetails);
        // With a title and comment but no rating, the app asks for a rating.
        assertEquals(text(R.string.app_text_msg_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) page.findViewById(R.id.ratingBar)).setRating(5);
        // This is the fixture's live array, so it grows when the store handles the review.
        JsonArray comments = store.data.getAsJsonArray("sellers").get(0).getAsJsonObject().getAsJsonArray("comments");
        int before = comments.size();
        tap(page, R.id.buttonSaveUserDetails);
        waitUntil(() -> comments.size() > before);
        assertEquals("Quick", comments.get(before).getAsJsonObject().get("title").getAsString());
        // The rating 5 is stored as the float text "5.0".
        assertEquals("5.0", comments.get(before).getAsJsonObject().get("rating").getAsString());
        waitUntil(() -> !visible(page, R.id.relativeLayoutWriteReview));
    }

    @Test
    public void anAttachmentRowReusedAfterOneWithoutNameOrDescriptionShowsBoth() throws Exception {
        JsonObject blank = new JsonObject();
        blank.addProperty("display_name", "");
        blank.addProperty("description", "");
        blank.addProperty("file_size", "1 KB");
        blank.addProperty("file", "blank.pdf");
        JsonArray files = store.product("1").getAsJsonArray("attachments");
        // [guide] becomes [guide, guide] and then [blank, guide], putting a row without name or
        // description first.
        files.add(files.get(0));
        files.set(0, blank);
        ListView list = (ListView) open("1").findViewById(R.id.listViewAttachments);
        // Row 0's view is passed back as the convertView for row 1, so row 1 reuses a view last
        // filled by the blank attachment.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertTrue(texts(row).startsWith(" | Size guide | Measurements for every size | "));
    }
}
