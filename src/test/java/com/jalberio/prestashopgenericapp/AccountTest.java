/*
 * Runs the account screens end to end under Robolectric: helpers log a customer in through the
 * drawer, place orders by posting a cash-on-delivery create-order request through VolleySingleton,
 * and open each next screen from the Intent the previous one started. Expected values are read
 * back from the inherited store fixture (its customers, orders and data), so the tests follow
 * whatever data it seeds. Replies are awaited with waitUntil, mostly until the screen's progress
 * bar is GONE, before any view is checked.
 */
package com.jalberio.prestashopgenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.NetworkModel;
import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StoreTest {

    /**
     * The Robolectric application as the app's GlobalClass; createOrder reads the cart's session
     * data from it and label reads localized strings through it.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @Test
    public void drawerAccountShowsTheCustomerAndOneCardPerOrder() throws Exception {
        MainActivity home = logIn("john@store.example");
        placeOrder("14");
        placeOrder("2");
        OrderHistoryActivity account = account(home);
        assertEquals(name(), text(account, R.id.textViewUserName));
        assertEquals("john@store.example", text(account, R.id.textViewUserEmail));
        ViewGroup cards = account.findViewById(R.id.linearLayoutAddFragmentOrderProduct);
        assertEquals(2, cards.getChildCount());
        // For i = 0 the first card must match store.orders[1], the order for product "2" placed
        // last; for i = 1 it must match store.orders[0], product "14".
        for (int i = 0; i < 2; i++) {
            JsonObject order = store.orders.get(1 - i); // newest first
            for (String field : new String[]{"order_number", "date_added", "status", "total"}) {
                // The " | " prefix makes the field match a whole text entry, as texts() puts that
                // separator before each text it collects.
                assertTrue(texts(cards.getChildAt(i)).contains(" | " + order.get(field).getAsString()));
            }
        }
    }

    @Test
    public void menuShowsPersonalDetailsThenAddressesThenTheReloadedOrders() throws Exception {
        OrderHistoryActivity account = account(logIn("john@store.example"));
        // With no orders placed yet, the empty-order area holds only the no-order-details string.
        assertEquals(" | " + label(R.string.app_text_no_order_details), texts(account.findViewById(R.id.linearLayoutEmptyOrder)));

        // Popup item 0 opens the personal-details panel, prefilled from the stored customer.
        menu(account, 0);
        assertEquals(View.VISIBLE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertEquals(john().get("firstname").getAsString(), field(account, R.id.editTextUpdateFirstName).getText().toString());
        assertEquals(john().get("lastname").getAsString(), field(account, R.id.editTextUpdateLastName).getText().toString());
        // The checked title button's tag must equal the stored gender, so each button's tag
        // carries the gender value.
        assertEquals(john().get("gender").getAsString(), titles(account).findViewById(titles(account).getCheckedRadioButtonId()).getTag());
        account.findViewById(R.id.buttonCancelUserDetails).performClick();
        assertEquals(View.GONE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());

        // Item 1 loads the addresses: one card per stored address, and the add-address button
        // shows.
        menu(account, 1);
        waitUntil(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ViewGroup addresses = account.findViewById(R.id.linearLayoutAddFragmentShippingAddress);
        assertEquals(john().getAsJsonArray("addresses").size(), addresses.getChildCount());
        assertTrue(texts(addresses).contains(street()));
        assertEquals(View.VISIBLE, account.findViewById(R.id.linearLayoutAddNewAddressButton).getVisibility());

        // an order placed meanwhile shows once the order list is asked for again
        placeOrder("14");
        // Item 2 asks for the orders again and hides the address list and its button; exactly one
        // card, the order placed after the page opened empty, shows the list was fetched anew.
        menu(account, 2);
        waitUntil(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, addresses.getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.linearLayoutAddNewAddressButton).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.linearLayoutEmptyOrder).getVisibility());
        ViewGroup cards = account.findViewById(R.id.linearLayoutAddFragmentOrderProduct);
        assertEquals(1, cards.getChildCount());
        assertTrue(texts(cards).contains(store.orders.get(0).get("order_number").getAsString()));
    }

    @Test
    public void savingPersonalDetailsUpdatesTheStoreAndTheHeader() throws Exception {
        OrderHistoryActivity account = account(logIn("john@store.example"));
        menu(account, 0);
        field(account, R.id.editTextUpdateFirstName).setText("Johnny");
        RadioGroup titles = titles(account);
        // Picks whichever of the first two title buttons is not checked: child 1 if child 0 holds
        // the checked id, else child 0.
        View other = titles.getChildAt(titles.getChildAt(0).getId() == titles.getCheckedRadioButtonId() ? 1 : 0);
        other.performClick();
        // secret123 is the password logIn used, so the current password is right and the new one
        // is confirmed.
        save(account, "secret123", "newpass1", "newpass1");
        // The panel turning GONE is what the test waits on before reading the store back.
        waitUntil(() -> account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility() == View.GONE);

        assertEquals("Johnny", john().get("firstname").getAsString());
        assertEquals(other.getTag(), john().get("gender").getAsString());
        assertEquals("newpass1", john().get("password").getAsString());
        // name() reads the updated customer, so the header must now show the new first name.
        assertEquals(name(), text(account, R.id.textViewUserName));
        // The current-password field is emptied after a save.
        assertEquals("", field(account, R.id.editTextCurrentPassword).getText().toString());
    }

    @Test
    public void savingNeedsTheCurrentPasswordRightAndTheNewOneConfirmed() throws Exception {
        OrderHistoryActivity account = account(logIn("john@store.example"));
        // The stored customer as JSON text, compared at the end to show the refused saves wrote
        // nothing.
        String before = john().toString();
        menu(account, 0);
        field(account, R.id.editTextUpdateFirstName).setText("Johnny");

        // An empty current password fails at once with the required error set on that field.
        save(account, "", "", "");
        assertEquals(label(R.string.app_text_required), field(account, R.id.editTextCurrentPassword).getError().toString());

        // the harmless mistake: a confirmation that differs is refused before anything is sent
        save(account, "secret123", "newpass1", "newpass2");
        assertEquals(label(R.string.app_text_msg_pass_not_matched), ShadowToast.getTextOfLatestToast());
        assertEquals(label(R.string.app_text_msg_pass_not_matched), field(account, R.id.editTextConfirmPassword).getError().toString());

        // a wrong current password is refused by the store
        save(account, "wrong", "newpass1", "newpass1");
        // The emptied current-password field marks the store's refusal as handled; its toast shows
        // the store's message text as sent.
        waitUntil(() -> field(account, R.id.editTextCurrentPassword).getText().length() == 0);
        assertEquals("The current password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, john().toString());
        assertEquals(name(), text(account, R.id.textViewUserName));
        assertEquals(View.VISIBLE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
    }

    @Test
    public void anOrderCardOpensTheStoresOrderDetails() throws Exception {
        MainActivity home = logIn("john@store.example");
        ShoppingBagActivity bag = addToCart("2");
        // tap waits for the progress bar after each of these cart actions, so each reaches the
        // store before the next.
        tap(bag, R.id.checkBoxGiftWrapping);
        field(bag, R.id.editTextGiftMessage).setText("Happy birthday");
        tap(bag, R.id.buttonSaveGiftMessage);
        // Applies the first voucher code listed in the store's data.
        field(bag, R.id.editTextVoucherCode).setText(store.data.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("code").getAsString());
        tap(bag, R.id.buttonApplyVoucher);
        createOrder();
        // The only order placed in this test, hence index 0.
        JsonObject order = store.orders.get(0);

        OrderHistoryActivity account = account(home);
        // With a single order there is one card, so findViewById reaches it.
        account.findViewById(R.id.linearLayoutOrderProductDetail).performClick();
        Intent intent = next(account);
        assertEquals(OrderHistoryDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the store's order_id, not the order_number shown on the card.
        assertEquals(order.get("order_id").getAsString(), intent.getStringExtra(AppConstants.extraOrderId));
        OrderHistoryDetailsActivity details = Robolectric.buildActivity(OrderHistoryDetailsActivity.class, intent).setup().get();
        waitUntil(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertTrue(texts(details.findViewById(R.id.linearLayoutOrderDetailsFragment)).contains(order.get("order_number").getAsString()));
        assertTrue(texts(details.findViewById(R.id.linearLayoutShippingAddressFragment)).contains(street()));
        assertTrue(texts(details.findViewById(R.id.linearLayoutBillingAddressFragment)).contains(street()));
        assertTrue(texts(details.findViewById(R.id.linearLayoutOrderSummaryFragment)).contains(store.product("2").get("name").getAsString()));
        assertEquals(order.get("shipping_method").getAsString(), text(details, R.id.textViewShippingMethod));
        assertEquals(order.get("payment_method").getAsString(), text(details, R.id.textViewPaymentMethod));
        String totals = texts(details.findViewById(R.id.linearLayoutPaymentSummaryFragment));
        for (JsonElement row : order.getAsJsonArray("totals")) {
            // Each total row must show its name and then its value as consecutive texts.
            assertTrue(totals.contains(row.getAsJsonObject().get("name").getAsString() + " | " + row.getAsJsonObject().get("value").getAsString()));
        }
        assertTrue(totals.contains(order.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("name").getAsString()));
        assertEquals(" | Happy birthday", texts(details.findViewById(R.id.linearLayoutGiftWrappingMessage)));
        JsonObject state = order.getAsJsonArray("status_history").get(0).getAsJsonObject();
        View row = ((ListView) details.findViewById(R.id.listViewStatusHistory)).getChildAt(0);
        // The first status-history row shows the history date and then the status name.
        assertEquals(" | " + state.get("history_date").getAsString() + " | " + state.get("order_status").getAsString(), texts(row));
        // The status text takes status_color parsed as an Android colour.
        assertEquals(Color.parseColor(state.get("status_color").getAsString()), ((TextView) row.findViewById(R.id.textBoxStatus)).getCurrentTextColor());
        // the store's order has no comment
        assertEquals(View.GONE, details.findViewById(R.id.cardViewOrderComment).getVisibility());

        // The toolbar's home item finishes the details screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void backClosesThePanelFirstThenBackAndHomeReturnHome() throws Exception {
        MainActivity home = logIn("jane@store.example");
        OrderHistoryActivity account = account(home);
        menu(account, 0);
        // The first back only closes the details panel and starts no screen.
        account.onBackPressed();
        assertEquals(View.GONE, account.findViewById(R.id.relativeLayoutUpdateUserDetail).getVisibility());
        assertNull(shadowOf(account).peekNextStartedActivity());

        // The second back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // account page.
        account.onBackPressed();
        assertHome(next(account));
        assertTrue(account.isFinishing());

        // A fresh account page checks that the toolbar's home item leads home the same way.
        OrderHistoryActivity again = account(home);
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertHome(next(again));
    }

    @Test
    public void backFromAnAccountPageOpenedOfflineReturnsHome() throws Exception {
        launchApp();
        // Both mobile and Wi-Fi are reported disconnected, so the app sees no network at all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Built straight from an Intent after launch, not through the drawer.
        OrderHistoryActivity account = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent(app, OrderHistoryActivity.class)).setup().get();
        // Offline, the account page starts NoInternetActivity; back from the account page must
        // still lead home.
        assertEquals(NoInternetActivity.class.getName(), next(account).getComponent().getClassName());
        account.onBackPressed();
        assertHome(next(account));
    }

    @Test
    public void aStatusColourWithoutItsHashShowsInTheDefaultColour() throws Exception {
        // A colour with no leading "#" is not accepted by Color.parseColor, which throws for it.
        store.data.getAsJsonObject("order_states").getAsJsonObject("COD").addProperty("color", "4169E1");
        MainActivity home = logIn("john@store.example");
        placeOrder("14");
        OrderHistoryActivity account = account(home);
        account.findViewById(R.id.linearLayoutOrderProductDetail).performClick();
        OrderHistoryDetailsActivity details = Robolectric.buildActivity(OrderHistoryDetailsActivity.class, next(account)).setup().get();
        waitUntil(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TextView status = ((ListView) details.findViewById(R.id.listViewStatusHistory)).getChildAt(0).findViewById(R.id.textBoxStatus);
        assertEquals(store.orders.get(0).get("status").getAsString(), status.getText().toString());
        // The status then shows in R.color.dark_black instead of the stored colour.
        assertEquals(details.getResources().getColor(R.color.dark_black), status.getCurrentTextColor());
    }

    // ---- helpers ----

    private JsonObject john() {
        return store.customers.get("john@store.example");
    }

    private String name() {
        // First and last name joined by one space, as the header shows them.
        return john().get("firstname").getAsString() + " " + john().get("lastname").getAsString();
    }

    private String street() {
        // The street line of John's first stored address.
        return john().getAsJsonArray("addresses").get(0).getAsJsonObject().get("address_1").getAsString();
    }

    private String label(int id) {
        return CommonHelper.getLocalizedString(app, id);
    }

    private static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Home must be reopened with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** From the app's start: the drawer's Login, the e-mail login, and the home screen it reopens. */
    private MainActivity logIn(String email) throws InterruptedException {
        MainActivity home = launchApp();
        // The drawer's Login entry starts LoginSignupActivity, built here from the started Intent.
        tapDrawer(home, R.string.app_text_login);
        Activity login = Robolectric.buildActivity(LoginSignupActivity.class, next(home)).setup().get();
        field(login, R.id.editTextEmailAddress).setText(email);
        // secret123 is the password every login here uses; the save tests rely on it as the
        // current password.
        field(login, R.id.editTextPassword).setText("secret123");
        login.findViewById(R.id.buttonLogin).performClick();
        // A successful login starts MainActivity again; the returned home is that new screen,
        // loaded.
        MainActivity user = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
        waitUntil(() -> user.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return user;
    }

    /** The drawer's Account entry and the account page it opens, once loaded. */
    private OrderHistoryActivity account(MainActivity home) throws InterruptedException {
        // The returned page has finished its first load, as its progress bar is GONE.
        tapDrawer(home, R.string.app_text_account);
        OrderHistoryActivity account = Robolectric.buildActivity(OrderHistoryActivity.class, next(home)).setup().get();
        waitUntil(() -> account.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return account;
    }

    private void tapDrawer(MainActivity home, int label) {
        ExpandableListView drawer = (ExpandableListView) home.findViewById(R.id.navList);
        int g = 0;
        // Scans group headers from 0 until one equals the localized label, so the label must be a
        // drawer group.
        while (!label(label).equals(drawer.getExpandableListAdapter().getGroup(g))) {
            g++;
        }
        // Clicks the group's own flat position, the group row rather than one of its children.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
    }

    /** The product page's add-to-cart, and the cart it opens. */
    private ShoppingBagActivity addToCart(String productId) throws InterruptedException {
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app, ProductActivity.class).putExtra(AppConstants.extraProductId, productId)).setup().get();
        waitUntil(() -> product.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        product.findViewById(R.id.buttonAddToCart).performClick();
        // Adding starts the cart screen, which is built and awaited until loaded.
        ShoppingBagActivity bag = Robolectric.buildActivity(ShoppingBagActivity.class, next(product)).setup().get();
        waitUntil(() -> bag.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return bag;
    }

    private void placeOrder(String productId) throws InterruptedException {
        // addToCart must come first: createOrder sends the cart session it leaves in the app.
        addToCart(productId);
        createOrder();
    }

    /** The cash-on-delivery order, as PaymentMethodsActivity asks the store for it. */
    private void createOrder() throws InterruptedException {
        // The order count before sending; the wait below ends once the store holds one more, so
        // the empty callbacks need not report anything.
        int placed = store.orders.size();
        HashMap<String, String> params = new HashMap<>();
        params.put("email", CommonHelper.getUserEmail(app));
        // The cart's session data, kept in the app after addToCart.
        params.put("session_data", app.getCartSessionData());
        // payment_info is a JSON string naming cash on delivery with code COD and status approved.
        params.put("payment_info", "{\"payment_method_name\":\"Cash on delivery\",\"payment_method_code\":\"COD\",\"transaction_id\":\"\",\"status\":\"approved\"}");
        VolleySingleton.getInstance(app).sendRequest(new NetworkModel(app).setContext(app).setURL(AppConstants.routeCreateOrder)
                .setMessage("create order").setParams(params).setVolleyCallback(new VolleySingleton.VolleyCallback() {
                    public void onSuccess(String result) { }
                    public void onError(VolleyError error) { }
                }));
        waitUntil(() -> store.orders.size() > placed);
    }

    /** Taps the view and waits for the store's reply. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Waits for the progress bar to be GONE, which follows the store's reply.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Taps the menu icon and the popup's item at this position. */
    private static void menu(OrderHistoryActivity account, int item) {
        // Item positions are 0 for personal details, 1 for addresses and 2 for orders, as the
        // tests use them.
        account.findViewById(R.id.iconMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener directly with the item at that position instead of clicking
        // a view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    private static void save(OrderHistoryActivity account, String current, String password, String confirmation) {
        field(account, R.id.editTextCurrentPassword).setText(current);
        field(account, R.id.editTextNewPassword).setText(password);
        field(account, R.id.editTextConfirmPassword).setText(confirmation);
        // The save button is tapped after all three password fields are set.
        account.findViewById(R.id.buttonSaveUserDetails).performClick();
    }

    private static RadioGroup titles(OrderHistoryActivity account) {
        // The title RadioGroup is taken as the first child of linearLayoutTitles.
        return (RadioGroup) ((ViewGroup) account.findViewById(R.id.linearLayoutTitles)).getChildAt(0);
    }

    private static EditText field(Activity activity, int id) {
        // The generic findViewById casts to EditText at the call, so a view of another type fails
        // there.
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts (the launcher's permission prompt has no component). */
    private static Intent next(Activity activity) throws InterruptedException {
        // Polls until a started Intent with a target component exists; each poll takes one Intent
        // with no component (the permission prompt) off the queue.
        waitUntil(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return intent != null && intent.getComponent() != null;
        });
        // The found Intent is taken off the queue, so a later next() returns the screen after it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
