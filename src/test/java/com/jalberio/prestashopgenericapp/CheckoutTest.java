/*
 * Robolectric tests drive checkout from product pages through the bag, login, order review,
 * payment-method choice and payment, and compare each screen with the JSON held by the store
 * object and the orders it records. Each screen is built from the Intent its predecessor started
 * (next), then the test waits for its progress bar to hide (loaded); review, proceed and pay chain
 * these steps. Web payments are played by PostingWebView, which captures the posted form, and by
 * post/payOnThePage, which send it over HTTP; PayPal is played by feeding a PaymentActivity result
 * back. Tests change store.data or the email field before calling review, so the app loads the
 * altered setup.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.fragments.LoginFragment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends StoreTest {

    /** Robolectric's WebView drops a posted form; this keeps it, where a web engine would send it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until the app calls postUrl; payOnThePage reads both fields, so it needs a page
         * that has already posted its form.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Each call replaces the earlier values, so only the last posted form is kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Key into store.customers; address() reads John's address through this key, so a test that
     * re-keys the customer must not call it.
     */
    private static final String JOHN = "john@store.example";

    /** The e-mail review() logs in with. */
    private String email = JOHN;

    /** The screen the activity started last, built from its very Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Starts can follow asynchronous loading, so the helper waits first. Peeking leaves the
        // record in place, and the get below consumes it, so a later next() on the same activity
        // sees the following start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong screen fails here with both class names, not later as a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle with the very Intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T loaded(final T screen) throws InterruptedException {
        // The screen must contain R.id.progressBar, or this throws instead of waiting.
        waitUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    /** From the app's start: adds the products to the cart, checks out and logs in as John. */
    private ReviewCheckoutActivity review(String... productIds) throws InterruptedException {
        launchApp();
        // Stays null when no product ids are passed, so the checkout tap would throw; callers pass
        // at least one.
        Activity bag = null;
        for (String id : productIds) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra(AppConstants.extraProductId, id);
            ProductActivity product = loaded(Robolectric.buildActivity(ProductActivity.class, intent).setup().get());
            product.addToCartButton.performClick();
            // Each add opens a bag screen; only the last one is kept, and checkout is tapped
            // there.
            bag = loaded(next(product, ShoppingBagActivity.class));
        }
        bag.findViewById(R.id.buttonCheckout).performClick();
        LoginActivity login = next(bag, LoginActivity.class);
        View form = null;
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last LoginFragment found; form stays null if there is none.
            form = fragment instanceof LoginFragment ? fragment.getView() : form;
        }
        ((EditText) form.findViewById(R.id.editTextEmailAddress)).setText(email);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("secret123");
        // The store must accept this e-mail with the fixed password, or the review screen never
        // starts.
        form.findViewById(R.id.buttonLogin).performClick();
        return loaded(next(login, ReviewCheckoutActivity.class));
    }

    /** The first radio row inside the view that shows this name. */
    private static View row(View view, String name) {
        ArrayList<View> labels = new ArrayList<>();
        // The match is a case-insensitive containment test, so a longer label containing the name
        // also matches; the first view in traversal order wins.
        view.findViewsWithText(labels, name, View.FIND_VIEWS_WITH_TEXT);
        // The row is taken to be two levels above its label. With no match, get(0) throws
        // IndexOutOfBoundsException.
        return (View) labels.get(0).getParent().getParent();
    }

    private static boolean checked(View row) {
        // The row must hold R.id.radioButton, or this throws a NullPointerException.
        return ((RadioButton) row.findViewById(R.id.radioButton)).isChecked();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, so work a click has posted is done before the next
        // step reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name(String productId) {
        return store.product(productId).get("name").getAsString();
    }

    private JsonObject address() {
        return store.customers.get(JOHN).getAsJsonArray("addresses").get(0).getAsJsonObject();
    }

    private JsonObject carrier(String name) {
        JsonObject found = null;
        // Scans every carrier, so with duplicate names the last one wins; the result is null when
        // none matches.
        for (JsonElement carrier : store.data.getAsJsonArray("carriers")) {
            found = carrier.getAsJsonObject().get("name").getAsString().equals(name) ? carrier.getAsJsonObject() : found;
        }
        return found;
    }

    private double amount(String shown) {
        // Removes the store's currency symbol, then parses the rest: with the symbol "$", "$12.50"
        // gives 12.5. Any other character left over, such as a thousands separator, throws
        // NumberFormatException.
        return Double.parseDouble(shown.replace(store.data.getAsJsonObject("currency").get("symbol").getAsString(), ""));
    }

    private double shownTotal(ReviewCheckoutActivity review) {
        // The label "Total Price" must be followed by " | " and the amount, which runs to the next
        // space or bar: "Total Price | $30.00 | …" gives "$30.00".
        Matcher total = Pattern.compile("Total Price \\| ([^ |]+)").matcher(texts(review.findViewById(R.id.linearLayoutPaymentSummaryFragment)));
        assertTrue(total.find());
        return amount(total.group(1));
    }

    /** Taps "Proceed to payment" and opens the payment methods the store offers. */
    private PaymentMethodsActivity proceed(ReviewCheckoutActivity review) throws InterruptedException {
        review.findViewById(R.id.buttonProceedToPayment).performClick();
        PaymentMethodsActivity methods = next(review, PaymentMethodsActivity.class);
        // A ListView only holds child views for rows on screen, so with a long list this count can
        // stay below the number of methods. The scrolled-list test waits for any child instead.
        waitUntil(() -> methods.paymentListView.getChildCount() == store.data.getAsJsonArray("payment_methods").size());
        return methods;
    }

    /** Taps a payment method's row, then "Make payment". */
    private static void pay(PaymentMethodsActivity methods, String name) {
        row(methods.paymentListView, name).performClick();
        // Lets the selection the row click posts settle before Make payment reads it.
        idle();
        methods.findViewById(R.id.buttonMakePayment).performClick();
    }

    private static String label(int id) {
        return CommonHelper.getLocalizedString(RuntimeEnvironment.getApplication(), id);
    }

    /** The account page opened after an order: the "order placed" dialog over the new order. */
    private void assertAccountShowsTheOrder(Activity from) throws InterruptedException {
        OrderHistoryActivity account = loaded(next(from, OrderHistoryActivity.class));
        // The title is compared with the localized string, so the check works in any app locale.
        assertEquals(label(R.string.app_text_congratulations), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Exactly one order must exist, so each test starts with the store holding none.
        assertEquals(1, store.orders.size());
        assertTrue(texts(account.findViewById(R.id.linearLayoutAddFragmentOrderProduct)).contains(store.orders.get(0).get("order_number").getAsString()));
    }

    /** Posts a form as a web engine does: the redirect's address, or else the page. */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302's Location comes back as the next address, as a web
        // engine hands it to the WebViewClient.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Only 302 counts as a redirect; any other status returns the body.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return connection.getHeaderField("Location");
        }
        // The \A delimiter makes the whole stream a single token; an empty body throws
        // NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Plays the web engine: posts the form MakePaymentActivity handed to its WebView to the store's
     * payment page, then submits the page's confirm form; returns where the store redirects.
     */
    private static String payOnThePage(MakePaymentActivity page) throws Exception {
        PostingWebView web = Shadow.extract(page.webView);
        String html = post(web.postedUrl, new String(web.postedData, StandardCharsets.UTF_8));
        // Takes the first action attribute in the page as the confirm form's target.
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        // The pattern needs each input's name attribute before its value attribute.
        Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        StringBuilder form = new StringBuilder();
        while (input.find()) {
            // Unescapes &amp; from the HTML, then URL-encodes the value, so the store receives the
            // raw text.
            form.append('&').append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2).replace("&amp;", "&"), "UTF-8"));
        }
        assertTrue(action.find());
        // substring(1) drops the leading '&', so the page must hold at least one input; an empty
        // builder would throw here.
        return post(action.group(1).replace("&amp;", "&"), form.substring(1));
    }

    /** Plays the PayPal screen PaypalPaymentActivity starts, and hands its answer back. */
    private static void payPal(PaypalPaymentActivity paypal) {
        // The request's Intent carries what PaypalPaymentActivity sent, and it is used to build
        // the PayPal screen below.
        ShadowActivity.IntentForResult request = shadowOf(paypal).getNextStartedActivityForResult();
        shadowOf(paypal).getNextStartedActivity();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        // receiveResult delivers the screen's result code and Intent to the activity's
        // onActivityResult. With no approveNextPayment beforehand the result counts as not
        // completed, as the PayPal test's first half expects.
        shadowOf(paypal).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void reviewShowsTheOrderAndPickingAShippingReloadsTheTotals() throws Exception {
        // Two products, so an order-wide shipping change is charged twice while a change to one
        // product is charged once.
        ReviewCheckoutActivity review = review("2", "14");
        String page = texts(review.findViewById(R.id.scrollViewReviewCheckout));
        assertTrue(page.contains(address().get("address_1").getAsString()) && page.contains(name("2")) && page.contains(name("14")));
        ViewGroup products = review.findViewById(R.id.listViewProductShipping);
        View methods = review.findViewById(R.id.linearLayoutShippingMethodFragment);
        // Standard delivery is the checked choice when the review first loads.
        assertTrue(checked(row(methods, "Standard delivery")) && !checked(row(methods, "Express delivery")));

        // the order's shipping method: Express for both products
        double before = shownTotal(review);
        // The extra charge per product: with Standard 5 and Express 12, more is 7.
        double more = carrier("Express delivery").get("price").getAsDouble() - carrier("Standard delivery").get("price").getAsDouble();
        row(methods, "Express delivery").performClick();
        loaded(review);
        // With before at 50 and more at 7, Express for both products makes the total 64.
        assertEquals(before + 2 * more, shownTotal(review), 0.001);
        assertFalse(checked(row(methods, "Standard delivery")));

        // each product's own shipping, as its list shows it: the jacket's Express, the other's Standard
        assertTrue(texts(products.getChildAt(0)).contains(name("2")));
        // Only the first product's row changes, so with the same numbers the total becomes 57.
        row(products.getChildAt(0), "Express delivery").performClick();
        loaded(review);
        assertEquals(before + more, shownTotal(review), 0.001);
        assertTrue(checked(row(products.getChildAt(0), "Express delivery")) && !checked(row(products.getChildAt(0), "Standard delivery")));

        // the order's shipping method is set with the store on the way to payment, at the total shown
        Intent intent = proceed(review).getIntent();
        // Carts are keyed by the cart session id that GlobalClass holds.
        assertEquals(carrier("Express delivery").get("code"), store.carts.get(((GlobalClass) RuntimeEnvironment.getApplication()).getCartSessionData()).get("shipping_method"));
        assertEquals(address().get("id").getAsString(), intent.getStringExtra(AppConstants.extraShippingAddressId));
        // The total travels as display text with the currency symbol, so it is read back through
        // amount().
        assertEquals(shownTotal(review), amount(intent.getStringExtra(AppConstants.extraOrderTotalPrice)), 0.001);
        assertEquals(store.data.getAsJsonObject("currency").get("code").getAsString(), intent.getStringExtra(AppConstants.extraCurrencyCode));
    }

    @Test
    public void withNoCarrierTheReviewSaysSoAndPaymentIsNotOffered() throws Exception {
        // Emptied before review, so the app loads no carrier at all.
        store.data.add("carriers", new JsonArray());
        ReviewCheckoutActivity review = review("14");
        TextView message = review.findViewById(R.id.textBoxNoShippingMessage);
        assertEquals(View.VISIBLE, review.findViewById(R.id.linearLayoutNoShippingMessage).getVisibility());
        assertEquals("No carrier delivers to this address.", message.getText().toString());
        // The message uses the out-of-stock colour.
        assertEquals(review.getResources().getColor(R.color.out_of_stock_color), message.getCurrentTextColor());
        review.findViewById(R.id.buttonProceedToPayment).performClick();
        assertEquals(label(R.string.app_text_choose_shipping_method), ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen, so the test stays on the review.
        assertNull(shadowOf(review).peekNextStartedActivity());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndTheAccountPageShowsIt() throws Exception {
        PaymentMethodsActivity methods = proceed(review("14"));
        for (JsonElement method : store.data.getAsJsonArray("payment_methods")) {
            assertTrue(texts(methods.paymentListView).contains(method.getAsJsonObject().get("name").getAsString()));
        }
        // No method was tapped, so this checks the store's default choice.
        assertTrue(checked(row(methods.paymentListView, "Cash on delivery")));
        // Read before paying, to compare with the order's cart_id.
        String cart = ((GlobalClass) RuntimeEnvironment.getApplication()).getCartSessionData();

        // Pays with the default choice, without pay().
        methods.findViewById(R.id.buttonMakePayment).performClick();
        assertAccountShowsTheOrder(methods);
        assertTrue(methods.isFinishing());
        JsonObject order = store.orders.get(0);
        assertEquals(cart, order.get("cart_id").getAsString());
        assertEquals("Cash on delivery", order.get("payment_method").getAsString());
        assertTrue(order.get("products").toString().contains(name("14")));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void anotherMethodIsPaidOnTheStoresPageThenTheAccountShowsTheOrder() throws Exception {
        ReviewCheckoutActivity review = review("14");
        // Sets Express for the single product, so the posted shippings below carry the Express
        // carrier's id.
        row(review.findViewById(R.id.listViewProductShipping), "Express delivery").performClick();
        PaymentMethodsActivity methods = proceed(loaded(review));
        pay(methods, "Bank wire");
        // The choices are exclusive: picking Bank wire unchecks the default.
        assertFalse(checked(row(methods.paymentListView, "Cash on delivery")));
        MakePaymentActivity page = next(methods, MakePaymentActivity.class);
        // No order exists until the store's page is paid.
        assertTrue(store.orders.isEmpty());
        PostingWebView web = Shadow.extract(page.webView);
        String body = new String(web.postedData, StandardCharsets.UTF_8);
        assertTrue(body.startsWith("id_shipping_address=" + address().get("id").getAsString() + "&"));
        // Shippings are posted as URL-encoded JSON, one entry per product with its carrier id.
        assertTrue(body.endsWith("&pp_shippings=" + URLEncoder.encode("[{\"product_id\":\"14\",\"shipping_id\":\"" + carrier("Express delivery").get("id").getAsString() + "\"}]", "UTF-8")));

        // Passes the store's redirect to the WebViewClient, as a web engine would, so the app goes
        // on to the account page.
        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, payOnThePage(page));
        assertAccountShowsTheOrder(page);
        assertTrue(page.isFinishing());
        assertEquals("Bank wire", store.orders.get(0).get("payment_method").getAsString());
        // The order's total equals the one the review showed, Express included.
        assertEquals(shownTotal(review), amount(store.orders.get(0).get("total").getAsString()), 0.001);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void leavingThePaymentPageAsksThenChecksWithTheStore() throws Exception {
        PaymentMethodsActivity methods = proceed(review("14"));
        pay(methods, "Bank wire");
        MakePaymentActivity unpaid = next(methods, MakePaymentActivity.class);
        unpaid.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(label(R.string.app_text_cancel_transaction), ask.getTitleView().getText().toString());
        // No keeps the page open.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(unpaid.isFinishing());

        // Yes before paying: the store has no order for the cart, so the page just closes
        unpaid.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(unpaid::isFinishing);
        // With no order found the page closes without starting another screen.
        assertNull(shadowOf(unpaid).peekNextStartedActivity());
        assertTrue(store.orders.isEmpty());

        // paid on the page, then Back before the store's redirect: Yes finds the order
        methods.findViewById(R.id.buttonMakePayment).performClick();
        MakePaymentActivity paid = next(methods, MakePaymentActivity.class);
        // The redirect is dropped, so only the check made by Yes can find the paid order.
        payOnThePage(paid);
        paid.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertAccountShowsTheOrder(paid);
    }

    @Test
    public void payPalCreatesTheOrderOnlyForAnApprovedPayment() throws Exception {
        PaymentMethodsActivity methods = proceed(review("14"));
        pay(methods, "PayPal");
        PaypalPaymentActivity unpaid = next(methods, PaypalPaymentActivity.class);
        payPal(unpaid);
        assertEquals(label(R.string.app_text_payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing() && store.orders.isEmpty());

        PaymentActivity.approveNextPayment("PAY-0042");
        // The methods screen is still open after the unpaid attempt, so the same button starts
        // PayPal again.
        methods.findViewById(R.id.buttonMakePayment).performClick();
        PaypalPaymentActivity approved = next(methods, PaypalPaymentActivity.class);
        payPal(approved);
        assertAccountShowsTheOrder(approved);
        assertEquals("PAY-0042", store.orders.get(0).get("transaction_id").getAsString());
        // The order carries the PayPal method's code.
        assertEquals("PP", store.orders.get(0).get("payment_method_code").getAsString());
    }

    @Test
    public void makingPaymentWithoutAChoiceIsRefused() throws Exception {
        // the store's own setting: no payment method is its default
        for (JsonElement method : store.data.getAsJsonArray("payment_methods")) {
            // With no default flag, nothing is checked when the list loads.
            method.getAsJsonObject().remove("default");
        }
        PaymentMethodsActivity methods = proceed(review("14"));
        methods.findViewById(R.id.buttonMakePayment).performClick();
        assertEquals(label(R.string.app_text_choose_payment_method), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(methods).peekNextStartedActivity());
        assertTrue(store.orders.isEmpty());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void anEmailWithAPlusPaysOnTheStoresPage() throws Exception {
        email = "john+shop@store.example";
        // Re-keyed under the new address so login with it succeeds.
        JsonObject john = store.customers.remove(JOHN);
        john.addProperty("email", email);
        store.customers.put(email, john);
        PaymentMethodsActivity methods = proceed(review("14"));
        pay(methods, "Bank wire");
        MakePaymentActivity page = next(methods, MakePaymentActivity.class);
        Shadow.<PostingWebView>extract(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, payOnThePage(page));
        assertAccountShowsTheOrder(page);
        // Form encoding reads a bare '+' as a space, so an exact match shows the plus was kept on
        // the way.
        assertEquals(email, store.orders.get(0).get("email").getAsString());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void aFailedOrderCheckClosesTheWaitDialogAndStaysOnThePage() throws Exception {
        PaymentMethodsActivity methods = proceed(review("14"));
        pay(methods, "Bank wire");
        MakePaymentActivity page = next(methods, MakePaymentActivity.class);
        // Stopping the store makes the order check that Yes starts fail.
        store.stop();
        page.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog wait = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(label(R.string.app_text_wait), wait.getTitleView().getText().toString());
        // The wait dialog must close even though the check failed.
        waitUntil(() -> !wait.isShowing());
        // On failure the page stays, so the customer can try again.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aMethodPickedFurtherDownAScrolledListIsTheOnePaid() throws Exception {
        JsonArray offered = store.data.getAsJsonArray("payment_methods");
        // Twelve extra methods, none marked default, make the list longer than the screen.
        for (int i = 1; i <= 12; i++) {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("name", "Wallet " + i);
            wallet.addProperty("code", "W" + i);
            wallet.addProperty("client_id", "wallet-" + i);
            offered.add(wallet);
        }
        ReviewCheckoutActivity review = review("14");
        // proceed() is not used, since its child count can never reach the number of methods here.
        review.findViewById(R.id.buttonProceedToPayment).performClick();
        PaymentMethodsActivity methods = next(review, PaymentMethodsActivity.class);
        waitUntil(() -> methods.paymentListView.getChildCount() > 0);
        methods.paymentListView.setSelection(offered.size() - 1);
        idle();
        // A first visible position above 0 proves the list scrolled, so the row's child index
        // differs from its position in the list.
        assertTrue(methods.paymentListView.getFirstVisiblePosition() > 0);
        pay(methods, "Wallet 12");
        Intent page = shadowOf(methods).getNextStartedActivity();
        assertEquals(MakePaymentActivity.class.getName(), page.getComponent().getClassName());
        // The client id of the twelfth wallet shows that the tapped row mapped to the right
        // method.
        assertEquals("wallet-12", page.getStringExtra(AppConstants.extraClientId));
    }
}
