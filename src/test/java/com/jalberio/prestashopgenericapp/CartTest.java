/*
 * Robolectric tests that drive the shopping bag screen against the shared `store` fake and check,
 * after each action, that the screen shows the cart the store computes for the app's cart session.
 * Helpers start screens the way the app does. They wait until each screen's progress bar is gone,
 * then idle the main looper so posted UI work has run before any view is read. Expected texts come
 * from the store itself: storeMessage calls a route with the form the app sends, and storeCart
 * rebuilds the cart reply with CartRoutes. So no store wording or totals are written into the
 * tests.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import store.CartRoutes;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends StoreTest {

    /**
     * Opens the bag from the toolbar's cart item before anything is added, so the empty-cart
     * layout must show. After two products are added by id, the store must hold two lines and the
     * last bag opened must show them.
     */
    @Test
    public void cartMenuShowsTheEmptyCartAndAddToCartTheStoresLines() throws Exception {
        MainActivity home = launch();
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart));
        ShoppingBagActivity bag = next(ShoppingBagActivity.class);
        assertEquals(View.VISIBLE, bag.findViewById(R.id.linearLayoutEmptyCart).getVisibility());
        assertShowsStoreCart(bag);

        // Each addToCart opens a new bag screen; only the one opened last is kept and checked.
        addToCart("2");
        bag = addToCart("8");
        assertEquals(2, storeCart().getAsJsonArray("products").size());
        assertShowsStoreCart(bag);
    }

    @Test
    public void quantityFollowsTheStoreUpToItsStockAndRemovingTheLineEmptiesTheCart() throws Exception {
        launch();
        ShoppingBagActivity bag = addToCart("8");
        // The latest dialog before tapping is kept so the loop can tell when a new one appears. It
        // taps at most twenty times and stops at the first new dialog, which the test takes as the
        // store refusing a quantity above stock.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == before; i++) {
            tap(bag, R.id.buttonMoreQuantity);
        }
        // The line must stop at the stock count. For example, with a stock of 5 the refused
        // request carries quantity 6 and the line stays at 5.
        int stock = store.product("8").get("quantity").getAsInt();
        assertEquals(stock, line(0).get("quantity").getAsInt());
        // The expected text is fetched by sending the store the cart_products payload the app
        // would send for stock + 1, so the wording comes from the store.
        assertEquals(storeMessage("appUpdateCartQuantity", "cart_products",
                "{\"cart_products\":[{\"product_id\":\"8\",\"id_product_attribute\":\"0\",\"quantity\":\"" + (stock + 1) + "\"}]}"), dialogText());
        assertShowsStoreCart(bag);

        // Removing the only line must bring back the empty-cart layout and match the store's now
        // empty cart.
        tap(bag, R.id.buttonRemoveProduct);
        assertEquals(View.VISIBLE, bag.findViewById(R.id.linearLayoutEmptyCart).getVisibility());
        assertShowsStoreCart(bag);
    }

    @Test
    public void unknownVoucherIsRefusedAKnownOneTakenOffAndItsIconRemovesIt() throws Exception {
        launch();
        ShoppingBagActivity bag = addToCart("2");
        // An unknown code must be refused with the store's own message for it and must leave the
        // cart without vouchers.
        applyVoucher(bag, "NOSUCHCODE");
        assertEquals(storeMessage("appApplyVoucher", "voucher", "NOSUCHCODE"), dialogText());
        assertEquals(0, storeCart().getAsJsonArray("vouchers").size());
        assertShowsStoreCart(bag);

        // The first voucher code in the store data is taken as valid, so applying it must add
        // exactly one voucher.
        applyVoucher(bag, store.data.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals(1, storeCart().getAsJsonArray("vouchers").size());
        assertShowsStoreCart(bag);

        // The remove icon is taken as the first ImageView inside the totals layout; tapping it
        // must drop the voucher again.
        tap(bag, firstImage((ViewGroup) bag.findViewById(R.id.linearLayoutCartTotals)));
        assertEquals(0, storeCart().getAsJsonArray("vouchers").size());
        assertShowsStoreCart(bag);
    }

    @Test
    public void giftWrappingWithAMessageAndDelayedShippingOnAndOff() throws Exception {
        launch();
        ShoppingBagActivity bag = addToCart("2");
        // Checking gift wrapping, saving a message and checking delayed shipping must each reach
        // the store. The joined values read back are message, gift flag and delay flag, giving
        // "Happy birthday 1 1".
        tap(bag, R.id.checkBoxGiftWrapping);
        ((EditText) bag.findViewById(R.id.editTextGiftMessage)).setText("Happy birthday");
        tap(bag, R.id.buttonSaveGiftMessage);
        tap(bag, R.id.checkBoxDelayShipping);
        assertEquals("Happy birthday 1 1", cart("gift_wrapping", "message") + " " + cart("gift_wrapping", "applied") + " " + cart("delay_shipping", "applied"));
        assertShowsStoreCart(bag);

        // Unchecking both boxes must set both store flags back to 0.
        tap(bag, R.id.checkBoxGiftWrapping);
        tap(bag, R.id.checkBoxDelayShipping);
        assertEquals("0 0", cart("gift_wrapping", "applied") + " " + cart("delay_shipping", "applied"));
        assertShowsStoreCart(bag);
    }

    @Test
    public void reorderPutsTheOrdersProductsInTheCartAndBeyondTheStockCheckoutStops() throws Exception {
        launch();
        // Logs the first customer of the store data in through the login screen, then waits for
        // MainActivity to start, so the order below is made while logged in.
        Activity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        JsonObject customer = store.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        ((EditText) login.findViewById(R.id.editTextEmailAddress)).setText(customer.get("email").getAsString());
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(customer.get("password").getAsString());
        login.findViewById(R.id.buttonLogin).performClick();
        started(MainActivity.class);
        addToCart("2");
        ShoppingBagActivity bag = addToCart("15");
        // Taps + on the second line until its quantity is more than half its stock, so that
        // putting the order's lines in the cart twice asks for more than the stock.
        while (line(1).get("quantity").getAsInt() <= store.product("15").get("quantity").getAsInt() / 2) {
            tap(bag, ((ViewGroup) bag.findViewById(R.id.linearLayoutCartProducts)).getChildAt(1).findViewById(R.id.buttonMoreQuantity));
        }
        // a cash-on-delivery order, as PaymentMethodsActivity sends it
        storeMessage("appCreateOrder", "payment_info", "{\"payment_method_name\":\"Cash on delivery\",\"payment_method_code\":\"COD\","
                + "\"transaction_id\":\"\",\"amount\":\"0\",\"status\":\"approved\"}");
        // The test takes the store's first order as the one just created.
        JsonObject order = store.orders.get(0);

        // Opens the order history directly. Its reorder button must fill the cart and open the
        // bag, whose lines must equal the order's products as the store serializes them.
        OrderHistoryActivity account = open(OrderHistoryActivity.class, new Intent(app(), OrderHistoryActivity.class));
        account.findViewById(R.id.buttonReorder).performClick();
        bag = next(ShoppingBagActivity.class);
        assertEquals(order.get("products").toString(), storeCart().get("products").toString());
        assertShowsStoreCart(bag);

        // A second reorder adds the same lines again. The second line now reports stock "0", and
        // the bag's text begins with the stock-unavailable message. Checkout then only shows that
        // message in a dialog and starts no screen.
        account.findViewById(R.id.buttonReorder).performClick();
        bag = next(ShoppingBagActivity.class);
        assertEquals("0", line(1).get("stock").getAsString());
        assertShowsStoreCart(bag);
        assertTrue(texts(bag.findViewById(R.id.scrollViewCart)).startsWith(" | " + AppConstants.cartStockUnavailableMessage + " | "));
        bag.findViewById(R.id.buttonCheckout).performClick();
        assertEquals(AppConstants.cartStockUnavailableMessage, dialogText());
        assertNull(shadowOf(bag).peekNextStartedActivity());

        // Once the line without stock is removed, checkout goes on to the review screen.
        tap(bag, ((ViewGroup) bag.findViewById(R.id.linearLayoutCartProducts)).getChildAt(1).findViewById(R.id.buttonRemoveProduct));
        bag.findViewById(R.id.buttonCheckout).performClick();
        started(ReviewCheckoutActivity.class);
    }

    @Test
    public void checkoutAsksForLoginWithNoGuestTabWhenTheStoreAllowsNoGuests() throws Exception {
        launch();
        // Setting guest_checkout to "0" in the store data makes checkout open the login screen
        // with a pager of only two pages.
        store.data.addProperty("guest_checkout", "0");
        ShoppingBagActivity bag = addToCart("2");
        bag.findViewById(R.id.buttonCheckout).performClick();
        assertEquals(2, ((ViewPager) next(LoginActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * The running application as GlobalClass, which holds the cart session id and the cart count
     * that the assertions read.
     */
    private static GlobalClass app() {
        return (GlobalClass) RuntimeEnvironment.getApplication();
    }

    /** Starts the app; nothing is left in the started-screens list. */
    private MainActivity launch() throws InterruptedException {
        MainActivity home = launchApp();
        // Each queued start is taken off the list and the looper idled, since idling can let the
        // app start further screens. The loop ends at the first pass that finds none.
        while (shadowOf(home).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    /** The Intent of the next screen the app starts, which must be of this type. */
    private static Intent started(Class<?> type) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits because the start can come later than the action that caused it. Taking the intent
        // off the queue lets the next call see the following start.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens the screen the app just started, after checking it is of this type.
     */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return open(type, started(type));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // Builds the screen up to resumed and waits until its progress bar is gone, taken as the
        // end of its first store request. Idling then runs the UI updates posted with that reply.
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        final View progress = activity.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the product page as a product card does and taps its add-to-cart button. */
    private ShoppingBagActivity addToCart(String id) throws InterruptedException {
        // The product id goes in the same extra that a product card uses.
        ProductActivity product = open(ProductActivity.class, new Intent(app(), ProductActivity.class).putExtra(AppConstants.extraProductId, id));
        product.findViewById(R.id.buttonAddToCart).performClick();
        return next(ShoppingBagActivity.class);
    }

    private void tap(ShoppingBagActivity bag, int id) throws InterruptedException {
        tap(bag, bag.findViewById(id));
    }

    private void tap(ShoppingBagActivity bag, View view) throws InterruptedException {
        // After the click, the bag's progress bar going away marks the end of the store request
        // the tap sent. The idle then runs the UI updates posted with the reply.
        view.performClick();
        waitUntil(() -> bag.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void applyVoucher(ShoppingBagActivity bag, String code) throws InterruptedException {
        ((EditText) bag.findViewById(R.id.editTextVoucherCode)).setText(code);
        tap(bag, R.id.buttonApplyVoucher);
    }

    /** The cart the store computes for the app's cart session. */
    private JsonObject storeCart() {
        // Looks up the store's cart by the session id GlobalClass holds and builds the reply
        // CartRoutes gives for it, so each call reflects the store's current state.
        return CartRoutes.cartReply(store, store.carts.get(app().getCartSessionData()));
    }

    private String cart(String object, String key) {
        // Reads one value of a nested cart object as a string; for example ("gift_wrapping",
        // "applied") reads "1" or "0" in these tests.
        return storeCart().getAsJsonObject(object).get(key).getAsString();
    }

    private JsonObject line(int i) {
        // The store's cart line at index i, compared with the bag row at the same index.
        return storeCart().getAsJsonArray("products").get(i).getAsJsonObject();
    }

    /** The store's message for a request of the app's cart session and user with this field. */
    private String storeMessage(String route, String field, String value) throws Exception {
        // Builds the form with the session id, the logged-in user's email and the one field, as
        // the app's request carries them.
        Map<String, String> form = new HashMap<>();
        form.put("session_data", app().getCartSessionData());
        form.put("email", CommonHelper.getUserEmail(app()));
        form.put(field, value);
        // The route runs holding the store's lock, so it does not interleave with other code that
        // locks the store.
        synchronized (store) {
            return store.routes.get(route).handle(form).get("message").getAsString();
        }
    }

    private static String dialogText() {
        // Text of the latest dialog, which must be a MaterialDialog for the cast to hold.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static ImageView firstImage(ViewGroup group) {
        ImageView image = null;
        // Depth-first search that returns the first ImageView in child order, or null when the
        // group holds none. The loop stops as soon as one is found.
        for (int i = 0; i < group.getChildCount() && image == null; i++) {
            View child = group.getChildAt(i);
            image = child instanceof ImageView ? (ImageView) child : child instanceof ViewGroup ? firstImage((ViewGroup) child) : null;
        }
        return image;
    }

    /** The lines, vouchers, totals, options and badge count shown are the store's cart. */
    private void assertShowsStoreCart(ShoppingBagActivity bag) {
        JsonObject cart = storeCart();
        ViewGroup lines = (ViewGroup) bag.findViewById(R.id.linearLayoutCartProducts);
        // There must be one row per store line. Each row's texts, joined as " | " pieces, must
        // read name, price, an out-of-stock label when stock is "0", quantity, the −, + and Remove
        // buttons, and the line total.
        assertEquals(cart.getAsJsonArray("products").size(), lines.getChildCount());
        for (int i = 0; i < lines.getChildCount(); i++) {
            JsonObject line = line(i);
            String stock = line.get("stock").getAsString().equals("0") ? " | " + CommonHelper.getLocalizedString(app(), R.string.app_text_outstock) : "";
            assertEquals(" | " + line.get("name").getAsString() + " | " + line.get("price").getAsString() + stock + " | Quantity: "
                    + line.get("quantity").getAsString() + " | − | + | Remove | " + line.get("total").getAsString(), texts(lines.getChildAt(i)));
        }
        // The totals layout must show the voucher rows first, then the total rows, each as name
        // and value.
        StringBuilder totals = new StringBuilder();
        for (String kind : new String[]{"vouchers", "totals"}) {
            for (JsonElement row : cart.getAsJsonArray(kind)) {
                JsonObject pair = row.getAsJsonObject();
                totals.append(" | ").append(pair.get("name").getAsString()).append(" | ").append(pair.get("value").getAsString());
            }
        }
        assertEquals(totals.toString(), texts(bag.findViewById(R.id.linearLayoutCartTotals)));
        // The gift message layout shows only when gift wrapping is applied, and its field must
        // hold the store's message.
        boolean gift = cart("gift_wrapping", "applied").equals("1");
        assertEquals(gift, ((CheckBox) bag.findViewById(R.id.checkBoxGiftWrapping)).isChecked());
        assertEquals(gift ? View.VISIBLE : View.GONE, bag.findViewById(R.id.linearLayoutGiftMessage).getVisibility());
        assertEquals(cart("gift_wrapping", "message"), ((EditText) bag.findViewById(R.id.editTextGiftMessage)).getText().toString());
        assertEquals(cart("delay_shipping", "applied").equals("1"), ((CheckBox) bag.findViewById(R.id.checkBoxDelayShipping)).isChecked());
        // The store's item count must match both the count GlobalClass keeps and the one saved in
        // preferences.
        assertEquals(cart.get("total_cart_items").getAsInt(), app().getCartCount());
        assertEquals(cart.get("total_cart_items").getAsInt(), AppPreferences.getCartItemCount(app()));
        // The empty-cart layout must be visible exactly when there are no rows.
        assertTrue(bag.findViewById(R.id.linearLayoutEmptyCart).getVisibility() == (lines.getChildCount() == 0 ? View.VISIBLE : View.GONE));
    }
}
